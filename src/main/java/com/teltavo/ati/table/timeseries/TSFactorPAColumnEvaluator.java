package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.table.FactorPAHolder;

/**
 * Column evaluator for factor based performance attribution columns.
 */
public class TSFactorPAColumnEvaluator extends TSEntityColumnEvaluator<FactorPAHolder, TSFactorPAColumn> {

  /**
   * Binds the generic evaluator to FactorPAHolder entities.
   */
  public TSFactorPAColumnEvaluator(TSFactorPAColumn column) {
    super(column);
  }
}
