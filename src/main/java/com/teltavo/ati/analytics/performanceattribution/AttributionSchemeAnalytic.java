/*
 * Exposes the classification scheme of a returns-based performance attribution as an analytic with
 * no parameters. evaluate simply asks the ReturnsPAHolder passed in for its attribution scheme, so
 * the caller must supply that holder.
 */
package com.teltavo.ati.analytics.performanceattribution;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.ReturnsPAHolder;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Analytic returning classification scheme of a performance attribution
 */
public final class AttributionSchemeAnalytic extends AbstractAnalytic<ClassificationScheme, ReturnsPAHolder>  {
	public static final CatalogItem CATALOG_ITEM;
	static {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		CatalogItem cItem = null;
		try {
			// The catalog binds to the public no-argument constructor, which fits the empty
			// parameter list.
			Constructor<AttributionSchemeAnalytic> ctor = AttributionSchemeAnalytic.class.getConstructor();
			cItem = new CatalogItem("attribution-scheme",
									"Analytic returning classification scheme of a performance attribution",
									ctor,
									ParameterType.CLASSIFICATION_SCHEME,
									parameters);
		} catch( NoSuchMethodException ex ) {
			ex.printStackTrace();
		}
		CATALOG_ITEM = cItem;
	}

	public AttributionSchemeAnalytic() {
		// There are no inputs, so the base class gets an empty argument list.
		super(Lists.newArrayList());
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}

	@Override
	public ClassificationScheme evaluate(EvaluationContext context, ReturnsPAHolder perfatt) {
		// The holder must not be null, since it is dereferenced directly along with the context.
		return perfatt.getAttributionScheme(context);
	}

}
