package com.teltavo.dataaccess.dto;

/**
 * Both fields are plain strings with no checks. Each stays null until its setter is called, and
 * neither is derived from the other.
 */
public class CompositeAssetDTO extends BaseDTO {
	private static final long serialVersionUID = 1L;
	private String primarySymbol;
	private String constituentsColumnDisplayName;

	/**
	 * @param the primarySymbol to set
	 */
	public void setPrimarySymbol(String primarySymbol) {
		this.primarySymbol = primarySymbol;
	}
	
	/**
	 * @return the primarySymbol
	 */
	public String getPrimarySymbol(){
		return primarySymbol;
	}
	
	/**
	 * @param the constituentsColumnDisplayName to set
	 */
	public void setConstituentsColumnDisplayName(String constituentsColumnDisplayName) {
		this.constituentsColumnDisplayName = constituentsColumnDisplayName;
	}

	/**
	 * @return the constituentsColumnDisplayName 
	 */
	public String getConstituentsColumnDisplayName() {
		return constituentsColumnDisplayName;
	}
	
}
