package com.teltavo.datapump.importer.flatfile.exception;

/**
 * Unchecked wrapper for failures while reading or parsing a flat file. The chunk iterator uses it
 * to rethrow I/O errors.
 */
public class ImportFlatFileException extends RuntimeException {
	private static final long serialVersionUID = -1186886878379141180L;

    /**
     * Creates a new instance of <code>ImportFlatFileException</code> without detail message.
     */
	public ImportFlatFileException() {
    }


    /**
     * Constructs an instance of <code>ImportFlatFileException</code> with the specified detail message.
     * @param err the detail message.
     */
    public ImportFlatFileException(String err) {
        super(err);
    }
    
    /**
     * Creates a new instance of <code>ImportFlatFileException</code> with the specified detail message and cause.
     * @param err parameter for super class message
     * @param e the cause
     */
    public ImportFlatFileException(String err, Exception e) {
        // Keeps the cause so the underlying error stays in the stack trace.
        super(err, e);
    }
}
