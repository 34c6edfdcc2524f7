/*
 * Turns a classification scheme into a map from each leaf node's name to that leaf's weight as
 * reported by the scheme's root. The evaluate method asks the context for the scheme produced by
 * the wrapped ClassificationSchemeAnalytic, checks it, and then walks the leaves listed by
 * ClassificationUtils. The decomposition argument is never read. The catalog entry built at class
 * load has one classification-scheme parameter and targets the one-argument constructor, so the
 * catalog can build this analytic from a scheme analytic.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * Returns the weights of the leaf nodes of a classification scheme, keyed by node name.
 */
public final class RiskFactorValueAnalytic extends AbstractAnalytic<Map<String, Double>, RiskDecompositionHolder> 
                                      implements RiskFactorAnalytic {
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    
    /**
     * This is the source of the scheme, and it is also the only element of the base-class argument
     * list.
     */
    private final ClassificationSchemeAnalytic valueScheme;
    
    public RiskFactorValueAnalytic(ClassificationSchemeAnalytic scheme) {
        super(Lists.newArrayList(scheme));
        this.valueScheme = scheme;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    @Override
    public Map<String, Double> evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        Map<String, Double> values = Maps.newHashMap();
        // The scheme analytic is evaluated with a null input. A null result stops evaluation
        // through checkNotNull, with a NullPointerException whose message includes the scheme
        // analytic.
        ClassificationScheme scheme = context.evaluate(valueScheme, null);
        Preconditions.checkNotNull(scheme, "No such classification scheme: " + valueScheme);
        // The check passes for any number of levels other than exactly one, and a single-level
        // scheme throws IllegalArgumentException.
        Preconditions.checkArgument(scheme.getLevels().size() != 1, "scheme has more than one level");
        
        ClassificationNode root = scheme.getRoot();
        
        // Keys are node names, so leaves that share a name end up in one entry, and the last leaf
        // put in iteration order wins. A scheme with no leaves gives an empty map.
        for (ClassificationNode node : ClassificationUtils.getAllLeafNodes(scheme)) {
            // The weight comes from asking the root node about this leaf, not from the leaf
            // itself.
            values.put(node.getName(), root.getWeight(node));
        }
        
        return values;
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The classification scheme to use when containing the risk factor values";
        parameters.add(ParameterDefinition.createClassificationSchemeParameter(msg));

        CatalogItem cItem = null;
        try {
            // getConstructor requires a public constructor taking exactly one
            // ClassificationSchemeAnalytic.
            Constructor<RiskFactorValueAnalytic> ctor = 
                             RiskFactorValueAnalytic.class.getConstructor(ClassificationSchemeAnalytic.class);
            cItem = new CatalogItem("riskfactor-value", 
                                           "Analytic returning classification scheme values", 
                                           ctor, 
                                           ParameterType.CLASSIFICATION_NODE_DOUBLE, 
                                           parameters);
        } catch (NoSuchMethodException ex) {
            // The failure is only printed, so cItem stays null and CATALOG_ITEM is null.
            ex.printStackTrace();
        }  

        return cItem;
    }  
}
