package com.teltavo.reportgenerator.parameters;

public final class ReportConstants {
	/**
	 * Both %s slots take the currency symbol and both must be filled.
	 */
	public static final String CURRENCY_PATTERN = "\"%s\"##,###,###,###,##0.00;-\"%s\"##,###,###,###,##0.00;0";
	
	/**
	 * To prevent external instantiation of this class
	 */
	private ReportConstants() {
		
	}
}
