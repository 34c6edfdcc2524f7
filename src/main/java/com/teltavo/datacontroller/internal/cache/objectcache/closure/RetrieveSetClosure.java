/*
 * Callback that supplies a whole set of values for a cache lookup.
 */
package com.teltavo.datacontroller.internal.cache.objectcache.closure;

import java.util.Set;

public interface RetrieveSetClosure<V>
{
    Set<V> retrieve();
}
