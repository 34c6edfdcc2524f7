/*
 * Saves each period's factor PA results through the data controller. It unwraps the asset and
 * entity results into their stored forms and saves entity, asset and summary data for the task
 * instance. It then stores each classification scheme that is present under a name tied to the
 * task run.
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.TaskInstance;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class FactorPAResultsWriter extends AbstractFactorPAResultsWriter {

    private static final Logger LOG = Logger.getLogger(FactorPAResultsWriter.class);
    private final IDataController dc;

    public FactorPAResultsWriter(TaskInstance taskInstance, IDataController dc) {
        super(taskInstance);
        this.dc = dc;
    }

    @Override
    public void writeFactorPAPeriodResults(LocalDate date, FactorPAResults results) {

        // The date is used only for this log line; the stored records carry their own period
        // dates.
        LOG.info(new StringBuilder().append("Writing ").append(date).append(" ").append("results to database").toString());

        Set<PeriodAssetData> assetData = new HashSet<PeriodAssetData>();
        Set<PeriodEntityData> entityData = new HashSet<PeriodEntityData>();

        for (FactorPAAssetResults pad : results.getAssetResults())
            assetData.add(pad.getPeriodAssetData());

        for (FactorPAEntityResults er : results.getEntityResults())
            entityData.add(er.getPeriodEntityData());

        PeriodSummaryData summaryData = results.getFactorPASummaryResults().getPeriodSummaryData();

        dc.saveTaskInstanceResultEntityData(taskInstance, entityData);
        dc.saveTaskInstanceResultAssetData(taskInstance, assetData);
        dc.saveTaskInstanceResultSummaryData(taskInstance, summaryData);

        // for saving Classification Scheme
        ClassificationScheme scheme = results.getIndustryFactorClassificationScheme();
        if (scheme != null) {
            // Renames the scheme object held by the results before saving, so the results also
            // carry the generated name afterward.
            scheme.setName(getIndustryFactorClassificationSchemeName());
            dc.saveClassificationScheme(scheme);
        }

        scheme = results.getVarianceDecompositionScheme();
        // Either scheme may be absent; a null one is skipped without error.
        if (scheme != null) {
            scheme.setName(getAllFactorsClassificationSchemeName());
            dc.saveClassificationScheme(scheme);
        }
    }
}
