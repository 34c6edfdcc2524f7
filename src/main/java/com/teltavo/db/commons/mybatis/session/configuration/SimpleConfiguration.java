/*
 * Default session configuration, opening sessions with MyBatis's REUSE executor, which reuses
 * prepared statements within a session; the other two configurations extend it and override
 * openSession.
 */
package com.teltavo.db.commons.mybatis.session.configuration;

import com.teltavo.db.commons.mybatis.session.factory.SessionFactory;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;

public class SimpleConfiguration implements SessionConfiguration {

  @Override
  public SqlSession openSession(SessionFactory sessionFactory) {
    return sessionFactory.openSession(ExecutorType.REUSE);
  }

}
