/*
 * Splits a date window into consecutive periods: daily, weekly, monthly, quarterly, one entire
 * period, or custom periods between given boundary dates. Each period is a SinglePeriod holding
 * the previous trading day, start, last trading day, end and index. The nested Builder collects a
 * trading calendar, start and end dates and a frequency, either set directly or derived from
 * TSParameters and a dynamic period type. build() checks the range against the calendar,
 * truncating it only when allowed, and generates the periods. The built object exposes an
 * unmodifiable list of them, plus window length, periods-per-year and groupings of period indices
 * into sub-periods.
 */
package com.teltavo.timeseries;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.timeseries.enums.DynamicPeriodType;
import com.teltavo.timeseries.enums.DynamicTSType;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.teltavo.utils.JodaDateUtils;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * TimeSeriesPeriodData is the representation of periods of a time series. The
 * class checks for any boundary conditions around start and end dates and also
 * exposes the periods themselves.
 *
 * The TimeSeriesPeriodData needs a non-empty list of dates described by a TradingDayFinder.
 * The dates used for generating periods will determine the way for how the period
 * is generated.
 */

public final class TimeSeriesPeriodData {
	
	/**
	 * milliseconds contained in a standard year of 365.2425 days.
	 */
	public static final long STANDARD_YEAR_LENGTH_IN_MILLIS = (long) 31556952000.0;
	/**
	 * Annualisation factors used by getPeriodsPerYear, getNumPeriodsPerYear and the static
	 * getTimeWindowInYears to turn period counts into years.
	 */
	public static final int BUSINESS_DAYS_PER_YEAR = 252;
	public static final int QUARTERS_PER_YEAR = 4;
	public static final int MONTHS_PER_YEAR = 12;
	public static final double WEEKS_PER_YEAR = 52.1775;

	/**
	 * Day-count thresholds used in two places: getValidSubPeriodTypes drops frequencies the span
	 * is too short for, and checkDateRange uses them to limit how far an end date may lie past the
	 * last trading day.
	 */
	public static final double DAYS_IN_A_WEEK = 7.0d;
	public static final double DAYS_IN_A_MONTH = 28.0d;
	public static final double DAYS_IN_A_QUARTER = 86.0d;
	
	public static final String NO_OF_PERIODS_ZERO_MESSAGE = "Could not create TimeSeries, No. of periods is 0, check the selected dates!";
	
	/**
	 * The frequency these periods were built with; it overrides the computed periods-per-year,
	 * picks which end date the window reports, and decides which sub-period groupings are allowed.
	 */
	private final Frequency pType;
	/**
	 * Positions in this list match the index each SinglePeriod was created with, because every
	 * builder passes periods.size() just before adding.
	 */
	private final List<SinglePeriod> singlePeriods;
	private final LocalDate startOfTimeWindow;
	private final LocalDate endOfTimeWindow;
	/**
	 * Set by the builder from moveToLastTradingDayBefore(start of window minus one day); for
	 * custom periods it is simply the first boundary date.
	 */
	private final LocalDate lastTradingDayBefore;

	/**
	 * Collections.unmodifiableList wraps the caller's list rather than copying it, and throws
	 * NullPointerException if periods is null.
	 */
	protected TimeSeriesPeriodData(LocalDate startDate, LocalDate endDate, LocalDate lastTradingDayBefore,
			Frequency pType, List<SinglePeriod> periods) {
		this.startOfTimeWindow = startDate;
		this.endOfTimeWindow = endDate;
		this.lastTradingDayBefore = lastTradingDayBefore;
		this.pType = pType;
		this.singlePeriods = Collections.unmodifiableList(periods);
	}

	/**
	 * Get the first day of the first period.
	 * 
	 * @return first date of first period
	 */
	public LocalDate getFirstPeriod() {
		// An empty period list fails here with IllegalArgumentException instead of an index error
		// from get(0).
		if (singlePeriods == null || singlePeriods.isEmpty()) {
			throw new IllegalArgumentException("TSPD does not have any periods..");
		 }
		return singlePeriods.get(0).getStartOfPeriod();
	}

	/**
	 * Get the last trading day before the first period.
	 * 
	 * @return last trading day before first period
	 */
	public LocalDate getPreviousTradingDayOfFirstPeriod() {
		return lastTradingDayBefore;
	}

	/**
	 * Get the last trading day of the last period.
	 * 
	 * @return last trading day of last period
	 */
	public LocalDate getLastTradingDayOfLastPeriod() {
		if (singlePeriods == null || singlePeriods.isEmpty()) {
		  throw new IllegalArgumentException("TSPD does not have any periods..");
		}
		// The last period sits at index getNoOfPeriods() - 1; the empty check above keeps that
		// index from being -1.
		return singlePeriods.get(getNoOfPeriods() - 1).getLastTradingDayOfPeriod();
	}

	/**
	 * Get the last day of the last period.
	 * 
	 * @return last date of last period
	 */
	public LocalDate getLastPeriod() {
		if (singlePeriods == null || singlePeriods.isEmpty()) {
		  throw new IllegalArgumentException("TSPD does not have any periods..");
		 }
		return singlePeriods.get(getNoOfPeriods() - 1).getEndOfPeriod();
	}

	/**
	 * Get the number of periods.
	 * 
	 * @return number of periods
	 */
	public int getNoOfPeriods() {
		return singlePeriods.size();
	}

	/**
	 * Get the length of each period in years.
	 * 
	 * @return length of each period in years
	 */
	public double getPeriodLengthInYears() {
		// Reciprocal of getPeriodsPerYear, so a monthly series gives 1/12 and a daily series
		// 1/252.
		return 1.0 / getPeriodsPerYear();
	}

	/**
	 * Get the periods.
	 * 
	 * @return periods
	 */
	public List<SinglePeriod> getPeriods() {
		return singlePeriods;
	}

	/**
	 * Get the number of periods per year.
	 * 
	 * @return number of periods per year
	 */
	public double getPeriodsPerYear() {
		// The ratio is used as-is only for CUSTOM and ENTIRE; the four fixed frequencies overwrite
		// it below. For example, 3 periods over a window of exactly half a standard year give 3 /
		// 0.5 = 6.0. For non-daily types the window ends at the last period's end, so an empty
		// non-daily series throws inside getTimeWindowInMillis.
		double result = (getNoOfPeriods() * STANDARD_YEAR_LENGTH_IN_MILLIS)
				/ (double) getTimeWindowInMillis();
		if (pType.equals(Frequency.QUARTERLY)) {
			result = QUARTERS_PER_YEAR;
		}
		if (pType.equals(Frequency.MONTHLY)) {
			result = MONTHS_PER_YEAR;
		}
		if (pType.equals(Frequency.WEEKLY)) {
			result = WEEKS_PER_YEAR;
		}
		if (pType.equals(Frequency.DAILY)) {
			result = BUSINESS_DAYS_PER_YEAR;
		}
		return result;
	}

	/**
	 * Get the period type.
	 * 
	 * @return period type
	 */
	public Frequency getPeriodType() {
		return pType;
	}

	/**
	 * Get the singlePeriod.
	 * 
	 * @param i
	 * @return singlePeriod
	 */
	public SinglePeriod getSinglePeriod(int i) {
		// An index outside 0..getNoOfPeriods()-1 surfaces as the list's IndexOutOfBoundsException.
		return getPeriods().get(i);
	}

	/**
	 * Get the length of the time window in milliseconds.
	 * 
	 * @return length of time window in milliseconds
	 */
	public long getTimeWindowInMillis() {
		// Difference of the millisecond values of the two converted dates. The end comes from
		// getEndOfTimeWindow, so only DAILY uses the stored end date here.
		return JodaDateUtils.fromLocalDate(getEndOfTimeWindow()).getTime()
				- JodaDateUtils.fromLocalDate(getStartOfTimeWindow()).getTime();
	}

	/**
	 * Get the length of the time window in years.
	 * 
	 * @return length of time window in years
	 */
	public double getTimeWindowInYears() {
		// CUSTOM uses the calendar length of the window. Every other type goes through the static
		// count-based overload, so 24 monthly periods give 2.0 years. ENTIRE reaches that
		// overload's default branch and throws IllegalStateException.
		if(getPeriodType().equals(Frequency.CUSTOM)) {
			return getTimeWindowInMillis() / (double) STANDARD_YEAR_LENGTH_IN_MILLIS;
		} else 
			return getTimeWindowInYears(getPeriodType(), getNoOfPeriods());
	}

	/**
	 * Get the start of the time window.
	 * 
	 * @return start of time window
	 */
	public LocalDate getStartOfTimeWindow() {
		return startOfTimeWindow;
	}

	/**
	 * Get the end of the time window.
	 * 
	 * @return end of time window
	 */
	public LocalDate getEndOfTimeWindow() {
		// For weekly, monthly and quarterly series the window is reported as ending at the last
		// full period's end, not at the requested end. This also means those types throw here when
		// there are no periods.
		if (!pType.equals(Frequency.DAILY)) {
			return getLastPeriod();
		}
		return endOfTimeWindow;
	}

	/**
	 * Returns a list of sub-periods (containing a set of period indices)
	 * 
	 * @param freq
	 * 
	 * @param increment
	 * @return List<List<Integer>>
	 */
	public List<List<Integer>> getSubPeriods(Frequency freq, int increment) {
		// Validates the pairing first, then dispatches. A daily base with a coarser target groups
		// periods by calendar steps. Matching frequencies group fixed counts of periods. A monthly
		// base with a quarterly target uses groups of 3 × increment months, so increment 2 gives 6
		// monthly indices per group. Combinations that pass parameterCheck but match no branch end
		// in IllegalStateException.
		parameterCheck(freq);
		Frequency baseFrequency = this.getPeriodType();
		if (baseFrequency.equals(Frequency.DAILY)) {
			if (freq.equals(Frequency.DAILY)) {
				return createSingleSubPeriods(increment);
			}
			return createSubPeriodsForDailyTS(freq, increment);
		} else if (baseFrequency.equals(Frequency.WEEKLY)
				&& freq.equals(Frequency.WEEKLY)) {
			return createSingleSubPeriods(increment);
		} else if (baseFrequency.equals(Frequency.MONTHLY)) {
			if (freq.equals(Frequency.MONTHLY)) {
				return createSingleSubPeriods(increment);
			} else if (freq.equals(Frequency.QUARTERLY)) {
				return createSingleSubPeriods((increment * 3));
			}
		} else if (baseFrequency.equals(Frequency.QUARTERLY)
				&& freq.equals(Frequency.QUARTERLY)) {
			return createSingleSubPeriods(increment);
		}
		throw new IllegalStateException("Could not generate subperiods");
	}

	/**
	 * CUSTOM targets are always rejected. A weekly base accepts only weekly targets, a monthly
	 * base rejects daily and weekly, and a quarterly base accepts only quarterly. A daily base is
	 * not restricted here.
	 */
	private void parameterCheck(Frequency freq) {
		if (freq.equals(Frequency.CUSTOM)) {
			throw new IllegalArgumentException(
					"Cannot create subperiods for custom type");
		}
		if (this.getPeriodType().equals(Frequency.WEEKLY)
				&& !freq.equals(Frequency.WEEKLY)) {
			throw new IllegalArgumentException(
					"Weekly can only have weekly subperiods");
		}
		if (this.getPeriodType().equals(Frequency.MONTHLY)
				&& (freq.equals(Frequency.DAILY) || freq
						.equals(Frequency.WEEKLY))) {
			throw new IllegalArgumentException(
					"Cannot have daily or weekly subperiods for a monthly time series");
		}
		if (this.getPeriodType().equals(Frequency.QUARTERLY)
				&& !freq.equals(Frequency.QUARTERLY)) {
			throw new IllegalArgumentException(
					"Can only have quartly subperiods for quarterly time series");
		}
	}

	/**
	 * Chunks consecutive indices into groups of increment, so the last group may be shorter. With
	 * 5 periods and increment 2 the result is [0,1], [2,3], [4]. Requires increment of at least 1
	 * for i to advance.
	 */
	private List<List<Integer>> createSingleSubPeriods(int increment) {
		List<List<Integer>> subPeriodIndices = new ArrayList<List<Integer>>();
		int i = 0;
		while (i < getNoOfPeriods()) {
			List<Integer> l = new ArrayList<Integer>();
			subPeriodIndices.add(l);
			for (int k = 0; k < increment; k++) {
				if (i < getNoOfPeriods()) {
					l.add(i++);
				} else {
					// Periods ran out in the middle of a group. When the count divides evenly, the
					// outer loop ends instead, so no empty trailing group is added.
					return subPeriodIndices;
				}
			}
		}
		return subPeriodIndices;
	}

	/**
	 * First steps boundary dates forward from the first period's start in units of inc weeks,
	 * months or quarters until one reaches the window end. Then it assigns each period, in order,
	 * to the first boundary that lies after its previous trading day. The parameter pType shadows
	 * the field of the same name.
	 */
	private List<List<Integer>> createSubPeriodsForDailyTS(Frequency pType,
			int inc) {
		List<List<Integer>> subPeriodIndices = new ArrayList<List<Integer>>();
		// Reading the first period throws if the series has no periods.
		LocalDate start = getPeriods().get(0).getStartOfPeriod();
		LocalDate end = getEndOfTimeWindow();
		LocalDate c = start;
		int increment = inc;
		List<LocalDate> dates = new ArrayList<LocalDate>();
		// The loop always adds the step that reaches or passes end, so the last boundary is never
		// before the window end. If start is not before end, no boundaries are made and the result
		// is empty.
		while (c.isBefore(end)) {
			if (pType.equals(Frequency.DAILY)) {
				c = c.plusDays(increment);
			} else if (pType.equals(Frequency.WEEKLY)) {
				c = c.plusWeeks(increment);
			} else if (pType.equals(Frequency.MONTHLY)) {
				c = c.plusMonths(increment);
			} else if (pType.equals(Frequency.QUARTERLY)) {
				c = c.plusMonths(increment * 3);
			} else {
				throw new IllegalArgumentException("Frequency Type "
						+ pType.name() + " not supported for subperiods");
			}
			dates.add(c);
		}
		int i = 0;
		// Periods are placed by their previous trading day rather than their start. Example: with
		// monthly boundaries on the 2nd of each month, a period whose previous trading day is the
		// 1st joins the group that ends at the next 2nd.
		start = getPeriods().get(i).getPreviousTradingDay();
		for (LocalDate d : dates) {
			List<Integer> l = new ArrayList<Integer>();
			subPeriodIndices.add(l);
			// A boundary that no remaining period falls before produces an empty group; i carries
			// over, so each period index appears at most once.
			while (start.isBefore(d) && i < getNoOfPeriods()) {
				l.add(i);
				i++;
				if (i < getNoOfPeriods()) {
					start = getPeriods().get(i).getPreviousTradingDay();
				}
			}
		}
		return subPeriodIndices;
	}
	
	/**
	 * Starts from Frequency.getFrequencyList() and removes entries, so that list must be
	 * modifiable. Daily-based types listed here lose QUARTERLY. The short monthly types lose
	 * everything finer than and coarser than monthly. The longer monthly types lose daily and
	 * weekly. Quarterly types keep only quarterly and coarser. Any type not named gets the full
	 * list.
	 */
	public static List<Frequency> getValidSubPeriodTypes(DynamicTSType dType) {
		if (dType.equals(DynamicTSType.MTD_DAILY) || dType.equals(DynamicTSType.QTD_DAILY) || dType.equals(DynamicTSType.LTM_DAILY) || dType.equals(DynamicTSType.LCM_DAILY)) {
			List<Frequency> list = Frequency.getFrequencyList();
			list.remove(Frequency.QUARTERLY);
			return list;
		} else if (dType.equals(DynamicTSType.LCM_MONTHLY) || dType.equals(DynamicTSType.LTM_MONTHLY) || dType.equals(DynamicTSType.QTD_MONTHLY)) {
			List<Frequency> list = Frequency.getFrequencyList();
			list.remove(Frequency.DAILY);
			list.remove(Frequency.WEEKLY);
			list.remove(Frequency.QUARTERLY);
			return list;
		} else if (dType.equals(DynamicTSType.YTD_MONTHLY) || dType.equals(DynamicTSType.LC3Y_MONTHLY) || dType.equals(DynamicTSType.LC5Y_MONTHLY) ||
				dType.equals(DynamicTSType.LCQ_MONTHLY) || dType.equals(DynamicTSType.LCY_MONTHLY) || dType.equals(DynamicTSType.LT3Y_MONTHLY) ||
				dType.equals(DynamicTSType.LT5Y_MONTHLY) || dType.equals(DynamicTSType.LTQ_MONTHLY) || dType.equals(DynamicTSType.LTY_MONTHLY)) {
			List<Frequency> list = Frequency.getFrequencyList();
			list.remove(Frequency.DAILY);
			list.remove(Frequency.WEEKLY);
			return list;
		} else if (dType.equals(DynamicTSType.YTD_QUARTERLY) || dType.equals(DynamicTSType.LC3Y_QUARTERLY) || dType.equals(DynamicTSType.LC5Y_QUARTERLY) ||
				dType.equals(DynamicTSType.LCQ_QUARTERLY) || dType.equals(DynamicTSType.LCY_QUARTERLY) || dType.equals(DynamicTSType.LT3Y_QUARTERLY) ||
				dType.equals(DynamicTSType.LT5Y_QUARTERLY) || dType.equals(DynamicTSType.LTQ_QUARTERLY) || dType.equals(DynamicTSType.LTY_QUARTERLY)) {
			List<Frequency> list = Frequency.getFrequencyList();
			list.remove(Frequency.DAILY);
			list.remove(Frequency.WEEKLY);
			list.remove(Frequency.MONTHLY);
			return list;
		}
		
		return Frequency.getFrequencyList();
	}
	
	/**
	 * Removes frequencies finer than the base type, then frequencies the span is too short for.
	 * Example: MONTHLY over 45 days drops DAILY and WEEKLY by type, keeps MONTHLY (45 ≥ 28), and
	 * drops QUARTERLY (45 < 86).
	 */
	public static List<Frequency> getValidSubPeriodTypes(Frequency pType, LocalDate start, LocalDate end) {
		List<Frequency> list = Frequency.getFrequencyList();
		
		if (pType.equals(Frequency.WEEKLY) || pType.equals(Frequency.MONTHLY) || pType.equals(Frequency.QUARTERLY)) {
			list.remove(Frequency.DAILY);
		}
		
		if (pType.equals(Frequency.MONTHLY) || pType.equals(Frequency.QUARTERLY)) {
			list.remove(Frequency.WEEKLY);
		}
		
		if (pType.equals(Frequency.QUARTERLY)) {
			list.remove(Frequency.MONTHLY);
		}
		
		// If end is before start the count is negative, so WEEKLY, MONTHLY and QUARTERLY are all
		// removed.
		int periodDays = Days.daysBetween(start, end).getDays();
		if (periodDays < DAYS_IN_A_WEEK) {
			list.remove(Frequency.WEEKLY);
		}
		
		if (periodDays < DAYS_IN_A_MONTH) {
			list.remove(Frequency.MONTHLY);
		}
		
		if (periodDays < DAYS_IN_A_QUARTER) {
			list.remove(Frequency.QUARTERLY);
		}
		
		return list;
	}

	/**************************************************************************
	 * PUBLIC CLASS TIME SERIES PERIOD DATA BUILDER
	 *************************************************************************/

	/**
	 * Builder to generate TimeSeriesPeriod data. The date selected need to be
	 * available in the trading day list.
	 */
	public static class Builder {

		/**
		 * Calendar queried for membership, first and last days, and the moves to neighbouring
		 * trading days; both build methods and the date-range check depend on it.
		 */
		private TradingDayFinder myTradingDays;
		private LocalDate myStartDate;
		private LocalDate myEndDate;
		private Frequency myPeriodType;

		/**
		 * When false, an out-of-range start or end makes build() throw. When true, the dates
		 * carried by the range exception replace the requested ones.
		 */
		private boolean allowDateRangeTruncationFlag = false;
		
		public Builder allowDateRangeTruncation(boolean flag) {
			this.allowDateRangeTruncationFlag = flag;
			return this;
		}

		public Builder startDate(LocalDate startDate) {
			myStartDate = startDate;
			return this;
		}

		public Builder periodType(Frequency periodType) {
			myPeriodType = periodType;
			return this;
		}

		public Builder endDate(LocalDate endDate) {
			myEndDate = endDate;
			return this;
		}

		public Builder tradingDays(TradingDayFinder tradingDays) {
			myTradingDays = tradingDays;
			return this;
		}

		public Builder tradingDays(SortedSet<LocalDate> dates) {
			// The null check runs before the TradingDayFinder is constructed, so a null set fails
			// here with NullPointerException.
			Preconditions.checkNotNull(dates);
			myTradingDays = new TradingDayFinder(dates);
			return this;
		}

		public Builder useTSParameters(TSParameters params, IDataController dc) {
			// Uses the sampling frequency stored in params as the period frequency.
			return useTSParameters(params, dc, params.getSamplingFrequency());
		}

		public Builder useTSParameters(TSParameters params, IDataController dc, Frequency frequency) {
			Preconditions.checkNotNull(params, "TSParameters cannot be null in useTSParameters()");
			Preconditions.checkNotNull(dc, "IDataController cannot be null in useTSParameters()");

			// The calendar must be loaded before checkCatchUp and the start-date move below,
			// because both read it.
			SortedSet<LocalDate> tradingDates = getAllDates(params, dc);
			Preconditions.checkArgument(!tradingDates.isEmpty(), String
					.format("Trading day calendar is empty for %s. Please verify your date range settings.", params.getTradingDayElementId()));

			tradingDays(new TradingDayFinder(tradingDates));
			// checkCatchUp may overwrite the end and start dates inside params, so it has to run
			// before those dates are read on the next lines.
			checkCatchUp(params, myTradingDays.getLastTradingDay());

			endDate(params.getEndDate());
			if (params.getDynamicPeriodType() == null) {
				periodType(frequency);
				// The day after the stored start date is passed to moveToFirstTradingDayAfter, so
				// the periods begin after that stored date. With catch-up, that stored date is the
				// latest day with saved results.
				startDate(myTradingDays.moveToFirstTradingDayAfter(params.getStartDate().plusDays(1)));
			} else {
				// useDynamicTSType requires an end date, which the endDate call above has already
				// set.
				this.useDynamicTSType(params.getDynamicPeriodType(), frequency);
			}

			return this;
		}

		/**
		 * Returns a new TimeSeriesPeriodData.
		 */
		public TimeSeriesPeriodData build() throws TimeSeriesException {
			// All four inputs must be set here. CUSTOM periods are only made by build(List), so
			// CUSTOM falls to the default branch and throws.
			Preconditions.checkNotNull(myPeriodType, "periodType must be specified");
			Preconditions.checkNotNull(myStartDate, "startDate must be specified");
			Preconditions.checkNotNull(myEndDate, "endDate must be specified");
			Preconditions.checkNotNull(myTradingDays, "tradingDays must be specified");
			TimeSeriesPeriodData tspd = null;
			
			switch (myPeriodType) {
				case DAILY:
					tspd = createDailyTimeSeriesPeriodData();
					break;
				case WEEKLY:
					tspd = createWeeklyTimeSeriesPeriodData();
					break;
				case MONTHLY:
					tspd = createMonthlyTimeSeriesPeriodData();
					break;
				case QUARTERLY:
					tspd = createQuarterlyTimeSeriesPeriodData();
					break;
				case ENTIRE:
					tspd = createEntirePeriodData();
					break;
				default:
					throw new IllegalArgumentException(myPeriodType + " not supported");
			}
			return tspd;
		}

		/**
		 * endDate must be called first, because every range is derived from the current end date.
		 * In each case the start is computed before endDate is changed, so it still uses the
		 * original end. Reversing that order would move the last-complete ranges back by one more
		 * unit.
		 */
		public Builder useDynamicTSType(DynamicTSType type) {
			Preconditions.checkNotNull(myEndDate, "endDate must be specified for build with DynamicTSType");
			switch (type) {
			case MTD_DAILY:
				startDate(getFirstOfMonth(myEndDate));
				break;
			// Quarter start is found by getFirstOfQuarter. For an end in month 8 it gives month 8
			// - (7 % 3) = 7, day 1.
			case QTD_DAILY:
			case QTD_MONTHLY:
				startDate(getFirstOfQuarter(myEndDate));
				break;
			case YTD_DAILY:
			case YTD_MONTHLY:
			case YTD_QUARTERLY:
				startDate(getNewYearDay(myEndDate));
				break;
			// Last complete month: for an end in month 5, the start is the first of month 4 and
			// the end is the day before the first of month 5.
			case LCM_DAILY:
			case LCM_MONTHLY:
				startDate(getFirstOfMonth(myEndDate).minusMonths(1));
				endDate(getFirstOfMonth(myEndDate).minusDays(1));
				break;
			case LCQ_DAILY:
			case LCQ_MONTHLY:
			case LCQ_QUARTERLY:
				startDate(getFirstOfQuarter(myEndDate).minusMonths(3));
				endDate(getFirstOfQuarter(myEndDate).minusDays(1));
				break;
			case LCY_DAILY:
			case LCY_MONTHLY:
			case LCY_QUARTERLY:
				startDate(getNewYearDay(myEndDate).minusYears(1));
				endDate(getNewYearDay(myEndDate).minusDays(1));
				break;
			case LC3Y_DAILY:
			case LC3Y_MONTHLY:
			case LC3Y_QUARTERLY:
				startDate(getNewYearDay(myEndDate).minusYears(3));
				endDate(getNewYearDay(myEndDate).minusDays(1));
				break;
			case LC5Y_DAILY:
			case LC5Y_MONTHLY:
			case LC5Y_QUARTERLY:
				startDate(getNewYearDay(myEndDate).minusYears(5));
				endDate(getNewYearDay(myEndDate).minusDays(1));
				break;
			// Trailing ranges count back from the end date. For daily series the end also moves
			// back one day; monthly and quarterly series keep it.
			case LTM_DAILY:
			case LTM_MONTHLY:
				startDate(myEndDate.minusMonths(1));
				if (type.getPeriodType().equals(Frequency.DAILY)) endDate(myEndDate.minusDays(1));
				break;
			case LTQ_DAILY:
			case LTQ_MONTHLY:
			case LTQ_QUARTERLY:
				startDate(myEndDate.minusMonths(3));
				if (type.getPeriodType().equals(Frequency.DAILY)) endDate(myEndDate.minusDays(1));
				break;
			case LTY_DAILY:
			case LTY_MONTHLY:
			case LTY_QUARTERLY:
				startDate(myEndDate.minusYears(1));
				if (type.getPeriodType().equals(Frequency.DAILY)) endDate(myEndDate.minusDays(1));
				break;
			case LT3Y_DAILY:
			case LT3Y_MONTHLY:
			case LT3Y_QUARTERLY:
				startDate(myEndDate.minusYears(3));
				if (type.getPeriodType().equals(Frequency.DAILY)) endDate(myEndDate.minusDays(1));
				break;
			case LT5Y_DAILY:
			case LT5Y_MONTHLY:
			case LT5Y_QUARTERLY:
				startDate(myEndDate.minusYears(5));
				if (type.getPeriodType().equals(Frequency.DAILY)) endDate(myEndDate.minusDays(1));
				
				break;
			default:
				throw new IllegalStateException("Missing case statement for " + type);
			}
			// The frequency comes from the dynamic type itself; the two-argument overload takes it
			// as a parameter instead.
			periodType(type.getPeriodType());
			return this;
		}
		
		/**
		 * Same ranges as the single-argument version, but the frequency is given separately. The
		 * frequency alone decides whether trailing ranges move the end back one day, and it
		 * becomes the period type.
		 */
		public Builder useDynamicTSType(DynamicPeriodType type,
				Frequency frequency) {
			Preconditions.checkNotNull(myEndDate,
					"endDate must be specified for build with DynamicTSType");
			switch (type) {
			case MTD:
				startDate(getFirstOfMonth(myEndDate));
				break;
			case QTD:
				startDate(getFirstOfQuarter(myEndDate));
				break;
			case YTD:
				startDate(getNewYearDay(myEndDate));
				break;
			case LCM:
				startDate(getFirstOfMonth(myEndDate).minusMonths(1));
				endDate(getFirstOfMonth(myEndDate).minusDays(1));
				break;
			case LCQ:
				startDate(getFirstOfQuarter(myEndDate).minusMonths(3));
				endDate(getFirstOfQuarter(myEndDate).minusDays(1));
				break;
			case LCY:
				startDate(getNewYearDay(myEndDate).minusYears(1));
				endDate(getNewYearDay(myEndDate).minusDays(1));
				break;
			case LC3Y:
				startDate(getNewYearDay(myEndDate).minusYears(3));
				endDate(getNewYearDay(myEndDate).minusDays(1));
				break;
			case LC5Y:
				startDate(getNewYearDay(myEndDate).minusYears(5));
				endDate(getNewYearDay(myEndDate).minusDays(1));
				break;
			case LTM:
				startDate(myEndDate.minusMonths(1));
				if (Frequency.DAILY.equals(frequency))
					endDate(myEndDate.minusDays(1));
				break;
			case LTQ:
				startDate(myEndDate.minusMonths(3));
				if (Frequency.DAILY.equals(frequency))
					endDate(myEndDate.minusDays(1));
				break;
			case LTY:
				startDate(myEndDate.minusYears(1));
				if (Frequency.DAILY.equals(frequency))
					endDate(myEndDate.minusDays(1));
				break;
			case LT3Y:
				startDate(myEndDate.minusYears(3));
				if (Frequency.DAILY.equals(frequency))
					endDate(myEndDate.minusDays(1));
				break;
			case LT5Y:
				startDate(myEndDate.minusYears(5));
				if (Frequency.DAILY.equals(frequency))
					endDate(myEndDate.minusDays(1));
				break;
			default:
				throw new IllegalStateException("Missing case statement for " + type);
			}
			periodType(frequency);
			return this;
		}

		/**
		 * Returns a {@link TimeSeriesPeriodData} that has its periods derived
		 * using the given dates as boundaries. pre-conditions: Each date must
		 * correspond to a trading day. You must allow for 1 extra day in the
		 * date range if you want to calculate a return or a timeseries value
		 * contributed by the last date. No error corrections are attempted on
		 * the date range.
		 * 
		 * @param dates
		 * @return a {@link TimeSeriesPeriodData}
		 */
		public TimeSeriesPeriodData build(List<LocalDate> dates)
				throws TimeSeriesException {
			// Only the trading calendar is needed here; the period type, start and end set on the
			// builder are ignored.
			Preconditions.checkNotNull(myTradingDays,
					"tradingDays must be specified");
			Preconditions.checkNotNull(dates, "dates must be specified");
			Preconditions.checkArgument(dates.size() >= 2,
					"at least two dates must be specified");

			check();
			LocalDate last = dates.get(0);
			List<SinglePeriod> periods = Lists
					.newArrayListWithCapacity(dates.size() - 1);
			// Each consecutive pair of dates (a, b) becomes one period with previous trading day
			// a, start a + 1 and end b. So 3 dates give 2 periods. The dates are not sorted or
			// de-duplicated, and a repeated date yields a period whose start is after its end.
			for (LocalDate date : dates.subList(1, dates.size())) {
				if (myTradingDays.isTradingDay(last)
						&& myTradingDays.isTradingDay(date)) {
					LocalDate startOfPeriod = last.plusDays(1);
					SinglePeriod sp = new SinglePeriod(last, startOfPeriod,
							date, date, periods.size());
					periods.add(sp);
					last = date;
				} else {
					throw new TimeSeriesException(last + " or " + date
							+ " is not a trading day! (or no data is available)");
				}
			}
			LocalDate start = dates.get(0);
			LocalDate end = dates.get(dates.size() - 1);
			// The window runs from the first to the last boundary, and the first boundary is also
			// the previous trading day of the first period.
			return new TimeSeriesPeriodData(start, end, start, Frequency.CUSTOM, periods);
		}

		/**
		 * Returns a complete list of all available dates based on the element
		 * name and type.
		 */
		private SortedSet<LocalDate> getAllDates(TSParameters params,
				IDataController dc) {
			// Both the element id and its type must be present; checkNotNull throws
			// NullPointerException with these messages otherwise.
			String tradingDayElementName = Preconditions.checkNotNull(
					params.getTradingDayElementId(),
					"tradingDayElementName cannot be null");
			TradingDayElementType tradingDayElementType = Preconditions
					.checkNotNull(params.getTradingDayElementType(),
							"tradingDayElementType cannot be null");

			SortedSet<LocalDate> dates = null;
			switch (tradingDayElementType) {
			case ATTRIBUTE:
				// Fall back to getPortfolioDates if getAttributeDates
				// returned null/empty.
				dates = dc
						.getAttributeDates(tradingDayElementName, null, null);
				if (dates == null || dates.isEmpty())
					dates = dc.getPortfolioDates(tradingDayElementName, null,
							null);
				break;
			case FACTORRISKMODEL:
				dates = dc.getFactorRiskModelDates(tradingDayElementName, null,
						null);
				break;
			case CLASSIFICATION:
				dates = dc.getClassificationDates(tradingDayElementName, null,
						null);
				break;
			case CLASSIFICATION_SCHEME:
				dates = dc.getClassificationSchemeDates(tradingDayElementName,
						null, null);
				break;
			case PORTFOLIO:
				// Mirrors the ATTRIBUTE case: a null or empty portfolio date set falls back to the
				// attribute dates.
				dates = dc
						.getPortfolioDates(tradingDayElementName, null, null);
				if (dates == null || dates.isEmpty())
					dates = dc.getAttributeDates(tradingDayElementName, null,
							null);
				break;
			default:
				throw new IllegalArgumentException(
						"Unsupported TradingDayElementType "
								+ tradingDayElementType);
			}
			return dates;
		}

		/**
		 * Build a quarterly TimeSeriesPeriodData.
		 * 
		 * @return a TimeSeriesPeriodData
		 */
		private TimeSeriesPeriodData createQuarterlyTimeSeriesPeriodData()
				throws TimeSeriesException {
			check();
			// May replace the requested dates with truncated ones, or throw if truncation is not
			// allowed.
			Pair<LocalDate, LocalDate> p = correctDateRange(myStartDate,
					myEndDate, Frequency.QUARTERLY,allowDateRangeTruncationFlag);
			LocalDate startOfTimeWindow = p.getFirst();
			LocalDate endOfTimeWindow = p.getSecond();

			LocalDate startOfPeriod = startOfTimeWindow;
			// Quarters are three-month blocks counted from the window start, not calendar
			// quarters. A start on the 15th gives quarters running from the 15th to the 14th.
			LocalDate endOfPeriod = startOfTimeWindow.plusMonths(3).minusDays(1);
			List<SinglePeriod> periods = Lists.newArrayList();
			// Only whole blocks that end on or before the window end are generated; a trailing
			// partial block is dropped.
			while (!endOfPeriod.isAfter(endOfTimeWindow)) {
				// use the last trading day before the period start and the
				// last trading day up to the period end
				LocalDate previousTradingDay = myTradingDays
						.moveToLastTradingDayBefore(startOfPeriod.minusDays(1));
				LocalDate lastTradingDay = myTradingDays.moveToLastTradingDayBefore(endOfPeriod);
				// Blocks with fewer than 84 days between their two trading days are skipped.
				// Because the index is periods.size(), indices stay contiguous even when blocks
				// are skipped.
				if (Days.daysBetween(previousTradingDay, lastTradingDay).getDays() >= 84) {
					SinglePeriod sp = new SinglePeriod(previousTradingDay,
							startOfPeriod, lastTradingDay,
							endOfPeriod, periods.size());
					periods.add(sp);
				}
				startOfPeriod = startOfPeriod.plusMonths(3);
				// The next end is taken from the new start, so each block is exactly three
				// calendar months minus one day.
				endOfPeriod = startOfPeriod.plusMonths(3).minusDays(1);
			}
			return new TimeSeriesPeriodData(startOfTimeWindow, endOfTimeWindow,
					myTradingDays.moveToLastTradingDayBefore(startOfTimeWindow
							.minusDays(1)), Frequency.QUARTERLY, periods);
		}

		private TimeSeriesPeriodData createEntirePeriodData()
				throws TimeSeriesException {
			check();
			Pair<LocalDate, LocalDate> p = correctDateRange(myStartDate,
					myEndDate, Frequency.ENTIRE,allowDateRangeTruncationFlag);
			LocalDate startOfTimeWindow = p.getFirst();
			LocalDate endOfTimeWindow = p.getSecond();

			List<SinglePeriod> periods = Lists.newArrayList();
			// The one period runs from the last trading day before the window to the last trading
			// day up to the window end.
			LocalDate previousTradingDay = myTradingDays
					.moveToLastTradingDayBefore(startOfTimeWindow.minusDays(1));
			LocalDate lastTradingDay = myTradingDays.moveToLastTradingDayBefore(endOfTimeWindow);
			SinglePeriod sp = new SinglePeriod(previousTradingDay,
					startOfTimeWindow, lastTradingDay, endOfTimeWindow,
					periods.size());
			periods.add(sp);

			return new TimeSeriesPeriodData(startOfTimeWindow, endOfTimeWindow,
					previousTradingDay, Frequency.ENTIRE, periods);
		}

		/**
		 * Build a monthly TimeSeriesPeriodData.
		 * 
		 * @return a TimeSeriesPeriodData
		 */
		private TimeSeriesPeriodData createMonthlyTimeSeriesPeriodData()
				throws TimeSeriesException {
			check();

			Pair<LocalDate, LocalDate> p = correctDateRange(myStartDate,
					myEndDate, Frequency.MONTHLY,allowDateRangeTruncationFlag);
			// The start is moved to the first of its month, so periods are calendar months. That
			// first-of-month date is also stored as the window start.
			LocalDate startOfTimeWindow = p.getFirst()
					.dayOfMonth().withMinimumValue();
			LocalDate endOfTimeWindow = p.getSecond();

			List<SinglePeriod> periods = Lists.newArrayList();

			LocalDate c = startOfTimeWindow;
			while (true) {
				LocalDate startOfPeriod = c;
				LocalDate endOfPeriod = c.dayOfMonth().withMaximumValue();

				// A month ending after the window end stops the loop, so a partial final month is
				// excluded.
				if (endOfPeriod.isAfter(endOfTimeWindow))
					break;

				// use the last trading day before the period start and the
				// last trading day up to the period end
				LocalDate previousTradingDay = myTradingDays
						.moveToLastTradingDayBefore(startOfPeriod.minusDays(1));
				LocalDate lastTradingDay = myTradingDays
						.moveToLastTradingDayBefore(endOfPeriod);
				// Months with fewer than 25 days between the previous trading day and the last
				// trading day are skipped without using up an index.
				if (Days.daysBetween(previousTradingDay, lastTradingDay).getDays() >= 25) {
					SinglePeriod sp = new SinglePeriod(previousTradingDay,
							startOfPeriod, lastTradingDay, endOfPeriod, periods.size());
					periods.add(sp);
				}
				c = c.plusMonths(1).dayOfMonth().withMinimumValue();
			}
			return new TimeSeriesPeriodData(startOfTimeWindow, endOfTimeWindow,
					myTradingDays.moveToLastTradingDayBefore(startOfTimeWindow
							.minusDays(1)), Frequency.MONTHLY, periods);
		}

		/**
		 * Build a weekly TimeSeriesPeriodData.
		 * 
		 * @return a TimeSeriesPeriodData
		 */
		private TimeSeriesPeriodData createWeeklyTimeSeriesPeriodData()
				throws TimeSeriesException {
			check();

			Pair<LocalDate, LocalDate> p = correctDateRange(myStartDate,
					myEndDate, Frequency.WEEKLY,allowDateRangeTruncationFlag);
			LocalDate startOfTimeWindow = p.getFirst();
			LocalDate endOfTimeWindow = p.getSecond();

			// Weeks are seven-day blocks counted from the builder's start date, not aligned to a
			// weekday.
			LocalDate c = myStartDate;
			List<SinglePeriod> periods = Lists.newArrayList();
			while (true) {
				LocalDate start = c;
				LocalDate d1 = myTradingDays
						.moveToLastTradingDayBefore(start.minusDays(1));
				LocalDate end = start.plusWeeks(1).minusDays(1);
				LocalDate d3 = myTradingDays.moveToLastTradingDayBefore(end);
				// Stops when the week runs past the window end, or when the calendar has no
				// trading day after the week's start.
				if (end.isAfter(endOfTimeWindow)
						|| !myTradingDays.getLastTradingDay().isAfter(start))
					break;
				// When both moves land on the same trading day, the week contained no trading day,
				// so it is skipped.
				if (!d1.equals(d3)) {
					SinglePeriod sp = new SinglePeriod(d1, start, d3, end,
							periods.size());
					periods.add(sp);
				}
				c = start.plusWeeks(1);
			}
			return new TimeSeriesPeriodData(startOfTimeWindow, endOfTimeWindow,
					myTradingDays.moveToLastTradingDayBefore(startOfTimeWindow
							.minusDays(1)), Frequency.WEEKLY, periods);
		}

		/**
		 * Build a daily TimeSeriesPeriodData.
		 * 
		 * @return a TimeSeriesPeriodData
		 * @throws TimeSeriesException 
		 */
		private TimeSeriesPeriodData createDailyTimeSeriesPeriodData()
		throws TimeSeriesException {
			check();
			
			Pair<LocalDate, LocalDate> p = correctDateRange(myStartDate,
					myEndDate, Frequency.DAILY,allowDateRangeTruncationFlag);
			LocalDate startOfTimeWindow = p.getFirst();
			LocalDate endOfTimeWindow = p.getSecond();
			
			// Stored as the series' previous trading day of the first period.
			LocalDate lastTradingDayBefore = myTradingDays
					.moveToLastTradingDayBefore(startOfTimeWindow.minusDays(1));
			List<SinglePeriod> periods = Lists.newArrayList();
			LocalDate c = startOfTimeWindow;
			while (true) {
				// Each period is a single trading day. Moving c forward by one day and then to the
				// next trading day visits each trading day in the window once.
				c = myTradingDays.moveToFirstTradingDayAfter(c);
				LocalDate startOfPeriod = c;
				LocalDate endOfPeriod = c;
				// Loop ends at the first trading day past the window end.
				if (endOfPeriod.isAfter(endOfTimeWindow))
					break;
				LocalDate previousTradingDay = myTradingDays
						.moveToLastTradingDayBefore(startOfPeriod
								.minusDays(1));
				SinglePeriod sp = new SinglePeriod(previousTradingDay,
						startOfPeriod, endOfPeriod, endOfPeriod, periods.size());
				periods.add(sp);
				c = c.plusDays(1);
			}
			return new TimeSeriesPeriodData(startOfTimeWindow, endOfTimeWindow,
					lastTradingDayBefore, Frequency.DAILY, periods);
		}

		/**
		 * Check to see if the TradingDays list is empty
		 * 
		 * @throws TimeSeriesException
		 */
		private void check() throws TimeSeriesException {
			// Every build path calls this before touching the calendar, so an empty calendar fails
			// as a TimeSeriesException.
			if (myTradingDays.isEmpty()) {
				throw new TimeSeriesException(
						"Cannot generate TimeSeries, Trading day list is empty!");
			}
		}

		/**
		 * Check the catchup settings for the given TS parameters.
		 * 
		 * @param tsParams
		 * @param latestDate
		 */
		private void checkCatchUp(TSParameters tsParams, LocalDate latestDate) {
			// Mutates tsParams. The most-recent flag replaces the end date with the latest trading
			// day. Catch-up replaces the start date with the latest day that has saved results,
			// but only when such a date exists.
			boolean catchup = tsParams.getCatchUp();

			if (tsParams.getMostRecentDate()) {
				tsParams.setEndDate(latestDate);
			}
			LocalDate lastdate = tsParams.getLatestDayWithSavedPeriodResults();

			if (catchup && lastdate != null) {
				tsParams.setStartDate(lastdate);
			}
		}


		/**
		 * Check the consistency of a given (start, end) date range. Specifically
		 * we check that the start and end dates are both within the limits of
		 * TradingDays. The end date may lie a little after the last trading
		 * day, depending on the period type.
		 * 
		 * @param start
		 *            a start date
		 * @param end
		 *            an end date
		 * @param ptype
		 *            the period type
		 * @throws TimeSeriesDateRangeException
		 *             thrown if there are any problems with the date range
		 */
		private void checkDateRange(LocalDate start, LocalDate end, Frequency ptype)
				throws TimeSeriesException {
			// The start is checked after moving it to a trading day, while the end is checked as
			// given.
			LocalDate startOfTimeWindow = myTradingDays
					.moveToLastTradingDayBefore(start);
			LocalDate endOfTimeWindow = end;
			LocalDate lastTradingDay = myTradingDays.getLastTradingDay();
			LocalDate firstTradingDay = myTradingDays.getFirstTradingDay();
			String msg = "";
			boolean bool = false;
			LocalDate eStartDate = start;
			LocalDate eEndDate = end;
			// Overrun past the last trading day is tolerated up to a limit per frequency: 1 day
			// for DAILY, 7 for WEEKLY, 28 for MONTHLY and 86 for QUARTERLY. Other types have no
			// limit here. Example: monthly with an end 30 days past the last trading day fails,
			// since 30 > 28.
			if (endOfTimeWindow.isAfter(lastTradingDay)) {
				int daysBetween = Days.daysBetween(lastTradingDay, endOfTimeWindow).getDays();
				msg = "End date of time series (" + endOfTimeWindow + ") is after last available date (" + lastTradingDay + ")";
				bool = ptype.equals(Frequency.DAILY) && daysBetween > 1;
				bool = bool || ptype.equals(Frequency.WEEKLY) && daysBetween > DAYS_IN_A_WEEK;
				bool = bool || ptype.equals(Frequency.MONTHLY) && daysBetween > DAYS_IN_A_MONTH;
				bool = bool || ptype.equals(Frequency.QUARTERLY) && daysBetween > DAYS_IN_A_QUARTER;

				// The corrected end is recorded even when the overrun is tolerated, but it is only
				// used if an exception is thrown, so a tolerated end stays as requested.
				eEndDate = lastTradingDay;
			}
			if (endOfTimeWindow.isBefore(firstTradingDay)) {
				msg = "End date of time series (" + endOfTimeWindow + ") is before first available date (" + firstTradingDay + ")";
				bool = true;
				eEndDate = firstTradingDay;
			}
			if (startOfTimeWindow.isAfter(lastTradingDay)) {
				msg = "Start date of time series (" + startOfTimeWindow + ") is after last available date (" + lastTradingDay + ")";
				bool = true;
				eStartDate = lastTradingDay;
			}
			if (startOfTimeWindow.isBefore(firstTradingDay)) {
				msg = "Start date of time series (" + startOfTimeWindow + ") is before first available date (" + firstTradingDay + ")";
				bool = true;
				eStartDate = firstTradingDay;
			}
			// When several checks fail, the message of the last failing one wins. The exception
			// still carries both corrected dates.
			if (bool) {
				throw new TimeSeriesDateRangeException(msg, eStartDate, eEndDate);
			}
		}

		/**
		 * Check a date range for a period type. If it is not valid, the range
		 * is truncated to the available trading days when truncation is
		 * allowed, otherwise the date range exception is rethrown.
		 * 
		 * @param start
		 *            date
		 * @param end
		 *            date
		 * @param ptype
		 *            the period type
		 * @param allowDateRangeTruncation
		 *            flag which allows the date range to be truncated to let
		 *            the TS generate also in case the date range is not valid
		 * @return pair of correct start,end dates
		 * @throws TimeSeriesException
		 */
		private Pair<LocalDate, LocalDate> correctDateRange(
				LocalDate start, LocalDate end, Frequency ptype,
				boolean allowDateRangeTruncation) throws TimeSeriesException {
			LocalDate sDate = start;
			LocalDate eDate = end;
			try {
				// checkDateRange only throws the date-range exception, which carries the corrected
				// dates used below.
				checkDateRange(start, end, ptype);
			} catch (TimeSeriesDateRangeException e) {
				sDate = e.getStartDate();
				eDate = e.getEndDate();
				if (!allowDateRangeTruncation) {
					// Without truncation the error is rethrown with the same message and corrected
					// dates, so callers can read the usable range from it.
					throw new TimeSeriesDateRangeException(e.getMessage(),sDate,eDate);
				}
			}

			return new Pair<LocalDate, LocalDate>(sDate, eDate);
		}

		private static LocalDate getNewYearDay(LocalDate today) {
			// Returns the first of January in the same year.
			return today.withDayOfMonth(1).withMonthOfYear(1);
		}

		private static LocalDate getFirstOfMonth(LocalDate today) {
			return today.withDayOfMonth(1);
		}

		private static LocalDate getFirstOfQuarter(LocalDate today) {
			// Month m becomes m - (m - 1) % 3. For example, month 12 gives 12 - 2 = 10 and month 1
			// gives 1.
			return today.withDayOfMonth(1).withMonthOfYear(
					today.getMonthOfYear()
							- (today.getMonthOfYear() - 1) % 3);
		}
		
	}

	/**
	 * Get the length of the time window in years.
	 * 
	 * @return length of time window in years
	 */
	public static double getTimeWindowInYears(Frequency sampleFrequency, int numSubPeriod) {
		// Converts a period count to years using the fixed per-year factors: 126 daily periods
		// give 126 / 252 = 0.5. ENTIRE and CUSTOM throw IllegalStateException.
		double t;
		switch(sampleFrequency) {
			case DAILY:
				t = numSubPeriod/ (double) BUSINESS_DAYS_PER_YEAR;
				break;
			case WEEKLY:
				t = numSubPeriod / WEEKS_PER_YEAR;
				break; 
			case MONTHLY:
				t = numSubPeriod / (double) MONTHS_PER_YEAR;
				break;
			case QUARTERLY:
				t =  numSubPeriod / (double) QUARTERS_PER_YEAR;
				break;
			default:
				throw new IllegalStateException("Cannot calculate time window with sample frequency " + sampleFrequency);
		}
		return t;
	}
	
	/**
	 * Same table as the fixed-frequency overrides in getPeriodsPerYear. Types without a fixed rate
	 * throw IllegalStateException.
	 */
	public static double getNumPeriodsPerYear(Frequency sampleFrequency) {
		double t;
		switch(sampleFrequency) {
		case DAILY:
			t = BUSINESS_DAYS_PER_YEAR;
			break;
		case WEEKLY:
			t = WEEKS_PER_YEAR;
			break; 
		case MONTHLY:
			t = MONTHS_PER_YEAR;
			break;
		case QUARTERLY:
			t = QUARTERS_PER_YEAR;
			break;
		default:
			throw new IllegalStateException("Cannot calculate time window with sample frequency " + sampleFrequency);
		}
		return t;
	}
	
	public static double getTimeWindowInYears(LocalDate startDate, LocalDate endDate) {
		// Calendar span divided by the standard year: a 365.2425-day span gives 1.0, and a 365-day
		// span gives about 0.99934.
		return (JodaDateUtils.fromLocalDate(endDate).getTime() - JodaDateUtils.fromLocalDate(startDate).getTime()) / (double) STANDARD_YEAR_LENGTH_IN_MILLIS;
	}
}
