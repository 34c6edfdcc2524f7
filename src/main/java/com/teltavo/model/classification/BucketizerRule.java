package com.teltavo.model.classification;

/**
 * The rules by which a {@link BucketizedClassification} puts assets in buckets, by the rule name
 * stored with each bucketized classification.
 * <ul>
 * <li>EQUAL: the assets, sorted by value, are split into buckets of equal size.</li>
 * <li>CUTOFF: the buckets are bounded by given cut-off values.</li>
 * <li>UNIQUE: one bucket for each distinct value.</li>
 * </ul>
 */
public enum BucketizerRule {

	EQUAL("EQUAL"),
	CUTOFF("CUTOFF"),
	UNIQUE("UNIQUE");

	private final String name;

	BucketizerRule(String name) {
		this.name = name;
	}

	/**
	 * Matching ignores case. A null or unknown name returns null.
	 */
	public static BucketizerRule fromName(String name) {
		for (BucketizerRule r : values()) {
			if (r.name.equalsIgnoreCase(name)) {
				return r;
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}
}
