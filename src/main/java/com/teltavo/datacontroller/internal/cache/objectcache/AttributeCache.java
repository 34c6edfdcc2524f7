package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CacheKeyPredicate;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSetClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSetWithRestrictSetClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveWithRestrictSetClosure;
import com.teltavo.datacontroller.internal.cache.util.LogUtils;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Cache to store Attribute objects.
 */
@ThreadSafe
public final class AttributeCache extends BaseObjectCache<Attribute<?>> {
    private static final Logger LOG = Logger.getLogger(AttributeCache.class);

    /**
     * Default constructor.
     */
    public AttributeCache() {
        super("attribute");
    }

    /**
     * Get the Attribute object from the Cache.
     *
     * @param cacheKey CacheKey to identify the Attribute object within the Cache.
     * @param closure Closure with retrieve method to get the Attribute object if it is not cached.
     * @return Attribute
     */
    public Attribute<?> getAttribute(final CacheKey cacheKey, final RetrieveClosure<Attribute<?>> closure) {
        return get(cacheKey, closure);
    }

    /**
     * Get the Attribute object from the Cache. If the Cache does not contain the object, or the
     * object does not have a value for some assets, get it (or these values) from the DC.
     *
     * @param cacheKey CacheKey to identify the Attribute object within the Cache.
     * @param restrictSet Assets Set to restrict the information retrieved (if the attribute is
     *        retrieve).
     * @param retrieveClosure Closure with retrieve method to get the Attribute object (if it is not
     *        cached or does not have some assets data).
     * @return Attribute
     */
    public Attribute<?> getAttribute(final CacheKey cacheKey, final Set<Asset> restrictSet,
            final RetrieveWithRestrictSetClosure<Attribute<?>> retrieveClosure) {

        // Work on a copy, so the merges below and any changes by the caller act on the copy rather
        // than the cached instance.
        final Attribute<Object> cachedAttribute = getCopyOfCachedAttribute(cacheKey);

        // A null or empty restrictSet always goes to the Data Controller, even when the attribute
        // is cached.
        final boolean needToRetrieve = cachedAttribute == null || restrictSet == null || restrictSet.isEmpty();

        if (needToRetrieve) {
            // if needToRetrieve, all the needed data is going to be obtained by the retrieveClosure
            final Attribute<Object> retrievedAttribute;
            // Retrieval and put run under this instance's lock, so they do not interleave with the
            // other synchronized merges and puts here. Concurrent callers wait on the Data
            // Controller call.
            synchronized (this) {
                retrievedAttribute = (Attribute<Object>) retrieveClosure.retrieve(restrictSet);
                // Replaces any entry under this key with the freshly retrieved attribute.
                getCache().put(cacheKey, retrievedAttribute);
            }

            LogUtils.logObjectRetrievedFromDataController(LOG, retrievedAttribute);
            return retrievedAttribute;
        }

        // Check if there are some assets which don't have attribute's values
        final Set<Asset> uncachedAssets = searchUncachedAssets(cachedAttribute, restrictSet);
        if (!uncachedAssets.isEmpty()) {
            // If there are such assets, get their values from the Data Controller,
            // and link them to the cached attribute (in order to have all the assets in one object)
            LogUtils.logSomeAssetsRetrievedFromDataController(LOG, uncachedAssets);
            synchronized (this) {
                // Only the missing assets are requested, not the whole restrictSet.
                final Attribute<Object> attributeUncachedAssets = (Attribute<Object>) retrieveClosure
                    .retrieve(uncachedAssets);
                // Merging into the copy first gives the caller all requested assets. The next call
                // then writes the same values into the cache.
                mergeAssetsValuesIntoAttribute(cachedAttribute, attributeUncachedAssets);
                // Stores under the key createFromSomeAssets builds from the attribute. The nested
                // lock on this is reentrant.
                mergeAssetsValuesWithCache(cachedAttribute);
            }
        }

        LogUtils.logObjectRetrievedFromCache(LOG, cachedAttribute);
        return cachedAttribute;
    }

    /**
     * Get a Set of Attributes from the Cache. If the cache does not contain some of these objects,
     * or these do not have values for some assets, get them from the DC.
     *
     * @param attributeNames
     * @param date
     * @param restrictSet Assets Set to restrict the information retrieved (if some attribute is
     *        retrieved).
     * @param retrieveClosure Closure with retrieveSet method to get Attributes (if they are not
     *        cached or does not have some assets data).
     * @return Set<Attribute<?>>
     */
    public Set<Attribute<?>> getAttributes(final Set<String> attributeNames, final LocalDate date,
            final Set<Asset> restrictSet, final RetrieveSetWithRestrictSetClosure<Attribute<?>> retrieveClosure) {
        // Only attributes present in the cache with every restrictSet asset count, and the search
        // stops at the first name that fails.
        final Set<Attribute<?>> fullyCachedAttributes = findFullyCachedAttributes(attributeNames, date, restrictSet);
        final Set<String> notFullyCachedAttributeNames = filterAttributes(attributeNames, fullyCachedAttributes);

        // One missing name is enough to retrieve every attribute for restrictSet, not only the
        // missing ones. The closure decides which names come back.
        if (!notFullyCachedAttributeNames.isEmpty()) {
            // Retrieve the attributes for the restrict set from the DC.
            final Set<Attribute<?>> allAttributes;
            synchronized (this) {
                allAttributes = retrieveClosure.retrieve(restrictSet);

                // Now make sure that we put it all into the cache.
                // If a cached attribute is found, the retrieved values are merged into it
                mergeAssetsValuesWithCache(allAttributes);
            }

            LogUtils.logObjectSetRetrievedFromDataController(LOG, allAttributes);
            // The retrieved objects are returned, not the cached ones they were merged into.
            return allAttributes;
        }

        LogUtils.logObjectSetRetrievedFromCache(LOG, fullyCachedAttributes);
        // Reached only when every requested name was found, so this set holds copies for all of
        // them.
        return fullyCachedAttributes;
    }

    /**
     * Return all the Attributes from the Cache based on the attribute names and date. Any missing
     * Attributes from cache will be retrieved from the DC completely.
     *
     * @param attributeNames
     * @param date
     * @param retrieveSetClosure
     * @return Set<Attribute<?>>
     */
    public Set<Attribute<?>> getAttributes(final Set<String> attributeNames, final LocalDate date,
            final RetrieveSetClosure<Attribute<?>> retrieveSetClosure) {
        // Without a restrict set, keys come from CacheKey.create(name, date) and no asset coverage
        // is checked.
        final Set<Attribute<?>> fullyCachedAttributes = findFullyCachedAttributes(attributeNames, date);
        final Set<String> notFullyCachedAttributeNames = filterAttributes(attributeNames, fullyCachedAttributes);
        if (!notFullyCachedAttributeNames.isEmpty()) {
            // Retrieve and cache all attributes as a single synchronized operation
            final Set<Attribute<?>> allAttributes;
            synchronized (this) {
                // The whole set is retrieved again and each attribute overwrites its cache entry.
                // The restrict-set variant instead merges into existing entries.
                allAttributes = retrieveSetClosure.retrieve();

                // Now make sure that we put it all into the cache.
                putAllAttributesInCache(allAttributes);
            }

            LogUtils.logObjectSetRetrievedFromDataController(LOG, allAttributes);
            return allAttributes;
        }

        LogUtils.logObjectSetRetrievedFromCache(LOG, fullyCachedAttributes);
        return fullyCachedAttributes;
    }

    /**
     * Evict one Attribute from the Cache.
     *
     * @param key CacheKey the Attribute to evict from the Cache.
     * @param closure Closure with evict method to evict the Attribute from the Cache if needed.
     */
    public void evictAttribute(final CacheKey key, final EvictionClosure closure) {
        evictElement(key, closure);
    }

    /**
     * Evict one Attribute from the Cache.
     *
     * @param attribute Attribute to evict from the Cache.
     * @param closure Closure with evict method to evict the Attribute from the Cache if needed.
     */
    public void evictAttribute(final Attribute<?> attribute, final EvictionClosure closure) {
        evictElement(CacheKey.create(attribute), closure);
    }

    /**
     * Evict Attributes from the Cache.
     *
     * @param attributes Set of Attribute to evict from the Cache.
     * @param closure Closure with evict method to evict the Attributes from the Cache if needed.
     */
    public void evictAttributes(final Set<? extends Attribute<?>> attributes, final EvictionClosure closure) {
        evictElements(CacheKey.createKeys(attributes), closure);
    }

    /**
     * Evict all cached Attributes with the given name from the Cache.
     *
     * @param attributeName name of the Attribute to evict from the Cache.
     * @param closure Closure with evict method to evict the Attribute from the Cache if needed.
     */
    public void evictAttribute(final String attributeName, final EvictionClosure closure) {

        // Matches by name only, so every cached key with that name is evicted, whatever its date
        // or key form.
        CacheKeyPredicate predicate = new CacheKeyPredicate() {
            @Override
            public boolean evaluate(final CacheKey key) {
                return key.getName().equals(attributeName);
            }
        };

        evictElements(predicate, closure);
    }

    /**
     * merge the attribute sets with whatever is in the cache
     * @param notFullyCachedAttributes
     */
    protected void mergeAssetsValuesWithCache(final Set<Attribute<?>> notFullyCachedAttributes) {
        // Each attribute is merged on its own. The per-attribute lock is reentrant when this runs
        // inside another synchronized block.
        for (final Attribute<?> notFullyCachedAttribute : notFullyCachedAttributes) {
            mergeAssetsValuesWithCache((Attribute<Object>) notFullyCachedAttribute);
        }
    }

    /**
     * Merges the attribute into the one currently in the cache. If one not exists in the cache, put
     * this.
     * @param attribute
     */
    protected void mergeAssetsValuesWithCache(final Attribute<Object> attribute) {
        // the attribute may contain assets that are currently cached
        final CacheKey cacheKey = CacheKey.createFromSomeAssets(attribute);
        synchronized (this) {
            // Get and put share one lock, so two merges for the same key cannot both see an empty
            // entry and overwrite each other.
            final Attribute<Object> cachedAttribute = (Attribute<Object>) getCache().get(cacheKey);
            if (cachedAttribute == null) {
                // The first attribute seen for a key is stored itself, and later merges add values
                // to that stored instance.
                getCache().put(cacheKey, attribute);
            } else {
                // get the assets attributes that are in the retrieved attribute object
                // but are not cached yet and merge them into the cached attribute object
                mergeAssetsValuesIntoAttribute(cachedAttribute, attribute);
            }
        }
    }

    private Set<Attribute<?>> findFullyCachedAttributes(final Set<String> attributeNames, final LocalDate date) {
        return findFullyCachedAttributes(attributeNames, date, null);
    }

    private Set<Attribute<?>> findFullyCachedAttributes(final Set<String> attributeNames, final LocalDate date,
            final Set<Asset> restrictSet) {
        final Set<Attribute<?>> attributesFullyCached = Sets.newHashSet();
        // Sets iterate in no fixed order, so which names are checked before a miss can vary
        // between calls.
        for (final String attributeName : attributeNames) {
            final CacheKey key = createCacheKey(attributeName, date, restrictSet);
            final Attribute<Object> attribute = getCopyOfCachedAttribute(key);

            // If we do not have the attribute in cache, break
            if (attribute == null) {
                // Stopping early is enough: filterAttributes reports any name left out of the
                // result as not fully cached, which makes the caller retrieve.
                break;
            }

            // if restrict set has been defined, check all assets are present
            if (restrictSet != null) {
                final Set<Asset> assetToFilter = restrictSet;
                final Set<Asset> assets = attribute.getAssets();
                // Assets of restrictSet that the attribute lacks; an empty restrictSet always
                // passes.
                final Collection<Asset> subtract = CollectionUtils.subtract(assetToFilter, assets);
                if (!subtract.isEmpty()) {
                    // not all assets are explicitly defined in the attribute
                    // so the attribute is not fully cached
                    // break
                    return attributesFullyCached;
                }
            }
            attributesFullyCached.add(attribute);
        }
        return attributesFullyCached;
    }

    private CacheKey createCacheKey(final String attributeName, final LocalDate date,
            final Set<Asset> restrictSet) {
        // A null restrictSet selects the full key; any non-null set, even an empty one, selects
        // the some-assets key.
        return restrictSet == null ? CacheKey.create(attributeName, date) : CacheKey.createFromSomeAssets(attributeName,
                date);
    }

    /**
     * Filter a Set of attribute names, and return the ones that are not associated to an Attribute
     * object contained in the Set attributesToFilterOut.
     *
     * @param attributeNames
     * @param attributesToFilterOut
     * @return Set of String
     */
    private Set<String> filterAttributes(final Set<String> attributeNames,
            final Set<Attribute<?>> attributesToFilterOut) {
        // @formatter:off
        return Sets.newHashSet(CollectionUtils.select(attributeNames, new Predicate() {
                @Override
                public boolean evaluate(final Object object) {
                    // Matching is by name only. Each name is checked against every attribute, so
                    // the cost is the product of the two set sizes.
                    final String attributeName = (String) object;
                    return !CollectionUtils.exists(attributesToFilterOut, new Predicate() {
                        @Override
                        public boolean evaluate(final Object object) {
                            final Attribute<?> attribute = (Attribute<?>) object;
                            return attribute.getName().equals(attributeName);
                        }
                    });
                }
            })
        );
        // @formatter:on
    }

    /**
     * Return a Set of assets that are not contained in the Attribute object.
     *
     * @param attribute
     * @param restrictSet
     * @return Set of Asset
     */
    private Set<Asset> searchUncachedAssets(final Attribute<Object> attribute, final Set<Asset> restrictSet) {
        final Set<Asset> assets = attribute.getAssets();
        // @formatter:off
        return Sets.newHashSet(CollectionUtils.select(restrictSet, new Predicate() {
                @Override
                public boolean evaluate(final Object object) {
                    // Membership relies on Asset equals and hashCode against the copy's asset set.
                    return !assets.contains(object);
                }
            })
        );
        // @formatter:on
    }

    /**
     * Merge two Attribute objects. Fill the 'fromAttribute' object in the 'toAttribute' object.
     *
     * @param toAttribute
     * @param fromAttribute
     */
    private void mergeAssetsValuesIntoAttribute(final Attribute<Object> toAttribute,
            final Attribute<Object> fromAttribute) {
        // @formatter:off
        for (Asset asset : fromAttribute.getAssets()) {
            final Object value = fromAttribute.get(asset);
            // Values from fromAttribute overwrite any existing value for the same asset in
            // toAttribute.
            toAttribute.put(asset, value);
        }
        // @formatter:on
    }

    /**
     * Get a copy of the attribute object being store in the Cache.
     *
     * @param cacheKey
     * @return Attribute
     */
    private Attribute<Object> getCopyOfCachedAttribute(final CacheKey cacheKey) {
        synchronized (this) {
            final Attribute<Object> cachedAttribute = (Attribute<Object>) getCache().get(cacheKey);

            // Absent entries give null; present ones are copied, so changes to the result act on the
            // copy.
            return cachedAttribute == null ? null : cachedAttribute.makeCopy();
        }
    }

    private void putAllAttributesInCache(final Set<Attribute<?>> allAttributes) {
        for (final Attribute<?> attribute : allAttributes) {
            // Keyed by CacheKey.create(attribute), replacing any existing entry rather than
            // merging into it.
            final CacheKey key = CacheKey.create(attribute);
            getCache().put(key, attribute);
        }
    }
}
