package com.teltavo.attribution.factorbased;

import com.teltavo.model.task.TaskInstance;

import org.joda.time.LocalDate;

/**
 * Factor PA result writer used to persist the Factor PA results.
 * 
 */

public interface IFactorPAResultsWriter {

    /**
     * Persists the Factor-PA results.
     * 
     * @param asofDate the date for which the attribution is run.
     * @param periodResults results for a single period.
     */
    public void writeFactorPAPeriodResults(LocalDate asofDate, FactorPAResults periodResults);

    /**
     * Supported industry factor classification scheme name.
     * 
     */
    public String getIndustryFactorClassificationSchemeName();

    /**
     * Supported all factor classification scheme Name
     * 
     */
    public String getAllFactorsClassificationSchemeName();

    /**
     * The task instance.
     */
    public TaskInstance getTaskInstance();

}
