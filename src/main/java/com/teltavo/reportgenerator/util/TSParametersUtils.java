/*
 * Turns ReportSettingsParameters into TSParameters, or into ReportTsParameters when a reporting
 * frequency is also given. Both factories go through init. init first validates custom dates, then
 * copies the sampling frequency, the most-recent flag and the trading day element settings. It
 * then sets the period from the period type: a custom period gets start and end dates, and a
 * predefined period gets a dynamic period type and an as-of end date. When most recent date is
 * requested, the end date is always left unset.
 */
package com.teltavo.reportgenerator.util;

import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.reportgenerator.parameters.PeriodType;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.parameters.StartDateAfterEndDateException;
import com.teltavo.reportgenerator.parameters.StartDateEqualsEndDateException;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.enums.DynamicPeriodType;
import com.teltavo.timeseries.enums.Frequency;

import org.joda.time.LocalDate;

public final class TSParametersUtils {

    private TSParametersUtils() {

        // Empty constructor to prevent instantiation
    }

    public static TSParameters createTSParameters(final ReportSettingsParameters reportSettingsParameters) {

        final TSParameters tsParams = new TSParameters();
        init(tsParams, reportSettingsParameters);

        return tsParams;
    }

    /**
     * Validation runs before any setter, so an invalid custom range throws before tsParams is
     * touched. PeriodType.valueOf throws for a string that is not a constant name.
     */
    private static void init(final TSParameters tsParams, final ReportSettingsParameters reportSettingsParameters) {
        // if start date >= end date -> throw an exception
        checkCustomStartEndDate(reportSettingsParameters);

        // sampling frequency
        final Frequency frequency = Frequency.getFrequency(reportSettingsParameters.getSamplingFrequency());
        tsParams.setSamplingFrequency(frequency);

        // most recent date
        tsParams.setMostRecentDate(reportSettingsParameters.isMostRecentDate());

        // trading day element used
        tsParams.setTradingDayElementId(reportSettingsParameters.getTradingDayElementId());

        // trading day element type used
        tsParams.setTradingDayElementType(reportSettingsParameters.getTradingDayElementType());

        // based on period type
        final PeriodType periodType = PeriodType.valueOf(reportSettingsParameters.getPeriodType());

        // A period type matching neither branch sets no start date, end date or dynamic period.
        if (PeriodType.CUSTOM_PERIOD.equals(periodType)) {

            tsParams.setStartDate(reportSettingsParameters.getCustomStartDate());

            // if most recent date -> do not set end date
            if (!reportSettingsParameters.isMostRecentDate()) {
                tsParams.setEndDate(reportSettingsParameters.getCustomEndDate());
            }
        } else if (PeriodType.PREDEFINED_PERIOD.equals(periodType)) {

            // if pre-defined time period is set -> add it to ts params
            if (reportSettingsParameters.getPreDefinedTimePeriod() != null) {
                // This path never sets a start date; only the dynamic period type and, optionally,
                // the end date are set.
                tsParams.setDynamicPeriodType(DynamicPeriodType.getDynamicPeriodType(reportSettingsParameters.getPreDefinedTimePeriod()));
            }

            // if most recent date -> do not set end date
            if (!reportSettingsParameters.isMostRecentDate()) {
                tsParams.setEndDate(reportSettingsParameters.getPreDefinedAsOfDate());
            }
        }
    }

    /**
     * Checks only custom periods that have a fixed end date. A start of Mar 1 with an end of Feb 1
     * throws StartDateAfterEndDateException, and equal dates throw
     * StartDateEqualsEndDateException, so a valid range spans at least two distinct days.
     */
    private static void checkCustomStartEndDate(final ReportSettingsParameters reportSettingsParameters) {
        final PeriodType periodType = PeriodType.valueOf(reportSettingsParameters.getPeriodType());
        if (PeriodType.CUSTOM_PERIOD.equals(periodType) && !reportSettingsParameters.isMostRecentDate()) {
            final LocalDate startDate = reportSettingsParameters.getCustomStartDate();
            final LocalDate endDate = reportSettingsParameters.getCustomEndDate();
            if (startDate.isAfter(endDate)) {
                throw new StartDateAfterEndDateException();
            }
            if (startDate.equals(endDate)) {
                throw new StartDateEqualsEndDateException();
            }
        }
    }

    public static ReportTsParameters createReportTsParameters(final String reportingFrequency, final ReportSettingsParameters reportSettingsParameters) {
        // Converts the frequency string with Frequency.getFrequency, then delegates to the
        // Frequency overload.
        return createReportTsParameters(Frequency.getFrequency(reportingFrequency), reportSettingsParameters);
    }

    public static ReportTsParameters createReportTsParameters(final Frequency reportingFrequency, final ReportSettingsParameters reportSettingsParameters) {
        // The reporting frequency goes to the constructor, while init takes the sampling frequency
        // separately from the settings.
        final ReportTsParameters reportTsParameters = new ReportTsParameters(reportingFrequency);
        init(reportTsParameters, reportSettingsParameters);
        return reportTsParameters;
    }
}
