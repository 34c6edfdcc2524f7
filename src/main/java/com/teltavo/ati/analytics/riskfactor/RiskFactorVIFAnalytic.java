/*
 * Declares a risk-factor analytic for the volatility inflation factor values of a named custom
 * model, and it never computes them. Its evaluate method always throws an EvaluationException
 * saying the result should be pre-calculated and cached. During class initialisation,
 * createCatalogItem registers a single catalog entry, "custom-model volatility inflation factor",
 * which has one string parameter called "modelName" and is bound to the public String constructor.
 * An instance keeps only the model name, which getModelName exposes.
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
 * Returns the volatility inflation factor values for a custom model.
 */
public final class RiskFactorVIFAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder>
                                      implements RiskFactorAnalytic {
    public static final String RMM_STAT_NAME = "VIF";
    
    /**
     * Assigned once by createCatalogItem when the class loads, and this same object is returned by
     * getCatalogItem for every instance.
     */
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private static final Logger LOG = Logger.getLogger(RiskFactorVIFAnalytic.class);
    
    private final String modelName;

    public RiskFactorVIFAnalytic(String modelName) {
        // The argument list handed to the base class contains just the model name.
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
        // This always throws, and the message starts with the catalog entry name followed by "
        // should be pre-calculated and cached".
        String msg = getCatalogItem().getName() + " should be pre-calculated and cached";
        throw new EvaluationException(msg, context.getBaseContext(), this);
    }

    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();

        String msg = "The model for which factor return values are to be computed";
        parameters.add(ParameterDefinition.createStringParameter("modelName", msg));

        CatalogItem cItem = null;
        try {
            // The lookup succeeds only while a public constructor taking exactly one String
            // exists.
            Constructor<RiskFactorVIFAnalytic> ctor = RiskFactorVIFAnalytic.class.getConstructor(String.class);
            cItem = new CatalogItem(
                    "custom-model volatility inflation factor",
                    "Analytic returning the factor return of a custom risk model",
                    ctor,
                    ParameterType.CLASSIFICATION_NODE_DOUBLE,
                    parameters);
        } catch (NoSuchMethodException ex) {
            // The error is logged and the method returns null in place of a catalog item.
            LOG.error("Canot create CatalogItem", ex);
        }
        
        return cItem;
    }  
}
