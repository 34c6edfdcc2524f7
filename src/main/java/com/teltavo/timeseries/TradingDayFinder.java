package com.teltavo.timeseries;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.NavigableSet;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Finds closest trading days on or before or on or after a given date.
 */
public final class TradingDayFinder {
  
  private final NavigableSet<LocalDate> tradingDays;

  public TradingDayFinder(final SortedSet<LocalDate> tradingDates) {
    Preconditions.checkNotNull(tradingDates);
    Preconditions.checkArgument(!tradingDates.isEmpty(), "Trading day calendar is empty");
    
    // The copy means later changes to the caller's set have no effect. It also provides floor and
    // ceiling, and orders dates naturally.
    tradingDays = Sets.newTreeSet(tradingDates);
  }
  
  public boolean isEmpty() {
    // Always false, since the constructor rejects an empty calendar.
    return tradingDays.isEmpty();
  }
  
  public boolean isTradingDay(final LocalDate date) {
    return tradingDays.contains(date);
  }
  
  /**
   * Returns the first trading day in the calendar passed to the constructor.
   *
   * @return the earliest trading day
   */
  public LocalDate getFirstTradingDay() {
    return tradingDays.first();
  }
  
  /**
   * Returns the last trading day in the calendar passed to the constructor.
   *
   * @return the latest trading day
   */
  public LocalDate getLastTradingDay() {
    return tradingDays.last();
  }
  
  /**
   * Return the closest trading day on or after the input date.
   *
   * @param date the date to start from
   * @return The date itself if no trading day on or after date exists
   */
  public LocalDate moveToFirstTradingDayAfter(final LocalDate date) {
    // Inclusive: a trading day returns itself. After the last trading day the input is returned
    // unchanged and may not be a trading day, so check isTradingDay if that matters.
    final LocalDate tradingDay = tradingDays.ceiling(date);
    return (tradingDay != null) ? tradingDay : date;
  }
  
  /**
   * Return the closest trading day on or before the input date.
   *
   * @param date the date to start from
   * @return The date itself if no trading day on or before date exists
   */
  public LocalDate moveToLastTradingDayBefore(final LocalDate date) {
    // Inclusive. Before the first trading day the input date comes back unchanged.
    final LocalDate tradingDay = tradingDays.floor(date);
    return (tradingDay != null) ? tradingDay : date;
  }
}
