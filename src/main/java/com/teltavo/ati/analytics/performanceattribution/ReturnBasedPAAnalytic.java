/*
 * Common type for return-based attribution analytics that produce string-to-double maps from a
 * returns holder.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.table.ReturnsPAHolder;

import java.util.Map;

public interface ReturnBasedPAAnalytic extends Analytic<Map<String, Double>, ReturnsPAHolder> {

}
