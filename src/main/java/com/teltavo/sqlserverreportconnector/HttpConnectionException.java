package com.teltavo.sqlserverreportconnector;

/**
 * Thrown when a report server URL is invalid or cannot be reached.
 */
public class HttpConnectionException extends Exception {

	public HttpConnectionException(String message) {
		super(message);
	}
	
	public HttpConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

}
