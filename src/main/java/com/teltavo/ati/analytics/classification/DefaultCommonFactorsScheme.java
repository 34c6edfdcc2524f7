/*
 * Returns the default "Common Factors" ClassificationScheme of a risk model. The constructor
 * accepts only a FactorRiskModelLookup. evaluate reads the model name from that lookup, builds the
 * scheme name from it, and resolves that name with a fresh ClassificationSchemeLookup through the
 * context. The risk model analytic itself is never evaluated; only its name is used.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Get the default common factor scheme Analytic for a risk model
 */
public final class DefaultCommonFactorsScheme extends AbstractAnalytic<ClassificationScheme,Void> implements ClassificationSchemeAnalytic {
    public static final CatalogItem CATALOG_ITEM;

    private final FactorRiskModelAnalytic frmAnalytic;

    public DefaultCommonFactorsScheme(FactorRiskModelAnalytic frma){
        super(Lists.<FactorRiskModelAnalytic>newArrayList(frma));
        // Checked after super because Java requires super first; any FactorRiskModelAnalytic other
        // than a FactorRiskModelLookup throws IllegalArgumentException, which is what makes the
        // cast in evaluate hold.
        Preconditions.checkArgument(frma instanceof FactorRiskModelLookup);
        this.frmAnalytic = frma;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }

    @Override
    public ClassificationScheme evaluate(EvaluationContext context, Void helper) {
        String modelName = ((FactorRiskModelLookup)frmAnalytic).getModelName();
        // Example: model "RM" gives "RM.Common Factors", whose part before the first '.' is the
        // model name that ClassificationFromScheme uses to load factor exposures.
        String schemeName = modelName+".Common Factors";
        ClassificationSchemeAnalytic classfAnalytic = new ClassificationSchemeLookup(schemeName);
        // A new lookup is created on each call and evaluated with a null Void input; a missing
        // scheme raises EntityNotFoundException from that lookup.
        return context.evaluate(classfAnalytic, null);
    }
    
    // CATALOG_ITEM
    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        String msg = "The risk model to use when determining the common factors classification name";
        parameters.add(ParameterDefinition.createRiskModelParameter(msg));
        // A local collects the result so that the static final field is assigned exactly once, and
        // stays null if the constructor is missing.
        CatalogItem cItem = null;
        try {
            Constructor<DefaultCommonFactorsScheme> ctor =  DefaultCommonFactorsScheme.class.getConstructor(FactorRiskModelAnalytic.class);
            cItem = new CatalogItem("default-common-factors-classification-scheme",
                                    "Analytic returning the default common factors classification scheme for the provided risk model",
                                     ctor, ParameterType.CLASSIFICATION_SCHEME, parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
}
