/*
 * Turns a per-asset text attribute into a bucketized classification. The constructor keeps the
 * text analytic and passes it to AbstractAnalytic as the only input. evaluate asks the context for
 * the asset-to-text map, wraps it in a string Attribute, and pairs it with a unique-bucket input
 * definition that points at that attribute by name. CATALOG_ITEM is built during class
 * initialization by reflecting on the one-argument constructor, so that constructor's signature
 * and the catalog parameter list must change together.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.BucketizedClassification;
import com.teltavo.model.classification.BucketizedClassificationInput;
import com.teltavo.model.classification.Classification;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Analytic that creates a bucketized classification from a text attribute
 */
public final class BucketizedTextClassification extends AbstractAnalytic<Classification, Set<Asset>> implements ClassificationAnalytic {
    /**
     * Filled by a static helper during class initialization; if the constructor lookup fails, the
     * helper prints the stack trace and the field stays null.
     */
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();

    private final AssetStringAnalytic textAtt;

    public BucketizedTextClassification(AssetStringAnalytic textAtt){
        super(Lists.<AssetStringAnalytic>newArrayList(textAtt));
        this.textAtt = textAtt;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    // classification from text attribute
    @Override
    public Classification evaluate(EvaluationContext context, Set<Asset> assets) {
        // load data
        Map<Asset,String> textValues = context.evaluate(textAtt, assets);
        
        // basic attribute to do bucketization on:
        String internalName = "internal attribute";
        // The attribute holds the evaluated map's entries and is dated with new LocalDate(), which
        // Joda-Time sets to today in the default time zone rather than to any date taken from the
        // context.
        Attribute<String> sourceAtt = Attribute.getStringInstance(internalName, null, new LocalDate(), UnitType.TEXT,
                                                                  textValues.entrySet(), Collections.emptySet());
            
        // basic classification def. Should always have 1 obs per bucket if comes from text
        BucketizedClassificationInput clsfDef =
            BucketizedClassificationInput .getBucketizedClassificationInputUniqueBuckets("Classification",  
                                                                                         "Classification based on text attribute",
                                                                                         internalName, "", null, null, Collections.emptySet());

        // The input definition names internalName as its source, the same name given to sourceAtt,
        // so both must keep that one name; the result is built from the definition and the
        // attribute together.
        return new BucketizedClassification(clsfDef, sourceAtt, null, true);
    }

    // CATALOG_ITEM private utils
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        // The single ASSET_STRING parameter corresponds to the AssetStringAnalytic argument of the
        // constructor fetched below.
        parameters.add(new ParameterDefinition(ParameterType.ASSET_STRING, "textAtt","text attribute with the group names"));
        CatalogItem cItem = null;
        try {
            Constructor<BucketizedTextClassification> ctor =
                    BucketizedTextClassification.class.getConstructor(AssetStringAnalytic.class);
            cItem = new CatalogItem("bucketized-text-classification", "Analytic that creates a classification from a text attribute",
                                    ctor, ParameterType.CLASSIFICATION, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
}
