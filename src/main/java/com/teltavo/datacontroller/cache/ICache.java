package com.teltavo.datacontroller.cache;

/**
 * Basic interface definition for a Cache type object.
 *
 * @param <K>
 * @param <V>
 */
public interface ICache<K, V> {

	/**
	 * Place a value in the cache.
	 * 
	 * @param key
	 * @param value
	 */
	void put(K key, V value);
	
	/**
	 * Get a value from the cache.
	 * 
	 * @param key
	 */
	V get(K key);
	
	/**
	 * Remove an entry for the associated key.
	 * 
	 * @param key
	 */
	void delete(K key);
	
	/**
	 * Remove all entries from the cache.
	 */
	void flush();
}
