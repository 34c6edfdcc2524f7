package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.table.DecompositionHolder;

import java.util.Map;

/**
 * A factor analytic returns a Map&lt;String, Double&gt; where the key is the Id of the factor
 * and the value is the (typically) numeric response attributed to the factor. The factors could
 * be risk factors or 'external adjustments', for instance FX rates.
 * <p>
 * @see com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic
 * @see com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic
 *
 * @param <V> the type of DecompositionHolder for this factor analytic, allowing
 *      FactorAnalytic to be extended to any type of Analytic family that may
 *      be useful for the Analytics Service
 */
public interface FactorAnalytic<V extends DecompositionHolder> extends Analytic<Map<String, Double>, V> {
    
    // This interface exists more as a banner to indicate a family of DoubleMapAnalytics
    // than for functionality (people actually implement RiskFactorAnalytic or PAFactorAnalytic)
}
