package com.teltavo.sqlserverreportconnector;

/**
 * Thrown when a report cannot be written to the destination of an {@link IReportRenderer}.
 */
public class RenderingException extends Exception {

	public RenderingException(String message, Throwable cause) {
		super(message, cause);
	}

}
