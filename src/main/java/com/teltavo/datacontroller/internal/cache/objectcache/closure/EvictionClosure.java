package com.teltavo.datacontroller.internal.cache.objectcache.closure;

/**
 * Encapsulation of an eviction handler.
 *
 */
public interface EvictionClosure
{
    /**
     * Execute the action
     */
    void execute();
}
