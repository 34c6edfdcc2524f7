package com.teltavo.dataaccess.cache;

/**
 * Provides a way for callable instances to notify generational caches that an object has not been found
 * without necessarily throwing a SQLException.
 * 
 */
public class ObjectNotFoundException extends RuntimeException
{
	/**
	 * Being unchecked, it reaches the base cache wrapped in UncheckedExecutionException, and the
	 * lookup returns null.
	 */
	private static final long serialVersionUID = -6136616912121747538L;
}
