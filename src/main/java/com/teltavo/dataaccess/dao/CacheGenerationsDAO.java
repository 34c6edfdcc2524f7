package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.cache.IGeneration;

import java.sql.SQLException;

/**
 * Interface to define methods for finding and increasing caching generational data.
 * 
 */
public interface CacheGenerationsDAO
{
    IGeneration findGenerationsByName(String name) throws SQLException;

    /**
     * Raising a stored generation makes entries cached under the old one stale without clearing
     * the cache.
     */
    void increaseGenerationByName(String name, String lastModifiedByUsername) throws SQLException;
}
