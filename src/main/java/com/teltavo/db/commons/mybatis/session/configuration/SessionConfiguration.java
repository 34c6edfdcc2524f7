/*
 * Strategy for opening a MyBatis SqlSession from a SessionFactory; implementations pick the
 * connection, isolation level or executor.
 */
package com.teltavo.db.commons.mybatis.session.configuration;

import com.teltavo.db.commons.mybatis.session.factory.SessionFactory;

import org.apache.ibatis.session.SqlSession;

public interface SessionConfiguration {

  public SqlSession openSession(SessionFactory sessionFactory);

}
