package com.teltavo.processlauncher.utils;

/**
 * Doesn't do ANY modifications to the string passed in.
 * 
 *
 */
public class NoOpMatchParser implements IStringMatchParser {

	/**
	 * Returns the input unchanged, including null.
	 */
	@Override
	public String parseMatch(String stringToMatch) {
		return stringToMatch;
	}

}
