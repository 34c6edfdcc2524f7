/*
 * Extends the inherited report parameters with period selection, the list of reports to render,
 * output and currency options and a trading-day element. inferStartAndEndDate turns these settings
 * into time-series parameters, builds period data and returns the first and last dates it covers.
 * inferAndInitStartAndEndDate checks that range and stores it in the inherited start and end
 * dates. The settings convert to and from string multimaps, with each report carried as a
 * TYPE|FORMAT string under the reports key.
 */
package com.teltavo.reportgenerator.parameters;

import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.analytics.RiskType;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.reportgenerator.ReportType;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.sqlserverreportconnector.ReportFormat;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.TimeSeriesDateRangeException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.teltavo.utils.ObjectToMapConvertor;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ReportSettingsParameters extends ReportParameters {

	/**
	 * Stored as an enum but read and written by name through getPeriodType and setPeriodType.
	 */
	private PeriodType periodType = PeriodType.PREDEFINED_PERIOD;

	private String preDefinedTimePeriod;

	private LocalDate preDefinedAsOfDate;

	private LocalDate customStartDate;
	private LocalDate customEndDate;

	private boolean mostRecentDate;

	/**
	 * getReports returns this live list and setReports swaps the reference, so outside changes to
	 * either list affect these settings.
	 */
	private List<ReportRenderingItem> reportsToRender = Lists.newArrayList();

	private String reportOutputPath;
	/**
	 * These Boolean wrappers default to FALSE, but their setters accept null, so callers that
	 * unbox them can hit NullPointerException.
	 */
	private Boolean includeTimestampInReportFilename = Boolean.FALSE;
	private String currencySymbol;
	private String currencyFormat;
	private Boolean catchUp = Boolean.FALSE;

	private TradingDayElementType tradingDayElementType;
	private String tradingDayElementId;

	public ReportSettingsParameters() {
	}

	public ReportSettingsParameters(
		String reportOutputPath,
		Boolean includeTimeStamp,
		String currencySymbol,
		String currencyFormat
	) {
		this.reportsToRender = Lists.newArrayList();
		this.reportOutputPath = reportOutputPath;
		this.includeTimestampInReportFilename = includeTimeStamp;
		this.currencySymbol = currencySymbol;
		this.currencyFormat = currencyFormat;
	}

	public void addReport(ReportType type, ReportFormat format) {
		reportsToRender.add(new ReportRenderingItem(type, format));
	}

	private void addReport(ReportRenderingItem reportItem) {
		this.reportsToRender.add(reportItem);
	}

	public String getReportOutputPath() {
		return reportOutputPath;
	}

	public Boolean isIncludeTimestampInReportFilename() {
		return includeTimestampInReportFilename;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public String getCurrencyFormat() {
		return currencyFormat;
	}

	public void setReportOutputPath(String reportOutputPath) {
		this.reportOutputPath = reportOutputPath;
	}

	public void setIncludeTimestampInReportFilename(Boolean includeTimestampInReportFilename) {
		this.includeTimestampInReportFilename = includeTimestampInReportFilename;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public void setCurrencyFormat(String currencyFormat) {
		this.currencyFormat = currencyFormat;
	}

	public String getPeriodType() {
		return this.periodType.name();
	}

	/**
	 * PeriodType.valueOf throws IllegalArgumentException for an unknown name and
	 * NullPointerException for null.
	 */
	public void setPeriodType(String timePeriodType) {
		this.periodType = PeriodType.valueOf(timePeriodType);
	}

	public String getPreDefinedTimePeriod() {
		return preDefinedTimePeriod;
	}

	public void setPreDefinedTimePeriod(String timePeriod) {
		this.preDefinedTimePeriod = timePeriod;
	}

	public LocalDate getPreDefinedAsOfDate() {
		return preDefinedAsOfDate;
	}

	public void setPreDefinedAsOfDate(LocalDate asOfDate) {
		this.preDefinedAsOfDate = asOfDate;
	}

	public LocalDate getCustomStartDate() {
		return customStartDate;
	}

	public void setCustomStartDate(LocalDate startDate) {
		this.customStartDate = startDate;
	}

	public LocalDate getCustomEndDate() {
		return customEndDate;
	}

	public void setCustomEndDate(LocalDate fixedEndDate) {
		this.customEndDate = fixedEndDate;
	}

	public boolean isMostRecentDate() {
		return mostRecentDate;
	}

	public void setMostRecentDate(boolean mostRecentDate) {
		this.mostRecentDate = mostRecentDate;
	}

	public List<ReportRenderingItem> getReports() {
		return reportsToRender;
	}

	public void setReports(List<ReportRenderingItem> reportsToRender) {
		this.reportsToRender = reportsToRender;
	}

	@Override
	public void setRiskType(String riskType) {
		// Stores the name that RiskType gives back after parsing, so the superclass keeps toName's
		// spelling rather than the caller's.
		super.setRiskType(RiskType.fromName(riskType).toName());
	}

	@Override
	public void setReturnScaling(String returnScalingType) {
		// Same normalisation as setRiskType, done through ReturnScalingType.
		super.setReturnScaling(ReturnScalingType.fromName(returnScalingType).toName());
	}

	public Boolean getIncludeTimestampInReportFilename() {
		return includeTimestampInReportFilename;
	}

	public void setCatchUp(Boolean catchUp) {
		this.catchUp = catchUp;
	}

	public Boolean isCatchUp() {
		return catchUp;
	}

	public TradingDayElementType getTradingDayElementType() {
		return tradingDayElementType;
	}

	public void setTradingDayElementType(String tradingElementType) {
		this.tradingDayElementType = TradingDayElementType.fromName(tradingElementType);
	}

	public String getTradingDayElementId() {
		return tradingDayElementId;
	}

	public void setTradingDayElementId(String tradingElementId) {
		this.tradingDayElementId = tradingElementId;
	}

	/**
	 * Builds TSParameters from these settings, using the reporting frequency as the sampling
	 * frequency, then builds period data from them and the data controller. Failures while
	 * building period data surface as IllegalArgumentException, and zero periods raise
	 * PeriodsNotFoundException. The returned pair runs from the trading day before the first
	 * period to the last trading day of the last period.
	 */
	public Pair<LocalDate, LocalDate> inferStartAndEndDate(IDataController dc) {
		TSParameters tsParams = TSParametersUtils.createTSParameters(this);
		tsParams.setSamplingFrequency(Frequency.getFrequency(getReportingFrequency()));

		TimeSeriesPeriodData tspd = null;
		try {
			try {
				tspd = new TimeSeriesPeriodData.Builder().useTSParameters(tsParams, dc).build();
			} catch (TimeSeriesDateRangeException e) {

				// Retry with the date range suggested by the exception
				LocalDate sDate = e.getStartDate();
				LocalDate eDate = e.getEndDate();
				tsParams.setStartDate(sDate);
				tsParams.setEndDate(eDate);

				// Only one retry: if this second build fails, the exception goes to the outer
				// handlers rather than back to this catch.
				tspd = new TimeSeriesPeriodData.Builder().useTSParameters(tsParams, dc).build();
			}

			if (tspd == null) {
				// No period data could be built
				throw new IllegalArgumentException("Error processing start and end date.");
			}

		} catch (IllegalArgumentException e) {
			// Rethrown as is, so the generic handler below does not wrap an
			// IllegalArgumentException inside another.
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}

		// If the number of periods discovered is 0, then most likely the start and end date dont span anywhere
		if (tspd.getNoOfPeriods() == 0) {
			// The trading day element id may be null, in which case it is reported as is.
			String cleanTradingElementId = getTradingDayElementId() == null ? null : cleanup(getTradingDayElementId());
			// String.format prints null for a missing id; otherwise the message shows the id with
			// at most one prefix removed by cleanup.
			throw new PeriodsNotFoundException(String.format(
					"It was not found any period for %s. Please check report start and end date.",
					cleanTradingElementId
			));
		}

		// Derive start and end date from the discovered periods
		LocalDate startDate = tspd.getPreviousTradingDayOfFirstPeriod();
		LocalDate endDate = tspd.getLastTradingDayOfLastPeriod();
		return new Pair<>(startDate, endDate);
	}

	/**
	 * Requires a strictly earlier start. Equal or reversed dates fail with a plain
	 * IllegalArgumentException from Preconditions, not with the dedicated StartDate exception
	 * subtypes.
	 */
	public void inferAndInitStartAndEndDate(IDataController dc) {
		Pair<LocalDate, LocalDate> startAndEndDate = inferStartAndEndDate(dc);
		LocalDate startDate = startAndEndDate.getFirst();
		LocalDate endDate = startAndEndDate.getSecond();

		Preconditions.checkArgument(
			startDate.isBefore(endDate),
			"start date ('" + startDate + "') is not before end date ('" + endDate + "')"
		);

		// The inherited dates are set only after the check passes, so a failure leaves the
		// previous values in place.
		setStartDate(startAndEndDate.getFirst());
		setEndDate(startAndEndDate.getSecond());
	}

	public Map<String, Object> getParameterMap() {
		return ObjectToMapConvertor.toMap(this);
	}

	@Override
	public void fromStringMultimap(Multimap<String, String> stringMap) {
		// The superclass reads its own keys first; then each value under reports is parsed and
		// appended.
		super.fromStringMultimap(stringMap);

		// Guava multimaps return an empty collection for a missing key, so an absent reports key
		// just adds nothing.
		Collection<String> reports = stringMap.get("reports");

		// Items are appended to the existing list, so calling this twice on one instance
		// duplicates every report.
		for (String reportStr : reports) {
			addReport(ReportRenderingItem.fromString(reportStr));
		}
	}

	@Override
	public Multimap<String, String> toStringMultimap() {
		return ObjectToMapConvertor.toStringMultimap(this);
	}

	/**
	 * Starts from a fresh instance, so the report list begins empty and holds only the entries
	 * from the map.
	 */
	public static ReportSettingsParameters getInstance(Multimap<String, String> map) {
		ReportSettingsParameters params = new ReportSettingsParameters();
		params.fromStringMultimap(map);
		return params;
	}

	/**
	 * Removes at most one prefix, trying "market." first. Example: "market.teltavo.X" becomes
	 * "teltavo.X", and "teltavo.X" becomes "X".
	 */
	private static String cleanup(String str) {
		String strClean = cleanup("market.", str);

		// Equality with the input means market. was absent; an input that is exactly market.
		// becomes empty and is returned without a second strip.
		if (strClean.equals(str)) {
			String prefix = "teltavo.";
			strClean = cleanup(prefix, str);
		}

		return strClean;
	}

	private static String cleanup(String prefix, String str) {
		return str.startsWith(prefix) ? str.substring(prefix.length()) : str;
	}
}
