package com.teltavo.datacontroller.exception;

/**
 * Checked exception thrown when a data source, its schema version or its database settings fail
 * validation.
 */
public class ValidationException extends Exception {

	public static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(Throwable cause) {
		super(cause);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
