/*
 * Maps element types to lowercase name keys. fromName accepts either the key or the constant name,
 * ignoring case: "FactorRiskModel" and "FACTORRISKMODEL" both give FACTORRISKMODEL. Any other
 * input throws.
 */
package com.teltavo.timeseries.enums;

public enum TradingDayElementType {
	
	CLASSIFICATION("classification"), CLASSIFICATION_SCHEME("classificationscheme"), FACTORRISKMODEL("factorriskmodel"), ATTRIBUTE("attribute"), PORTFOLIO("portfolio");
	
	private static String[] namesArray = null;
	
	private final String name;
	
	private TradingDayElementType(String name){
		this.name = name;
	}
	
	public static TradingDayElementType fromName(String nameKey) {
		for (TradingDayElementType tde : values()) {
			if(tde.name.equalsIgnoreCase(nameKey) || tde.toString().equalsIgnoreCase(nameKey)) {
				return tde;
			}
		}
		throw new IllegalArgumentException("[" + nameKey + "] not allowed for TradingDayElementType");
	}
	
	
	public static String[] names(){
		// The array of keys is built once under the class lock and reused by every later call.
		synchronized (TradingDayElementType.class) {
			if(namesArray == null){
				namesArray = new String[values().length];
				int i = 0;
				
				for(TradingDayElementType tde : values()){
					namesArray[i++] = tde.name;
				}
			}
		}
		
		return namesArray;
	}
	
	/**
	 * Returns the name key of this element type.
	 */
	public String toName(){
		return name;
	}

}
