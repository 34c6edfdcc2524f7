package com.teltavo.db.commons.type;

/**
 * The supported data database driver types.
 */
public enum DataBaseType {

  SQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver"), POSTGRES("org.postgresql.Driver");

  private String db;

  DataBaseType(String db) {
    this.db = db;
  }

  /**
   * Matches the JDBC driver class name exactly and case-sensitively. Any other value, including
   * null, returns null.
   */
  public static DataBaseType fromProductName(String productName) {
    for (DataBaseType t : DataBaseType.values()) {
      if (t.db.equals(productName)) {
        return t;
      }
    }
    return null;
  }

}
