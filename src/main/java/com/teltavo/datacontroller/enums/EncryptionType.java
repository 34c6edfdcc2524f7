package com.teltavo.datacontroller.enums;

/**
 * Enum used when encrypting sensitive information.
 */
public enum EncryptionType {

	/** Not Encrypted */
	NONE("None", "Not encrypted"), // $NON-NLS-1$ $NLS-Not Encrypted$

	/** Encrypt Value */
	HIDE_VALUE("Hide Value", "Encrypt value"), // $NON-NLS-1$ $NLS-Hide Value$

	/** Encrypt Value and Membership */
	HIDE_VALUE_AND_MEMBERSHIP("Hide Value and Membership", "Encrypt value and membership"); // $NON-NLS-1$ $NLS-Hide Value and Membership$

	/**
	 * This is the display name, such as "Hide Value". It differs from Enum.name(), which still
	 * returns the constant name.
	 */
	private String name;
	private String description;

	EncryptionType(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Matches the display name, not the constant name, ignoring case and whitespace around the
	 * argument. Returns null when nothing matches, and a null argument throws
	 * NullPointerException.
	 */
	public static EncryptionType fromName(String name) {
		for (EncryptionType type : EncryptionType.values()) {
			if (type.name.equalsIgnoreCase(name.trim())) {
				return type;
			}
		}

		return null;
	}

	/**
	 * Get the name of this encryption type.
	 *
	 * @return the name of this encryption type
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the description of this encryption type.
	 *
	 * @return the description of this encryption type
	 */
	public String getDescription() {
		return description;
	}
}
