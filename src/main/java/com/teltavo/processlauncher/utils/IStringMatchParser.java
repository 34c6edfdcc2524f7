package com.teltavo.processlauncher.utils;

/**
 * Interface that will parse a Java String and still return a String, but may 
 * modify the String in some way.
 * 
 */
public interface IStringMatchParser {
	
	/**
	 * Returns the possibly modified string; RMMErrorEventMatcher returns an empty string for no
	 * match.
	 */
	public String parseMatch(String stringToMatch);

}
