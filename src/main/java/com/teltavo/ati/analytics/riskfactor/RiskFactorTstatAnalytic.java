/*
 * Declares a risk-factor analytic for the factor t-statistics of a named custom model, and it does
 * no computation of its own. Its evaluate method always throws an EvaluationException stating that
 * the values should be pre-calculated and cached. At class load, createCatalogItem builds the
 * single shared catalog entry, with one string parameter called "modelName", bound to the public
 * String constructor. Each instance holds only the model name, which getModelName returns.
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
 * Returns the factor t-statistic values for a custom model.
 */
public final class RiskFactorTstatAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder>
                                      implements RiskFactorAnalytic {
    public static final String RMM_STAT_NAME = "t-statistic";
    
    /**
     * Created once during static initialisation and returned by getCatalogItem for every instance.
     */
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private static final Logger LOG = Logger.getLogger(RiskFactorTstatAnalytic.class);
    
    private final String modelName;
    
    public RiskFactorTstatAnalytic(String modelName) {
        // The model name is the only element of the argument list passed to the base class.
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
        // No result is ever produced here, and the message becomes "custom-model-t-statistic
        // should be pre-calculated and cached".
        String msg = getCatalogItem().getName() + " should be pre-calculated and cached";
        throw new EvaluationException(msg, context.getBaseContext(), this);
    }

    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();

        String msg = "The model for which factor t-stat values are to be computed";
        parameters.add(ParameterDefinition.createStringParameter("modelName", msg));

        CatalogItem cItem = null;
        try {
            // The reflective lookup needs a public constructor whose only parameter is a String,
            // and changing that signature makes it throw NoSuchMethodException.
            Constructor<RiskFactorTstatAnalytic> ctor = RiskFactorTstatAnalytic.class.getConstructor(String.class);
            cItem = new CatalogItem(
                    "custom-model-t-statistic",
                    "Analytic returning the t-stat of a custom risk model",
                    ctor,
                    ParameterType.CLASSIFICATION_NODE_DOUBLE,
                    parameters);
        } catch (NoSuchMethodException ex) {
            // After logging, cItem remains null and is returned as the catalog item.
            LOG.error("Canot create CatalogItem", ex);
        }
        
        return cItem;
    }  
}
