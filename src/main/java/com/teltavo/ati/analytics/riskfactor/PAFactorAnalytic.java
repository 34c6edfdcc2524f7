package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.table.FactorPAHolder;

/**
 * A Performance Attribution factor analytic returns a Map<String, Double> where the key is the Id of the factor
 * and the value is the (typically) numeric response attributed to the factor. The factors could
 * be risk factors or 'external adjustments', for instance FX rates.
 *
 */
public interface PAFactorAnalytic extends FactorAnalytic<FactorPAHolder> {
}
