/*
 * Checks that report settings stored as name/value strings become the right time-series
 * parameters, and that report items survive a round trip back to strings. Each test builds the
 * strings from the defaults in taskData plus its own pairs. It reads them with
 * ReportSettingsParameters.getInstance and converts them with
 * TSParametersUtils.createTSParameters. The tests cover predefined versus custom periods, the end
 * date left open by mostRecentDate, and the exceptions for a custom start on or after its end.
 */
package com.teltavo.reportgenerator.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.teltavo.reportgenerator.ReportType;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.sqlserverreportconnector.ReportFormat;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.enums.DynamicPeriodType;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import org.joda.time.LocalDate;
import org.junit.Test;

public class ReportSettingsParametersTest {

    /** The settings as a report task stores them: name/value strings. */
    private static Multimap<String, String> taskData(String... pairs) {
        // LinkedListMultimap keeps insertion order and duplicates, so an override pair adds a
        // second value after the default rather than replacing it; the tests expect the later
        // value to count.
        Multimap<String, String> map = LinkedListMultimap.create();
        map.put("samplingFrequency", "Monthly");
        map.put("tradingDayElementType", "portfolio");
        map.put("tradingDayElementId", "P1");
        map.put("preDefinedTimePeriod", "YTD");
        map.put("preDefinedAsOfDate", "2014-06-30");
        map.put("customStartDate", "2014-01-31");
        map.put("customEndDate", "2014-06-30");
        // The pairs are read as alternating key and value; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Runs the whole path from stored strings to TSParameters, so each assertion checks parsing
     * and conversion together.
     */
    private static TSParameters ts(String... pairs) {
        return TSParametersUtils.createTSParameters(ReportSettingsParameters.getInstance(taskData(pairs)));
    }

    @Test
    public void predefinedPeriodTakesThePeriodAndAsOfDateCustomPeriodTakesItsDates() {
        // The defaults hold no periodType, so each call names one; the predefined kind keeps YTD,
        // takes its end from preDefinedAsOfDate and leaves the start null.
        TSParameters predefined = ts("periodType", "PREDEFINED_PERIOD");
        assertEquals(DynamicPeriodType.YTD, predefined.getDynamicPeriodType());
        assertNull(predefined.getStartDate());
        assertEquals(new LocalDate(2014, 6, 30), predefined.getEndDate());
        assertEquals(Frequency.MONTHLY, predefined.getSamplingFrequency());
        assertEquals(TradingDayElementType.PORTFOLIO, predefined.getTradingDayElementType());

        // The custom kind drops the dynamic period and takes both dates from customStartDate and
        // customEndDate.
        TSParameters custom = ts("periodType", "CUSTOM_PERIOD");
        assertNull(custom.getDynamicPeriodType());
        assertEquals(new LocalDate(2014, 1, 31), custom.getStartDate());
        assertEquals(new LocalDate(2014, 6, 30), custom.getEndDate());

        // most recent date: the end date is left open in both kinds
        assertNull(ts("periodType", "CUSTOM_PERIOD", "mostRecentDate", "true").getEndDate());
        // No periodType pair is given here, and the end is still left open.
        assertNull(ts("mostRecentDate", "true").getEndDate());
    }

    @Test
    public void customPeriodMustStartBeforeItEnds() {
        // fail runs only when no exception is thrown, so reaching the catch is the pass.
        try {
            ts("periodType", "CUSTOM_PERIOD", "customStartDate", "2014-07-01");
            fail("start after end accepted");
        } catch (StartDateAfterEndDateException expected) {
            // start 2014-07-01 > end 2014-06-30
        }
        // Equal dates have their own exception type, apart from a start that comes after the end.
        try {
            ts("periodType", "CUSTOM_PERIOD", "customStartDate", "2014-06-30");
            fail("start equal to end accepted");
        } catch (StartDateEqualsEndDateException expected) {
            // start = end
        }
        // with the end left open the custom end date is not compared
        assertEquals(new LocalDate(2014, 7, 1),
                ts("periodType", "CUSTOM_PERIOD", "customStartDate", "2014-07-01", "mostRecentDate", "true").getStartDate());
    }

    @Test
    public void reportItemsOfEveryFormatSurviveTheTaskRoundTrip() {
        // The true here is what the round trip must give back from
        // isIncludeTimestampInReportFilename.
        ReportSettingsParameters settings = new ReportSettingsParameters("out", true, "$", "0.00");
        // One item of the same report type per format, so the size check shows that no format was
        // dropped or merged.
        for (ReportFormat format : ReportFormat.values()) {
            settings.addReport(ReportType.TS_RISK_FACTOR_EXPOSURE, format);
        }
        settings.setPeriodType(PeriodType.CUSTOM_PERIOD.name());

        // toStringMultimap produces the same string form that a task stores, and getInstance reads
        // it back.
        ReportSettingsParameters read = ReportSettingsParameters.getInstance(settings.toStringMultimap());

        assertEquals(settings.getReports(), read.getReports());
        assertEquals(ReportFormat.values().length, read.getReports().size());
        assertEquals("CUSTOM_PERIOD", read.getPeriodType());
        assertEquals(Boolean.TRUE, read.isIncludeTimestampInReportFilename());
        // the enum name, not the server's format text "HTML4.0"
        assertEquals("TS_RISK_FACTOR_EXPOSURE|HTML", new ReportRenderingItem(ReportType.TS_RISK_FACTOR_EXPOSURE, ReportFormat.HTML).toString());
    }
}
