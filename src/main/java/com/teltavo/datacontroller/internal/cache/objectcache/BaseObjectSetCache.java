package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CachedSet;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSortedSetClosure;
import com.teltavo.datacontroller.internal.cache.util.LogUtils;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.collections.Predicate;
import org.apache.log4j.Logger;

/**
 * A wrapper over the object cache which defines the basic contract to access and maintain a cached CachedSet
 * for a given type.
 * 
 * This base class is thread safe, and offers:
 *  - method to retrieve an object, using a caller-provided closure if the object is not yet in cache.
 *    This method ensures that at most one caller at a time will execute the closure if the object is not yet in cache.
 *  - method to retrieve a set of element, using a closure if the items are not already in cache.
 *    This method ensures that at most one caller at a time will execute the closure if the items are not yet in cache.
 *  - various methods to remove the set of objects (or specific elements of them) from the cache.
 *  
 */
@ThreadSafe
public class BaseObjectSetCache<V> extends BaseObjectCache<CachedSet<V>>
{
  private static final Logger LOG = Logger.getLogger(BaseObjectSetCache.class);
  
  /**
   * The whole set is stored as one cache entry, keyed by the cache name.
   */
  private final CacheKey key;
  
  public BaseObjectSetCache(String cacheName)
  {
    super(cacheName);
    this.key =  CacheKey.create(cacheName);
  }
  
  /**
   * Returns the set entry and creates an empty one on first use. The second lookup inside the lock
   * stops two threads that both missed from each putting their own empty set, which would lose
   * elements added to the first one.
   */
  protected final CachedSet<V> getCachedSet()
  {
    CachedSet<V> cachedSet = this.getCache().get(key);
    
    if(cachedSet == null)
    {
      synchronized (this)
      {
        cachedSet = this.getCache().get(key);
        
        if(cachedSet == null)
        {
          cachedSet = new CachedSet<V>();
          this.getCache().put(key, cachedSet);
        }
      }
    }
    
    return cachedSet;
  }

  /**
   * Get a single element matching condition.
   * 
   * @param cacheKey The CacheKey for the element.
   * @param closure The {@link RetrieveClosure} to execute in case your data is not in cache.
   * @param searchPredicate A predicate to test if the element is in the set.  
   * @return The object requested (might be in cache or not).
   */
  public V getElement(CacheKey cacheKey, RetrieveClosure<V> closure, Predicate searchPredicate)
  {
    // A miss on a complete set returns null without calling the closure, because a complete set
    // already holds every element.
    V cachedElement;
    boolean needsToRetrieve;
    
    synchronized (this)
    {
      CachedSet<V> elements = getCachedSet();
      cachedElement = elements.getFirstMatch(searchPredicate);
      needsToRetrieve = (cachedElement == null) && (!elements.isComplete());
    }
    
    if (needsToRetrieve)
    {
      // We need to retrieve the element.
      // Make sure that only one retrieval is done at a time.
      synchronized (this)
      {
        // The object is not in the cache and must be retrieved.
        cachedElement = closure.retrieve();

        // The retrieved element is added on its own and does not mark the set complete.
        getCachedSet().add(cachedElement);
      }
      
      LogUtils.logObjectRetrievedFromDataController(LOG, cachedElement);
      return cachedElement;
    } 
    
    LogUtils.logObjectRetrievedFromCache(LOG, cachedElement);
    return cachedElement;
  }
  
  /**
   * Get a sorted set of elements in the cache.
   * 
   * @param closure The {@link RetrieveSortedSetClosure} to execute in case your data is not in cache.
   * @return The sorted set of elements.
   */
  public SortedSet<V> getSet(RetrieveSortedSetClosure<V> closure)
  {
    // The closure runs only while the cached set is not complete. Otherwise the cached complete
    // set is returned.
    SortedSet<V> completeSet;
    boolean needsToRetrieve;
    
    synchronized (this)
    {
      CachedSet<V> elements = getCachedSet();
      completeSet = elements.getCompleteSet();
      needsToRetrieve = !elements.isComplete();
    }
    
    if (needsToRetrieve)
    {
      SortedSet<V> sortedElements;
      // Make sure that only one retrieval is done at a time.
      synchronized (this)
      {
        sortedElements = closure.retrieve();
        // The retrieved set is stored as the complete set, and isComplete decides whether later
        // calls run the closure again.
        getCachedSet().setCompleteSet(sortedElements);
      }
      
      LogUtils.logObjectSetRetrievedFromDataController(LOG, sortedElements);
      // The closure's own set is returned, not the one read from the cache before retrieval.
      return sortedElements;
    }
    
    LogUtils.logObjectSetRetrievedFromCache(LOG, completeSet);
    return completeSet;
  }

  /**
   * Remove a single element from the cache.
   * 
   * @param element The element to evict.
   */
  public void evictElement(V element, EvictionClosure closure)
  {
    // This overload logs before removing. The other eviction methods log after the lock is
    // released.
    LogUtils.logObjectEvictedFromCache(LOG, element);
    
    synchronized (this)
    {
      getCachedSet().delete(element);
      closure.execute();
    }
  }
  
  /**
   * Remove a single element from the cache, given an element matching the condition.
   * 
   * @param predicate The predicate to use to determine the element to remove.
   * @param closure The closure that will get executed after removing the element from the cache.
   */
  public void evictElement(Predicate predicate, EvictionClosure closure)
  {
    V objectToDelete;
    
    synchronized (this)
    {
      // Lookup, delete and closure share one locked block, so the element found is the element
      // removed.
      CachedSet<V> elements = getCachedSet();
      objectToDelete = elements.getFirstMatch(predicate);
      elements.delete(objectToDelete);
      closure.execute();
    }
    
    LogUtils.logObjectEvictedFromCache(LOG, objectToDelete);
  }
  
  /**
   * Remove a set of specific elements from the cache.
   * 
   * @param elements The elements to remove.
   * @param closure The closure that will get executed after removing the element from the cache.
   */
  public void evictElements(Set<? extends V> elements, EvictionClosure closure)
  {
    synchronized (this)
    {
      CachedSet<V> cachedElements = getCachedSet();
      cachedElements.delete(elements);
      
      closure.execute();
    }
    
    LogUtils.logObjectSetEvictedFromCache(LOG, elements);
  }

  /**
   * Remove a set of specific elements from the cache.
   * 
   * @param predicate The condition to use in order to decide if an element should be deleted.
   * @param closure The closure that will get executed after removing the element from the cache.
   */
  public void evictElements(Predicate predicate, EvictionClosure closure)
  {
    Set<V> objectsToDelete;
    
    // Find out the elements that need to be removed
    synchronized (this)
    {
      CachedSet<V> elements = getCachedSet();
      // Matches are collected first and removed as one set, and that same set is logged
      // afterwards.
      objectsToDelete = elements.getAll(predicate);
      elements.delete(objectsToDelete);
      closure.execute();
    }
    
    LogUtils.logObjectEvictedFromCache(LOG, objectsToDelete);
  }
}
