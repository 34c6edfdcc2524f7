/*
 * Thin wrapper over a MyBatis SqlSessionFactory that exposes parts of its configuration and opens
 * sessions. Callers either pass a SessionConfiguration, which calls back into one of the typed
 * openSession overloads, or call an overload directly. The no-argument, Connection and
 * isolation-level overloads all use the REUSE executor; only the ExecutorType overload lets the
 * caller choose.
 */
package com.teltavo.db.commons.mybatis.session.factory;

import com.teltavo.db.commons.mybatis.session.configuration.SessionConfiguration;
import com.teltavo.db.commons.mybatis.session.configuration.SessionConfigurationFactory;

import java.sql.Connection;
import java.util.Collection;

import javax.sql.DataSource;

import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.TransactionIsolationLevel;

public class SessionFactory {

  private final SqlSessionFactory factory;

  public SessionFactory(SqlSessionFactory factory) {
    this.factory = factory;
  }

  /**
   * The data source of the environment defined in the MyBatis configuration the wrapped factory
   * was built from.
   */
  public DataSource getDataSource() {
    return factory.getConfiguration().getEnvironment().getDataSource();
  }

  public MappedStatement getMappedStatement(String statement) {
    return factory.getConfiguration().getMappedStatement(statement);
  }

  public boolean isLazyLoadingEnabled() {
    return factory.getConfiguration().isLazyLoadingEnabled();
  }

  public Collection<Cache> getCaches() {
    return factory.getConfiguration().getCaches();
  }

  /**
   * Goes through the default configuration, which calls back into openSession(ExecutorType.REUSE).
   */
  public SqlSession openSession() {
    return SessionConfigurationFactory.getDefaultConfiguration().openSession(this);
  }

  /**
   * Double dispatch: the configuration chooses which typed overload of this factory to call.
   */
  public SqlSession openSession(SessionConfiguration config) {
    return config.openSession(this);
  }

  public SqlSession openSession(ExecutorType executorType) {
    return factory.openSession(executorType);
  }

  public SqlSession openSession(Connection conn) {
    return factory.openSession(ExecutorType.REUSE, conn);
  }

  public SqlSession openSession(TransactionIsolationLevel level) {
    return factory.openSession(ExecutorType.REUSE, level);
  }

}
