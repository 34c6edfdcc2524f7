/*
 * Runs named MyBatis statements through doInSession, which joins the session bound to the current
 * thread by startTransaction or otherwise opens one that is committed and closed after that single
 * call. The bound session and its savepoints live in static ThreadLocals, so every instance on a
 * thread shares one transaction, and savepoint calls need startTransaction first.
 * commitTransaction keeps the session bound, while endTransaction rolls back uncommitted work,
 * closes and unbinds it. A PersistenceException is unwrapped into an SQLException, with truncation
 * and duplicate-key failures given their own types.
 */
package com.teltavo.db.commons.mybatis;

import com.teltavo.db.commons.connection.ConnectionInitializer;
import com.teltavo.db.commons.mybatis.session.configuration.SessionConfiguration;
import com.teltavo.db.commons.mybatis.session.configuration.SessionConfigurationFactory;
import com.teltavo.db.commons.mybatis.session.factory.SessionFactory;
import com.teltavo.db.commons.sql.exception.UniqueException;
import com.teltavo.db.commons.type.DataBaseType;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.Lock;

import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.TransactionIsolationLevel;

public class SqlMapClientImpl implements SqlMapClient {

    /**
     * Isolation numbers accepted by startTransaction(int); they equal the java.sql.Connection
     * TRANSACTION_* values, so a caller can pass Connection.TRANSACTION_READ_COMMITTED (2)
     * directly.
     */
    private static final int TRANSACTION_NONE = 0;
    private static final int TRANSACTION_READ_UNCOMMITTED = 1;
    private static final int TRANSACTION_READ_COMMITTED = 2;
    private static final int TRANSACTION_REPEATABLE_READ = 4;
    private static final int TRANSACTION_SERIALIZABLE = 8;
    /**
     * Session bound to the current thread by startTransaction, or null when none is; being static,
     * it is shared by every instance on that thread, and doInSession joins whatever session it
     * holds.
     */
    private static ThreadLocal<SqlSession> sessionHolder = new ThreadLocal<SqlSession>() {

        @Override
        public SqlSession initialValue() {
            return null;
        }
    };
    /**
     * The savepoints set in the thread's open transaction, by name. Cleared when the transaction
     * commits or ends.
     */
    private static ThreadLocal<Map<String, Savepoint>> savepointHolder = new ThreadLocal<Map<String, Savepoint>>() {

        @Override
        public Map<String, Savepoint> initialValue() {
            return new HashMap<String, Savepoint>();
        }
    };
    private final SessionFactory factory;
    /**
     * Prepares each connection from startTransaction and getConnection, and reports the database
     * type.
     */
    private final ConnectionInitializer connectionInitializer;

    public SqlMapClientImpl(SessionFactory factory, ConnectionInitializer initializer) {
        this.factory = factory;
        this.connectionInitializer = initializer;
    }

    @Override
    public Object insert(final String statement, final Object parameter) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Object>() {

            @Override
            public Object execute(SqlSession session) {
                return session.insert(statement, parameter);
            }
        });
    }

    @Override
    public Object insert(final String statement) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Object>() {

            @Override
            public Object execute(SqlSession session) {
                return session.insert(statement);
            }
        });
    }

    /**
     * session.update returns a primitive int that is boxed, so intValue() never meets null; the
     * same holds for both delete methods.
     */
    @Override
    public int update(final String statement, final Object parameter) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Integer>() {

            @Override
            public Integer execute(SqlSession session) {
                return session.update(statement, parameter);
            }
        }).intValue();
    }

    @Override
    public int update(final String statement) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Integer>() {

            @Override
            public Integer execute(SqlSession session) {
                return session.update(statement);
            }
        }).intValue();
    }

    @Override
    public int delete(final String statement, final Object parameter) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Integer>() {

            @Override
            public Integer execute(SqlSession session) {
                return session.delete(statement, parameter);
            }
        }).intValue();
    }

    @Override
    public int delete(final String statement) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Integer>() {

            @Override
            public Integer execute(SqlSession session) {
                return session.delete(statement);
            }
        }).intValue();
    }

    /**
     * selectOne gives null when no row matches; more than one row makes MyBatis throw, which
     * reaches the caller as an SQLException through doInSession.
     */
    @Override
    public Object queryForObject(final String statement, final Object parameter) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Object>() {

            @Override
            public Object execute(SqlSession session) {
                return session.selectOne(statement, parameter);
            }
        });
    }

    @Override
    public Object queryForObject(final String statement) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Object>() {

            @Override
            public Object execute(SqlSession session) {
                return session.selectOne(statement);
            }
        });
    }

    @Override
    public List queryForList(final String statement, final Object parameter) throws SQLException {
        return this.doInSession(new DoInSessionClosure<List>() {

            @Override
            public List execute(SqlSession session) {
                return session.selectList(statement, parameter);
            }
        });
    }

    @Override
    public List queryForList(final String statement) throws SQLException {
        return this.doInSession(new DoInSessionClosure<List>() {

            @Override
            public List execute(SqlSession session) {
                return session.selectList(statement);
            }
        });
    }

    /**
     * The bounds are applied by MyBatis to the mapped result; skip 0 with max 5 returns the first
     * five rows.
     */
    @Override
    public List queryForList(final String statement, final Object parameter, int skip, int max) throws SQLException {
        final RowBounds rowBounds = new RowBounds(skip, max);
        return this.doInSession(new DoInSessionClosure<List>() {

            @Override
            public List execute(SqlSession session) {
                return session.selectList(statement, parameter, rowBounds);
            }
        });
    }

    @Override
    public List queryForList(String statement, int skip, int max) throws SQLException {
        return this.queryForList(statement, null, skip, max);
    }

    /**
     * Each result becomes a value keyed by its keyProp property; results sharing a key leave a
     * single entry.
     */
    @Override
    public Map queryForMap(final String statement, final Object parameter, final String keyProp) throws SQLException {
        return this.doInSession(new DoInSessionClosure<Map>() {

            @Override
            public Map execute(SqlSession session) {
                return session.selectMap(statement, parameter, keyProp);
            }
        });
    }

    @Override
    public Map queryForMap(final String statement, final Object parameter, final String keyProp, int skip, int max) throws SQLException {
        final RowBounds rowBounds = new RowBounds(skip, max);
        return this.doInSession(new DoInSessionClosure<Map>() {

            @Override
            public Map execute(SqlSession session) {
                return session.selectMap(statement, parameter, keyProp, rowBounds);
            }
        });
    }

    /**
     * Does nothing when a session is already bound, so calls do not nest and the first
     * startTransaction on the thread decides the session.
     */
    @Override
    public void startTransaction() throws SQLException {
        SqlSession currentSession = sessionHolder.get();
        if(currentSession == null) {
            currentSession = this.openSession();
            sessionHolder.set(currentSession);
            // The session is bound before the initializer runs, so if the initializer throws, the
            // session stays bound until endTransaction.
            this.connectionInitializer.initialize(currentSession.getConnection());
        }

    }

    @Override
    public void startTransaction(int transactionIsolation) throws SQLException {
        // The number is converted before checking for a bound session, so an unknown number throws
        // NoSuchElementException even when a transaction is open, while a known one is then
        // ignored.
        TransactionIsolationLevel level = this.convertIbatisIsolationLevelNumberToMyBatisTransactionIsolationLevel(transactionIsolation);
        SqlSession currentSession = sessionHolder.get();
        if(currentSession == null) {
            currentSession = this.openSession(level);
            sessionHolder.set(currentSession);
            this.connectionInitializer.initialize(currentSession.getConnection());
        }
    }

    /**
     * Maps the java.sql isolation numbers to MyBatis levels; 4 gives REPEATABLE_READ, while 3 or
     * any other unlisted number throws NoSuchElementException.
     */
    private TransactionIsolationLevel convertIbatisIsolationLevelNumberToMyBatisTransactionIsolationLevel(int transactionIsolation) {
        TransactionIsolationLevel level;
        switch(transactionIsolation) {
            case TRANSACTION_NONE:
                level = TransactionIsolationLevel.NONE;
                break;
            case TRANSACTION_READ_UNCOMMITTED:
                level = TransactionIsolationLevel.READ_UNCOMMITTED;
                break;
            case TRANSACTION_READ_COMMITTED:
                level = TransactionIsolationLevel.READ_COMMITTED;
                break;
            case TRANSACTION_REPEATABLE_READ:
                level = TransactionIsolationLevel.REPEATABLE_READ;
                break;
            case TRANSACTION_SERIALIZABLE:
                level = TransactionIsolationLevel.SERIALIZABLE;
                break;
            default:
                throw new NoSuchElementException("No transaction isolation level exists with number: " + transactionIsolation);
        }

        return level;
    }

    /**
     * Commits but leaves the session bound, so later statements on this thread still run in it and
     * endTransaction is still needed; with no bound session it does nothing.
     */
    @Override
    public void commitTransaction() throws SQLException {
        SqlSession currentSession = sessionHolder.get();
        if(currentSession != null) {
            currentSession.commit();
            // Committing ends every savepoint of the transaction, so their names are forgotten.
            savepointHolder.get().clear();
        }

    }

    /**
     * Rolls back anything not yet committed, closes the session and unbinds it; with no bound
     * session only the thread's savepoint map is reset.
     */
    @Override
    public void endTransaction() throws SQLException {
        this.closeCurrentSession();
    }

    @Override
    public void setSavepoint(String name) throws SQLException {
        // Throws SQLException when no transaction is open; setting a name already in use replaces
        // the stored savepoint for that name.
        Savepoint savepoint = this.getTransactionSession().getConnection().setSavepoint(name);
        savepointHolder.get().put(name, savepoint);
    }

    @Override
    public void releaseSavepoint(String name) throws SQLException {
        SqlSession currentSession = this.getTransactionSession();
        // An unknown name throws before the driver is called; the map entry is removed only after
        // the driver's release returns.
        currentSession.getConnection().releaseSavepoint(this.getSavepoint(name));
        savepointHolder.get().remove(name);
    }

    @Override
    public void rollbackSavepoint(String name) throws SQLException {
        SqlSession currentSession = this.getTransactionSession();
        // The rollback goes through the JDBC connection directly rather than through the
        // SqlSession.
        currentSession.getConnection().rollback(this.getSavepoint(name));
        // Rows read before the rollback may be gone, so the session's local cache is dropped.
        currentSession.clearCache();
    }

    private SqlSession getTransactionSession() throws SQLException {
        SqlSession currentSession = sessionHolder.get();
        if(currentSession == null) {
            throw new SQLException("Savepoints need an open transaction (startTransaction).");
        }
        return currentSession;
    }

    /**
     * Only names set in this thread's current transaction are found, since commit and end clear
     * them.
     */
    private Savepoint getSavepoint(String name) throws SQLException {
        Savepoint savepoint = savepointHolder.get().get(name);
        if(savepoint == null) {
            throw new SQLException("No savepoint named " + name + " is set in this transaction.");
        }
        return savepoint;
    }

    @Override
    public void startBatch() throws SQLException {
        this.openSessionWithBatchExecutorType();
    }

    /**
     * Counts the BatchResult entries that flushStatements returns, not the rows they changed; 0
     * when no session is bound.
     */
    @Override
    public int executeBatch() throws SQLException {
        return this.executeBatchDetailed().size();
    }

    @Override
    public List executeBatchDetailed() throws SQLException {
        List<BatchResult> flushStatements = new ArrayList<>();
        // With no bound session an empty list is returned, so no exception signals the missing
        // session.
        SqlSession currentSession = sessionHolder.get();
        if(currentSession != null) {
            flushStatements = currentSession.flushStatements();
        }

        return flushStatements;
    }

    @Deprecated
    @Override
    public Connection getUserConnection() throws SQLException {
        return this.getCurrentConnection();
    }

    /**
     * Null when no transaction is open; the connection stays owned by the bound session.
     */
    @Override
    public Connection getCurrentConnection() throws SQLException {
        SqlSession currentSession = sessionHolder.get();
        return currentSession != null?currentSession.getConnection():null;
    }

    /**
     * Each call takes a new connection from the data source, unrelated to the thread's session,
     * and the caller must close it.
     */
    @Override
    public Connection getConnection() throws SQLException {
        Connection connection = this.factory.getDataSource().getConnection();
        this.connectionInitializer.initialize(connection);
        return connection;
    }

    @Override
    public MappedStatement getMappedStatement(String statement) {
        return this.factory.getMappedStatement(statement);
    }

    @Override
    public boolean isLazyLoadingEnabled() {
        return this.factory.isLazyLoadingEnabled();
    }

    @Override
    public SqlSession openSession() throws SQLException {
        return this.factory.openSession();
    }

    /**
     * The session is built from a configuration derived from the given connection and is not bound
     * to the thread, so the caller commits and closes it.
     */
    @Override
    public SqlSession openSession(Connection conn) throws SQLException {
        return this.openSession(SessionConfigurationFactory.getConfiguration(conn));
    }

    private SqlSession openSession(TransactionIsolationLevel level) throws SQLException {
        return this.openSession(SessionConfigurationFactory.getConfiguration(level));
    }

    public SqlSession openSession(SessionConfiguration config) throws SQLException {
        return this.factory.openSession(config);
    }

    private SqlSession openSessionWithBatchExecutorType() throws SQLException {
        return sessionHolder.get();
    }

    /**
     * The finally unbinds the session and clears the savepoints even when rollback or close
     * throws, so a failed close does not leave the session bound.
     */
    private void closeCurrentSession() throws SQLException {
        SqlSession currentSession = sessionHolder.get();

        try {
            this.closeSession(currentSession);
        } finally {
            currentSession = null;
            sessionHolder.set(currentSession);
            savepointHolder.get().clear();
        }

    }

    /**
     * Rollback before close discards uncommitted work, and close runs even if rollback throws; a
     * null session is ignored.
     */
    private void closeSession(SqlSession session) throws SQLException {
        if(session != null) {
            try {
                session.rollback();
            } finally {
                session.close();
            }
        }

    }

    /**
     * Ends sessions that doInSession opened for a single call; after a successful commit the
     * rollback in closeSession has nothing left to undo, and the finally closes even when commit
     * throws.
     */
    private void commitAndCloseSession(SqlSession session) throws SQLException {
        if(session != null) {
            try {
                session.commit();
            } finally {
                this.closeSession(session);
                sessionHolder.set(null);
                savepointHolder.get().clear();
            }
        }

    }

    /**
     * Clears only the first cache whose id equals cachename, holding its write lock during the
     * clear; cachename must not be null, and an unknown name does nothing.
     */
    @Override
    public void flushMyCache(String cachename) {
        Collection<Cache> caches = this.getCaches();

        for(Cache cache : caches) {
            if(cachename.equals(cache.getId())) {
                Lock w = cache.getReadWriteLock().writeLock();
                w.lock();

                try {
                    cache.clear();
                } finally {
                    w.unlock();
                }
                break;
            }
        }

    }

    /**
     * Clears every cache from the factory in turn, each under its own write lock.
     */
    @Override
    public void flushDataCache() throws SQLException {
        Collection<Cache> caches = this.getCaches();

        for(Cache cache : caches) {
            Lock w = cache.getReadWriteLock().writeLock();
            w.lock();

            try {
                cache.clear();
            } finally {
                w.unlock();
            }
        }

    }

    /**
     * closeCurrentSession acts on the ThreadLocal state of whichever thread runs finalization.
     */
    @Override
    protected void finalize() throws Throwable {
        this.closeCurrentSession();
        super.finalize();
    }

    protected <T> T doInSession(SqlMapClientImpl.DoInSessionClosure<T> closure) throws SQLException {
        // With a bound session the closure joins the open transaction and nothing is committed
        // here; otherwise the finally commits and closes the session opened for this call, whether
        // the closure returned or threw. Exceptions other than PersistenceException pass through
        // unwrapped and leave a bound session as it is.
        SqlSession currentSession = sessionHolder.get();
        boolean sessionOpenedHere = false;
        if(currentSession == null) {
            currentSession = this.factory.openSession();
            sessionOpenedHere = true;
        }

        T retVal = null;

        try {
            retVal = closure.execute(currentSession);
        } catch (PersistenceException pe) {
            // A failure also ends a bound session: it is rolled back, closed and unbound, so later
            // calls on this thread run in fresh sessions.
            if(!sessionOpenedHere) {
                this.closeCurrentSession();
            }
            // rethrow throws for every non-null exception, so retVal is returned only after the
            // closure completes.
            rethrow(pe);
        } finally {
            if(sessionOpenedHere) {
                this.commitAndCloseSession(currentSession);
                currentSession = null;
            }

        }

        return retVal;
    }

    /**
     * BatchUpdateException is tested first because it is itself an SQLException and keeps its own
     * type; truncation is checked before duplicate keys. A cause with SQLSTATE 22001 becomes
     * DataTooLargeForColumnException, one with error code 2627 becomes UniqueException, and a
     * non-SQL cause becomes a new SQLException carrying its message.
     */
    private void rethrow(PersistenceException pe) throws SQLException {
        if(pe != null) {
            Throwable cause = pe.getCause();
            if(cause != null) {
                // Unwrap the MyBatis PersistenceException and rethrow it as an SQLException.
                if(cause instanceof BatchUpdateException) {
                    throw (BatchUpdateException)cause;
                } else if(cause instanceof SQLException) {
                    if(this.isDataTooLargeForColumnException((SQLException)cause)) {
                        throw new DataTooLargeForColumnException(cause);
                    } else if(this.isUniqueException((SQLException)cause)) {
                        throw new UniqueException(cause);
                    } else {
                        throw (SQLException)cause;
                    }
                } else {
                    throw new SQLException(cause.getMessage(), cause);
                }
            } else {
                throw new SQLException(pe.getMessage());
            }
        }
    }

    private boolean isDataTooLargeForColumnException(SQLException cause) {
        // SQLSTATE 22001 is the SQL standard's string data, right truncation, raised when a value
        // exceeds the column size.
        String expectedSqlState = "22001";
        return "22001".equals(cause.getSQLState());
    }

    /**
     * SQLSTATE 23505 is PostgreSQL's unique_violation; SQL Server reports a violated unique
     * constraint or primary key as error 2627 and a duplicate key in a unique index as 2601.
     */
    private boolean isUniqueException(SQLException cause) {
        return "23505".equals(cause.getSQLState()) || cause.getErrorCode() == 2627 || cause.getErrorCode() == 2601;
    }
    @Override
    public Collection<Cache> getCaches() {
        return this.factory.getCaches();
    }

    @Override
    public DataBaseType getDatabaseType() {
        return this.connectionInitializer.getDatabaseType();
    }

    /**
     * A unit of work that doInSession runs against the session it chooses; a PersistenceException
     * thrown from execute is converted there to an SQLException.
     */
    private interface DoInSessionClosure<T> {

        T execute(SqlSession session);
    }
}
