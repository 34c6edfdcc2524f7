/*
 * Builds a Classification by attaching one numeric attribute to each leaf of a
 * ClassificationScheme. evaluate resolves the scheme through the context and collects its leaf
 * names. It then loads the matching attributes from the data controller for the context date and
 * assets. Names still missing are retried as factor exposures of the risk model named by the
 * scheme's prefix. Loaded attributes are keyed by upper-cased name so that leaf names and
 * attribute names match regardless of case. The resulting map from leaf to attribute, together
 * with the scheme, defines the classification.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Analytic that creates a classification from a classification scheme (basic set of attributes)
 */
public final class ClassificationFromScheme extends AbstractAnalytic<Classification, Set<Asset>> implements ClassificationAnalytic {
    public static final CatalogItem CATALOG_ITEM = createCatalogItem();
    
    private final ClassificationSchemeAnalytic schemeA;

    public ClassificationFromScheme(ClassificationSchemeAnalytic scheme) {
        super(Lists.<Object>newArrayList(scheme));
        this.schemeA = scheme;
    }
    
    // for lookup from the context
    public ClassificationFromScheme(String schemeName) {
        // The name is wrapped in a ClassificationSchemeLookup, so this constructor ends in the
        // same state as the analytic one; only the analytic constructor is registered in the
        // catalog.
        this(new ClassificationSchemeLookup(schemeName));
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Classification evaluate(EvaluationContext context, Set<Asset> assets) {
        // Scheme analytics take a Void input, so null is passed; when schemeA is a
        // ClassificationSchemeLookup, an unknown name throws EntityNotFoundException here.
        ClassificationScheme scheme = context.evaluate(schemeA, null); // no params needed...
        
        // getting all needed attributes
        Set<String> attributeNames = Sets.newHashSet();
        // Names keep their original case in a set, so leaves that share a name are requested only
        // once.
        for(ClassificationNode leaf : ClassificationUtils.getAllLeafNodes(scheme))
            attributeNames.add(leaf.getName());
        
        // load all the attributes
        IDataController dc = context.getBaseContext().getController();
        LocalDate date = context.getBaseContext().getDate();
        Map<String, Attribute<Double>> attributeMap = Maps.newHashMap();
        // Each loaded attribute is cast to Double and stored under its upper-cased name; the
        // exposure fallback below runs only when this leaves fewer entries than distinct leaf
        // names.
        for(Attribute<?> att : dc.getAttributes(attributeNames, date, assets))
            attributeMap.put(att.getName().toUpperCase(), Attribute.cast(att, Double.class));
        
        // in case some of the needed attributes were exposures...
        if(attributeMap.size()<attributeNames.size())
            addAttributesFromFactorExposure(scheme, dc, date, attributeNames, attributeMap);
            
        // Each leaf gets its attribute by upper-cased name; a leaf found neither by the controller
        // nor as a factor exposure is mapped to null.
        Map<ClassificationNode, Attribute<Double>> constituentMap = Maps.newHashMap();
        for(ClassificationNode leaf : ClassificationUtils.getAllLeafNodes(scheme))
            constituentMap.put(leaf, attributeMap.get(leaf.getName().toUpperCase()));
        
        // The classification reuses the scheme's name and description and takes the base context's
        // date.
        return new Classification(scheme.getName(), scheme.getDescription(), date, scheme, constituentMap, Collections.emptySet());
    }

    // load missing attributes as factor exposures of the risk model named by the scheme prefix (before the first '.')
    private void addAttributesFromFactorExposure(ClassificationScheme scheme, IDataController dc, LocalDate date, Set<String> attributeNames, Map<String, Attribute<Double>> attributeMap) {
        String schemeName = scheme.getName();
        // Example: the scheme "RM.Common Factors" gives t = 2 and the model name "RM"; a scheme
        // name with no '.' returns at once and adds nothing.
        int t = schemeName.indexOf('.');
        if(t<0) return;
        String frmName = scheme.getName().substring(0, t);
        for(String factorName : attributeNames) {
            if(!attributeMap.containsKey(factorName.toUpperCase())){
                // Only names still missing, compared upper-cased, are requested, and a null
                // exposure is skipped. A hit is stored under the exposure's own name, so it
                // reaches a leaf only when that name equals the leaf name ignoring case.
                Attribute<?> att = dc.getFactorExposure(frmName, factorName, date);
                if(att!=null)
                    attributeMap.put(att.getName().toUpperCase(), Attribute.cast(att, Double.class));
            }
        }
    }
    
    // CATALOG_ITEM private utils
    private static CatalogItem createCatalogItem() {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.CLASSIFICATION_SCHEME, "scheme", "the classification scheme"));
        CatalogItem cItem = null;
        try {
            Constructor<ClassificationFromScheme> ctor =
                    ClassificationFromScheme.class.getConstructor(ClassificationSchemeAnalytic.class);
            cItem = new CatalogItem("classification-from-scheme", "Analytic that creates a classification from a classification scheme",
                                    ctor, ParameterType.CLASSIFICATION, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        return cItem;
    }
}
