/*
 * Fetches a named Classification from the base evaluation context and passes the requested asset
 * set through to that lookup. The String constructor stores the name and also hands it to
 * AbstractAnalytic as the only input. Other analytics in this package wrap plain names in this
 * class.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;

/**
 * Classification lookup Analytic.
 */
public final class ClassificationLookup extends AbstractAnalytic<Classification, Set<Asset>> implements ClassificationAnalytic {
    public static final CatalogItem CATALOG_ITEM;
    private final String clsName; 

    public ClassificationLookup(String clsName){
        super(Lists.<String>newArrayList(clsName));
        this.clsName = clsName;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Classification evaluate(EvaluationContext context, Set<Asset> restrictedAssets) {
        Classification clf = context.getBaseContext().getClassification(clsName, restrictedAssets);
        // A missing classification becomes an EntityNotFoundException naming clsName, so evaluate
        // never returns null.
        if(clf==null) throw new EntityNotFoundException(clsName, context.getBaseContext(), this);
        return clf;
    }
    
    // CATALOG_ITEM
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.STRING, "clsName", "the name of the classification to be returned"));
        // A local holds the result so that the static final field is assigned once, after the try;
        // if getConstructor fails, the field is null.
        CatalogItem cItem = null;
        try {
            Constructor<ClassificationLookup> ctor =  ClassificationLookup.class.getConstructor(String.class);
            cItem = new CatalogItem("classification", "Analytic returning the named classification from the context",
                                           ctor, ParameterType.CLASSIFICATION, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
}
