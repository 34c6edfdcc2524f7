/*
 * Returns a marginal-contribution-to-factor-risk value per factor by delegating to
 * FactorRiskModelAnalytics.computeFactorMCFR. Evaluation resolves the holdings analytic into an
 * asset-to-value map and lets the risk decomposition holder choose the risk model for those
 * assets. It then passes the model, the map and the map's key set to the computation. Its catalog
 * entry has one portfolio parameter.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.analytics.FactorRiskModelAnalytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Analytic that returns the marginal contribution to factor risk of each of the factors of a risk model.
 *
 */
public final class RiskFactorMCFRAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> implements RiskFactorAnalytic {
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private final AssetDoubleAnalytic holdings;
    
    public RiskFactorMCFRAnalytic(AssetDoubleAnalytic holdings) {
        super(Lists.newArrayList(holdings));
        this.holdings = holdings;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        // The resolver is evaluated with a null holder; decomp is used only to pick the model on
        // the next line.
        Map<Asset, Double> folio = context.evaluate(new CompositeAssetConstituentsResolver(holdings), null);
        // Unlike the exposure analytic, this one does not null-check the model, so a missing model
        // reaches computeFactorMCFR as null.
        FactorRiskModel frm = decomp.getDecompositionRiskModel(context, folio.keySet());
        // The third argument is the same key set that chose the model, so the model and the
        // computation see the same assets.
        return FactorRiskModelAnalytics.computeFactorMCFR(frm, folio, folio.keySet());
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        
        String msg = "The portfolio for which factor MCFR values are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));

        CatalogItem cItem = null;
        try {
            // The parameter type must match the public constructor, or getConstructor throws, the
            // trace is printed and CATALOG_ITEM is null.
            Constructor<RiskFactorMCFRAnalytic> ctor = RiskFactorMCFRAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            cItem = new CatalogItem("factor-mcfr", "Analytic returning the marginal contribution to factor risk for each factor of the risk model",
                    ctor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
    
}
