package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.table.RiskDecompositionHolder;

/**
 * A factor analytic evaluated against a risk decomposition.
 *
 */
public interface RiskFactorAnalytic extends FactorAnalytic<RiskDecompositionHolder> {
}
