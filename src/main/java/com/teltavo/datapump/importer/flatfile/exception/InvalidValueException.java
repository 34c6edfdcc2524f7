/*
 * Unchecked exception that carries only a message, used to report an invalid value.
 */
package com.teltavo.datapump.importer.flatfile.exception;

public class InvalidValueException extends RuntimeException {
	private static final long serialVersionUID = 1921209342974725235L;

	public InvalidValueException(String message) {
        super(message);
    }
}
