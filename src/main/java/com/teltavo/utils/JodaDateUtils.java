/*
 * Converts Joda LocalDate and LocalDateTime values to and from java.util.Date, singly or as sets
 * returned sorted in TreeSets, and steps back from a date to the nearest earlier weekday. Single
 * conversions map null to null, and the set conversions treat a null set as empty.
 */
package com.teltavo.utils;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Utility class that provides static methods for joda dates conversion services
 */
public final class JodaDateUtils {

    private JodaDateUtils() {

    }

    /**
     * The resulting Date is midnight of that day in the JVM's default time zone.
     */
    public static Date fromLocalDate(LocalDate localDate) {
        return (localDate != null ? localDate.toDate() : null);
    }

    public static Date fromLocalDateTime(LocalDateTime localDateTime) {
        return (localDateTime != null ? localDateTime.toDate() : null);
    }

    public static NavigableSet<Date> fromLocalDateSet(Set<LocalDate> localDates) {
        NavigableSet<Date> dates = new TreeSet<Date>();
        if (localDates != null) {
            for (LocalDate localDate : localDates) {
                dates.add(fromLocalDate(localDate));
            }
        }
        return dates;
    }

    public static LocalDate fromDate(Date date) {
        return (date != null ? LocalDate.fromDateFields(date) : null);
    }

    public static NavigableSet<LocalDate> fromDateSet(Set<Date> dates) {
        NavigableSet<LocalDate> localDates = new TreeSet<LocalDate>();
        if (dates != null) {
            for (Date date : dates) {
                localDates.add(fromDate(date));
            }
        }
        return localDates;
    }

    /**
     * Retrieve the closest previous weekday
     * 
     * @param in
     *            LocalDate
     * @return LocalDate
     */
    public static LocalDate getClosestPreviousWeekday(LocalDate in) {
        Preconditions.checkNotNull(in, "in cannot be null");
        LocalDate prevDay = in.minusDays(1);
        // ISO weekdays make 6 Saturday and 7 Sunday. From a Monday, prevDay is Sunday, and two
        // days back gives Friday. From a Sunday, prevDay is Saturday, and one day back also gives
        // Friday.
        if (prevDay.getDayOfWeek() == 6) {
            return prevDay.minusDays(1);
        } else if (prevDay.getDayOfWeek() == 7) {
            return prevDay.minusDays(2);
        }
        return prevDay;
    }
}
