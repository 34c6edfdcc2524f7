package com.teltavo.attribution.riskanalysis;

import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.task.TaskInstance;

import java.util.Map;

import org.joda.time.LocalDate;

/**
 * This is the interface that allows writing RiskAnalysis results.  This will be responsible  for taking the 
 * statistic variables to persist.
 *
 */
public interface IRiskAnalysisResultsWriter
{
  /**
   * Writes the data to persist period statistic to underlying storage media used.
   * 
   * @param currDate The period end date that these statistics correspond to.
   * @param statistics Mapping between the Statistic Type, the period name and the actual statistic.
   */
  void writePeriodStatistics(LocalDate currDate,Map<StatisticType, Map<String, Double>> statistics);
  
  /**
   * Name to be used for Merged Classification Scheme name.
   * 
   * @return Returns a String that will be used to identify the merged scheme.
   */
  String getMergedClassificationSchemeName();
  
  /**
   * Persists a Merged Classification Scheme to underlying storage medium.
   * 
   * @param startDate Start date of period
   * @param endDate End date of period
   * @param classificationScheme Scheme to save.
   */
  void writeMergedClassificationScheme(LocalDate startDate, LocalDate endDate, ClassificationScheme classificationScheme);
  
  /**
   * Access to the current task instance being run.
   * 
   * @return null if not working on a Risk Analysis Task, otherwise the instance of the TaskInstance
   *              being run.
   */
  TaskInstance getTaskInstance(); 
}
