package com.teltavo.datacontroller.enums;

/**
 * Kinds of asset.
 */
public enum AssetType {

	/**
	 * The order of these constants fixes each one's ordinal(), so reordering changes ordinal
	 * values.
	 */
	CASH,
	SIMPLE,
	COMPOSITE;
}
