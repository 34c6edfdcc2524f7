/*
 * Exposes the classification scheme of whatever risk decomposition it is evaluated against, and
 * takes no inputs of its own. Evaluation asks the holder for its scheme, using the current
 * context. The catalog entry is built reflectively from the public no-argument constructor, lists
 * no parameters and is typed as a classification scheme.
 */
package com.teltavo.ati.analytics.riskfactor;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

public final class RiskDecompSchemeAnalytic extends AbstractAnalytic<ClassificationScheme, RiskDecompositionHolder>{
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    
    public RiskDecompSchemeAnalytic() {
        super(Lists.newArrayList());
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public ClassificationScheme evaluate(EvaluationContext context, RiskDecompositionHolder decomp) {
        return decomp.getDecompositionScheme(context);
    }
    
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        CatalogItem cItem = null;
        try {
            Constructor<RiskDecompSchemeAnalytic> ctor = RiskDecompSchemeAnalytic.class.getConstructor();
            // If the no-argument constructor stops being public or gains parameters,
            // getConstructor throws and this catalog item is left null.
            cItem = new CatalogItem("risk-decomp-scheme", "Analytic returning classification scheme of a risk decomposition", ctor, ParameterType.CLASSIFICATION_SCHEME, parameters);
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
}
