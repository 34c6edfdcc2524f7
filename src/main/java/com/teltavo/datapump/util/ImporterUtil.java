package com.teltavo.datapump.util;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.model.Tag;
import com.teltavo.model.TagUtils;
import com.teltavo.model.UnitType;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.utils.CollectionHelper;
import com.teltavo.utils.DateHelper;
import com.teltavo.utils.JodaDateUtils;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Utility functions needed for importing.
 */
public final class ImporterUtil {
    private static final String HOLDINGS_SHIFTED_MESSAGE = "Holdings import '%s' for date %s does not appear to have any market/model data (which is required for asset resolution). " +
            "Previous nearby date %s does have market/model data and is within range. Holdings date will be shifted.";

    private static final Logger LOG = Logger.getLogger(ImporterUtil.class);

    // Expression for an 8 consecutive digit date (ie: sometimes found in holdings / factor file names.)
    private static final Pattern EIGHT_DIGIT_DATE =
            Pattern.compile("[0-9]{8}+");

    // Expression for an abbreviated date format used in BARRA import files, ie: fc7991.a18
    private static final Pattern ABBREV_DATE =
            Pattern.compile("[.][0-9]{2}+[A-Ca-c1-9]$");


    private ImporterUtil() {
    }

    /**
     * Attempt to parse the delivery date from the filename. If no date is found anywhere in the file
     * name, a null date is returned.
     */
    public static LocalDate parseDateFromFilename(String filePath) {
        // Only the file name is searched, so digits in directory names never produce a date.
        final String fileName = getFilename(filePath);

        // Returned date
        LocalDate date = null;

        // Test for 8 consecutive digit date. (ie: sometimes found in holdings / factor file names)
        String s = obtainLastEightDigitDateInFilename(fileName);
        // An eight-digit run that is not a valid yyyyMMdd date, such as "99999999", makes
        // parseDateTime throw instead of returning null.
        if (s != null) {
            final DateTimeFormatter inputFormatter = new DateTimeFormatterBuilder().
                    appendYear(4, 4).
                    appendMonthOfYear(2).
                    appendDayOfMonth(2).
                    toFormatter();

            date = inputFormatter.parseDateTime(s).toLocalDate();
        }
        // If the 8-digit date format is not found in the filename,test for an abbreviated date format
        else {
            // Matches a dot, two year digits and a month character 1-9 or A-C at the very end of
            // the name. For example, "x.96C" yields ".96C".
            final Matcher mat = ABBREV_DATE.matcher(fileName);
            if (mat.find()) {
                s = mat.group();
            }
            // Parse the abbreviated date
            if (s != null) {
                // Drop the leading dot, so ".96C" becomes "96C".
                date = parseAbbreviatedBarraDate(s.substring(1));
            }
        }

        return date;
    }

    /**
     * Return the last sequence of eight consecutive digits found in the filename (sequences may overlap),
     * or null if there is none.
     */
    private static String obtainLastEightDigitDateInFilename(String fileName) {
        // Obtain the last eight consecutive digit sequence
        final Matcher mat = EIGHT_DIGIT_DATE.matcher(fileName);
        String s = null;
        int index = 0;
        while (mat.find(index)) {
            s = mat.group();
            // mat.end() - 8 is the match start, so the next search begins one character later and
            // overlapping runs are found. For example, "123456789" matches "12345678" and then
            // "23456789", and the last one is kept.
            index = mat.end() - 8 + 1;
        }

        return s;
    }

    /**
     * Get the filename, without the path.
     */
    protected static String getFilename(String filePath) {
        final int lastIndexOfSeparator = filePath.lastIndexOf(File.separatorChar);
        // Only the platform separator is recognised, so a path written with the other separator is
        // returned whole.
        return (lastIndexOfSeparator == -1) ? filePath : filePath.substring(lastIndexOfSeparator + 1);
    }

    /**
     * Convert an abbreviated date to the last day of its month. For example: 96C should map to 19961231.
     */
    public static LocalDate parseAbbreviatedBarraDate(String abbreviatedDateStr) {
        String year = null;
        String month = null;
        String day = "01";

        final int twoDigitYear = Integer.parseInt(abbreviatedDateStr.substring(0, 2));

        // get the year, two-digit years above 75 map to 19xx, the rest to 20xx
        if (twoDigitYear > 75) {
            year = "19" + abbreviatedDateStr.substring(0, 2);
        } else {
            year = "20" + abbreviatedDateStr.substring(0, 2);
        }

        // find the month
        final String abbrMonth = abbreviatedDateStr.substring(2);
        try {
            final int m = Integer.parseInt(abbrMonth);
            // Pads a single month digit, so 2 becomes "02".
            month = "0" + m;
        } catch (NumberFormatException nfe) {
            if (abbrMonth.equalsIgnoreCase("A")) {
                month = "10";
            } else if (abbrMonth.equalsIgnoreCase("B")) {
                month = "11";
            } else if (abbrMonth.equalsIgnoreCase("C")) {
                month = "12";
            }
        }

        final String isoDate = year + month + "01";

        LocalDate date = JodaDateUtils.fromDate(DateHelper.parse(isoDate));

        // determine the last day of this month
        final Calendar cal = new GregorianCalendar();
        cal.setTime(JodaDateUtils.fromLocalDate(date));
        // getActualMaximum accounts for month length and leap years. For example, "96B" gives the
        // 30th of November 1996 and "002" gives the 29th of February 2000.
        cal.setLenient(false);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        date = JodaDateUtils.fromDate(cal.getTime());

        return date;
    }

    /**
     * Parse a tag string with tags delimited by 'separator' value.
     */
    public static Set<Tag> parseDelimtedTagString(String tagString, char separator) {
        final Set<Tag> tags = Sets.newHashSet();
        // A null or empty string yields an empty set.
        if (tagString != null && !tagString.equals("")) {
            // if there are some separator, split out and parse the tags
            if (tagString.contains(Character.toString(separator))) {
                // StringUtils.split merges adjacent separators and drops empty tokens, so "a,,b"
                // gives two tags. Tokens are not trimmed.
                final String[] tagStrings = StringUtils.split(tagString, Character.toString(separator));
                for (String s : tagStrings) {
                    tags.add(TagUtils.createTagUsingPotentialTagConstant(s));
                }
            }
            // if there is only 1 tag, create tag object and add it to the set
            else {
                tags.add(TagUtils.createTagUsingPotentialTagConstant(tagString));
            }
        }

        return tags;
    }


    // Convert milliseconds to something readable.
    public static String millisToString(long millis) {
        if (millis > 0) {
            // Integer division truncates, so 1999 gives "1 sec". Exactly 1000 is not greater than
            // ONE_THOUSAND and gives "1000 msec". Zero and negative values give "0 sec".
            if (millis > Constants.ONE_THOUSAND)
                return (millis / Constants.ONE_THOUSAND) + " sec";
            else
                return millis + " msec";
        } else {
            return "0 sec";
        }
    }

    /**
     * Returns the date itself if the risk model has data on it, otherwise the latest date returned
     * for the window. Returns null when there is no data in the window.
     */
    public static LocalDate getNearestRiskModelDataDate(IDataController dc, String riskModelName,
                                                        LocalDate date, int lookBackDays) {
        LocalDate result = null;
        final LocalDate startDate = date.minusDays(lookBackDays);
        final LocalDate endDate = date;
        final Set<LocalDate> riskModelDates = dc.getFactorRiskModelDates(riskModelName, startDate, endDate);
        if (!riskModelDates.isEmpty()) {
            if (riskModelDates.contains(date)) {
                result = date;
            } else {
                final List<LocalDate> riskModelDatesBackward = CollectionHelper.asSortedList(riskModelDates,
                        Collections.<LocalDate>reverseOrder());
                result = riskModelDatesBackward.get(0);
            }
        }

        return result;
    }

    /**
     * Generates a warning when the asset resolution process is about to be invoked on a date that does not have factor/specific exposure data.
     * If market data exists on a nearby earlier date, that date is returned; if there is data on the date itself, the same date is returned.
     * If a risk model name is given and no data is found within range, null is returned.
     *
     * @param inputDate            - date
     * @param dc                   - DataController
     * @param defaultRiskModelName - default risk model name
     * @param attributeName        - attribute name
     * @param eventHandler         - event handler.  If event is generated it is broadcast.
     * @param eventFactory         - used to create warning event
     */
    public static LocalDate checkForMarketDataDateShift(LocalDate inputDate, IDataController dc,
                                                        String defaultRiskModelName, String attributeName,
                                                        EventHandler<Void> eventHandler, EventFactory<Void> eventFactory) {

        // Check for market data on date
        final LocalDate shiftedDate = checkForMarketDataDateShift(inputDate, dc, defaultRiskModelName);
        // A null result means no data was found, and it is returned without a warning. Only a real
        // shift is logged and broadcast.
        if (shiftedDate != null && !shiftedDate.equals(inputDate)) {
            final String message = String.format(HOLDINGS_SHIFTED_MESSAGE, attributeName, inputDate.toString(),
                    shiftedDate.toString());
            LOG.warn(message);
            eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
        }

        return shiftedDate;
    }

    /**
     * Check for "market data" on given date.  If the date is shifted to nearest, it is returned,otherwise the same date is returned.
     */
    public static LocalDate checkForMarketDataDateShift(LocalDate date, IDataController dc, String defaultRiskModelName) {
        // Assume no shift - defaults to returning the same date
        LocalDate retVal = date;

        // Get the risk model dates. Only the default risk model is considered.
        if (defaultRiskModelName != null) {
            retVal = getNearestRiskModelDataDate(dc, defaultRiskModelName, date, Constants.RISK_MODEL_DATA_LOOKBACK_DAYS);
        }

        return retVal;
    }


    /**
     * Determine the proper quick attribute class for a given unit type.
     */
    public static Class<?> determineClazz(UnitType unitType) {

        // Any unit type in neither set is treated as numeric.
        Class<?> clazz = Double.class;
        final boolean isStringValue = UnitType.STRING_UNITS.contains(unitType);
        final boolean isCurrencyValue = UnitType.CURRENCY_VALUE_UNITS.contains(unitType);

        // The string check runs first, so a unit type in both sets maps to String.
        if (isStringValue) {
            clazz = String.class;
        } else if (isCurrencyValue) {
            clazz = CurrencyValue.class;
        }

        return clazz;
    }

    /**
     * Return if the attribute name is valid. At this time, only blank names and periods in the name are
     * not accepted as valid.
     */
    public static boolean isValidAttributeName(String attrName) {
        // Blank covers null, empty and whitespace-only names.
        if (StringUtils.isBlank(attrName)) {
            return false;
        }
        return nameContainsNoPeriods(attrName);
    }
    
    private static boolean nameContainsNoPeriods(String attrName) {
        return !StringUtils.contains(attrName, '.');
    }

}
