package com.teltavo.datacontroller.internal.cache.objectcache.closure;

/**
 * Encapsulation of a lookup behavior of a singleton value.
 *
 * @param <V> the type of the value
 */
public interface RetrieveClosure<V>
{
    /**
     * Produces the single value to cache for a key that is not present.
     */
    V retrieve();
}
