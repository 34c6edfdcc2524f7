package com.teltavo.model;

/**
 * Base class of the unchecked exceptions raised when a model entity looked up in another one is
 * missing (for example an asset in an attribute).
 */
public abstract class AbstractModelEntityNotFoundException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  protected AbstractModelEntityNotFoundException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
