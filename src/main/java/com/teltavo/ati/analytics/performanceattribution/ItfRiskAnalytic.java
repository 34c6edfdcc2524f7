/*
 * Reducible per-factor risk analytic that reports whether its output is annualized, which t-stat
 * scaling relies on.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.teltavo.ati.table.FactorPAHolder;

import java.util.Map;

public interface ItfRiskAnalytic extends ItfReducibleAnalytic<Map<String, Double>, FactorPAHolder> {

	RiskScalingType getRiskScalingType();
	
}
