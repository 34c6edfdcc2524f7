package com.teltavo.datacontroller.internal.manager;

/**
 *  A manager whose caches can be reset by its clients.
 */
public interface IDataManagerCacheAware {
    
    /**
     * Clears cached data so later reads go back to the store.
     */
    void clearCaches();

}
