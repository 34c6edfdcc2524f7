/*
 * Session configuration that opens each session on one caller-supplied JDBC connection with the
 * REUSE executor, instead of drawing one from the data source.
 */
package com.teltavo.db.commons.mybatis.session.configuration;

import com.teltavo.db.commons.mybatis.session.factory.SessionFactory;

import java.sql.Connection;

import org.apache.ibatis.session.SqlSession;

public class ConnectionConfiguration extends SimpleConfiguration {

  private final Connection conn;

  public ConnectionConfiguration(Connection conn) {
    this.conn = conn;
  }

  @Override
  public SqlSession openSession(SessionFactory sessionFactory) {
    return sessionFactory.openSession(conn);
  }

}
