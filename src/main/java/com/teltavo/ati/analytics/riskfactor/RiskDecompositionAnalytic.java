/*
 * Produces a per-factor map for a portfolio. It resolves the portfolio's holdings into asset
 * values, then hands them, with a covariance-distributed flag, to the risk decomposition holder's
 * variance map. Both constructor inputs are kept as fields and also given to the base class. The
 * catalog entry describes them in the same order, portfolio first and flag second, to match the
 * public constructor that is looked up reflectively.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * A risk decomposition returns the amount of portfolio risk attributable to each factor
 *
 */
public final class RiskDecompositionAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> implements RiskFactorAnalytic {
    
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private final AssetDoubleAnalytic holdings;
    /**
     * Unboxed from the constructor's Boolean argument, so passing null throws NullPointerException
     * at construction.
     */
    private final boolean covarDistributed;
	
    public RiskDecompositionAnalytic(AssetDoubleAnalytic holdings, Boolean covarDist) {
        // The list is typed as Object because the Boolean flag is not an Analytic.
        super(Lists.<Object>newArrayList(holdings, covarDist));
        this.holdings = holdings;
        this.covarDistributed = covarDist;
    }
    
    /**
     * @return the holdings
     */
    public AssetDoubleAnalytic getHoldings() {
        return holdings;
    }

    /**
     * @return the covarDistributed
     */
    public boolean isCovarianceDistributed() {
        return covarDistributed;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
     
    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        // The local map shadows the holdings field. The field is the portfolio analytic, which is
        // wrapped in a CompositeAssetConstituentsResolver and evaluated with a null holder; the
        // map is its resolved asset-to-value result.
        Map<Asset, Double> holdings = context.evaluate(new CompositeAssetConstituentsResolver(this.holdings), null);
        return decomp.getVarianceMap(context, holdings, covarDistributed);
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        
        String msg = "The portfolio for which factor exposure values are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));
    
        msg = "The covariance-distributed flag";
        parameters.add(ParameterDefinition.createBooleanParameter("isCovarianceDistributed", msg));
        
        CatalogItem cItem = null;
        try {
            // Must stay in step with the constructor's declared types, Boolean rather than
            // boolean, or no catalog item is created.
            Constructor<RiskDecompositionAnalytic> ctor = RiskDecompositionAnalytic.class.getConstructor(AssetDoubleAnalytic.class, Boolean.class);
            cItem = new CatalogItem("factor-risk-decomposition", "Analytic returning the portfolio decomposition based on the given factor risk model", 
                    ctor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
}
