package com.teltavo.rmm.util;

import com.teltavo.utils.RunningStats;
import com.teltavo.utils.StringHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

/**
 * INTERNAL_USE_ONLY..<br>
 *
 * RiskModelData keeps a 2-dimensional set of data that represents risk model statistics by date and by type. An example the might help is
 * the following:
 * 
 * Let's say that we have a factor ABC and we would like to keep its factor return as a risk model "statistic". We want to create a model
 * query that would select that statistic for ABC over all the dates. We know that in the database, risk model statistics are names and
 * values. For example we could have a name in the database like
 * 
 * Factor Return - ABC.
 * 
 * So, the developer would just have to create a model query that selects all the Factor Return - ABC statistics from the statistics table.
 * The table might look like the following:
 *
 * <pre>
 *                           Factor Return - ABC    Factor Return - BCD    Factor Return DEF
 * 5/10/2012            .0134
 * 5/9/2012             .0112
 * 5/8/2012             .0232
 * 5/7/2012             .0025
 * 5/6/2012             .4222
 * 5/5/2012             .0124
 * 5/4/2012             .0023
 * 5/3/2012             .0000
 * 5/2/2012             .0004
 * 5/1/2012             .0013
 * </pre>
 * 
 * While this may be technically a correct solution, it requires that a model query be configured for each of the risk model statistics. That
 * seems a little unwieldy.
 * 
 * <p>
 * So what we want is some sort of Map that has a date for a key(i.e., a a point in time) and values that are the <i>risk model statistics</i>:
 * for example; "Factor Return - ABC", "Factor Return - BCD", etc. But we also want the statistic names to keep nice order (i.e.,
 * alphabetized),so that the data always shows-up in the same order and also there will only be one of each statistic in the data set.
 * <p>
 * We can visualize the data-model something like this:
 * 
 * <pre>
 * 
 *                        Factor Return - ABC	 Factor Return - BCD 	Factor Return - DEF
 * 5/4/2012     __________  |                   |   __________        |   __________       |
 * Covariace - X |          |         .002          |                         |
 * Idio Variance - A                                   .034
 * 5/5/2012     __________  |                   |   __________        |   __________       |
 * Covariace - X |              |         .025         |                        |
 * Idio Variance - A |          |         |            .445           |
 * ...
 * </pre>
 * 
 * We refer to a point in time/value set as an Entry. So in the diagram, we have
 * two entries that are identified as follows:
 * 
 * <pre>
 *              5/4/2012       5/5/2012
 * Covariace - X       -0.002         0.025
 * Idio Variance - A       0.034          0.445
 * </pre>
 * 
 * The RiskModelData class semantically keeps the data set in a format that might look like the preceding example.
 * 
 * The term <i>type</i> is also referred to as the <i>statistic group</i> elsewhere in the code.
 *
 * <p>
 * USE CASE: This RiskModelData class could be seen as input to a report tool. For example if the report tool needs to create a spreadsheet
 * (here called sheet 1) that looks like the following:
 * 
 * <pre>
 *              Covariace - X  Covariance - Z	....   Covariance - total 	Idio	Idio	Idio Total	...
 * 5/4/2012     __________  |                   |   __________        |   __________       |
 * 5/5/2012     __________  |                   |   __________        |   __________       |
 * .
 * .                                 |               |                         |
 * .
 * 
 * </pre>
 * For each sheet: Sheet 1 might have risk model statistics type Covariance, Sheet2 might have risk model statistics type Idio and Sheet3 might
 * have risk model statistics type CSR All Risk Common and CSR All Risk Specific (For CSR Statistical Model, you would need 1 sheet for all 4 statistic types)
 * 
 * <p>
 * So, what the data looks like in the data model and how it is reported in the report are totally different.
 * 
 * Before we can make a report (e.g. as a spreadsheet), we need to massage the data a little. For example, we might want to make a mean by
 * rolling the data in some axis (e.g.statistic types/date).
 * 
 */
public class RiskModelData {
  // Keeps a map of each of the statistic groups and the contained names.
  // Example: "Idio","Specific8Scaled"
  // 			"Idio","FactorFituatingTerm"
  // Order is retained in the Key order and each row includes alpha sorted statistic names.
  private final Map<String, Set<String>> statisticGroups = Maps.newLinkedHashMap();

  // The Map upon which this class presents data.
  // The Key represents a Date and the value represents an a Entry that might be defined
  // as <statisticsName,statistic value> at that date.
  private final Map<LocalDate, Entry> statistics = Maps.newTreeMap();

  // Keeps track of the average for a particular statistic across all dates
  private final Map<String, RunningStats> runningAverages = Maps.newHashMap();

  /**
   * Constructor
   */
  public RiskModelData() {
  }

  /**
   * Adds a statistic to the grouping of statistics at date Data grouping is kept mapped on the date. Each day might have a grouping of
   * <statisticName,  value> Also this function can be used as standalone for a grouping of one statistic. Example1: add(date, "date1", "col1",
   * val1); // where "date1 is the rolling bin name. Example2: add("Factor Returns", "date1", "col1", val1); // "Factor Returns" is the
   * rolling bin name.
   * 
   * @param statisticGroupName
   *          the bin that will be used for tracking
   * @param date
   *          point in time where the data is <i>snapshot</i>ed
   * @param statisticName
   *          the name of the statistic
   * @param value
   *          the value of the statistic
   */
  public void add(String statisticGroupName, LocalDate date, String statisticName, double value) {
    // All argument checks run before any state changes, so a rejected call leaves the object
    // untouched.
    Preconditions.checkArgument((statisticGroupName != null), "statisticsGroupName cannot be null");
    Preconditions.checkArgument(!StringHelper.isStringJustWhitespace(statisticGroupName), "statisticsGroupName cannot be empty");
    
    Preconditions.checkArgument((date != null), "date cannot be null"); // NOTE: just make sure it is not null
    
    Preconditions.checkArgument((statisticName != null), "statisticsName cannot be null");
    Preconditions.checkArgument(!StringHelper.isStringJustWhitespace(statisticName), "statisticName cannot be empty");

    // Also before any mutation: a name already held by a different group throws, keeping every
    // statistic name unique across groups; re-adding to the same group is allowed.
    checkStatNameNotInOtherGroups(statisticGroupName, statisticName);

    // add the statisticName to the grouping's list of names. Can't allow duplicates.
    Set<String> statisticNamesInGroup = null;
    if (!statisticGroups.containsKey(statisticGroupName)) {
      // TreeSet keeps names alphabetic and drops repeats, while the LinkedHashMap keeps groups in
      // first-insert order.
      statisticNamesInGroup = Sets.newTreeSet(); // sorted, unique set
      statisticGroups.put(statisticGroupName, statisticNamesInGroup);
    } else {
      statisticNamesInGroup = statisticGroups.get(statisticGroupName);
    }
    statisticNamesInGroup.add(statisticName);

    // A date's Entry is created on first use; adding the same name again on the same date
    // overwrites the stored value.
    Entry entry = statistics.get(date);
    if (entry == null) { // we haven't trapped this point in time before...
      entry = new Entry();
      statistics.put(date, entry);
    }

    // save the statistic to the time series data.
    entry.add(statisticName, value);

    // keep running average for statistic
    updateRunningAverage(statisticName, value);
  }

  /**
   * Useful iterator for traversing the data structure. Using this it would be easy to do some other sort of traversing without having to add
   * lots of methods here that don't contribute much.
   * 
   * @return an iterator over the dates in ascending order
   */
  public Iterator<LocalDate> getEntryIterator() {
    // Ascending because statistics is a TreeMap; this iterates the live key set, so adding during
    // iteration is likely to throw ConcurrentModificationException.
    return statistics.keySet().iterator();
  }

  /**
   * Averages are kept per statistic name across all dates and groups; an unknown name throws
   * rather than returning a default.
   */
  public double getAverage(String statisticName) {
    Preconditions.checkArgument((statisticName != null), "statisticName cannot be null");
    Preconditions.checkArgument(!StringUtils.isBlank(statisticName), "statisticName cannot be blank");

    final RunningStats rs = runningAverages.get(statisticName);
    if (rs == null) {
      throw new IllegalArgumentException("Attempt to get average for non-existant statistic name " + statisticName);
    }
    return rs.getMean();
  }

  /**
   * Every add is counted, even one that overwrote a value: adding 1.0 then 3.0 for the same name
   * and date leaves getValue at 3.0 but feeds both values here.
   */
  private void updateRunningAverage(String statisticName, double value) {
    RunningStats rs = runningAverages.get(statisticName);
    if (rs == null) {
      rs = new RunningStats();
      runningAverages.put(statisticName, rs);
    }
    rs.add(value);
  }

  /**
   * Scans every group on each add, so the cost grows with the number of groups.
   */
  private void checkStatNameNotInOtherGroups(String groupNameAdd, String statNameAdd) {
    // Principle: don't allow a duplicate statistic names across groupings

    for (String groupName : statisticGroups.keySet()) {
      // skip the case where we add a statistic with the same name into the same group as it was originally located.
      if (!groupName.equals(groupNameAdd)) {
        if (statisticGroups.get(groupName).contains(statNameAdd)) {
          throw new IllegalArgumentException("Statistic name " + statNameAdd + " already exists in group " + groupName);
        }
      }
    }
  }

  /**
   * @return divisions/groups of statistics
   */
  public Set<String> getStatisticGroups() {
    // Returns the live key view, not a copy; removing from it drops the group from this object.
    return statisticGroups.keySet();
  }

  /**
   * @return statistic names
   */
  public Collection<String> getStatisticNames() {
    // Groups in first-insert order, names alphabetic within each group; no name repeats, since add
    // forbids one name in two groups.
    List<String> result = Lists.newLinkedList();
    for (String statisticGroupName : getStatisticGroups()) {
      result.addAll(statisticGroups.get(statisticGroupName));
    }
    return result;
  }

  public Double getValue(LocalDate date, String statisticName) {
    Preconditions.checkArgument((date != null), "date cannot be null");
    Preconditions.checkArgument((statisticName != null), "statisticsName cannot be null");
    Preconditions.checkArgument(!StringHelper.isStringJustWhitespace(statisticName), "statisticName cannot be empty");
    // Stays null when there is no data at this date or the statistic was never added for it.
    Double value = null;

    Entry entry = statistics.get(date); // get the grouping
    if (entry != null) { // the grouping exists, get the value
      value = entry.get(statisticName); // the value could be null here if the statistic
    } // does not exist at this "date" point in time
    return value;
  }

  public String getValueAsString(LocalDate date, String name) {
    // A missing value comes out as an empty string, never as "null".
    String valueString = "";
    Double value = getValue(date, name);
    if (value != null)
      valueString = value.toString();
    
    return valueString;
  }

  @Override
  public String toString() {
    // Dates print in ascending order; names within each Entry follow HashMap order, which is not
    // stable.
    StringBuffer sb = new StringBuffer();
    for (LocalDate date : statistics.keySet()) {
      Entry e = statistics.get(date);
      sb.append(date).append(": ").append(e.toString()).append("  ");
    }
    return sb.toString();
  }

  /**
   * Keeps a set of (string) keys to their associated (Double) values.
   * 
   */
  class Entry {
    /**
     * HashMap iteration order is unspecified; use getStatisticNames for a stable name order.
     */
    private final Map<String, Double> values = Maps.newHashMap();

    void add(String name, Double value) {
      values.put(name, value);
    }

    Double get(String name) {
      return values.get(name);
    }

    @Override
    public String toString() {
      StringBuffer sb = new StringBuffer("[");
      int i = 0;
      for (String name : values.keySet()) {
        if (i > 0)
          sb.append(", ");
        sb.append(name).append('=').append(values.get(name));
        i++;
      }
      sb.append(']');
      return sb.toString();
    }
  }
}
