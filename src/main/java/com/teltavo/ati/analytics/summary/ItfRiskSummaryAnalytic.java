/*
 * A reducible risk summary that also reports which RiskScalingType its reduced value uses.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;

public interface ItfRiskSummaryAnalytic extends ItfReducibleAnalytic<Double, Void> {
  public RiskScalingType getRiskScalingType();
}
