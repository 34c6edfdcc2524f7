/*
 * Checks how TimeSeriesPeriodData.Builder splits a calendar of trading days into periods. The
 * first test takes the calendar from the dates of an attribute saved in an in-memory data
 * controller, with parameters either set directly or parsed from a task multimap. The other tests
 * pass a weekday calendar from 1 Dec 2009 to 31 Mar 2011 and vary the end date, frequency and
 * dynamic type. A range that reaches beyond the calendar must raise TimeSeriesDateRangeException
 * unless truncation is allowed.
 */
package com.teltavo.timeseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.timeseries.enums.DynamicPeriodType;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Test;

public class TimeSeriesPeriodDataTest {

    @Test
    public void calendarIsBuiltFromTheDatesOfTheTradingDayAttribute() throws TimeSeriesException {
        // trading days: the last weekday of each month, Dec 2009 to Mar 2011
        InMemoryDataController dc = new InMemoryDataController();
        for (LocalDate day : weekdays(new LocalDate(2009, 12, 1), new LocalDate(2011, 3, 31))) {
            // Keeps a day when the next weekday falls in another month. Friday 31 Dec 2010 plus 3
            // is 3 Jan, so it is kept; Friday 28 Jan 2011 plus 3 is 31 Jan, so it is skipped;
            // Monday 31 Jan plus 1 is 1 Feb, so it is kept.
            if (day.plusDays(day.getDayOfWeek() == DateTimeConstants.FRIDAY ? 3 : 1).getMonthOfYear() != day.getMonthOfYear()) {
                Attribute<Double> close = Attribute.getDoubleInstance("Close", "close", day, UnitType.NUMBER);
                close.put(new SimpleAsset("A"), 1.0);
                dc.saveAttribute(close);
            }
        }

        TSParameters params = new TSParameters();
        params.setTradingDayElementId("Close");
        params.setTradingDayElementType(TradingDayElementType.ATTRIBUTE);
        params.setSamplingFrequency(Frequency.MONTHLY);
        // 31 Dec 2010 is itself a trading day and becomes the previous trading day of the first
        // period, so the three periods are January to March.
        params.setStartDate(new LocalDate(2010, 12, 31));
        params.setEndDate(new LocalDate(2011, 3, 31));
        TimeSeriesPeriodData months = new TimeSeriesPeriodData.Builder().useTSParameters(params, dc).build();
        // January to March, each from the last trading day before it to its own last one
        assertEquals(3, months.getNoOfPeriods());
        assertEquals(new LocalDate(2010, 12, 31), months.getPreviousTradingDayOfFirstPeriod());
        // Index 1 is February: it starts the day after January's last trading day and ends on its
        // own last one, Monday 28 Feb.
        assertPeriod(months.getSinglePeriod(1), "2011-01-31", "2011-02-01", "2011-02-28", "2011-02-28");
        assertEquals(12.0, months.getPeriodsPerYear(), 0.0);

        // the year to 31 Dec 2010 in quarters, parameters given as a task gives them
        Multimap<String, String> task = LinkedListMultimap.create();
        task.put("tradingDayElementId", "Close");
        task.put(TSParameters.TRADING_DAY_ELEMENT_TYPE_KEY, "attribute");
        task.put(TSParameters.FREQUENCY_KEY, "quarterly");
        task.put(TSParameters.DYNAMIC_PERIOD_TYPE_KEY, "ytd");
        // With no start date, YTD derives the window from the end date; the calendar's Dec 2009
        // gives the first quarter its previous trading day.
        task.put("endDate", "2010-12-31");
        TSParameters ytd = TSParameters.getInstance(task);
        assertEquals(DynamicPeriodType.YTD, ytd.getDynamicPeriodType());
        TimeSeriesPeriodData quarters = new TimeSeriesPeriodData.Builder().useTSParameters(ytd, dc).build();
        assertEquals(4, quarters.getNoOfPeriods());
        assertPeriod(quarters.getSinglePeriod(0), "2009-12-31", "2010-01-01", "2010-03-31", "2010-03-31");
        assertPeriod(quarters.getSinglePeriod(3), "2010-09-30", "2010-10-01", "2010-12-31", "2010-12-31");

        // catch-up starts after the last saved result; the most recent date is the last trading day
        params.setCatchUp(true);
        // params keeps the monthly frequency and window set above; results are saved up to 31 Jan,
        // so only February and March are built.
        params.setLatestDayWithSavedPeriodResults(new LocalDate(2011, 1, 31));
        params.setMostRecentDate(true);
        TimeSeriesPeriodData caughtUp = new TimeSeriesPeriodData.Builder().useTSParameters(params, dc).build();
        assertEquals(2, caughtUp.getNoOfPeriods());
        assertPeriod(caughtUp.getSinglePeriod(0), "2011-01-31", "2011-02-01", "2011-02-28", "2011-02-28");
        // The end date is read from params after the build and is the calendar's last day.
        assertEquals(new LocalDate(2011, 3, 31), params.getEndDate());
    }

    @Test
    public void dynamicPeriodsAtMonthQuarterAndYearEnds() throws TimeSeriesException {
        // quarter end: the quarter to date is January to March
        TimeSeriesPeriodData qtd = dynamic("2011-03-31", DynamicPeriodType.QTD, Frequency.MONTHLY);
        assertEquals(3, qtd.getNoOfPeriods());
        assertEquals(new LocalDate(2011, 1, 1), qtd.getStartOfTimeWindow());
        // month end inside a quarter: January and February; the month to date is February's 20
        // weekdays; the last complete month is January
        assertEquals(2, dynamic("2011-02-28", DynamicPeriodType.QTD, Frequency.MONTHLY).getNoOfPeriods());
        TimeSeriesPeriodData mtd = dynamic("2011-02-28", DynamicPeriodType.MTD, Frequency.DAILY);
        // February 2011 starts on a Tuesday and has exactly four weeks: 4 × 5 = 20 weekdays.
        assertEquals(20, mtd.getNoOfPeriods());
        assertPeriod(mtd.getSinglePeriod(0), "2011-01-31", "2011-02-01", "2011-02-01", "2011-02-01");
        // At a month end LCM still skips the month that ends that day: on 28 Feb it yields
        // January.
        TimeSeriesPeriodData lcm = dynamic("2011-02-28", DynamicPeriodType.LCM, Frequency.MONTHLY);
        assertEquals(1, lcm.getNoOfPeriods());
        assertPeriod(lcm.getSinglePeriod(0), "2010-12-31", "2011-01-01", "2011-01-31", "2011-01-31");
        // mid-month: 11 weekdays to 15 March, and March is left out of the months to date
        assertEquals(11, dynamic("2011-03-15", DynamicPeriodType.MTD, Frequency.DAILY).getNoOfPeriods());
        assertEquals(2, dynamic("2011-03-15", DynamicPeriodType.QTD, Frequency.MONTHLY).getNoOfPeriods());
        // year end: the year to date is all twelve months; the last complete quarter is Q3
        TimeSeriesPeriodData year = dynamic("2010-12-31", DynamicPeriodType.YTD, Frequency.MONTHLY);
        assertEquals(12, year.getNoOfPeriods());
        assertEquals(new LocalDate(2009, 12, 31), year.getPreviousTradingDayOfFirstPeriod());
        TimeSeriesPeriodData lcq = dynamic("2010-12-31", DynamicPeriodType.LCQ, Frequency.MONTHLY);
        // As with LCM, the quarter ending on the end date is not taken, so the months are July to
        // September and index 2 is September.
        assertEquals(3, lcq.getNoOfPeriods());
        assertPeriod(lcq.getSinglePeriod(2), "2010-08-31", "2010-09-01", "2010-09-30", "2010-09-30");
    }

    @Test
    public void aRangeOutsideTheTradingDaysIsRefusedWithTheRangeThatFits() throws TimeSeriesException {
        // the last complete year before 31 Dec 2010 is 2009, but the days start on 1 Dec 2009
        try {
            dynamic("2010-12-31", DynamicPeriodType.LCY, Frequency.MONTHLY);
            fail("2009 is not covered");
        } catch (TimeSeriesDateRangeException e) {
            // Besides the message, the exception carries the part of the requested year that the
            // calendar covers: 1 to 31 Dec 2009.
            assertTrue(e.getMessage().contains("before first available date (2009-12-01)"));
            assertEquals(new LocalDate(2009, 12, 1), e.getStartDate());
            assertEquals(new LocalDate(2009, 12, 31), e.getEndDate());
        }
        // With truncation allowed, that covered part is built instead: one monthly period,
        // December 2009.
        TimeSeriesPeriodData truncated = builder("2010-12-31").allowDateRangeTruncation(true)
                .useDynamicTSType(DynamicPeriodType.LCY, Frequency.MONTHLY).build();
        assertEquals(1, truncated.getNoOfPeriods());
        assertEquals(new LocalDate(2009, 12, 31), truncated.getLastTradingDayOfLastPeriod());

        // a monthly end may pass the last trading day (31 Mar 2011) by 28 days, not by 91
        try {
            // 30 Jun 2011 is 30 + 31 + 30 = 91 days past 31 Mar. The exception keeps the requested
            // start, Saturday 1 Jan 2011, and ends the range at 31 Mar.
            builder("2011-06-30").startDate(new LocalDate(2011, 1, 1)).periodType(Frequency.MONTHLY).build();
            fail("no data after March");
        } catch (TimeSeriesDateRangeException e) {
            assertEquals(new LocalDate(2011, 3, 31), e.getEndDate());
            assertEquals(new LocalDate(2011, 1, 1), e.getStartDate());
        }
        // 20 Apr is 20 days past 31 Mar, so the build succeeds, and its last period date is 31
        // Mar, not 20 Apr.
        TimeSeriesPeriodData april = builder("2011-04-20").startDate(new LocalDate(2011, 1, 1)).periodType(Frequency.MONTHLY).build();
        assertEquals(new LocalDate(2011, 3, 31), april.getLastPeriod());
    }

    /** Weekdays from 1 Dec 2009 to 31 Mar 2011 are the trading days. */
    private static TimeSeriesPeriodData.Builder builder(String end) {
        // new LocalDate(String) parses ISO text such as 2011-02-28. Each call starts a new
        // builder, so no setting carries over between cases.
        return new TimeSeriesPeriodData.Builder().tradingDays(weekdays(new LocalDate(2009, 12, 1), new LocalDate(2011, 3, 31)))
                .endDate(new LocalDate(end));
    }

    private static TimeSeriesPeriodData dynamic(String end, DynamicPeriodType type, Frequency frequency) throws TimeSeriesException {
        return builder(end).useDynamicTSType(type, frequency).build();
    }

    private static SortedSet<LocalDate> weekdays(LocalDate from, LocalDate to) {
        SortedSet<LocalDate> days = new TreeSet<LocalDate>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            // Joda numbers the days from Monday 1 to Sunday 7, so values below SATURDAY (6) are
            // Monday to Friday; both ends of the range are inclusive.
            if (day.getDayOfWeek() < DateTimeConstants.SATURDAY) {
                days.add(day);
            }
        }
        return days;
    }

    private static void assertPeriod(SinglePeriod period, String previousTradingDay, String start, String lastTradingDay, String end) {
        assertEquals(new LocalDate(previousTradingDay), period.getPreviousTradingDay());
        assertEquals(new LocalDate(start), period.getStartOfPeriod());
        assertEquals(new LocalDate(lastTradingDay), period.getLastTradingDayOfPeriod());
        assertEquals(new LocalDate(end), period.getEndOfPeriod());
    }
}
