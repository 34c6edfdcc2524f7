/*
 * Combines two classifications into one, with the first placed on top of the second. Both inputs
 * are analytics that are evaluated against the same asset set. The merge itself is done by
 * ClassificationUtils.combineClassifications. The string constructor wraps each name in a
 * ClassificationLookup, so an unknown name fails during evaluation rather than at construction.
 * Both inputs are also passed to AbstractAnalytic in top-then-bottom order.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;

/**
 * Basic Analytic to combine two classifications. The first one goes at the top.
 */
public final class CombineClassifications extends AbstractAnalytic<Classification, Set<Asset>> implements ClassificationAnalytic {
    public static final CatalogItem CATALOG_ITEM;
    private final ClassificationAnalytic topCls;
    private final ClassificationAnalytic bottomCls;

    public CombineClassifications(ClassificationAnalytic topCls, ClassificationAnalytic bottomCls){
        super(Lists.<ClassificationAnalytic>newArrayList(topCls, bottomCls));
        this.topCls = topCls;
        this.bottomCls = bottomCls;
    }
    
    // lookups
    public CombineClassifications(String topCls, String bottomCls) {
        // Names are not resolved here; each ClassificationLookup throws EntityNotFoundException
        // only when evaluated.
        this(new ClassificationLookup(topCls), new ClassificationLookup(bottomCls));
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Classification evaluate(EvaluationContext context, Set<Asset> assets) {
        // Java evaluates the arguments left to right, so the top classification is resolved before
        // the bottom one, and both see the same assets.
        return ClassificationUtils.combineClassifications(context.evaluate(topCls, assets), context.evaluate(bottomCls, assets));
    }
    
    // CATALOG_ITEM
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.CLASSIFICATION, "topCls", "the name of the top-level classification"));
        parameters.add(new ParameterDefinition(ParameterType.CLASSIFICATION, "bottomCls", "the name of the bottom-level classification"));
        CatalogItem cItem = null;
        try {
            // The two CLASSIFICATION parameters are listed in the same order as the constructor's
            // arguments: top first, then bottom.
            Constructor<CombineClassifications> ctor =  CombineClassifications.class.getConstructor(ClassificationAnalytic.class, ClassificationAnalytic.class);
            cItem = new CatalogItem("combine-classification", "Analytic that combines two classification",
                                           ctor, ParameterType.CLASSIFICATION, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
}
