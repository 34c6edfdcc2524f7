/*
 * Time series parameters with a reporting frequency kept apart from the sampling frequency, which
 * the constructor sets to daily.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.enums.Frequency;

public class ReportTsParameters extends TSParameters {
	

	private Frequency reportingFrequency;

	public ReportTsParameters(Frequency reportFrequency) {
		// A null reporting frequency falls back to daily.
		this.reportingFrequency = (reportFrequency == null) ?  Frequency.DAILY : reportFrequency;
		this.setSamplingFrequency(Frequency.DAILY);
	}

	public Frequency getReportingFrequency() {
		return reportingFrequency;
	}

	public void setReportingFrequency(Frequency frequency) {
		this.reportingFrequency = frequency;
	}
}
