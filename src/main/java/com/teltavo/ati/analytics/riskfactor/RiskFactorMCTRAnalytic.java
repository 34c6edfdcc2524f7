/*
 * Returns a marginal-contribution-to-total-risk value per factor by delegating to
 * Analytics.computeFactorMCTR. The holdings analytic is resolved into an asset-to-value map, and
 * the risk decomposition holder selects the risk model for those assets. The model, the map and
 * the map's key set are then handed to the computation, whose map is returned as is. The catalog
 * entry declares one portfolio parameter.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.analytics.Analytics;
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
 * Analytic that returns the marginal contribution to total risk of each of the factors of a risk model.
 *
 */
public final class RiskFactorMCTRAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> implements RiskFactorAnalytic {
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private final AssetDoubleAnalytic holdings;
    
    public RiskFactorMCTRAnalytic(AssetDoubleAnalytic holdings) {
        super(Lists.newArrayList(holdings));
        this.holdings = holdings;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        // Resolved with a null holder; decomp only supplies the risk model below.
        Map<Asset, Double> folio = context.evaluate(new CompositeAssetConstituentsResolver(holdings), null);
        // No null check follows, so if the holder finds no model, null is passed on to
        // computeFactorMCTR.
        FactorRiskModel frm = decomp.getDecompositionRiskModel(context, folio.keySet());
        // The key set passed here is the one the holder used to choose the model, so both steps
        // work over the same assets.
        return Analytics.computeFactorMCTR(frm, folio, folio.keySet());
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        
        String msg = "The portfolio for which factor MCTR values are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));

        CatalogItem cItem = null;
        try {
            // This reflective lookup must mirror the public constructor's single
            // AssetDoubleAnalytic parameter, or the catalog item stays null after the trace is
            // printed.
            Constructor<RiskFactorMCTRAnalytic> ctor = RiskFactorMCTRAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            cItem = new CatalogItem("factor-mctr", "Analytic returning the portfolio marginal contribution to total risk for each factor of the table's risk model",
                    ctor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
    
}
