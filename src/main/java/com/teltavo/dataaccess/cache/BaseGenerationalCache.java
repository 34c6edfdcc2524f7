package com.teltavo.dataaccess.cache;

import com.teltavo.dataaccess.dao.GenerationDAO;
import com.teltavo.utils.cache.ClearAllCachesEvent;
import com.teltavo.utils.cache.ClearCacheEvent;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

/**
 * Base class for generational caches. All generational caches follow the same general pattern of keeping
 * their data cached with the generation at the time it was put into the cache and using that generation
 * to construct a cache key. Once the generation changes, any data retrieved from that point onwards with
 * that generation value, will be placed in the cache as a new element and the old element will naturally
 * rotate out in one form or another. Besides single lookups, this class supports bulk lookups: the
 * implementer supplies a bulk retrieval closure, which is called to retrieve the data that does not exist
 * in the cache.
 *
 * Maps returned by the bulk lookup compare their keys case insensitively.
 *
 * @param <V> the cache data object
 *
 */
public class BaseGenerationalCache<V>
{
	/**
	 * Called only with keys that were not found in the cache, and never with an empty set. Results
	 * are looked up by the requested key's exact spelling, and keys absent from the returned map
	 * are treated as nonexistent.
	 */
	public interface RetrieveManyClosure<V>
	{
		Map<String, V> retrieve(Set<String> keysToRetrieve) throws SQLException;
	}

	/** Default cache size. */
	private static final int DEFAULT_MAX_SIZE = 500;

	private static final Logger LOG = Logger.getLogger(BaseGenerationalCache.class);

	/** A generation DAO for retrieving generations, if necessary. */
	private final GenerationDAO<String, String> dao;

	/**
	 * The actual cache, where the generation is a part of the key. Generations provide a way to invalidate
	 * cache data without invoking any explicit invalidation logic (other than changing a generation in the
	 * DAO). The old version of the object just rotates out of the cache, as normal eviction occurs.
	 */
	private final Cache<Pair<IGeneration, String>, V> cache;

	/**
	 * A name for this cache. It is compared against the name in invalidation messages to determine if it
	 * has to do anything.
	 */
	private final String name;

	/**
	 * Constructor. Creates a cache with the {@code DEFAULT_MAX_SIZE} for the backing cache and takes in the
	 * argument DAO for the generation.
	 *
	 * @param dao
	 *            the generation DAO
	 * @param cacheName
	 *            a name for the cache
	 * @param eventBus
	 *            the EventBus on which to listen for cache clearing events
	 */
	public BaseGenerationalCache(final GenerationDAO<String, String> dao, final String cacheName, EventBus eventBus)
	{
		this(dao, DEFAULT_MAX_SIZE, cacheName, eventBus);
	}

	/**
	 * Constructor. Allows users to set the maximum size for the cache.
	 *
	 * @param dao
	 *            the generation DAO
	 * @param maxSize
	 *            the maximum size of the cache
	 * @param cacheName
	 *            a name for the cache
	 * @param eventBus
	 *            the EventBus on which to listen for cache clearing events
	 */
	public BaseGenerationalCache(final GenerationDAO<String, String> dao, int maxSize, final String cacheName,
			EventBus eventBus)
	{
		this.dao = dao;
		// Eviction is by size only, so entries under outdated generations still take up slots
		// until they are evicted. A negative maxSize makes CacheBuilder throw.
		cache = CacheBuilder.newBuilder().maximumSize(maxSize).build();
		this.name = cacheName;
		// After this call the bus holds a reference to this instance and delivers the clear events
		// handled by the @Subscribe methods below.
		eventBus.register(this);
	}

	/**
	 * <p>
	 * Retrieve data from cache, keyed by the cache key, then by the assigned generation. The current
	 * generation for the key is looked up in the DAO on every call, and entries stored under an older
	 * generation simply rotate out of the cache. Clients should define a sensible cache size to avoid
	 * thrashing.
	 * </p>
	 * <p>
	 * This method takes in a Callable that is expected to retrieve data from the DAO when the data is not
	 * currently cached. It will return null when the loader throws an ObjectNotFoundException.
	 * </p>
	 *
	 * @param key
	 *            the cache key
	 * @param c
	 *            a Callable that should retrieve the data
	 * 
	 * @return The found data, or null if not found.
	 * @throws SQLException
	 *             Any SQLException that occurred retrieving from the Callback.
	 */
	protected V get(final String key, final Callable<V> c) throws SQLException
	{
		// This DAO call runs on every lookup, even on a cache hit. If the generation has changed,
		// the key changes too, so the loader runs again and the old entry is left to be evicted.
		IGeneration generation = dao.findGeneration(key);
		try
		{
			// The Callable runs only on a miss. Loaders must not return null; they signal absence
			// by throwing ObjectNotFoundException. Because a not-found result is never stored, the
			// next call tries the loader again.
			return cache.get(Pair.of(generation, key), c);
		}
		catch (ExecutionException e)
		{
			// Checked loader exceptions arrive wrapped in ExecutionException. A SQLException is
			// unwrapped, and anything else is rewrapped, so callers only ever see SQLException.
			if (!(e.getCause() instanceof ObjectNotFoundException))
			{
				if (e.getCause() instanceof SQLException)
				{
					throw (SQLException) e.getCause();
				}
				else
				{
					throw new SQLException("Unexpected exception!", e.getCause());
				}
			}

			return null;
		}
		catch (UncheckedExecutionException e)
		{
			// Unchecked loader exceptions, including ObjectNotFoundException, arrive wrapped in
			// UncheckedExecutionException. Any other cause is rethrown unchanged.
			if (!(e.getCause() instanceof ObjectNotFoundException))
			{
				throw e;
			}

			return null;
		}
	}

	/**
	 * <p>
	 * Retrieve all values for the key set, retrieving any missing entries based on the provided retrieval
	 * closure. The resulting map will only contain entries that were able to be resolved using this method.
	 * Implementers should either wire up to a batch version of DAO code, or have an alternative methodology
	 * to ensure that they can retrieve cached objects for objects that are actually existent.
	 * </p>
	 *
	 * @param generations
	 *            the cache keys and their current respective generations
	 * @param closure
	 *            the retrieval closure
	 *
	 * @return the retrieved elements
	 *
	 * @throws SQLException
	 *             any thrown DAO SQLException
	 */
	protected Map<String, V> get(final Map<String, IGeneration> generations, final RetrieveManyClosure<V> closure)
			throws SQLException
	{
		Set<String> nonCachedKeys = Sets.newHashSet();
		// Two requested keys that differ only in case end up as a single entry, and the later one
		// wins.
		Map<String, V> elements = new TreeMap<String, V>(String.CASE_INSENSITIVE_ORDER);

		for (String currentKey : generations.keySet())
		{
			V element = cache.getIfPresent(Pair.of(generations.get(currentKey), currentKey));
			if (element == null)
			{
				nonCachedKeys.add(currentKey);
			}
			else
			{
				elements.put(currentKey, element);
			}
		}

		// When every key is already cached, the closure and its database trip are skipped.
		if (!nonCachedKeys.isEmpty())
		{
			// Batch retrieve, aiming to do as few db trips as possible.
			Map<String, V> nonCachedElements = closure.retrieve(nonCachedKeys);

			for (String key : nonCachedKeys)
			{
				// This lookup uses the requested spelling, so the closure's map must match keys
				// the same way the caller spells them.
				V element = nonCachedElements.get(key);
				if (element != null)
				{
					// It is possible for returned keys to be missing. This implies that no object exists for that key. Skip those.
					cache.put(Pair.of(generations.get(key), key), element);
					elements.put(key, element);
				}
			}
		}

		return elements;
	}

	/**
	 * Clear an entire cache.
	 */
	public void clearCache()
	{
		// Removes entries for every generation, not only the current one.
		cache.invalidateAll();
	}

	/**
	 * Clears this cache when all caches are to be cleared.
	 */
	@Subscribe
	public void clearCache(final ClearAllCachesEvent event)
	{
		LOG.trace("Clearing cache " + name + " because ClearAllCachesEvent was received.");
		clearCache();
	}

	/**
	 * Clears this cache when the event names it.
	 */
	@Subscribe
	public void clearCache(final ClearCacheEvent event)
	{
		// The name match is exact and case sensitive.
		if(name.equals(event.getCacheName()))
		{
			LOG.trace("Clearing cache " + name + " because ClearCacheEvent was received.");
			clearCache();
		}
	}
}
