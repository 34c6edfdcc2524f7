package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSortedSetClosure;
import com.teltavo.model.asset.Asset;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.collections.Predicate;

/**
 * Cache to store Asset objects.
 */
@ThreadSafe
public final class AssetCache extends BaseObjectSetCache<Asset> {

    /**
     * Default constructor.
     */
    public AssetCache() {
        super("asset");
    }

    /**
     * Get the Asset object from the Cache.
     *
     * @param cacheKey CacheKey to identify the Asset object within the Cache.
     * @param closure Closure with retrieve method to get the Asset object if it is not cached.
     * @return Asset
     */
    public Asset getAsset(final CacheKey cacheKey, final RetrieveClosure<Asset> closure) {
        // Besides the key, this passes a predicate that matches the key's name against each cached
        // Asset's symbol. The key name is therefore expected to be the asset symbol.
        return getElement(cacheKey, closure, new AssetSearchPredicate(cacheKey.getName()));
    }

    /**
     * Get a Set of Asset objects from the Cache.
     *
     * @param closure Closure with retrieveSet method to get the SortedSet<Asset> if it is not cached.
     * @return SortedSet<Asset>
     */
    public SortedSet<Asset> getAssetSet(final RetrieveSortedSetClosure<Asset> closure) {
        // Returns the whole asset set; there is no per-key variant.
        return getSet(closure);
    }

    /**
     * Evict one Asset from the Cache.
     *
     * @param asset the Asset to evict from the Cache.
     * @param closure Closure with evict method to evict the Asset from the Cache if needed.
     */
    public void evictAsset(final Asset asset, final EvictionClosure closure) {
        // Evicts by the Asset object itself, whereas the String overload matches by symbol.
        evictElement(asset, closure);
    }

    /**
     * Evict one Asset from the Cache.
     *
     * @param assetId the assetId of the Asset to evict from the Cache.
     * @param closure Closure with evict method to evict the Asset from the Cache if needed.
     */
    public void evictAsset(final String assetId, final EvictionClosure closure) {
        // The id is compared with getSymbol(), so it must be the asset symbol; the match is exact
        // and case-sensitive.
        evictElement(new AssetSearchPredicate(assetId), closure);
    }

    /**
     * Evict Assets from the Cache.
     *
     * @param assets the Set of Assets to evict from the Cache.
     * @param closure Closure with evict method to evict Assets from the Cache if needed.
     */
    public void evictAssets(final Set<? extends Asset> assets, final EvictionClosure closure) {
        evictElements(assets, closure);
    }

    /**
     * Predicate to search an Asset in the Cache by its symbol.
     */
    private static class AssetSearchPredicate implements Predicate {
        private final String id;

        public AssetSearchPredicate(final String id) {
            this.id = id;
        }

        @Override
        public boolean evaluate(final Object object) {
            final Asset asset = (Asset) object;
            // Throws ClassCastException for a non-Asset element and NullPointerException for an
            // Asset with a null symbol.
            return asset.getSymbol().equals(id);
        }
    }
}
