package com.teltavo.datacontroller.exception;

/**
 * Exception indicates that the schema in the database is not compatible with this version of this API.
 */
public class IncompatibleSchemaException extends ValidationException {
	/**
	 * Extends ValidationException, so code catching ValidationException also catches schema
	 * mismatches.
	 */
	public static final long serialVersionUID = 1L;

	public IncompatibleSchemaException(String message) {
		super(message);
	}

	public IncompatibleSchemaException(Throwable cause) {
		super(cause);
	}

	public IncompatibleSchemaException(String message, Throwable cause) {
		super(message, cause);
	}
}
