package com.teltavo.dataaccess.dao;

import java.sql.SQLException;

/**
 * Used to explicitly control the savepoints within a transaction. Useful, for example, to control savepoints within
 * stored procedures.
 * 
 * Note: The existence of the following method signatures mean that an object which implements SavepointDAO is coupled
 * to a JDBC connection. As a EmptyDAO references javax.sql.DataSource instead of java.sql.Connection, the class MUST
 * create and return a new connection instance from a connection pool for each method invocation. Only a JDBCDAO can
 * implement SavepointDAO.
 */
public interface SavepointDAO
{
    /**
     * Create a new savepoint
     * 
     * @param savepointName
     *            The name of the savepoint
     * @throws SQLException
     */
    void setSavepoint(String savepointName) throws SQLException;

    /**
     * Release a savepoint
     * 
     * @param savepointName
     *            The name of the savepoint
     * @throws SQLException
     */
    void releaseSavepoint(String savepointName) throws SQLException;

    /**
     * Rollback a savepoint
     * 
     * @param savepointName
     *            The name of the savepoint
     * @throws SQLException
     */
    void rollbackSavepoint(String savepointName) throws SQLException;
}
