/*
 * Maps a primary symbol to the benchmark and composite asset that represent it as futures, plus
 * the name of the composite asset's composition attribute.
 */
package com.teltavo.dataaccess.dto;

public class FutureAssetDTO extends BaseDTO {
	
	private static final long serialVersionUID = 1L;
	
	private String primarySymbol;
	/**
	 * The short field names are exposed through accessors with spelled-out names such as
	 * getBenchmarkRepresentingFutures, so bean tools see the long names.
	 */
	private String bmRepresentingFutures;
	private String compAssetRepresentingFutures;
	/**
	 * This field's accessors keep the short form of the name.
	 */
	private String compAssetCompositionAttributeName;
	
	public void setPrimarySymbol(String primarySymbol) {
		this.primarySymbol = primarySymbol;	
	}
	
	public String getPrimarySymbol() {
		return primarySymbol;
	}
	
	public void setBenchmarkRepresentingFutures(String bmRepresentingFutures) {
		this.bmRepresentingFutures = bmRepresentingFutures;	
	}
	
	public String getBenchmarkRepresentingFutures() {
		return bmRepresentingFutures;
	}
	
	public void setCompositeAssetRepresentingFutures(String compAssetRepresentingFutures) {
		this.compAssetRepresentingFutures = compAssetRepresentingFutures;	
	}
	
	public String getCompositeAssetRepresentingFutures() {
		return compAssetRepresentingFutures;
	}
	
	/**
	 * @return the compAssetCompositionAttributeName
	 */
	public String getCompAssetCompositionAttributeName() {
		return compAssetCompositionAttributeName;
	}

	/**
	 * @param compAssetCompositionAttributeName the compAssetCompositionAttributeName to set
	 */
	public void setCompAssetCompositionAttributeName(
			String compAssetCompositionAttributeName) {
		this.compAssetCompositionAttributeName = compAssetCompositionAttributeName;
	}
}
