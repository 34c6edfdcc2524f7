/*
 * Computes a volatility for each factor of a factor risk model as the square root of that factor's
 * own covariance entry, which is its variance. The evaluate method gets the FactorRiskModel by
 * evaluating the wrapped FactorRiskModelAnalytic with an empty set and ignores the decomposition
 * argument. It returns a fresh map keyed by factor name. The catalog entry created at class load
 * takes one risk-model parameter and is bound to the single-argument public constructor.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RiskFactorVolatilityAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> 
                                      implements RiskFactorAnalytic {
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    
    private final FactorRiskModelAnalytic frmAnalytic;
    
    public RiskFactorVolatilityAnalytic(FactorRiskModelAnalytic factorRiskModel) {
        super(Lists.newArrayList(factorRiskModel));
        this.frmAnalytic = factorRiskModel;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        // The model analytic is evaluated with an empty set rather than with the decomposition. A
        // null model fails immediately in checkNotNull, and the message names the model analytic.
        FactorRiskModel frm = context.evaluate(frmAnalytic, Collections.emptySet());
        Preconditions.checkNotNull(frm, "No such risk model: " + frmAnalytic);
        Map<String, Double> values = Maps.newHashMap();
        
        // Every factor name reported by the model gets an entry, and a model with no factors
        // yields an empty map.
        for (String factor : frm.getFactorNames()) {
            // The diagonal of the covariance is the variance, so getCovariance(f, f) = 0.04 gives
            // a volatility of 0.2. A negative variance makes Math.sqrt return NaN rather than
            // throw.
            double volatility = Math.sqrt(frm.getCovariance(factor, factor));
            values.put(factor, volatility);
        }
        
        return values;
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The risk model to use when computing the factor volatility values";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));

        CatalogItem cItem = null;
        try {
            // The lookup requires a public constructor whose single parameter is exactly
            // FactorRiskModelAnalytic.
            Constructor<RiskFactorVolatilityAnalytic> ctor = 
                                RiskFactorVolatilityAnalytic.class.getConstructor(FactorRiskModelAnalytic.class);
            cItem = new CatalogItem("factor-volatility", 
                                           "Analytic returning the factor volatility for each factor of a given factor risk model", 
                                           ctor, 
                                           ParameterType.CLASSIFICATION_NODE_DOUBLE, 
                                           parameters);
        } catch (NoSuchMethodException ex) {
            // The failure is only printed, leaving cItem null for CATALOG_ITEM.
            ex.printStackTrace();
        }  
        
        return cItem;
    }
}
