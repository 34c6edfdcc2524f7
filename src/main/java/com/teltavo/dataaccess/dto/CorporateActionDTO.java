/*
 * Describes one corporate action for a primary symbol on a date, with a sequence number, a type
 * and subtype, a Boolean encrypted flag and the action's data as a single string. The fields are
 * independent and nullable, and this DTO does no encryption or decryption itself.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

public class CorporateActionDTO extends BaseDTO {

    private LocalDate date;
    private String primarySymbol;
    private Integer sequenceNumber;
    private String corporateActionType;
    private String corporateActionSubtype;
    /**
     * Boxed Boolean, so it may be null. A caller that unboxes it, as in if (dto.isEncrypted()),
     * throws NullPointerException when the flag was never set.
     */
    private Boolean encrypted;
    /**
     * Kept as an opaque String. Whether it holds plain or encrypted content is shown only by the
     * encrypted flag.
     */
    private String corporateActionData;

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public String getPrimarySymbol() {
        return primarySymbol;
    }

    public void setPrimarySymbol(String primarySymbol) {
        this.primarySymbol = primarySymbol;
    }

    public Integer getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(Integer sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getCorporateActionType() {
        return corporateActionType;
    }

    public void setCorporateActionType(String corporateActionType) {
        this.corporateActionType = corporateActionType;
    }

    public String getCorporateActionSubtype() {
        return corporateActionSubtype;
    }

    public void setCorporateActionSubtype(String corporateActionSubtype) {
        this.corporateActionSubtype = corporateActionSubtype;
    }

    public Boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getCorporateActionData() {
        return corporateActionData;
    }

    public void setCorporateActionData(String corporateActionData) {
        this.corporateActionData = corporateActionData;
    }
}
