/*
 * Holds one entity's contribution, exposure and variance for a period in two forms: a local map
 * read by the getters, and a PeriodEntityData keyed by entity name and date for saving.
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 *         Factor based PA Entity Level Results. Entities include Factor Classes
 *         and the Factor Model.
 */
public class FactorPAEntityResults {

    private final PeriodEntityData pEntityData;
    /**
     * Filled only in the constructor; a null argument leaves its key out.
     */
    private final Map<String, Object> valMap = Maps.newHashMap();
    private final String entityName;

    public FactorPAEntityResults(String entityName, LocalDate periodDate, Double contribution, Double exposure, Double variance) {
        if (contribution!=null)
            valMap.put("entityContribution", contribution);
        if (exposure!=null)
            valMap.put("entityExposure", exposure);
        if (variance!=null)
            valMap.put("entityVariance", variance);
        this.entityName = entityName;
        
        // The stored data gets a read-only view of valMap, so it carries only the keys set above.
        this.pEntityData = new PeriodEntityData(new PeriodEntityDataKey(entityName, periodDate), Collections.unmodifiableMap(valMap));
    }

    public String getName() {
        return entityName;
    }

    public double getContribution() {
        Object d = valMap.get("entityContribution");
        // An absent value reads as 0.0, so a null argument and an explicit zero print the same.
        if (d==null)
            return 0.0;
        return (Double) d;
    }

    public double getExposure() {
        Object d = valMap.get("entityExposure");
        if (d==null)
            return 0.0;
        return (Double) d;
    }

    public double getVariance() {
        Object d = valMap.get("entityVariance");
        if (d==null)
            return 0.0;
        return (Double) d;
    }

    public PeriodEntityData getPeriodEntityData() {
        return pEntityData;
    }

}
