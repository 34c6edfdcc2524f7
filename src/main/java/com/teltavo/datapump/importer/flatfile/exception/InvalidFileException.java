package com.teltavo.datapump.importer.flatfile.exception;

/**
 * This exception indicates that an error with the file has occurred.
 */
public class InvalidFileException extends RuntimeException {
	private static final long serialVersionUID = 7823136592811100970L;

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public InvalidFileException(String message) {
        super(message);
    }
}
