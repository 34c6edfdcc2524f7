/*
 * Writes cache retrieval and eviction messages to a Logger supplied by the caller, so each cache
 * logs under its own category. Single objects, keys, asset sets and evicted sets go through the
 * three-argument log, which appends the object's string form only at TRACE and otherwise writes
 * the bare message at DEBUG. Set-retrieval messages go through the two-argument log, which writes
 * the bare message only when DEBUG is enabled.
 */
package com.teltavo.datacontroller.internal.cache.util;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CachedSet;
import com.teltavo.model.asset.Asset;

import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Cache-related logging utilities.
 * Make sure overhead on recording the log is not too high
 *
 */
public final class LogUtils {
	/**
	 * The private constructor keeps this a static-only class.
	 */
	private LogUtils() {
		// don't use
	}

	private static final String FROM_DATA_CONTROLLER_MSG = "Object retrieved from the DataController";
	private static final String FROM_CACHE_MSG = "Object retrieved from the Cache";

	private static final String SET_FROM_DATA_CONTROLLER_MSG = "Object set retrieved from the DataController";
	private static final String SET_FROM_CACHE_MSG = "Object retrieved from the Cache";

	public static void logObjectRetrievedFromDataController(Logger log, Object object) {
		log(log, FROM_DATA_CONTROLLER_MSG, object);
	}

	public static void logObjectRetrievedFromCache(Logger log, Object object) {
		log(log, FROM_CACHE_MSG, object);
	}

	/**
	 * Only the fixed message is written; the set's contents are not printed at any level.
	 */
	public static void logObjectSetRetrievedFromDataController(Logger log, Set<? extends Object> set) {
		log(log, SET_FROM_DATA_CONTROLLER_MSG);
	}

	public static void logObjectSetRetrievedFromCache(Logger log, Set<? extends Object> set) {
		log(log, SET_FROM_CACHE_MSG);
	}

	public static void logObjectSetRetrievedFromDataController(Logger log, CachedSet<? extends Object> set) {
		log(log, SET_FROM_DATA_CONTROLLER_MSG);
	}

	public static void logObjectSetRetrievedFromCache(Logger log, CachedSet<? extends Object> set) {
		log(log, SET_FROM_CACHE_MSG);
	}

	private static void log(Logger log, String message) {
		// Checking the level first skips the debug call entirely when DEBUG is off.
		if (log.isDebugEnabled()) {
			log.debug(message);
		}
	}

	private static void log(Logger log, String message, Object object) {
		// TRACE level logs all the object as well, use to see what was retrieved
		if (log.isTraceEnabled()) {
			// The concatenation calls the object's toString, which for a large set prints every
			// element, so it runs only under the TRACE check.
			log.trace(message + " - " + object);
		}
		// DEBUG log does not log object
		else {
			// log4j's debug filters by level itself, so when DEBUG is also off nothing is written.
			log.debug(message);
		}
	}

	private static final String EVICTED_KEY = "Object key evicted from the Cache";
	private static final String EVICTED_KEYSET = "Object keys evicted from the Cache";
	private static final String EVICTED_SET = "Objects evicted from the Cache";
	private static final String EVICTED_ELEMENT = "Object evicted from the Cache";

	/**
	 * The overload is chosen by static type: a value declared as CacheKey logs the key message,
	 * anything else the element message below.
	 */
	public static void logObjectEvictedFromCache(Logger log, CacheKey key) {
		log(log, EVICTED_KEY, key);
	}
	
	public static void logObjectEvictedFromCache(Logger log, Object element) {
		log(log, EVICTED_ELEMENT, element);
	}


    private static final String UNCACHED_ASSETS = "Some assets were retrieved from the DataController";

    public static void logSomeAssetsRetrievedFromDataController(Logger log, Set<Asset> uncachedAssets)
    {
        log(log, UNCACHED_ASSETS, uncachedAssets);
    }
	
	public static void logObjectKeySetEvictedFromCache(Logger log, Collection<CacheKey> keys) {
		log(log, EVICTED_KEYSET, keys);
	}

	public static void logObjectSetEvictedFromCache(Logger log, Set<?> elements) {
		log(log, EVICTED_SET, elements);
	}


}
