/*
 * Builds a classification that keeps only one named level of another classification, for a given
 * set of assets. evaluate first resolves the level name and the source classification through the
 * evaluation context. It then checks the name against the scheme's levels and hands both to
 * ClassificationUtils.squeezeClassification. A static catalog entry lets the analytic be built by
 * reflection.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;

/**
 * Turns a level of a classification into its own classification.
 */
public final class SelectClassificationLevel extends AbstractAnalytic<Classification, Set<Asset>> implements
		ClassificationAnalytic {
	/**
	 * Built once at class load by createCatalogItem; it stays null if the reflective constructor
	 * lookup fails.
	 */
	public static final CatalogItem CATALOG_ITEM = createCatalogItem();

	private final ClassificationAnalytic clsA;
	private final StringWrapper levelNameA;

	public SelectClassificationLevel(ClassificationAnalytic cls, StringWrapper levelName) {
		// The Object cast makes this a list of Object so both arguments of different types fit;
		// the base class receives them as this analytic's inputs.
		super(Lists.newArrayList((Object) cls, levelName));
		this.clsA = cls;
		this.levelNameA = levelName;
	}

	public SelectClassificationLevel(ClassificationAnalytic cls, String levelName) {
		this(cls, new StringWrapper(levelName));
	}

	public SelectClassificationLevel(String clsName, String levelName) {
		this(new ClassificationLookup(clsName), new StringWrapper(levelName));
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}

	@Override
	public Classification evaluate(EvaluationContext context, Set<Asset> assets) {
		// The level name is evaluated without assets, then wrapped in a list because
		// squeezeClassification takes a list of levels; only the first element is validated below.
		List<String> levels = Lists.newArrayList(context.evaluate(levelNameA, null));
		Classification clsf = context.evaluate(clsA, assets);
		// Rejects a name the scheme does not list before any squeezing happens. For example,
		// 'Sector' against a scheme with levels [Region, Country] throws an EvaluationException
		// naming both the level and the classification.
		if (!clsf.getClassificationScheme().getLevels().contains(levels.get(0))) {
			String msg = String.format("'%s' is not a level in classification '%s'", levels.get(0), clsf.getName());
			throw new EvaluationException(msg, context.getBaseContext(), this);
		}
		return ClassificationUtils.squeezeClassification(levels, clsf);
	}

	private static CatalogItem createCatalogItem() {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		parameters.add(new ParameterDefinition(ParameterType.CLASSIFICATION, "cls", "the classification"));
		parameters.add(new ParameterDefinition(ParameterType.STRING, "cls-level",
				"the name of the classification level to be returned"));
		CatalogItem cItem = null;
		try {
			// The catalog binds to this two-argument constructor, so the parameter definitions
			// above must stay in its argument order.
			Constructor<SelectClassificationLevel> ctor = SelectClassificationLevel.class.getConstructor(
					ClassificationAnalytic.class, StringWrapper.class);
			cItem = new CatalogItem("classification-level",
					"Analytic that turns a level of a classification into its own classification", ctor,
					ParameterType.CLASSIFICATION, parameters);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		return cItem;
	}

}
