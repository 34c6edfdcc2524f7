/*
 * Specialises the per-entity column evaluator to return attribution holders and columns; all
 * behaviour is inherited.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.table.ReturnsPAHolder;
import com.teltavo.ati.table.TSReturnsPAColumn;

public class TSReturnPAColumnEvaluator extends TSEntityColumnEvaluator<ReturnsPAHolder, TSReturnsPAColumn> {

	public TSReturnPAColumnEvaluator(TSReturnsPAColumn column) {
		super(column);
	}

}
