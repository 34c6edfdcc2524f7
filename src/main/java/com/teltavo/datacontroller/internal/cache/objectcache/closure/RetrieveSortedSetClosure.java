/*
 * Callback that supplies an ordered set of values for a cache lookup.
 */
package com.teltavo.datacontroller.internal.cache.objectcache.closure;

import java.util.SortedSet;

public interface RetrieveSortedSetClosure<V>
{
    SortedSet<V> retrieve();
}
