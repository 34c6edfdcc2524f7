/*
 * Message-less IllegalArgumentException subtype that adds no fields or behaviour.
 */
package com.teltavo.reportgenerator.parameters;

public class StartDateAfterEndDateException extends IllegalArgumentException {
}
