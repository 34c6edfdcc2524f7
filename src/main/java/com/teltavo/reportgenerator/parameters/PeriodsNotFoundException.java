/*
 * Unchecked IllegalArgumentException subtype, thrown when period inference finds zero periods.
 */
package com.teltavo.reportgenerator.parameters;

public class PeriodsNotFoundException extends IllegalArgumentException {

	public PeriodsNotFoundException(String message) {
		super(message);
	}
}
