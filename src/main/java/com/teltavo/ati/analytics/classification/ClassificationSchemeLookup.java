/*
 * Fetches a named ClassificationScheme from the base evaluation context. Because a scheme does not
 * depend on assets, the input type is Void and callers pass null. The name is the only state, and
 * it is also handed to AbstractAnalytic as the single input. Other analytics here create instances
 * of this class to turn a scheme name into a scheme.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Classification scheme lookup.
 */
public final class ClassificationSchemeLookup extends AbstractAnalytic<ClassificationScheme,Void> implements ClassificationSchemeAnalytic {
    public static final CatalogItem CATALOG_ITEM;

    private final String schemeName;

    public ClassificationSchemeLookup(String schemeName){
        super(Lists.<String>newArrayList(schemeName));
        this.schemeName = schemeName;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public ClassificationScheme evaluate(EvaluationContext context, Void helper) {
        ClassificationScheme scheme = context.getBaseContext().getClassificationScheme(schemeName);
        // An unknown name throws EntityNotFoundException instead of returning null, so callers can
        // use the scheme without checking it.
        if(scheme==null) throw new EntityNotFoundException(schemeName, context.getBaseContext(), this);
        return scheme;
    }
    
    // CATALOG_ITEM
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.STRING, "schemeName", "the name of the classification scheme to be returned"));
        // A local receives the catalog item so that the final field has one assignment even when
        // the reflective lookup throws.
        CatalogItem cItem = null;
        try {
            Constructor<ClassificationSchemeLookup> ctor =  ClassificationSchemeLookup.class.getConstructor(String.class);
            cItem = new CatalogItem("classificationScheme", "Analytic returning the named classification scheme from the context",
                                           ctor, ParameterType.CLASSIFICATION_SCHEME, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
}
