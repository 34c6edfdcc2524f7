package com.teltavo.model.classification;

import com.teltavo.model.Tag;
import com.teltavo.model.TaggableElement;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * A {@link Classification} is a set of {@link ClassificationScheme} constituents where <br/>
 * the constituent of a {@link ClassificationNode} is an {@link Attribute}. <br/><br/>
 * If the constituents of a {@link Classification} are in one or more {@link Attribute}s: <br/>
 * <ol>
 *	<li> These {@link Attribute}s can be based on the exact same or a partial set of assets OR a mixture of these 2.</li>
 *	<li> A call to method <code>getAllAssets()</code> will return the necessary union (with no repetitions).
 * 		 That means, even if some assets exist in multiple constituents, they will only occur once in the result.</li>
 * </ol><br/>
 * 
 *<b>Caution:</b><br/><br/>
 * This implementation only supports immutability in so far as is directly facilitated by the underlying Java Collections API.  In particular, clients must take care to ensure no external references 
 * to the {@link Attribute}s used to define the constituents. 
 * 
 */
public class Classification extends TaggableElement {

	private static final long serialVersionUID = 1L;
	
	/**
	 * ClassificationNode does not override equals or hashCode, so keys match by identity. A lookup
	 * needs the exact node instance held in the scheme.
	 */
	protected Map<ClassificationNode, Attribute<Double>> constituents;  
	protected ClassificationScheme scheme;

	// Lazy loaded
	private Set<Asset> allAssets = null;
	
	/**
	 * The scheme may be null. A null constituents map becomes an empty map.
	 */
	public Classification(	String name, 
							String description, 
							LocalDate date, 
							ClassificationScheme scheme, 
							Map<ClassificationNode, Attribute<Double>> constituents,
							Set<Tag> tags) {
		
		super(name, description, date, tags);
		
		if (constituents != null) {
			// This is a shallow copy: later changes to the caller's map do not reach this object,
			// but the Attribute values are still shared.
			this.constituents = new HashMap<>(constituents);
		} else {
			this.constituents = new HashMap<>();
		}
		
		this.scheme = scheme;
	}

	
	/**
	 * Return the {@link ClassificationScheme} used by the classification.
	 * 
	 * @return a {@link ClassificationScheme}.
	 */
	public ClassificationScheme getClassificationScheme() {
		return scheme;
	}
	
	
	/**
	 * Return the asset-scalar attribute constituent of the given {@link ClassificationNode}.
	 * If there's no constituent corresponding to the node, this returns null.
	 * 
	 * @param node
	 * @return attribute for the <code>node</code>
	 */
	public Attribute<Double> getConstituents(ClassificationNode node) {
		return constituents.get(node);
	}
	
	
	/**
	 * Return the map containing this {@link Classification}'s constituents.
	 * 
	 * @return a {@link Map}
	 */
	protected Map<ClassificationNode, Attribute<Double>> getConstituents() {
		return constituents;
	}
	
	
	/**
	 * Return an immutable set containing all assets appearing in some constituent, without repetitions. 
	 * 
	 * @return a {@link Set}.
	 */
	public Set<Asset> getAllAssets() {
		// The set is built once on first call and cached. If constituents change after that, the
		// cached set is not rebuilt.
		if (allAssets == null) {
			Set<Asset> assets = new HashSet<>();
			for (Attribute<Double> attr : constituents.values()) {
				assets.addAll(attr.keySet());
			}
			allAssets = Collections.unmodifiableSet(assets);
		}
		return allAssets;
	}
	
	
	/**
	 * Pretty-print this {@link Classification}'s {@link ClassificationScheme} tree with full
	 * details of the the classification constituents.
	 *
	 * @return a {@link String}
	 */
	public String toStringTree() {
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		if (getClassificationScheme() != null) {
			sb.append(" (");
			for (int i = 0; i < getClassificationScheme().getNumberOfLevels(); i++) {
				sb.append(getClassificationScheme().getLevelName(i));
				if (i < getClassificationScheme().getNumberOfLevels() - 1) {
					sb.append(", ");
				}
			}
			sb.append(")\n");
			
			// Recursion starts at level 0, the root, which is printed without an indent.
			return sb.append(toStringTree(0, scheme.getRoot())).toString();
		} else {
			return sb.append(" (no scheme)").toString();
		}
	}
	
	
	/**
	 * Each child is printed on its own line. The prefix is "|   " repeated (level - 1) times, then
	 * "+---". For example, the root's children (level 1) get just "+---", and grandchildren get "|
	 * +---". A null node yields an empty string.
	 */
	private String toStringTree(int iLevel, ClassificationNode node) {
		int level = iLevel;
		StringBuilder sb = new StringBuilder();
		
		if (node != null) {
			sb.append(node.getName());
			if (node.isLeaf()) {
				// Only leaves report constituents; interior nodes print just their name.
				if (constituents.containsKey(node)) {
					Attribute<Double> att = constituents.get(node);
					sb.append(" (attribute " + att.getName() + ", " + att.getAssetCount() + " assets)");
				} else {
					sb.append(" (no constituents)");
				}
			}
			
			level++;
			for (ClassificationNode child : node.getChildren()) {
				sb.append("\n");
				
				for (int i = 1; i < level; i++) {
					sb.append("|   ");
				}
				sb.append("+---");
				
				sb.append(toStringTree(level, child));
			}
		}
		
		return sb.toString();
	}
	
}
