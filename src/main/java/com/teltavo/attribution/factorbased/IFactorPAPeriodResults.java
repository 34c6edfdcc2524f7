package com.teltavo.attribution.factorbased;

import com.teltavo.model.classification.ClassificationScheme;

import java.util.Set;

/**
 * Factor PA single period results distribution.
 * 
 */
public interface IFactorPAPeriodResults {
    /**
     * Factor PA contributions for each entity (common factor, industr factors, risk indices, market timing and specific).
     * Each specified entity set contains the following fields : totalContribution, totalExposures, totalRisk.
     */
    public Set<FactorPAEntityResults> getEntityResults();

    /**
     * Asset level Factor PA contributions. Each asset result contains
     * (1) asset current portfolio weight (2) asset current portfolio contribution (3) asset current benchmark weight
     * (4) asset current benchmark contribution
     */
    public Set<FactorPAAssetResults> getAssetResults();

    /**
     * Summary results : portfolio and benchmark total returns, reference value, total contribution of market timing,
     * total factor and specific contribution as well as count of assets in portfolio/benchmark. Trading costs are in the
     * optional results.
     */
    public FactorPASummaryResults getFactorPASummaryResults();

    /**
     * Industry factor classification scheme.
     * 
     * @return classification scheme having industry leaves.
     */
    public ClassificationScheme getIndustryFactorClassificationScheme();

    /**
     * Internal classification scheme to get the variance decomposition.
     * 
     * @return classification scheme of variance decomposition entities, e.g., one classification scheme with common factors/variances as
     *         leaves.
     */
    public ClassificationScheme getVarianceDecompositionScheme();

}
