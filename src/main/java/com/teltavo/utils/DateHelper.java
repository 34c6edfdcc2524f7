package com.teltavo.utils;

import com.google.common.base.Preconditions;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Static helpers for parsing, formatting and shifting dates. Calendar-based methods use the JVM
 * default time zone. Parsing of month names uses the default locale.
 */
public final class DateHelper {
    /**
     * Default datetime format.
     */
    public static final DateTimeFormatter TELTAVO_DATETIME_FORMAT = DateTimeFormat.forPattern("YYYY-MM-dd_HH'h'mm'm'ss's'");

    /**
     * Default {@link LocalDate} format.
     */
    public static final DateTimeFormatter TELTAVO_LOCALDATE_FORMAT = DateTimeFormat.forPattern("YYYY-MM-dd");

    /**
     * Date formatter that matches ISO 8601 dates, like 2002-07-16
     */
    public static final FastDateFormat ISO_DATE = DateFormatUtils.ISO_DATE_FORMAT;
    /**
     * Date formatter that matches ISO 8601 dates including time zone, like 2002-07-16-0700
     */
    public static final FastDateFormat ISO_DATE_TIME_ZONE = DateFormatUtils.ISO_DATE_TIME_ZONE_FORMAT;
    /**
     * Date formatter that matches ISO 8601 dates including time, like 2002-07-16T09:41
     */
    public static final FastDateFormat ISO_DATETIME = DateFormatUtils.ISO_DATETIME_FORMAT;
    /**
     * Date formatter that matches ISO 8601 dates including time zone, like 2002-07-16T09:41-0700
     */
    public static final FastDateFormat ISO_DATETIME_TIME_ZONE = DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT;

    /**
     * Order matters: parsing returns the first pattern that consumes the whole input. Index 0 is
     * the export data date format and index 2 the export filename format, so reordering changes
     * export output.
     */
    public static final String[] DATE_PATTERNS = new String[] { "yyyy-MM-dd", "yyyy.MM.dd", "yyyyMMdd", "MMM d, yyyy",
            "MM/dd/yyyy" };
    public static final String[] DATE_PATTERNS_COMPONENTS = new String[] { "yyyy", "MM", "dd", "MMM", "d" };
    /**
     * Index 1 is the export creation timestamp format. A string like "2011-10-15 09:41:00" fails
     * "yyyy-MM-dd HH:mm" because ":00" is left over, and falls through to the next pattern.
     */
    public static final String[] TIMESTAMP_PATTERNS = new String[] { "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS z", "yyyy-MM-dd HH:mm:ss.SSS Z",
            "yyyy-MM-dd HH:mm:ss z", "yyyy-MM-dd HH:mm:ss Z", "yyyy-MM-dd HH:mm z", "yyyy-MM-dd HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssZZ" };
    /**
     * Array indexes used by the export format getters; each must stay within its array.
     */
    private static final int EXPORT_DATA_DATE_PATTERN = 0;

    private static final int EXPORT_CREATION_TIMESTAMP_PATTERN = 1;

    private static final int EXPORT_FILENAME_DATE_PATTERN = 2;

    private static final Logger LOG = Logger.getLogger(DateHelper.class);

    /**
     * Date patterns come first, then timestamp patterns. A bare date therefore matches before any
     * timestamp pattern is tried.
     */
    private static String[] allParsePatterns = null;

    private DateHelper() {
        // Nothing to do
    }

    static {
        // The cast holds because addAll builds the result with the first array's component type.
        allParsePatterns = (String[]) ArrayUtils.addAll(DATE_PATTERNS, TIMESTAMP_PATTERNS);
    }

    /**
     * Lists only DATE_PATTERNS, not timestamps, e.g. "yyyy-MM-dd, yyyy.MM.dd, ...". Needs
     * DATE_PATTERNS to be non-empty.
     */
    public static String getSupportedDateFormats() {
        StringBuffer sb = new StringBuffer();
        sb.append(DATE_PATTERNS[0]);
        for (int i = 1; i < DATE_PATTERNS.length; i++) {
            sb.append(", " + DATE_PATTERNS[i]);
        }
        return sb.toString();
    }

    public static String getExportFilenameDateFormat() {
        return DATE_PATTERNS[EXPORT_FILENAME_DATE_PATTERN];
    }

    public static String getExportCreationTimestampFormat() {
        return TIMESTAMP_PATTERNS[EXPORT_CREATION_TIMESTAMP_PATTERN];
    }

    public static String getExportDataDateFormat() {
        return DATE_PATTERNS[EXPORT_DATA_DATE_PATTERN];
    }

    /**
     * Accepts "today" and "yesterday" in any case, then any date or timestamp pattern. Unparseable
     * input is logged and returns null. A null input throws NullPointerException from the
     * precondition check.
     */
    public static Date parse(final String input) {
        Date result = null;

        if ("today".equalsIgnoreCase(input)) {
            return getCurrentDate();
        }
        if ("yesterday".equalsIgnoreCase(input)) {
            // Midnight of the previous day, not the current time minus 24 hours.
            return getPreviousDate(getCurrentDate());
        }
        try {
            result = parseDate(input, allParsePatterns);
        } catch (ParseException e) {
            LOG.error(e);
        }
        return result;
    }

    /**
     * Parses the string passed to a {@link LocalDate}. It matches the possible dates according to the patterns possibilities. Also admits as
     * valid 'today' and 'yesterday'
     *
     * @param input
     *            String to parse.
     * @return LocalDate if the String is correctly parsed, if not, null.
     */
    public static LocalDate parseAsLocalDate(final String input) {
        // Uses date patterns only, so input with a time part returns null. Joda throws if text is
        // left over, so no length check is needed. A null input throws NullPointerException.
        LocalDate result = null;

        if ("today".equalsIgnoreCase(input)) {
            return new LocalDate();
        }
        if ("yesterday".equalsIgnoreCase(input)) {
            return new LocalDate().minusDays(1);
        }
        result = parseLocalDate(input, DATE_PATTERNS);
        return result;
    }

    /**
     * Date patterns only; a string with a time part yields null rather than a truncated date.
     */
    public static Date parseDate(final String input) {
        Date result = null;

        if ("today".equalsIgnoreCase(input)) {
            return getCurrentDate();
        }
        if ("yesterday".equalsIgnoreCase(input)) {
            return getPreviousDate(getCurrentDate());
        }
        try {
            result = parseDate(input, DATE_PATTERNS);
        } catch (ParseException e) {
            LOG.error(e);
        }
        return result;
    }

    /**
     * Unlike the date parsers, "today" and "yesterday" are not recognised here.
     */
    public static Date parseDateTime(final String input) {
        Date result = null;
        try {
            result = parseDate(input, TIMESTAMP_PATTERNS);
        } catch (ParseException e) {
            LOG.error(e);
        }
        return result;
    }

    public static String format(final Date date) {
        return DateFormatUtils.ISO_DATE_FORMAT.format(date);
    }

    public static String formatDateTime(final Date date) {
        return DateFormatUtils.ISO_DATETIME_FORMAT.format(date);
    }

    /**
     * Month is 1-based. The calendar is lenient, so out-of-range values roll over: getDate(31, 2,
     * 2011) gives 3 March 2011.
     */
    public static Date getDate(final int day, final int month, final int year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1); // Warning - Calendar months go from 0 to 11, not from 1 to 12
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Non-lenient: a later set() of an out-of-range field fails on the next computation instead of
     * rolling over. add() still normalises.
     */
    public static Calendar dateToCalendar(final Date date) {
        Calendar ret = new GregorianCalendar();
        ret.setLenient(false);
        ret.setTime(date);
        return ret;
    }

    /**
     * Midnight today in the default time zone.
     */
    public static Date getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(new Date().getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static Date getCurrentDateAndTime() {
        return new Date();
    }

    /**
     * Keeps the time of day of the input.
     */
    public static Date getPreviousDate(final Date date) {
        Calendar cal = dateToCalendar(date);
        cal.setTimeInMillis(date.getTime());
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Calendar.add clamps the day to the shorter month: 31 March becomes 28 February, or 29 in a
     * leap year.
     */
    public static Date getPreviousMonth(final Date date) {
        Calendar cal = dateToCalendar(date);
        cal.setTimeInMillis(date.getTime());
        cal.add(Calendar.MONTH, -1);
        return cal.getTime();
    }

    /**
     * This method returns the first day of the same month of the Date passed as a parameter. Pe: if date is 2011/Oct/15 this method will return
     * 2011/Oct/1
     *
     * @param date
     * @return a new Date with the first day of the same month.
     */
    public static Date getFirstDayOfMonth(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * This method returns the last day of the same month of the Date passed as a parameter. Pe: if date is 2011/Oct/15 this method will return
     * 2011/Oct/31
     *
     * @param date
     * @return a new Date with the last day of the same month.
     */
    public static Date getLastDayOfMonth(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        // The day must be reset before adding the month. Otherwise 31 January would become 28
        // February, and then 27 February after subtracting a day.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Now increase one month and subtract one day.
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);

        return cal.getTime();
    }

    /**
     * This method returns the last day of the same year (December) of the Date passed as a parameter. Pe: if date is 2011/Oct/15 this method will
     * return 2011/Dec/31
     *
     * @param date
     * @return a new Date with the last day of the same year.
     */
    public static Date getLastDayOfYear(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        // Resetting to 1 January first makes the year add land on 1 January, so stepping back one
        // day gives 31 December at midnight.
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Now increase one year and subtract one day.
        cal.add(Calendar.YEAR, 1);
        cal.add(Calendar.DATE, -1);

        return cal.getTime();
    }

    public static Date getFirstDayOfMonthBefore(final Date date) {
        return getFirstDayOfMonth(getPreviousMonth(date));
    }

    /**
     * This method returns the last day of a month before the month of the date
     *
     * @param date
     * @return a new Date with the last day of the previous month.
     */
    public static Date getLastDayOfMonthBefore(final Date date) {
        // The day clamping in getPreviousMonth does not matter here because the day is reset
        // afterwards.
        return getLastDayOfMonth(getPreviousMonth(date));
    }

    /**
     * This method returns the first day of the same year of the Date passed as a parameter.<br/>
     * PE: if date is 2011/Oct/15 this method will return 2011/Jan/1. <br/>
     * It does not take into account the possibility of a different calendar like 4-4-5 which would imply that the x fiscal year begins in June or
     * similar
     *
     * @param date
     * @return a new Date with the first day of the same year.
     */
    public static Date getFirstDayOfYear(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * A Gregorian month is always 0..11, so the +1 keeps it within 1..12 and some quarter is
     * always chosen.
     */
    public static Quarter getQuarter(final Date date) {
        Quarter quarter = null;
        Calendar cal = dateToCalendar(date);
        int month = cal.get(Calendar.MONTH) + 1;

        if ((month >= 1) && (month <= 3)) {
            quarter = Quarter.FIRST;
        } else if ((month >= 4) && (month <= 6)) {
            quarter = Quarter.SECOND;
        } else if ((month >= 7) && (month <= 9)) {
            quarter = Quarter.THIRD;
        } else if ((month >= 10) && (month <= 12)) {
            quarter = Quarter.FOURTH;
        }

        return quarter;
    }

    /**
     * Adding to DAY_OF_YEAR moves across year boundaries like DATE does. A negative quantity moves
     * forward.
     */
    public static Date substractDays(final Date date, final int quantity) {
        return substractTime(date, quantity, Calendar.DAY_OF_YEAR);
    }

    public static Date substractMonths(final Date date, final int quantity) {
        return substractTime(date, quantity, Calendar.MONTH);
    }

    public static Date substractYears(final Date date, final int quantity) {
        return substractTime(date, quantity, Calendar.YEAR);
    }

    public static Date setTimeToZero(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Given two chronologically ordered {@link SortedSet} of {@link Date} objects, <code>idealDates</code> and <code>availableDates</code>, return
     * the set of available dates that are within <code>tolerance</code> days of any dates in <code>idealDates</code>.
     *
     * @param idealDates
     *            The ideal list of available dates
     * @param availableDates
     *            The actual list of available dates
     * @param tolerance
     *            Number of days within which an ideal date must match a date in availableDates
     * @return {@link NavigableSet} of matched dates in <code>availableDates</code> described above
     */
    public static NavigableSet<Date> findNearestMatchingDates(final SortedSet<Date> idealDates, final SortedSet<Date> availableDates,
            final int tolerance) {
        // Only the latest available date on or before each ideal date is considered; later dates
        // never match. The result holds available dates, and duplicates collapse.
        NavigableSet<Date> matched = new TreeSet<Date>();
        if (availableDates.size() == 0) {
            return matched;
        }
        Date floor;
        for (Date ideal : idealDates) {
            floor = floor(availableDates, ideal);
            if (floor != null) {
                Date floorLimit = DateUtils.addDays(ideal, -tolerance);
                // The check is inclusive. With tolerance 3 and an ideal on the 10th, a floor on the
                // 7th at the same time of day is kept and one on the 6th is not.
                if (!floor.before(floorLimit)) {
                    matched.add(floor);
                }
            }
        }

        return matched;
    }

    /**
     * Given two chronologically ordered {@link SortedSet} of {@link Date} objects, <code>idealDates</code> and <code>availableDates</code>, return
     * the set of ideal dates that were not matched within <code>tolerance</code> days of the dates in <code>availableDates</code>. If there were no
     * availableDates, then return all of the idealDates.
     *
     * @param idealDates
     *            The ideal list of available dates
     * @param availableDates
     *            The actual list of available dates
     * @param tolerance
     *            Number of days within which an ideal date must match a date in availableDates
     * @return {@link NavigableSet} of unmatched dates in <code>idealDates</code> described above
     */
    public static NavigableSet<Date> findUnmatchedDates(final SortedSet<Date> idealDates, final SortedSet<Date> availableDates,
            final int tolerance) {
        // Returns a copy, so callers never get a view of idealDates.
        NavigableSet<Date> unmatched = new TreeSet<Date>();
        if (availableDates.size() == 0) {
            return new TreeSet<Date>(idealDates);
        }
        Date floor;
        for (Date ideal : idealDates) {
            floor = floor(availableDates, ideal);
            if (floor == null) {
                unmatched.add(ideal);
            } else {
                Date floorLimit = DateUtils.addDays(ideal, -tolerance);
                // The check is strict. With tolerance 3 and an ideal on the 10th, a floor on the
                // 7th at the same time of day is not counted as unmatched, while one on the 6th
                // is.
                if (floor.before(floorLimit)) {
                    unmatched.add(ideal);
                }
            }
        }

        return unmatched;
    }

    /**
     * Given two chronologically ordered {@link SortedSet} of {@link LocalDate} objects, check if the <code>innerdates</code> set is encompassed by
     * <code>outerdates</code>. Comparison is based on the first & last items in each set.
     *
     * @param innerDates
     * @param outerDates
     * @return true if the range of <code>innerDates</code> lies within the range of <code>outerDates</code>
     */
    public static boolean datesAreEncompassed(final SortedSet<LocalDate> innerDates, final SortedSet<LocalDate> outerDates) {
        // Only endpoints are compared, so gaps inside either set are ignored. Bounds are
        // inclusive. A null or empty set on either side gives false.
        boolean encompassed = false;
        if (innerDates != null && !innerDates.isEmpty()) {
            LocalDate innerStart = innerDates.first(), innerEnd = innerDates.last();
            if (outerDates != null && !outerDates.isEmpty()) {
                LocalDate outerStart = outerDates.first(), outerEnd = outerDates.last();
                if ((innerStart.compareTo(outerStart) >= 0) && (innerEnd.compareTo(outerEnd) <= 0)) {
                    encompassed = true;
                }
            }
        }
        return encompassed;
    }

    /**
     * <p>
     * Parses a string representing a date by trying a variety of different parsers, using strict (non-lenient) parsing.
     * </p>
     * <p>
     * The parse will try each parse pattern in the array, and return the first parse which consumes the whole string.
     * </p>
     *
     * @param str
     *            the string to parse, not <code>null</code>
     * @param parsePatterns
     *            the date format patterns to use, see SimpleDateFormat, not <code>null</code>
     * @return the parsed date
     * @throws NullPointerException
     *             if the date string or pattern array is <code>null</code>
     * @throws ParseException
     *             if none of the date patterns were suitable (or there were none)
     * @see java.text.SimpleDateFormat
     */
    private static Date parseDate(final String str, final String[] parsePatterns) throws ParseException {
        return parseDate(str, parsePatterns, false);
    }

    /**
     * <p>
     * Parses a string representing a date by trying a variety of different parsers.
     * </p>
     * <p>
     * The parse will try each parse pattern in the array, and return the first parse which consumes the whole string; trailing text after a
     * match makes that pattern fail.
     * </p>
     *
     * @param str
     *            the string to parse, not <code>null</code>
     * @param parsePatterns
     *            the date format patterns to use, see SimpleDateFormat, not <code>null</code>
     * @param lenient
     *            Specify whether or not date/time parsing is to be lenient.
     * @return the parsed date
     * @throws NullPointerException
     *             if the date string or pattern array is <code>null</code>
     * @throws ParseException
     *             if none of the date patterns were suitable (or there were none)
     * @see java.util.Calendar#isLenient()
     * @see java.text.SimpleDateFormat
     */
    private static Date parseDate(final String str, final String[] parsePatterns, final boolean lenient) throws ParseException {
        // Guava throws NullPointerException here.
        Preconditions.checkNotNull(str, "Date string cannot be null");
        Preconditions.checkNotNull(parsePatterns, "Date parse patterns cannot be null");

        // One parser is reused; applyPattern keeps the leniency set on the first pass. An empty
        // pattern array goes straight to the ParseException.
        SimpleDateFormat parser = null;
        ParsePosition pos = new ParsePosition(0);
        for (int i = 0; i < parsePatterns.length; i++) {
            if (i == 0) {
                parser = new SimpleDateFormat(parsePatterns[0]);
                parser.setLenient(lenient);
            } else {
                parser.applyPattern(parsePatterns[i]);
            }
            // A pattern that matched only a prefix has advanced the index, so it must be reset
            // before trying the next pattern.
            pos.setIndex(0);
            Date date = parser.parse(str, pos);
            // The full-length check rejects prefix matches. "2011-10-15 09:41" stops "yyyy-MM-dd"
            // at index 10 and moves on to a timestamp pattern.
            if ((date != null) && (pos.getIndex() == str.length())) {
                return date;
            }
        }
        // -1 because no single position is at fault across all the patterns.
        throw new ParseException("Unable to parse the date: " + str, -1);
    }

    /**
     * Parses the given string to a {@link LocalDate} checking againts the possible formats supported. If the date is invalid, returns null.
     *
     * @param str
     *            the string to parse, not <code>null</code>
     * @param parsePatterns
     *            the date format patterns to use, not <code>null</code>
     * @return the parsed date
     */
    private static LocalDate parseLocalDate(final String str, final String[] parsePatterns) {
        Preconditions.checkNotNull(str, "Date string cannot be null");
        Preconditions.checkNotNull(parsePatterns, "Date parse patterns cannot be null");
        LocalDate result = null;
        // Each failing pattern throws, so the loop ends with the first success or leaves result
        // null.
        for (String datePattern : parsePatterns) {
            DateTimeFormatter parser = DateTimeFormat.forPattern(datePattern);
            try {
                result = parser.parseDateTime(str).toLocalDate();
                break;
            } catch (IllegalArgumentException e) {
                // nothing to do, go to the next pattern
            }
        }

        return result;
    }

    private static Date substractTime(final Date date, final int quantity, final int magnitudeOfTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        cal.add(magnitudeOfTime, quantity * -1);
        return cal.getTime();
    }

    /**
     * Returns the latest available date on or before ideal, or null if there is none. headSet
     * excludes ideal itself, hence the contains check first.
     */
    private static Date floor(final SortedSet<Date> availableDates, final Date ideal) {
        if (availableDates.contains(ideal)) {
            return ideal;
        }
        SortedSet<Date> floorSet = availableDates.headSet(ideal);
        if (floorSet.size() == 0) {
            return null;
        } else {
            return floorSet.last();
        }
    }

}
