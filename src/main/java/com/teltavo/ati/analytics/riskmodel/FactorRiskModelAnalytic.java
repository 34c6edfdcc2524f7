package com.teltavo.ati.analytics.riskmodel;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.riskmodel.FactorRiskModel;

import java.util.Set;

/**
 * Base interface for all Analytics that return a concrete FactorRiskModel instance
 */
public interface FactorRiskModelAnalytic extends Analytic<FactorRiskModel, Set<Asset>>
{
}
