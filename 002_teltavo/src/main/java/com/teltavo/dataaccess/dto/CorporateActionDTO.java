package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

public class CorporateActionDTO extends BaseDTO  {
	
	private static final long serialVersionUID = 1L;
	
	private LocalDate date;
	private String primarySymbol;
	/**
	 * Integer, so an unset sequence number reads as null rather than zero.
	 */
	private Integer sequenceNumber;

	private String corporateActionType;
	private String corporateActionSubtype;

	/**
	 * Boolean rather than boolean, so this can be null. A caller writing if (dto.isEncrypted())
	 * throws NullPointerException when the flag was never set.
	 */
	private Boolean encrypted;
	/**
	 * Stored as given. This class neither encrypts nor decrypts it, and nothing ties its content
	 * to the encrypted flag.
	 */
	private String corporateActionData;

	/**
	 * @return the date
	 */
	public LocalDate getDate() {
		return date;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(LocalDate date) {
		this.date = date;
	}
	/**
	 * @return the primarySymbol
	 */
	public String getPrimarySymbol() {
		return primarySymbol;
	}
	/**
	 * @param primarySymbol the primarySymbol to set
	 */
	public void setPrimarySymbol(String primarySymbol) {
		this.primarySymbol = primarySymbol;
	}
	/**
	 * @return the sequenceNumber
	 */
	public Integer getSequenceNumber() {
		return sequenceNumber;
	}
	/**
	 * @param sequenceNumber the sequenceNumber to set
	 */
	public void setSequenceNumber(Integer sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	/**
	 * @return the corporateActionType
	 */
	public String getCorporateActionType() {
		return corporateActionType;
	}
	/**
	 * @param corporateActionType the corporateActionType to set
	 */
	public void setCorporateActionType(String corporateActionType) {
		this.corporateActionType = corporateActionType;
	}
	/**
	 * @return the corporateActionSubtype
	 */
	public String getCorporateActionSubtype() {
		return corporateActionSubtype;
	}
	/**
	 * @param corporateActionSubtype the corporateActionSubtype to set
	 */
	public void setCorporateActionSubtype(String corporateActionSubtype) {
		this.corporateActionSubtype = corporateActionSubtype;
	}
	/**
	 * @return whether the corporateActionData is encrypted
	 */
	public Boolean isEncrypted() {
		return encrypted;
	}
	/**
	 * @param encrypted the encrypted to set
	 */
	public void setEncrypted(Boolean encrypted) {
		this.encrypted = encrypted;
	}
	/**
	 * @return the corporateActionData
	 */
	public String getCorporateActionData() {
		return corporateActionData;
	}
	/**
	 * @param corporateActionData the corporateActionData to set
	 */
	public void setCorporateActionData(String corporateActionData) {
		this.corporateActionData = corporateActionData;
	}
	
}
