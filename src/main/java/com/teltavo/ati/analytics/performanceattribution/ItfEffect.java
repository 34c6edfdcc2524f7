/*
 * Marks return-based attribution analytics that yield string-to-double maps of effects.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.table.ReturnsPAHolder;

import java.util.Map;

public interface ItfEffect extends Analytic<Map<String, Double>, ReturnsPAHolder> {

}
