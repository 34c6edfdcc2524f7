package com.teltavo.dataaccess.dto;

public class CountryDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    /**
     * These fields have no access modifier. Other classes in this package can therefore read and
     * write them directly without going through the setters.
     */
    Integer countryId;
    String description;
    /**
     * Neither code is checked for length or case. Any string, including null, is stored as given.
     */
    String isoCountryCode2;
    String isoCountryCode3;
    /**
     * Double, so an unset offset reads as null. Unboxing it throws NullPointerException.
     */
    Double gmtOffset;

    /**
     * @return the countryId
     */
    public Integer getCountryId() {
        return countryId;
    }

    /**
     * @param countryId the countryId to set
     */
    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the isoCountryCode2
     */
    public String getIsoCountryCode2() {
        return isoCountryCode2;
    }

    /**
     * @param isoCountryCode2 the isoCountryCode2 to set
     */
    public void setIsoCountryCode2(String isoCountryCode2) {
        this.isoCountryCode2 = isoCountryCode2;
    }

    /**
     * @return the isoCountryCode3
     */
    public String getIsoCountryCode3() {
        return isoCountryCode3;
    }

    /**
     * @param isoCountryCode3 the isoCountryCode3 to set
     */
    public void setIsoCountryCode3(String isoCountryCode3) {
        this.isoCountryCode3 = isoCountryCode3;
    }

    /**
     * @return the gmtOffset
     */
    public Double getGmtOffset() {
        return gmtOffset;
    }

    /**
     * @param gmtOffset the gmtOffset to set
     */
    public void setGmtOffset(Double gmtOffset) {
        this.gmtOffset = gmtOffset;
    }

}
