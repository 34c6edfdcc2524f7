package com.teltavo.datacontroller;

/**
 * Interface definition of a DataController object which implements
 * {@link com.teltavo.datacontroller.cache.ICache} objects for the purpose of caching result sets.
 * 
 */
public interface IDataControllerCacheAware {
    
    /**
     * Clears all caches of values.
     */
    void clearCaches();

}
