/*
 * Session configuration that opens sessions at one fixed transaction isolation level, still with
 * the REUSE executor. The level is captured at construction and applied to each session opened.
 */
package com.teltavo.db.commons.mybatis.session.configuration;

import com.teltavo.db.commons.mybatis.session.factory.SessionFactory;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.TransactionIsolationLevel;

public class TransactionIsolationLevelConfiguration extends SimpleConfiguration {

  private final TransactionIsolationLevel level;

  public TransactionIsolationLevelConfiguration(TransactionIsolationLevel level) {
    this.level = level;
  }

  @Override
  public SqlSession openSession(SessionFactory sessionFactory) {
    return sessionFactory.openSession(level);
  }

}
