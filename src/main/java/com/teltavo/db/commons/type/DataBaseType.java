/*
 * Maps each supported database to its JDBC driver class name so a configured driver string can be
 * turned into a type.
 */
package com.teltavo.db.commons.type;

/**
 * The supported data database driver types.
 */
public enum DataBaseType {

  SQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver"), POSTGRES("org.postgresql.Driver");

  private String driverClassName;

  DataBaseType(String driverClassName) {
    this.driverClassName = driverClassName;
  }

  /**
   * Exact, case-sensitive comparison; any other name, including null, returns null.
   */
  public static DataBaseType fromDriverClassName(String driverClassName) {
    for (DataBaseType t : DataBaseType.values()) {
      if (t.driverClassName.equals(driverClassName)) {
        return t;
      }
    }
    return null;
  }

}
