/*
 * Tests CacheImpl and AttributeCache directly: which key a cached entry answers, and what an
 * eviction drops. The retrieve helper logs each load request in retrieved as "name date count" and
 * builds an attribute with 1.0 for the first asset and 2.0 for any other. The length of that log
 * therefore counts the cache misses. Both tests clear their cache before and after use, so entries
 * never carry over between them.
 */
package com.teltavo.datacontroller.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ImmutableSet;
import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.AttributeCache;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The rules of the data controller caches: which cached entry answers which key, and what an
 * eviction drops.
 */
public class CacheRulesTest {

    private static final LocalDate D1 = new LocalDate(2013, 6, 28);
    private static final LocalDate D2 = new LocalDate(2013, 7, 31);
    private static final Asset IBM = AssetFactory.getSimpleAsset("IBM");
    private static final Asset SAP = AssetFactory.getSimpleAsset("SAP");

    /** What the closures were asked for, in order. */
    private final List<String> retrieved = new ArrayList<String>();

    /**
     * The logged count is the number of assets requested, which shows how much of a restricted
     * read missed the cache.
     */
    private Attribute<?> retrieve(String name, LocalDate date, Set<Asset> assets) {
        retrieved.add(name + " " + date + " " + assets.size());
        Attribute<Double> attribute = Attribute.getDoubleInstance(name, name, date, UnitType.NUMBER);
        for (Asset asset : assets) {
            attribute.put(asset, asset.equals(IBM) ? 1.0 : 2.0);
        }
        return attribute;
    }

    /**
     * Reads under an all-assets key; on a miss, the closure loads only the first asset.
     */
    private Attribute<?> read(AttributeCache cache, final String name, final LocalDate date) {
        return cache.getAttribute(CacheKey.create(name, date), () -> retrieve(name, date, ImmutableSet.of(IBM)));
    }

    @Test
    public void anEntryOfSomeAssetsAnswersOnlyLookupsForSomeAssets() {
        CacheImpl<String> cache = CacheImpl.getInstance("report");
        // Cleared first, so entries left under the "report" instance do not answer these lookups.
        cache.clear();
        cache.put(CacheKey.createFromSomeAssets("a", D1), "some");
        // An entry stored for some assets does not answer an all-assets lookup, since it may lack
        // assets.
        assertNull(cache.get(CacheKey.create("a", D1)));
        assertEquals("some", cache.get(CacheKey.createFromSomeAssets("a", D1)));

        // an entry of all assets answers both, under name and date only
        cache.put(CacheKey.create("a", D1), "all");
        assertEquals("all", cache.get(CacheKey.create("a", D1)));
        assertEquals("all", cache.get(CacheKey.createFromSomeAssets("a", D1)));
        // Both the date and the name belong to the key, so a different date or name finds nothing.
        assertNull(cache.get(CacheKey.create("a", D2)));
        assertNull(cache.get(CacheKey.create("b", D1)));
        cache.clear();
    }

    @Test
    public void cachedAttributesAreReadOnceAndEvictedByNameOnEveryDate() {
        AttributeCache cache = new AttributeCache();
        cache.clearCache();
        read(cache, "a", D1);
        read(cache, "a", D2);
        read(cache, "b", D1);
        read(cache, "a", D1);
        // Four reads, one of them a repeat of "a" on D1, give 3 loads.
        assertEquals(3, retrieved.size());

        // a restricted read asks only for the assets the cached entry lacks
        Attribute<?> both = cache.getAttribute(CacheKey.createFromSomeAssets("a", D1), ImmutableSet.of(IBM, SAP),
                assets -> retrieve("a", D1, assets));
        // The fifth log entry asks for one asset: the cached entry already held the first asset,
        // so only the second was loaded.
        assertEquals("a " + D1 + " 1", retrieved.get(3));
        // The result merges the cached asset with the newly loaded one.
        assertEquals(ImmutableSet.of(IBM, SAP), both.getAssets());

        // A one-element array lets the lambda increment a count from the enclosing method.
        int[] closureRuns = {0};
        cache.evictAttribute("a", () -> closureRuns[0]++);
        // The eviction runs its closure once.
        assertEquals(1, closureRuns[0]);
        retrieved.clear();
        read(cache, "a", D1);
        read(cache, "a", D2);
        read(cache, "b", D1);
        // Evicting "a" dropped it on both dates, so both reload, while "b" is still served from
        // the cache: 2 loads.
        assertEquals(2, retrieved.size());
        cache.clearCache();
    }
}
