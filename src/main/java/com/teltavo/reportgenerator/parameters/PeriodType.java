/*
 * Two period modes; ReportSettingsParameters defaults to PREDEFINED_PERIOD and stores it by name.
 */
package com.teltavo.reportgenerator.parameters;

public enum PeriodType {
	PREDEFINED_PERIOD,
	CUSTOM_PERIOD
}
