/*
 * Callback that supplies a set of values limited to the given assets.
 */
package com.teltavo.datacontroller.internal.cache.objectcache.closure;

import com.teltavo.model.asset.Asset;

import java.util.Set;

public interface RetrieveSetWithRestrictSetClosure<V>
{
    Set<V> retrieve(Set<Asset> assets);
}
