package com.teltavo.model.classification;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A {@link ClassificationNode} is a node in a {@link Classification} scheme tree.
 * 
 *For definition of 'name', 'description' and 'code', please see {@link ClassificationScheme}.
 * 
 */
public class ClassificationNode implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String name;
	private final String desc;
	private final String code;
	/**
	 * Keys compare by identity, since this class does not override equals or hashCode. Iteration
	 * follows insertion order.
	 */
	private final Map<ClassificationNode, Double> children;

	public ClassificationNode(String name, String description, String code, Map<ClassificationNode, Double> children) {
		this.name = name;
		this.desc = description;
		// The children are copied and then wrapped as unmodifiable. The caller's order is kept,
		// and later changes to the caller's map do not affect this node. A null map yields a leaf.
		Map<ClassificationNode, Double> tmpMap;
		if (children == null) {
			tmpMap = new LinkedHashMap<>();
		} else {
			tmpMap = new LinkedHashMap<>(children);
		}
		this.children = Collections.unmodifiableMap(tmpMap);
		this.code = code;
	}

	public ClassificationNode(String name, String description,  String code) {
		this(name, description, code, null);
	}

	/**
	 * Return an immutable {@link Set} containing all children of this node.
	 * 
	 * @return a {@link Set}
	 */
	public Set<ClassificationNode> getChildren() {
		// This is a read-only view: removing from it throws UnsupportedOperationException.
		return children.keySet();
	}

	/**
	 * Return the code of this {@link ClassificationNode}.
	 * 
	 * @return a {@link String}
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Return the description of this {@link ClassificationNode}.
	 * 
	 * @return a {@link String}
	 */
	public String getDescription() {
		return desc;
	}

	/**
	 * Return the name of this {@link ClassificationNode}.
	 * 
	 * @return a {@link String}
	 */
	public String getName() {
		return name;
	}

	/**
	 * Return the weight of the specified child node with respect to this {@link ClassificationNode}.
	 * 
	 * @param node the child node whose weight is sought
	 * @return a {@link Double}
	 */
	public Double getWeight(ClassificationNode node) {
		// Lookup is by identity. A node that is not a direct child, even one with the same name,
		// returns null.
		return children.get(node);
	}
	
	/**
	 * Return true if this {@link ClassificationNode} is a leaf, i.e., if it has
	 * no children.
	 * 
	 * @return a {@link Boolean}
	 */
	public boolean isLeaf() {
		return children.isEmpty();
	}
}
