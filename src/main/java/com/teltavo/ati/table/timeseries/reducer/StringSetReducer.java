package com.teltavo.ati.table.timeseries.reducer;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Reduce multiple String into a single String with a given separator
 * 
 * 
 */

public class StringSetReducer implements ItfSinglePeriodReducer<String, String> {

  private final String separator;
  // Using LinkedHashSet to preserve order of insertion
  private final Set<String> valueSet = Sets.newLinkedHashSet();

  public StringSetReducer() {
    this(";");
  }

  public StringSetReducer(String separator) {
    this.separator = separator;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String reduce(Map<LocalDate, String> entriesByDay, double timeWindowInYears) {
    // A LinkedHashSet drops duplicates and keeps the map's iteration order, matching the
    // insertion-ordered set used when values are added one by one.
    return getReducedValue(Sets.newLinkedHashSet(entriesByDay.values()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addValueAndReduce(LocalDate date, String value) {
    // Null is stored here but skipped on output.
    valueSet.add(value);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getReducedValueAndScale(double timeWindowInYears) {
    return getReducedValue(this.valueSet);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset(Collection<LocalDate> subPeriodDates) {
    this.valueSet.clear();
  }

  private String getReducedValue(Set<String> nameSet) {
    StringBuilder sb = new StringBuilder();
    for (String name : nameSet) {
      // Null values are skipped, empty strings are kept
      if (name != null) {
        sb.append(name).append(separator);
      }
    }

    // Strips the trailing separator. For example, "A" and "B" with ";" build "A;B;" and return
    // "A;B". With no non-null values the result is an empty string.
    if (sb.length() > 0) {
      return sb.substring(0, sb.length() - separator.length());
    } else {
      return sb.toString();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ItfSinglePeriodReducer<String, String> copy() {
    return new StringSetReducer(this.separator);
  }

}
