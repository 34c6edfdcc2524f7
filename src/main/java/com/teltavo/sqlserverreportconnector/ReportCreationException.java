/*
 * Checked exception that the HTTP connector throws when a report cannot be requested or read; it
 * offers the usual message and cause constructors.
 */
package com.teltavo.sqlserverreportconnector;

public class ReportCreationException extends Exception {

	public ReportCreationException() {
	}
	
	public ReportCreationException(String message) {
		super(message);
	}
	
	public ReportCreationException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ReportCreationException(Throwable cause) {
		super(cause);
	}
	

}
