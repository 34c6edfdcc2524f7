/*
 * Reads an IGeneration for a main value of type K, and increases it given both K and a sub value
 * U.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.cache.IGeneration;

import java.sql.SQLException;

public interface GenerationDAO<K, U> {

    public IGeneration findGeneration(K mainValue) throws SQLException;

    public void increaseGeneration(K mainValue, U subValue) throws SQLException;

}
