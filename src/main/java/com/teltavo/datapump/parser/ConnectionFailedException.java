/*
 * Unchecked exception carrying a message and the underlying cause of a failed connection.
 */
package com.teltavo.datapump.parser;

public class ConnectionFailedException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ConnectionFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
