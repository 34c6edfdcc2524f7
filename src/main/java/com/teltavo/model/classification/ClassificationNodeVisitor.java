package com.teltavo.model.classification;

/**
 * A unit of work done on each {@link ClassificationNode} of a tree walk (see
 * {@link ClassificationUtils#traverseDepthFirst}).
 */
public interface ClassificationNodeVisitor {

	/**
	 * @param node the node visited
	 * @param level the depth of the node, counted from the node the walk started at (0)
	 */
	void visit(ClassificationNode node, int level);
}
