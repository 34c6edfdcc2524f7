/*
 * Declares access to mapped SQL statements, each named by its statement id and given at most one
 * parameter object. Alongside statements it covers transaction, savepoint and batch control for
 * the calling thread, hands out connections and sessions, and clears the MyBatis caches. Callers
 * open a transaction with startTransaction, may commit it with commitTransaction and finish it
 * with endTransaction; savepoints need that open transaction.
 */
package com.teltavo.db.commons.mybatis;

import com.teltavo.db.commons.type.DataBaseType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.SqlSession;

public interface SqlMapClient {

    Object insert(String statement, Object parameter) throws SQLException;

    Object insert(String statement) throws SQLException;

    int update(String statement, Object parameter) throws SQLException;

    int update(String statement) throws SQLException;

    int delete(String statement, Object parameter) throws SQLException;

    int delete(String statement) throws SQLException;

    Object queryForObject(String statement, Object parameter) throws SQLException;

    Object queryForObject(String statement) throws SQLException;

    List queryForList(String statement, Object parameter) throws SQLException;

    List queryForList(String statement) throws SQLException;

    /**
     * skip rows are passed over and at most max rows are returned, so skip 20 with max 10 yields
     * the 21st to 30th rows.
     */
    List queryForList(String statement, Object parameter, int skip, int max) throws SQLException;

    List queryForList(String statement, int skip, int max) throws SQLException;

    /**
     * The returned map is keyed by the value of each result's keyProp property.
     */
    Map queryForMap(String statement, Object parameter, String keyProp) throws SQLException;

    Map queryForMap(String statement, Object parameter, String keyProp, int skip, int max) throws SQLException;

    void startTransaction() throws SQLException;

    void startTransaction(int transactionIsolation) throws SQLException;

    void commitTransaction() throws SQLException;

    void endTransaction() throws SQLException;

    /**
     * Sets a savepoint of the given name in the thread's open transaction.
     */
    void setSavepoint(String name) throws SQLException;

    /**
     * Releases the savepoint of the given name, set earlier by setSavepoint in this transaction.
     */
    void releaseSavepoint(String name) throws SQLException;

    /**
     * Rolls the thread's open transaction back to the savepoint of the given name; the savepoint
     * stays set.
     */
    void rollbackSavepoint(String name) throws SQLException;

    void startBatch() throws SQLException;

    /**
     * In SqlMapClientImpl this is the number of BatchResult entries flushed, not the number of
     * rows changed.
     */
    int executeBatch() throws SQLException;

    List executeBatchDetailed() throws SQLException;

    @Deprecated
    Connection getUserConnection() throws SQLException;

    /**
     * Returns the connection of the thread's open transaction, or null when none is open;
     * getConnection instead hands out a new connection from the data source.
     */
    Connection getCurrentConnection() throws SQLException;

    Connection getConnection() throws SQLException;

    MappedStatement getMappedStatement(String statement);

    boolean isLazyLoadingEnabled();

    SqlSession openSession() throws SQLException;

    SqlSession openSession(Connection conn) throws SQLException;

    void flushMyCache(String cachename);

    void flushDataCache() throws SQLException;

    Collection<Cache> getCaches();

    DataBaseType getDatabaseType();
}
