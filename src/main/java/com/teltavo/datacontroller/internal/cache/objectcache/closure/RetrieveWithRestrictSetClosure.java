/*
 * Supplies one value for the given assets; FactorRiskModelCache passes null to ask for all assets.
 */
package com.teltavo.datacontroller.internal.cache.objectcache.closure;

import com.teltavo.model.asset.Asset;

import java.util.Set;

public interface RetrieveWithRestrictSetClosure<V>
{
    V retrieve(Set<Asset> assets);
}
