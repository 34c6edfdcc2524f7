package com.teltavo.processlauncher.utils;

/**
 * When the RMM error dialog is invoked we want to extract that message. 
 *
 */
public class RMMErrorEventMatcher implements IStringMatchParser {

	private static final String RMM_DIALOG_ERROR_MESSAGE = "RMMExceptionMessageForDialogBox:";

	@Override
	public String parseMatch(String stringToMatch) {
		// Leading whitespace is ignored; "  RMMExceptionMessageForDialogBox:disk full" yields
		// "disk full". Null input throws.
		if (stringToMatch.trim().startsWith(RMM_DIALOG_ERROR_MESSAGE)){
			final int colonIndex = stringToMatch.indexOf(':');
			return stringToMatch.substring(colonIndex + 1); 
		}
		return "";
	}
	
}
