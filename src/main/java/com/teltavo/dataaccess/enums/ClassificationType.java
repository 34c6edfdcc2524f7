package com.teltavo.dataaccess.enums;

/**
 * The kinds of classification, by the type name stored with each classification.
 */
public enum ClassificationType {

	SIMPLE("SIMPLE"),
	BUCKETIZED("BUCKETIZED"),
	COMBINED("COMBINED");

	private final String name;

	ClassificationType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
