/*
 * Computes one number for each factor of a risk model from the portfolio's resolved holdings. The
 * holdings analytic is resolved into an asset-to-value map, and the holder picks the risk model
 * for exactly those assets. Each factor named by that model is then combined with the map through
 * Analytics.computeInnerProduct. The result is a new map keyed by factor name, and the catalog
 * entry describes the single portfolio input.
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
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Analytic that returns a portfolio's exposure to each of the factors of a risk model.
 *
 */
public final class RiskFactorExposureAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> implements RiskFactorAnalytic {
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private final AssetDoubleAnalytic holdings;
    
    public RiskFactorExposureAnalytic(AssetDoubleAnalytic holdings) {
        super(Lists.newArrayList(holdings));
        this.holdings = holdings;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        // The resolver is evaluated with a null holder, and the key set of its asset-to-value
        // result is what the holder uses to choose the risk model.
        Map<Asset, Double> folio = context.evaluate(new CompositeAssetConstituentsResolver(holdings), null);

        FactorRiskModel frm = decomp.getDecompositionRiskModel(context, folio.keySet());
        // A missing model fails here with a NullPointerException carrying this message, before the
        // loop would dereference it.
        Preconditions.checkNotNull(frm, "No such risk model in decomposition");

        Map<String, Double> values = Maps.newHashMap();
        // There is one entry per factor name. A model with no factors yields an empty map, and a
        // repeated name would keep only the last value put.
        for (String factor : frm.getFactorNames()) {
            double exposure = Analytics.computeInnerProduct(frm.getFactorByName(factor), folio);
            values.put(factor, exposure);
        }
        return values;
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        
        String msg = "The portfolio for which factor exposure values are to be computed";
        parameters.add(ParameterDefinition.createPortfolioParameter(msg));

        CatalogItem cItem = null;
        try {
            // The lookup must match the public one-argument constructor; otherwise the stack trace
            // is printed and CATALOG_ITEM is null.
            Constructor<RiskFactorExposureAnalytic> ctor = RiskFactorExposureAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
            cItem = new CatalogItem("factor-exposure", "Analytic returning the portfolio exposure to each factor of the table's risk model", 
                    ctor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
    
}
