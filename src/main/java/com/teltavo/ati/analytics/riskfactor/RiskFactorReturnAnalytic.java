/*
 * Declares a risk-factor analytic for the factor returns of a named custom model that never
 * calculates anything itself. Calling evaluate always throws an EvaluationException saying the
 * value should be pre-calculated and cached. Class loading builds one shared catalog entry through
 * createCatalogItem. That entry describes a single string parameter and points at the one-argument
 * String constructor, so the catalog can create an instance from a model name, which getModelName
 * then returns.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Returns the factor return values for a custom model.
 */
public final class RiskFactorReturnAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> 
                                      implements RiskFactorAnalytic {
    public static final String RMM_STAT_NAME = "Return";

    /**
     * Built once when the class is initialised, and getCatalogItem returns this same object for
     * every instance.
     */
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private static final Logger LOG = Logger.getLogger(RiskFactorReturnAnalytic.class);
    
    private final String modelName;

    public RiskFactorReturnAnalytic(String modelName) {
        // The base class receives a one-element argument list holding only the model name.
        super(Lists.newArrayList(modelName));
        this.modelName = modelName;
    }
    
    public String getModelName() {
        return this.modelName;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        // Every call fails here, and the message names the catalog entry, for example
        // "custom-model-factor-return should be pre-calculated and cached".
        String msg = getCatalogItem().getName() + " should be pre-calculated and cached";
        throw new EvaluationException(msg, context.getBaseContext(), this);
    }

    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();

        String msg = "The model for which factor return values are to be computed";
        parameters.add(ParameterDefinition.createStringParameter("modelName", msg));

        CatalogItem cItem = null;
        try {
            // getConstructor matches only a public constructor with exactly these parameter types,
            // so the constructor must keep taking a single String.
            Constructor<RiskFactorReturnAnalytic> ctor = RiskFactorReturnAnalytic.class.getConstructor(String.class);
            cItem = new CatalogItem(
                    "custom-model-factor-return",
                    "Analytic returning the factor return of a custom risk model",
                    ctor,
                    ParameterType.CLASSIFICATION_NODE_DOUBLE,
                    parameters);
        } catch (NoSuchMethodException ex) {
            // The exception is logged and cItem stays null, which then becomes the value of
            // CATALOG_ITEM.
            LOG.error("Canot create CatalogItem", ex);
        }  
        
        return cItem;
    }
}
