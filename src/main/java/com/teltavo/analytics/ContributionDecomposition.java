package com.teltavo.analytics;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math.linear.RealVector;

/**
 * This class computes the decomposition of portfolio Holdings
 * according to the riskModel Exposure schema and FactorContributions
 * Joining these give us the Contribution Report 
 * Account for Market Timing
 * 
 */
public class ContributionDecomposition {
    private final FactorRiskModel frm;

    private final Map<String, Double> contributions = new HashMap<String, Double>();
    private final Map<String, Double> weights = new HashMap<String, Double>();

    // the market portfolio scaled by the predicted beta
    private Map<Asset, Double> marketHoldings;
    // the residual holdings
    private Map<Asset, Double> residualHoldings;
    private double predBeta;

    private final double referenceSize;
    
    private final RealVector factorContributions;
    private final RealVector factorWeights;
 
    private boolean computeMarketTiming = false;
    
    /**
     * mktPortfolio is optional. When it is null, market timing is off and the residual holdings
     * are curHoldings itself.
     */
    public ContributionDecomposition(FactorRiskModel frm, Map<Asset, Double> curHoldings, Map<Asset, Double> mktPortfolio,  RealVector factorReturns, double referenceSize) {
        Preconditions.checkNotNull(frm, "factor risk model cannot be null");
        Preconditions.checkNotNull(curHoldings, "holdings cannot be null");
        Preconditions.checkNotNull(factorReturns, "factor returns cannot be null");
        this.frm = frm;
        this.referenceSize = referenceSize;
        // Must run before the factor holdings, which are computed from residualHoldings.
        setHoldings(mktPortfolio, curHoldings);
        factorWeights = Analytics.computeFactorHoldings(this.frm, residualHoldings);
        factorContributions = Analytics.computeFactorContributions(factorWeights, factorReturns);
    }
    
    private void setHoldings(Map<Asset, Double> mktPortfolio, Map<Asset, Double> curHoldings) {
        if (mktPortfolio != null) {
            predBeta = Analytics.computePredictedBeta(frm, mktPortfolio, curHoldings);
            marketHoldings = Analytics.scale(mktPortfolio, predBeta);
            // Residual is holdings minus predicted beta times the market portfolio.
            residualHoldings = Analytics.computeSubtraction(curHoldings, marketHoldings);  
            computeMarketTiming = true;
        } else {
            marketHoldings = Maps.newHashMap();
            // The caller's map itself is kept and returned by getResidualHoldings.
            residualHoldings = curHoldings;
        }
    }


   
    /**
     * Computes contributions for the given ClassificationScheme
     * @param scheme classification scheme
     * @return map of ClassificationNode name to Contributions
     */
    public Map<String, Double> getContributions(ClassificationScheme scheme) {
        check(scheme);
        return Collections.unmodifiableMap(contributions);
    }

    private void check(ClassificationScheme scheme) {
        // Results are computed once. Later calls ignore the scheme argument until reset() clears
        // the maps.
        if (weights.isEmpty()) {
            computeWeightsAndContributions(scheme.getRoot());
        }
    }

    /**
     * Computes exposures for the given ClassificationScheme
     * @param scheme classification scheme
     * @return map of ClassificationNode name to weights
     */
    public Map<String, Double> getExposures(ClassificationScheme scheme) {
        check(scheme);
        if(computeMarketTiming) {
            // Written on every call, and it overwrites any classification node of that name.
            // Afterwards weights is non-empty, so check no longer recomputes.
            weights.put("Market Timing", predBeta * referenceSize);
        }
        return Collections.unmodifiableMap(weights);
    }

    /**
     * Resets the contribution scheme
     */
    public void reset() {
        weights.clear();
        contributions.clear();
    }

    /*
     * Computes weights and contributions recursively for the given Classification Node
     */
    private void computeWeightsAndContributions(ClassificationNode node) {
        if(node.isLeaf()) {
            processLeaf(node);
            return;
        }
        
        double childWeight = 0.0;
        double childContrb = 0.0;
        for(ClassificationNode child : node.getChildren()) {
            computeWeightsAndContributions(child);
            String childName = child.getName();
            childWeight += getMapValue(weights, childName);
            childContrb += getMapValue(contributions, childName);
        }
        weights.put(node.getName(), childWeight);
        contributions.put(node.getName(), childContrb);
    }

    private void processLeaf(ClassificationNode child) {
        String name = child.getName();
        // A leaf name must be a factor name of the risk model, since its index selects the vector
        // entry.
        int index = frm.getFactorIndex(name);
        weights.put(name, factorWeights.getEntry(index));
        contributions.put(name, factorContributions.getEntry(index));
    }
    
    private double getMapValue(Map<String, Double> map, String key) {
        Double value = map.get(key);
        return value == null ? 0.0 : value.doubleValue();
    }
    /**
     * get non-beta holdings
     * @return map of non-beta holdings
     */
    public Map<Asset, Double> getResidualHoldings() {
        return residualHoldings;
    }
    /**
     * get the predicted Beta
     * @return predicted Beta
     */
    public double getPredBeta() {
        return predBeta;
    }
}
