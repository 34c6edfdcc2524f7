package com.teltavo.utils;

/**
 * Thrown when parsed file content cannot be read as the expected value or structure.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}

}
