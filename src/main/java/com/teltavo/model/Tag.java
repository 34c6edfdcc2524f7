/*
 * Defines a tag as a name plus an optional description that is attached to model elements, and
 * declares predefined tag constants together with two lists that group some of them. Equality,
 * hashing and ordering all use only the name and ignore its case, so two tags with the same name
 * in different cases count as one tag in sets and sorted collections. The description never
 * affects comparison.
 */
package com.teltavo.model;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

/**
 * Implements a simple tag that has a name and optionally a description. Tags are used to
 * specify different properties of entites.
 */
public class Tag extends ModelBeanBase implements Comparable<Tag> {

	public static final Tag ALPHA = new Tag("Alpha", "Alpha");
	public static final Tag ASSET_IDENTIFIER = new Tag("Asset Identifier",
			"Asset Identifier");
	public static final Tag ATTRIBUTE = new Tag("Attribute", "Attribute");
	public static final Tag BENCHMARK = new Tag("Benchmark", "Benchmark");
	public static final Tag BETA = new Tag("Beta", "Beta");
	public static final Tag CLASSIFICATION_ATTRIBUTE = new Tag(
			"Classification Attribute", "Classification Attribute");
	public static final Tag COMPOSITE_CONSTITUENTS_ATTRIBUTE = new Tag(
			"Composite Constituents Attribute",
			"Attribute which has constituents of composite asset");
	public static final Tag CUMULATIVE_FACTOR_RETURNS = new Tag(
			"Cumulative Factor Returns", "Cumulative Factor Returns");
	public static final Tag CUMULATIVE_RETURNS = new Tag("Cumulative Returns",
			"Cumulative Asset Returns");
	public static final Tag CURRENCY_FACTOR = new Tag("Currency Factor",
			"Currency Factor");
	public static final Tag DESCRIPTION = new Tag("Description", "Description");
	public static final Tag DISPLAY_AS_PERCENT = new Tag("Display as Percent",
			"This indicates the client needs to display this as PERCENT");
	public static final Tag EXCHANGE_RATES = new Tag("Exchange Rates",
			"Exchange Rates");
	public static final Tag EXPOSURE = new Tag("Exposure", "Factor Exposure");
	public static final Tag EXPOSURE_SPARSE = new Tag("Exposure Sparse",
			"Sparse exposure column");
	public static final Tag FACTOR_RETURNS = new Tag("Factor Returns",
			"Factor Returns");
	public static final Tag FUNDAMENTAL_ATTRIBUTE = new Tag(
			"Fundamental Attribute", "Fundamental Attribute");
	public static final Tag FUNDAMENTAL_MODEL = new Tag("Fundamental Model",
			"Fundamental Factor Model");
	public static final Tag GROUP_OF_FACTORS = new Tag("Group of Factors",
			"Group of Factors");
	public static final Tag HOLDINGS = new Tag("Holdings", "Holdings");
	public static final Tag MAIN_FACTOR_GROUP = new Tag("Main Factor Group",
			"Main Factor Group");
	public static final Tag RA_INTERNAL = new Tag("RiskAnalysis Internal",
			"For internal use by RiskAnalysis tasks only");
	public static final Tag RETURNS = new Tag("Returns", "Asset Returns");
	public static final Tag RETURNS_BASED_PA_CLASSIFICATION = new Tag(
			"Returns Based PA Classification",
			"Returns based PA classification");
	public static final Tag SPECIFIC_RISK = new Tag("Specific Risk",
			"Specific risk of the asset");
	public static final Tag STATISTICAL_MODEL = new Tag("Statistical Model",
			"Statistical Factor Model");
	public static final Tag CUSTOM_FACTOR_RISK_MODEL = new Tag("Custom Factor Risk Model",
			"Custom Factor Risk Model");
	public static final Tag COMBINED_CLASSIFICATION = new Tag("CombinedClassification",
			"Combined Classification");
	public static final Tag BUCKETIZED_CLASSIFICATION = new Tag("Bucketized Classification",
			"Bucketized");
	
	/**
	 * Holds 26 of the constants above; the last three declared constants are not in it. Guava's
	 * newArrayList returns a mutable ArrayList, so any change a caller makes is seen by every
	 * other user of this list.
	 */
	public static final List<Tag> KNOWN_SYSTEM_TAGS_ALL = Lists.newArrayList(
			ALPHA,
			ASSET_IDENTIFIER,
			ATTRIBUTE,
			BENCHMARK,
			BETA,
			CLASSIFICATION_ATTRIBUTE,
			COMPOSITE_CONSTITUENTS_ATTRIBUTE,
			CUMULATIVE_FACTOR_RETURNS,
			CUMULATIVE_RETURNS,
			CURRENCY_FACTOR,
			DESCRIPTION,
			DISPLAY_AS_PERCENT,
			EXCHANGE_RATES,
			EXPOSURE,
			EXPOSURE_SPARSE,
			FACTOR_RETURNS,
			FUNDAMENTAL_ATTRIBUTE,
			FUNDAMENTAL_MODEL,
			GROUP_OF_FACTORS,
			HOLDINGS,
			MAIN_FACTOR_GROUP,
			RA_INTERNAL,
			RETURNS,
			RETURNS_BASED_PA_CLASSIFICATION,
			SPECIFIC_RISK,
			STATISTICAL_MODEL
	);
	
	/**
	 * A mutable four-tag subset of the known system tags, declared in the same order as they
	 * appear above.
	 */
	public static final List<Tag> KNOWN_SYSTEM_TAGS_GUI_SELECT = Lists.newArrayList(
			ALPHA,
			ATTRIBUTE,
			BENCHMARK,
			BETA
	);

	private static final long serialVersionUID = 1L;
	private String name;
	private String description;

	public Tag(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Leaves the description null.
	 */
	public Tag(String name) {
		this(name, null);
	}

	public String getName() {
		return name;
	}

	/**
	 * Changing the name changes the hash code, so rename a tag only while it is not held in a
	 * hash-based set or map.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Tags are equal when their names match, ignoring case.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Requires the exact same class, so an instance of a subclass never equals a plain Tag
		// even with a matching name.
		if (obj.getClass() != getClass()) {
			return false;
		}
		Tag rhs = (Tag) obj;
		// Throws NullPointerException if this tag's name is null.
		return name.equalsIgnoreCase(rhs.name);
	}

	@Override
	public int hashCode() {
		// Uppercasing with the root locale gives names that are equal ignoring case the same hash,
		// so "alpha" and "ALPHA" both hash from "ALPHA".
		return 7 + 37 * name.toUpperCase(Locale.ROOT).hashCode();
	}

	@Override
	public int compareTo(Tag t) {
		// Ordering by name ignores case, so "beta" sorts after "Alpha" and "ALPHA" compares as 0
		// with "alpha".
		return name.compareToIgnoreCase(t.name);
	}
}
