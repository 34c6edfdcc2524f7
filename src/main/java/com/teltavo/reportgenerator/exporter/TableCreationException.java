package com.teltavo.reportgenerator.exporter;

/**
 * Unchecked, so methods that throw it need not declare it.
 */
public class TableCreationException extends RuntimeException {
    /**
     * Constructs a new exception with the specified detail message and cause.
     * 
     * @param message the detail message
     * @param cause the exception that caused this one.
     */
    public TableCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
