/*
 * Turns one level of a classification into a per-asset text attribute: each asset maps to the name
 * of the node at that level that contains it. evaluate resolves the level name and the
 * classification through the context. It rejects a level that the classification's scheme does not
 * list. It then walks the nodes at that level and records each constituent asset against the
 * node's name. All three constructors end in the one taking a ClassificationAnalytic and a
 * StringWrapper, which is also the constructor the catalog entry reflects on.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classification level as an attribute Analytic.
 */
public final class ClassificationLevelAttribute extends AbstractAnalytic<Map<Asset,String>, Set<Asset>> implements AssetStringAnalytic {
    /**
     * Static final, assigned exactly once in the static block at the end of the class.
     */
    public static final CatalogItem CATALOG_ITEM;

    private final StringWrapper levelNameA;
    private final ClassificationAnalytic clsA;

    public ClassificationLevelAttribute(ClassificationAnalytic cls, StringWrapper levelName){
        super(Lists.<Analytic<?,?>>newArrayList(cls, levelName));
        this.clsA = cls;
        this.levelNameA = levelName;
    }
    
    public ClassificationLevelAttribute(ClassificationAnalytic cls, String levelName){
        this(cls, new StringWrapper(levelName));
    }
    
    // lookup classification
    public ClassificationLevelAttribute(String clsName, String levelName) {
        // The classification name is wrapped in a ClassificationLookup and the level name in a
        // StringWrapper, so string callers get the same evaluation path as analytic callers.
        this(new ClassificationLookup(clsName), new StringWrapper(levelName));
    }

    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public Map<Asset, String> evaluate(EvaluationContext context, Set<Asset> assets) {
        String level = context.evaluate(levelNameA, null);
        // validate level
        Classification clsf = context.evaluate(clsA, assets);
        // The level must appear in the scheme's level list exactly as given; otherwise an
        // EvaluationException names both the level and the classification.
        if(!clsf.getClassificationScheme().getLevels().contains(level)) {
            String msg = String.format("'%s' is not a level in classification '%s'", level, clsf.getName());
            throw new EvaluationException(msg, context.getBaseContext(), this);
        }
        Map<Asset,String> result = Maps.newHashMap();
        // Example: at level "Sector", nodes "Tech" holding A and B and "Energy" holding C give
        // A→Tech, B→Tech and C→Energy. Assets under no node are absent from the map, and an asset
        // under several nodes keeps the last name written.
        for(ClassificationNode node : ClassificationUtils.getAllNodesAtLevel(level, clsf)) {
            String nodeName = node.getName();
            for(Asset a : ClassificationUtils.getNodeConstituents(clsf, node).keySet())
                result.put(a, nodeName);
        }
        return result;
    }
    
    // CATALOG_ITEM
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(new ParameterDefinition(ParameterType.CLASSIFICATION, "cls", "the classification"));
        parameters.add(new ParameterDefinition(ParameterType.STRING, "cls-level", "the name of the classification level to be returned"));
        // A temporary local is used because a static final field cannot be assigned inside a try
        // and again on the catch path; the field ends up null if the constructor is not found.
        CatalogItem cItem = null;
        try {
            Constructor<ClassificationLevelAttribute> ctor =  ClassificationLevelAttribute.class.getConstructor(ClassificationAnalytic.class, StringWrapper.class);
            cItem = new CatalogItem("classification-level-attribute", "Analytic that turns a level of a classification into a text attribute",
                                           ctor, ParameterType.ASSET_STRING, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
}
