/*
 * Logs at debug level how two classifications differ and returns nothing, so callers get no result
 * to act on. The classification check compares the scalar fields, tags and constituents, then
 * passes both schemes to the scheme check, which passes both roots to the node check. The node
 * check recurses into the children that share a name. Constituents and child nodes are paired by
 * string keys rather than by node objects, because ClassificationNode keeps Object's identity
 * equality and nodes from two separate trees would never match.
 */
package com.teltavo.model.classification;

import com.teltavo.model.LogUtils;
import com.teltavo.model.Tag;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public final class ClassificationLogUtils {

	/**
	 * Every message goes out through debug, so nothing appears unless debug logging is enabled for
	 * this class.
	 */
	private static final Logger LOG = Logger.getLogger(ClassificationLogUtils.class);

	/**
	 * Each prefix constant is put in front of a pattern below to form one String.format pattern,
	 * so any text added to a pattern must escape a literal % sign.
	 */
	private static final String CLASSIFICATION = "classification ";

	private static final String CLASSIFICATION_SCHEME = "classification scheme ";
	
	private static final String CLASSIFICATION_NODE = "classification node ";

	private static final String NAME_NOT_EQUAL = "names not equal: %s != %s";

	private static final String DESC_NOT_EQUAL = "descriptions not equal: %s != %s";;
	
	private static final String DATE_NOT_EQUAL = "dates not equal: %s != %s";

	private static final String CONSTITUENTSCOUNT_NOT_EQUAL = "constituents count not equal: %d != %d";;

	private static final String LEVELS_NOT_EQUAL = "levels not equal: %s != %s";;

	private static final String CHILDNODESCOUNT_NOT_EQUAL = "chile nodes count not equal: %d != %d";;

	private static final String ONLY_IN_ONE_CLASSIFICATION = "only exists in %s classification: %s";
	
	
	/**
	 * Only static methods exist, so the constructor is private and no instance is ever made.
	 */
	private ClassificationLogUtils() {
		// Utility Function Only
	}
	
	/**
	 * Log differences between two {@link Classification} objects
	 * 
	 * @param c1 {@link Classification} 1
	 * @param c2 {@link Classification} 2
	 */

	public static void logDifferences(Classification c1, Classification c2) {

		// Names are compared ignoring case but descriptions exactly, so "Sector" against "SECTOR"
		// logs nothing, while descriptions differing only in case do log.
		if (!c1.getName().equalsIgnoreCase(c2.getName())) {
			String msg = String.format(CLASSIFICATION + NAME_NOT_EQUAL, c1.getName(), c2.getName());
			LOG.debug(msg);
		}
		if (!c1.getDescription().equals(c2.getDescription())) {
			String msg = String.format(CLASSIFICATION + DESC_NOT_EQUAL, c1.getDescription(), c2.getDescription());
			LOG.debug(msg);
		}
		if (!c1.getDate().equals(c2.getDate())) {
			String msg = String.format(CLASSIFICATION + DATE_NOT_EQUAL, c1.getDate(), c2.getDate());
			LOG.debug(msg);
		}
		
		// Tags are compared as whole objects but reported by name, so two tags that share a name
		// but differ otherwise give equal name sets.
		if(!c1.getTags().equals(c2.getTags())) {
			Set<String> tagNames1 = buildTagNamesSet(c1.getTags());
			Set<String> tagNames2 = buildTagNamesSet(c2.getTags());
			
			LogUtils.logDifferences(CLASSIFICATION + "tag " + ONLY_IN_ONE_CLASSIFICATION, tagNames1,tagNames2);		
		}

		if (c1.getConstituents().size() != c2.getConstituents().size()) {

			String msg = String.format(CONSTITUENTSCOUNT_NOT_EQUAL, c1.getConstituents().size(), c2.getConstituents().size());
			LOG.debug(msg);
		}
		
		// The schemes are dereferenced by the scheme check, so both classifications need a
		// non-null scheme here.
		ClassificationLogUtils.logDifferences(c1.getClassificationScheme(), c2.getClassificationScheme());
		
		// String-keyed views let constituents from the two classifications be matched, because
		// their node keys are distinct objects.
		Map<String, Attribute<Double>> c1Constituents = ClassificationUtils.convertMapToUseStringKey(c1.getConstituents());
		Map<String, Attribute<Double>> c2Constituents = ClassificationUtils.convertMapToUseStringKey(c2.getConstituents());

		if (!c1Constituents.keySet().equals(c2Constituents.keySet())) {
			
			LogUtils.logDifferences("constituent name " + ONLY_IN_ONE_CLASSIFICATION, c1Constituents.keySet(), c2Constituents.keySet());
		}
		
		// Keys found on only one side were reported just above, so only keys present in both are
		// compared further.
		for (String key : c1Constituents.keySet()) {
			if (c1Constituents.get(key) != null && c2Constituents.get(key) != null) 
				AttributeUtils.areEqual(c1Constituents.get(key), c2Constituents.get(key));
		}
	}

	public static void logDifferences(ClassificationScheme cs1, ClassificationScheme cs2) {

		if (!cs1.getName().equalsIgnoreCase(cs2.getName())) {
			String msg = String.format(CLASSIFICATION_SCHEME + NAME_NOT_EQUAL, cs1.getName(), cs2.getName());
			LOG.debug(msg);
		}
		if (!cs1.getDescription().equals(cs2.getDescription())) {
			String msg = String.format(CLASSIFICATION_SCHEME + DESC_NOT_EQUAL, cs1.getDescription(), cs2.getDescription());
			LOG.debug(msg);
		}
		if (!cs1.getDate().equals(cs2.getDate())) {
			String msg = String.format(CLASSIFICATION_SCHEME + DATE_NOT_EQUAL, cs1.getDate(), cs2.getDate());
			LOG.debug(msg);
		}
		if(!cs1.getTags().equals(cs2.getTags())) {
			Set<String> tagNames1 = buildTagNamesSet(cs1.getTags());
			Set<String> tagNames2 = buildTagNamesSet(cs2.getTags());
			
			LogUtils.logDifferences(CLASSIFICATION_SCHEME + "tag " + ONLY_IN_ONE_CLASSIFICATION, tagNames1,tagNames2);		
		}
		

		// List equality means the same level names in a different order count as a difference.
		if (!cs1.getLevels().equals(cs2.getLevels())) {
			String msg = String.format(CLASSIFICATION_SCHEME + LEVELS_NOT_EQUAL, cs1.getLevels().toString(), cs2.getLevels().toString());
			LOG.debug(msg);
		}

		ClassificationNode c1RootNode = cs1.getRoot();
		ClassificationNode c2RootNode = cs2.getRoot();

		ClassificationLogUtils.logDifferences(c1RootNode, c2RootNode);
	}
	
	/**
	 * Recursion goes one level per call and stops at leaves, whose child sets are empty.
	 */
	public static void logDifferences(ClassificationNode c1, ClassificationNode c2) {
		if (!c1.getName().equalsIgnoreCase(c2.getName())) {
			String msg = String.format(CLASSIFICATION_NODE + NAME_NOT_EQUAL, c1.getName(), c2.getName());
			LOG.debug(msg);
		}
		if (!c1.getDescription().equals(c2.getDescription())) {
			String msg = String.format(CLASSIFICATION_NODE + DESC_NOT_EQUAL, c1.getDescription(), c2.getDescription());
			LOG.debug(msg);
		}

		Set<ClassificationNode> c1ChildNodes = c1.getChildren();
		Set<ClassificationNode> c2ChildNodes = c2.getChildren();

		if (c1ChildNodes.size() != c2ChildNodes.size()) {
			// The node name goes in as an argument, so it needs no escaping, unlike the pattern
			// built below.
			String msg = String.format(CLASSIFICATION_NODE + "%s" + CHILDNODESCOUNT_NOT_EQUAL, c1.getName(), c1ChildNodes.size(), c2ChildNodes.size());
			LOG.debug(msg);
		}
		
		Map<String, ClassificationNode> c1ChildNodesMap = ClassificationUtils.convertSetToMap(c1ChildNodes);
		Map<String, ClassificationNode> c2ChildNodesMap = ClassificationUtils.convertSetToMap(c2ChildNodes);
		
		if (!c1ChildNodesMap.keySet().equals(c2ChildNodesMap.keySet())) {
			// The node name becomes part of the pattern text, so each % in it is doubled to stay
			// literal. For example, "Top 10%" becomes "Top 10%%".
			LogUtils.logDifferences(CLASSIFICATION_NODE + c1.getName().replace("%", "%%") + " child " + ONLY_IN_ONE_CLASSIFICATION, c1ChildNodesMap.keySet(), c2ChildNodesMap.keySet());
		}
		
		// Children found only under c2 are not walked, because their names were already logged as
		// one-sided.
		for (String key : c1ChildNodesMap.keySet()) {
			ClassificationNode c1Node = c1ChildNodesMap.get(key);
			ClassificationNode c2Node = c2ChildNodesMap.get(key);
			if (c1Node != null && c2Node != null) 
				ClassificationLogUtils.logDifferences(c1Node, c2Node);
		}
	}
	
	/**
	 * Tags that share a name collapse into one entry, so the returned set can be smaller than the
	 * input.
	 */
	private static Set<String> buildTagNamesSet(Set<Tag> tags) {
		Set<String> tagNames = new HashSet<String>();
		for(Tag tag : tags) {
			tagNames.add(tag.getName());
		}
		return tagNames;
	}
}
