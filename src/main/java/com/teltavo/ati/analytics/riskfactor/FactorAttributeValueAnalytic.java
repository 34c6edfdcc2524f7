package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * An analytic which simply returns output values for a factor attribute
 * We assume that the FA scheme has weights => so that it can also act as a Map
 */
public final class FactorAttributeValueAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> implements RiskFactorAnalytic {

    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    private final String factorAttributeName;
	
    public FactorAttributeValueAnalytic(String fatt) {
        super(Lists.newArrayList(fatt));
        factorAttributeName = fatt;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        // The scheme is looked up by name on every evaluation, so the result follows the context;
        // the decomposition holder is not consulted.
        FactorAttribute fAtt = context.getBaseContext().getFactorAttribute(factorAttributeName);
        // A missing scheme fails here with a NullPointerException carrying the scheme name, before
        // anything is returned.
        Preconditions.checkNotNull(fAtt, "No such factor attribute scheme: "+factorAttributeName);
        
        /* FactorAttribute extends Map<String, Double> and FactorAttribute could contain AttributeNames and values (weights)
         * Simply return the results straight back but we should confirm that it has associated weights and not just names
         */
        return fAtt;
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The factor attribute to use when containing the factor values";
        parameters.add(ParameterDefinition.createStringParameter("factorAttribute", msg));
        
        CatalogItem cItem = null;
        try {
            // getConstructor needs a public constructor taking exactly one String; if that
            // signature changes, the exception is only printed and CATALOG_ITEM is left null.
            Constructor<FactorAttributeValueAnalytic> ctor = FactorAttributeValueAnalytic.class.getConstructor(String.class);
            cItem = new CatalogItem("factor-attribute-value", "Analytic returning factor attribute values", ctor, ParameterType.CLASSIFICATION_NODE_DOUBLE, parameters);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
    
}
