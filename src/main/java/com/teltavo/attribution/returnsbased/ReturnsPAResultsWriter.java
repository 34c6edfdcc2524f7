package com.teltavo.attribution.returnsbased;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationSchemeUtils;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.TaskInstance;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Helper class to agnostically save Performance Attribution results to the DB
 * 
 */
public final class ReturnsPAResultsWriter extends AbstractReturnsPAResultWriter{

    final IDataController dc;

    public ReturnsPAResultsWriter(TaskInstance taskInstance, IDataController dc) {
        super(taskInstance);
        this.dc = dc;
    }

    @Override
    public void writeReturnsPAPeriodResults(LocalDate date, ReturnsPAResults results) {
        Map<String, ReturnsPAAssetResults> assetResultsMap = results.getAssetResultsMap();
        Map<String, ReturnsPAEntityResults> entityResultsMap = results.getEntityResultsMap();
        Map<String, ReturnsPACurrencyResults> currencyResultsMap = results.getCurrencyResultsMap();

        Set<PeriodAssetData> assetData = new HashSet<>();
        Set<PeriodEntityData> entityData = new HashSet<>();

        // A null or empty map adds nothing, but the empty set is still saved below.
        if (assetResultsMap != null && !assetResultsMap.isEmpty()) {
            for (ReturnsPAAssetResults pad : assetResultsMap.values()) {
                assetData.add(pad.getPeriodAssetData());
            }
        }
        if (entityResultsMap != null && !entityResultsMap.isEmpty()) {
            for (ReturnsPAEntityResults ped : entityResultsMap.values()) {
                entityData.add(ped.getPeriodEntityData());
            }
        }
        if (currencyResultsMap != null && !currencyResultsMap.isEmpty()) {
            for (ReturnsPACurrencyResults pcd : currencyResultsMap.values()) {
                // Currency results go into the entity set and are saved together with the entity
                // data. Elements that are equal collapse into one entry in the set.
                entityData.add(pcd.getPeriodCurrencyData());
            }
        }
        PeriodSummaryData summaryData = results.getPeriodSummaryData().getPeriodSummaryData();
        dc.saveTaskInstanceResultEntityData(taskInstance, entityData);
        dc.saveTaskInstanceResultAssetData(taskInstance, assetData);
        dc.saveTaskInstanceResultSummaryData(taskInstance, summaryData);
    }

    @Override
    public void saveClassificationScheme(LocalDate prevDate, LocalDate curDate, ClassificationScheme scheme) {
        // A failed lookup of the previous scheme is treated as if none existed.
        ClassificationScheme prevScheme = null;
        String name = getNewClassificationName();
        try {
            if (prevDate != null) {
                prevScheme = dc.getClassificationScheme(name, prevDate);
            }
        } catch (Exception e) {
            // Don't do anything here, assume scheme does not exist yet
        } finally {
            // With no previous date, no previous scheme, or the same date, the given scheme is
            // renamed and redated in place and saved. Otherwise it is merged with the previous
            // one into a new scheme. Save errors reach the caller, which then does not count the
            // period as saved.
            if (prevDate == null || prevScheme == null || prevDate.isEqual(curDate)) {
                scheme.setDate(curDate);
                scheme.setName(name);
                dc.saveClassificationScheme(scheme);
            } else {
                ClassificationScheme adjScheme = ClassificationSchemeUtils.merge(name, curDate, prevScheme, scheme);
                dc.saveClassificationScheme(adjScheme);
            }
        } 
    }

}
