/*
 * Specialises the per-entity column evaluator to risk decomposition holders and risk factor
 * columns.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.table.RiskDecompositionHolder;

public class TSRiskFactorColumnEvaluator extends TSEntityColumnEvaluator<RiskDecompositionHolder, TSRiskFactorColumn> {

    public TSRiskFactorColumnEvaluator(TSRiskFactorColumn column) {
        super(column);
    }

}
