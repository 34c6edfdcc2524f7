/*
 * Checked exception for launcher failures, built from a message alone or from a message and its
 * cause.
 */
package com.teltavo.processlauncher;

public class ProcessLauncherException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessLauncherException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProcessLauncherException(String msg) {
		super(msg);
	}

}
