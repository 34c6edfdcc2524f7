/*
 * Builds a new classification scheme whose root is one named node of an existing scheme. evaluate
 * resolves the node name and the scheme through the context, then finds a node with that name by
 * scanning all nodes. It takes the new scheme's level names from the tail of the source scheme's
 * non-root levels, sized by the node's depth. The result has a fixed name and description and is
 * dated with the base context's date.
 */
package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Makes a named node of a classification scheme the root of a new classification scheme.
 */
public final class SelectClassificationSchemeNode extends AbstractAnalytic<ClassificationScheme, Void> implements
		ClassificationSchemeAnalytic {
	public static final CatalogItem CATALOG_ITEM = createCatalogItem();

	private final ClassificationSchemeAnalytic schemeA;
	private final StringWrapper nodeNameA;

	public SelectClassificationSchemeNode(ClassificationSchemeAnalytic scheme, StringWrapper nodeName) {
		super(Lists.newArrayList((Object) scheme, nodeName));
		this.schemeA = scheme;
		this.nodeNameA = nodeName;
	}

	public SelectClassificationSchemeNode(ClassificationSchemeAnalytic scheme, String nodeName) {
		this(scheme, new StringWrapper(nodeName));
	}

	public SelectClassificationSchemeNode(String schemeName, String nodeName) {
		this(new ClassificationSchemeLookup(schemeName), new StringWrapper(nodeName));
	}

	@Override
	public CatalogItem getCatalogItem() {
		return CATALOG_ITEM;
	}

	@Override
	public ClassificationScheme evaluate(EvaluationContext context, Void helper) {
		String nodeName = context.evaluate(nodeNameA, null);
		ClassificationScheme scheme = context.evaluate(schemeA, null);
		
		ClassificationNode node = null;
		// The scan stops at the first name match, so if names repeat, the first one returned by
		// getAllNodes wins.
		for( ClassificationNode n : ClassificationUtils.getAllNodes(scheme) ) {
			if( n.getName().equals(nodeName) ) {
				node = n;
				break;
			}
		}
		// An unknown name ends evaluation with an EvaluationException naming both the node and the
		// scheme.
		if( node == null ) {
			String msg = String.format("[%s] is not a node in classification scheme [%s]", nodeName, scheme.getName());
			throw new EvaluationException(msg, context.getBaseContext(), this);
		}
		// The new scheme's level count is one more than the node's max depth.
		int newNumLevels = 1 + ClassificationUtils.getMaxDepth(node);
		// Takes the last levels of the source list. With 4 levels and a node of max depth 1,
		// newNumLevels is 2 and subList(2, 3) yields one name. In general the list has
		// newNumLevels - 1 entries, which equals the node's max depth.
		List<String> newLevels = scheme.getNonRootLevels().subList(scheme.getNumberOfLevels()-newNumLevels,scheme.getNumberOfLevels()-1);
		LocalDate date = context.getBaseContext().getDate();
		return new ClassificationScheme("Subnode scheme", "Generated scheme", date, node, newLevels, Collections.emptySet());
	}

	private static CatalogItem createCatalogItem() {
		List<ParameterDefinition> parameters = Lists.newArrayList();
		parameters.add(new ParameterDefinition(ParameterType.CLASSIFICATION_SCHEME, "scheme", "the classification scheme"));
		parameters.add(new ParameterDefinition(ParameterType.STRING, "nodeName", "the name of the classification node that will be the root of the created scheme"));
		CatalogItem cItem = null;
		try {
			// The catalog binds to this constructor, so the parameter definitions above must stay
			// in its argument order.
			Constructor<SelectClassificationSchemeNode> ctor = SelectClassificationSchemeNode.class.getConstructor(ClassificationSchemeAnalytic.class, StringWrapper.class);
			cItem = new CatalogItem("classificationscheme-node", "Analytic that make the given node the root of a new classification scheme", ctor, ParameterType.CLASSIFICATION_SCHEME, parameters);
		} catch( NoSuchMethodException ex ) {
			ex.printStackTrace();
		}
		return cItem;
	}

}
