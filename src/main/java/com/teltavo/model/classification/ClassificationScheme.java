package com.teltavo.model.classification;

import com.teltavo.model.Tag;
import com.teltavo.model.TaggableElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * A {@link ClassificationScheme} is a tree of {@link ClassificationNode}s with named levels.
 * Level 0 is the level of the root, always named "All"; the levels below it (the non-root levels)
 * are named by the caller, from the top down.
 * <p>
 * Each node has a 'name', which identifies it among the nodes of the scheme, a 'description',
 * free text for display, and a 'code', an optional short identifier (for example a sector code of
 * a vendor classification).
 * </p>
 */
public class ClassificationScheme extends TaggableElement {

	private static final long serialVersionUID = 1L;

	/**
	 * The name of level 0, the level of the root.
	 */
	private static final String ROOT_LEVEL_NAME = "All";

	private final ClassificationNode root;
	private final List<String> nonRootLevels;

	/**
	 * The root may be null (a scheme without its tree). The level names are copied.
	 */
	public ClassificationScheme(String name, String description, LocalDate date, ClassificationNode root, List<String> nonRootLevels, Set<Tag> tags) {
		super(name, description, date, tags);
		this.root = root;
		if (nonRootLevels == null) {
			this.nonRootLevels = new ArrayList<>();
		} else {
			this.nonRootLevels = new ArrayList<>(nonRootLevels);
		}
	}

	/**
	 * Return the root of the tree.
	 * 
	 * @return a {@link ClassificationNode}
	 */
	public ClassificationNode getRoot() {
		return root;
	}

	/**
	 * Return the names of the levels below the root, from the top down.
	 * 
	 * @return an immutable {@link List}
	 */
	public List<String> getNonRootLevels() {
		return Collections.unmodifiableList(nonRootLevels);
	}

	/**
	 * Return the names of all levels, the root level first.
	 * 
	 * @return an immutable {@link List}
	 */
	public List<String> getLevels() {
		List<String> levels = new ArrayList<>(nonRootLevels.size() + 1);
		levels.add(ROOT_LEVEL_NAME);
		levels.addAll(nonRootLevels);
		return Collections.unmodifiableList(levels);
	}

	/**
	 * Return the number of levels, the root level included.
	 * 
	 * @return an int
	 */
	public int getNumberOfLevels() {
		return nonRootLevels.size() + 1;
	}

	/**
	 * Return the name of a level; level 0 is the root level.
	 * 
	 * @param level the level number
	 * @return a {@link String}
	 * @throws IndexOutOfBoundsException if there is no such level
	 */
	public String getLevelName(int level) {
		return getLevels().get(level);
	}

	/**
	 * Return true if no level of the tree holds both leaves and non-leaves.
	 * 
	 * @return a boolean
	 */
	public boolean isBalanced() {
		return ClassificationUtils.isBalanced(root);
	}

	/**
	 * Pretty-print this {@link ClassificationScheme}: its name and levels, then the tree.
	 *
	 * @return a {@link String}
	 */
	public String toStringTree() {
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		sb.append(" (");
		for (int i = 0; i < getNumberOfLevels(); i++) {
			sb.append(getLevelName(i));
			if (i < getNumberOfLevels() - 1) {
				sb.append(", ");
			}
		}
		sb.append(")\n");
		if (root != null) {
			sb.append(ClassificationUtils.getStringTree(root));
		}
		return sb.toString();
	}
}
