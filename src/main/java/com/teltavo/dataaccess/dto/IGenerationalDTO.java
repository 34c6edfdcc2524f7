package com.teltavo.dataaccess.dto;

/**
 * T is the cache key type, and U is the type that identifies the last modifier.
 */
public interface IGenerationalDTO<T, U> {

	/**
	 * Gets the Last Modified By User.
	 * 
	 * @return Last Modified By User.
	 */
	public U getLastModifiedByUser();

	/**
	 * Sets the Last Modified By User.
	 * 
	 * @param lastModifiedByUser
	 *            Last Modified By User.
	 */
	public void setLastModifiedByUser(U lastModifiedByUser);

	/**
	 * Each implementation chooses which of its fields forms the cache key.
	 */
	public T getCacheKey();
}
