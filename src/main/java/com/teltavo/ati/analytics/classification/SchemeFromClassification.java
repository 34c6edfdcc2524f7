/*
 * Extracts the ClassificationScheme from a classification analytic so that a classification can be
 * used wherever a scheme analytic is expected. Because scheme analytics take a Void input, the
 * wrapped classification is evaluated with null assets. The only state is that analytic, which is
 * also passed to AbstractAnalytic as the single input.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * A function to extract classification scheme from an existing classification
 */
public final class SchemeFromClassification extends AbstractAnalytic<ClassificationScheme, Void> implements ClassificationSchemeAnalytic {
    public static final CatalogItem CATALOG_ITEM ;
    private final ClassificationAnalytic classification;

    public SchemeFromClassification(ClassificationAnalytic classification) {
        super(Lists.<ClassificationAnalytic> newArrayList(classification));
        this.classification = classification;
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    // scheme of the evaluated classification, or null if there is none
    @Override
    public ClassificationScheme evaluate(EvaluationContext context, Void helper) {
        // Null is forwarded as the asset set because no assets arrive through a Void input; for a
        // ClassificationLookup, that null reaches the base context's getClassification. A null
        // classification yields a null scheme instead of an exception.
        Classification clf = context.evaluate(classification, null);
        return clf==null ? null : clf.getClassificationScheme();
    }
    
    // catalog meta-data
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.CLASSIFICATION, "cls", "the classification"));
        // A local is used so that the static final field is assigned once; the field is null if
        // getConstructor throws.
        CatalogItem cItem = null;
        try {
            Constructor<SchemeFromClassification> ctor =  SchemeFromClassification.class.getConstructor(ClassificationAnalytic.class);
            cItem = new CatalogItem("scheme-from-classification", "Analytic returning the classification scheme from the classification",
                                           ctor, ParameterType.CLASSIFICATION_SCHEME, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
}
