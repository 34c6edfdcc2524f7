/*
 * Unchecked exception that BaseCommandLineRunner throws when no readable configuration properties
 * file is found; each constructor passes its arguments to RuntimeException.
 */
package com.teltavo.taskcommander;

public class InexistentConfigurationFileException extends RuntimeException {

	public InexistentConfigurationFileException() {
		super();
	}

	public InexistentConfigurationFileException(String message, Throwable cause) {
		super(message, cause);
	}

	public InexistentConfigurationFileException(String message) {
		super(message);
	}

	public InexistentConfigurationFileException(Throwable cause) {
		super(cause);
	}
}
