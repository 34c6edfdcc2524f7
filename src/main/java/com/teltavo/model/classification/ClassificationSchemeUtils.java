package com.teltavo.model.classification;

import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public final class ClassificationSchemeUtils {

	private ClassificationSchemeUtils() {
		//utility only
	}

	/**
	 * Copy a classification scheme
	 *
	 * @param s ClassificationScheme
	 * @return a copy of the input
	 */
	public static ClassificationScheme clone(ClassificationScheme s) {
		// This is a deep copy: every node is rebuilt, so the copy shares no nodes with the source.
		// Child order in the copy follows HashMap iteration, not the source order.
		ClassificationNode root = copyNode(s.getRoot(), null);
		return new ClassificationScheme(s.getName(), s.getDescription(), s.getDate(), root, s.getNonRootLevels(), s.getTags());
	}

	/**
	 * Merge two ClassificationSchemes to create a new one containing all
	 * elements of both
	 *
	 * @param name name of new scheme
	 * @param date date of new scheme
	 * @param s1 ClassificationScheme 1
	 * @param s2 ClassificationScheme 2
	 * @return merged scheme
	 */
	public static ClassificationScheme merge(String name, LocalDate date, ClassificationScheme s1, ClassificationScheme s2) {

		// When the schemes are equal, the result reuses s1's root nodes with the given date.
		// A null s1 fails here with a NullPointerException before the
		// precondition checks run.
		if(s1.equals(s2)) {
			return new ClassificationScheme(name, s1.getDescription(), date, s1.getRoot(), s1.getNonRootLevels(), s1.getTags());
		}
		else {
			Preconditions.checkNotNull(s1, "ClassificationScheme S1 can't be null");
			Preconditions.checkNotNull(s2, "ClassificationScheme S2 can't be null");
			// Only the level count is checked up front. Leaf/non-leaf mismatches surface during
			// the recursive merge.
			Preconditions.checkArgument(s1.getNumberOfLevels() == s2.getNumberOfLevels(), "ClassificationSchemes must have same "
					+ "number of levels");
	
			ClassificationNode root = mergeNodeStructures(s1.getRoot(), s2.getRoot());
			// The description, levels and tags all come from s1.
			return new ClassificationScheme(name, s1.getDescription(), date, root, s1.getNonRootLevels(), s1.getTags());
		}
	}
	
	/**
	 * Merge two ClassificationSchemes to create a new one containing all
	 * elements of both
	 *
	 * @param s1 ClassificationScheme 1
	 * @param s2 ClassificationScheme 2
	 * @return merged scheme
	 */
	public static ClassificationScheme merge(ClassificationScheme s1, ClassificationScheme s2) {

		return merge(s1.getName(), s1.getDate(), s1, s2);
	}

	/**
	 * Two leaves give a copy of n1. A leaf paired with an interior node throws
	 * IllegalArgumentException. Two interior nodes give the union of their children, matched by
	 * name. The merged node's own name, description and code always come from n1.
	 */
	private static ClassificationNode mergeNodeStructures(ClassificationNode n1, ClassificationNode n2) {
		ClassificationNode returnNode = null;

		if(n1.isLeaf()) {
			if(n2.isLeaf()) {
				returnNode = new ClassificationNode(n1.getName(), n1.getDescription(), n1.getCode());
			}
			else {
				throw new IllegalArgumentException("leaf/non-leaf conflict between schemes");
			}
		}
		else {
			if(n2.isLeaf()) {
				throw new IllegalArgumentException("non-leaf/leaf conflict between schemes");
			}
			else {
				//Passed all leaf/non-leaf checks, so its safe to merge the nodes

				Map<ClassificationNode, Double> children = Maps.newHashMap();

				// If two siblings share a name, only the last one iterated is kept, so the other
				// is dropped from the merge.
				Map<String, ClassificationNode> childrenN1 = getNameNodeMap(n1.getChildren());
				Map<String, ClassificationNode> childrenN2 = getNameNodeMap(n2.getChildren());

				//Partition names into those in n1 not n2, those in n2 not n1, and those in both
				Set<String> childrenN1notN2 = Sets.newHashSet(childrenN1.keySet());
				childrenN1notN2.removeAll(childrenN2.keySet());
				Set<String> childrenN2notN1 = Sets.newHashSet(childrenN2.keySet());
				childrenN2notN1.removeAll(childrenN1.keySet());
				Set<String> childrenN1N2 = Sets.newHashSet(childrenN1.keySet());
				childrenN1N2.retainAll(childrenN2.keySet());

				//Insert into new node
				for(String child : childrenN1notN2) {
					ClassificationNode childNode = childrenN1.get(child);
					// A child found on one side only keeps the weight from the parent that owns
					// it.
					double weight = n1.getWeight(childNode);
					ClassificationNode childCopy = copyNode(childNode, n1);
					children.put(childCopy, weight);
				}

				for(String child : childrenN2notN1) {
					ClassificationNode childNode = childrenN2.get(child);
					double weight = n2.getWeight(childNode);
					ClassificationNode childCopy = copyNode(childNode, n2);
					children.put(childCopy, weight);
				}

				for(String child : childrenN1N2) {
					ClassificationNode childNode1 = childrenN1.get(child);
					ClassificationNode childNode2 = childrenN2.get(child);
					// A child on both sides takes n1's weight; n2's weight for it is ignored.
					double weight = n1.getWeight(childNode1);
					ClassificationNode childCopy = mergeNodeStructures(childNode1, childNode2);
					children.put(childCopy, weight);
				}

				returnNode = new ClassificationNode(n1.getName(), n1.getDescription(), n1.getCode(), children);
			}
		}

		return returnNode;

	}

	/**
	 * Convenience for creating the construction hierarchy.
	 *
	 * @param node ClassificationNode interior or leaf to copy
	 * @param parent the parent of the node being copied
	 * @return copy of input node
	 */
	public static ClassificationNode copyNode(ClassificationNode node, ClassificationNode parent) {
		ClassificationNode returnNode;

		if(node.isLeaf()) {
			returnNode = new ClassificationNode(node.getName(), node.getDescription(), node.getCode());
		}
		else {
			Map<ClassificationNode, Double> children = Maps.newHashMap();
			for(ClassificationNode child : node.getChildren()) {
				double weight = node.getWeight(child);
				ClassificationNode childCopy = copyNode(child, node);
				children.put(childCopy, weight);
			}

			returnNode = new ClassificationNode(node.getName(), node.getDescription(), node.getCode(), children);
		}

		return returnNode;
	}

	/**
	 * Convenience for using the {@link ClassificationNode}'s unique name to
	 * access it in a {@link Map} as the key
	 *
	 * @param nodes a collection of {@link ClassificationNode}
	 * @return map of nodes keyed by name
	 */
	public static Map<String, ClassificationNode> getNameNodeMap(Set<ClassificationNode> nodes) {

		Map<String, ClassificationNode> map = Maps.newHashMap();

		for(ClassificationNode node : nodes) {
			map.put(node.getName(), node);
		}

		return map;
	}

	/**
	 * Verify that a supplied {@link ClassificationScheme} physically uses the same
	 * underlying set of factors as a {@link FactorRiskModel}
	 *
	 * @param frmArg {@link FactorRiskModel} whose factors are checked against
	 * @param schemeArg user supplied {@link ClassificationScheme} to check against frmArg
	 */
	public static void checkScheme(FactorRiskModel frmArg, ClassificationScheme schemeArg) {

		//Pull the factors from the factor model
		Set<String> factornames = frmArg.getFactorNames();
		// The check passes only when the leaf count equals the factor count and every leaf name is
		// a factor name. For example, factors {A, B} with leaves A and B pass, while leaves A, B
		// and C fail on the count.
		Set<ClassificationNode> nodes = ClassificationUtils.getAllLeafNodes(schemeArg.getRoot());

		String msg = "Incorrect user supplied factor classification scheme: "
				+ schemeArg.getName() + " for factors in FactorRiskModel: " + frmArg.getName();

		// Both failures throw the same message, which names the scheme and the risk model.
		if(factornames.size() != nodes.size()) {
			throw new IllegalArgumentException(msg);
		}

		for(ClassificationNode node : nodes) {
			if(!factornames.contains(node.getName())) {
				throw new IllegalArgumentException(msg);
			}
		}
	}
}
