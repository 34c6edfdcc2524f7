/*
 * Static factory selecting the session configuration: one bound to a given connection, one at a
 * given isolation level, or the default REUSE-executor one. Each call returns a new instance.
 */
package com.teltavo.db.commons.mybatis.session.configuration;

import java.sql.Connection;

import org.apache.ibatis.session.TransactionIsolationLevel;

public final class SessionConfigurationFactory {

  private SessionConfigurationFactory() {
  }

  public static SessionConfiguration getConfiguration(Connection conn) {
    return new ConnectionConfiguration(conn);
  }

  public static SessionConfiguration getConfiguration(TransactionIsolationLevel level) {
    return new TransactionIsolationLevelConfiguration(level);
  }

  public static SessionConfiguration getDefaultConfiguration() {
    return new SimpleConfiguration();
  }

}
