/*
 * Checks CacheMap as a bounded map that drops its least recently used entry. One test fills a
 * capacity-two cache keyed by pairs of a string and a date, reads one entry, inserts a third and
 * checks which entry went. It also checks that pairs built separately but with equal fields, even
 * a null date, match. The other test drives one capacity-100 cache from four pool threads and
 * checks its size once they all finish.
 */
package com.teltavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.LocalDate;
import org.junit.Test;

public class CacheMapTest {

    @Test
    public void theLeastRecentlyUsedEntryIsDroppedAndEqualPairsFindTheirEntry() {
        // keyed as AttributeManager keys its data asset cache: symbol and date
        CacheMap<Pair<String, LocalDate>, String> cache = new CacheMap<Pair<String, LocalDate>, String>(2);
        LocalDate date = new LocalDate(2012, 3, 30);
        cache.put(new Pair<String, LocalDate>("IBM", date), "ibm");
        cache.put(new Pair<String, LocalDate>("MSFT", date), "msft");

        // a new but equal pair finds the entry, and reading it makes IBM the most recently used
        assertEquals("ibm", cache.get(new Pair<String, LocalDate>("IBM", new LocalDate(2012, 3, 30))));
        // With capacity 2 and the first pair just read, this third put drops the second pair, the
        // least recently used one, so the size stays 2 and only the first and third keys remain.
        cache.put(new Pair<String, LocalDate>("ORCL", date), "orcl");

        assertEquals(2, cache.size());
        assertTrue(cache.containsKey(new Pair<String, LocalDate>("IBM", date)));
        assertFalse(cache.containsKey(new Pair<String, LocalDate>("MSFT", date)));
        // The same symbol on the next day is a different key, so pair equality takes both fields
        // into account.
        assertFalse(cache.containsKey(new Pair<String, LocalDate>("IBM", date.plusDays(1))));
        // Pairs holding a null date still compare equal and give the same hash code.
        assertEquals(new Pair<String, LocalDate>("X", null), new Pair<String, LocalDate>("X", null));
        assertEquals(new Pair<String, LocalDate>("X", null).hashCode(), new Pair<String, LocalDate>("X", null).hashCode());
    }

    @Test
    public void threadsSharingTheCacheLeaveItWithinItsCapacity() throws Exception {
        final CacheMap<Integer, Integer> cache = new CacheMap<Integer, Integer>(100);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> runs = new ArrayList<Future<?>>();
        for (int t = 0; t < 4; t++) {
            // Each thread writes its own range of keys, 100000 apart, so 4 × 20000 = 80000
            // distinct keys go in. The get of offset + i / 2 reads an earlier key of the same
            // thread, which mixes reordering reads with evicting writes.
            final int offset = t * 100000;
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 20000; i++) {
                    cache.put(offset + i, i);
                    cache.get(offset + i / 2);
                }
            }));
        }
        // Future.get waits for each thread and rethrows anything it threw, so an exception inside
        // the cache fails the test.
        for (Future<?> run : runs) {
            run.get();
        }
        pool.shutdown();
        // 80000 distinct keys against a capacity of 100 mean the cache must end exactly full,
        // neither over nor under.
        assertEquals(100, cache.size());
    }
}
