/*
 * Guice provider that builds MyBatis-backed SqlMapClient instances and caches them in a static map
 * keyed by database URL, driver and user. get() checks the map while holding its lock. On a miss
 * it parses sqlmaps/SqlMapConfig.xml with the injected settings plus a dbId as properties, wraps
 * the SqlSessionFactory in a SessionFactory, pairs it with a ConnectionInitializer for the
 * database type, caches the client and logs metadata through one connection.
 * flushProviderMapCache() empties the cache so that later get() calls rebuild.
 */
package com.teltavo.db.commons.mybatis.provider;

import com.teltavo.db.commons.connection.ConnectionInitializer;
import com.teltavo.db.commons.connection.ConnectionInitializerFactory;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.SqlMapClientImpl;
import com.teltavo.db.commons.mybatis.session.factory.SessionFactory;
import com.teltavo.db.commons.type.DataBaseType;
import com.teltavo.utils.CacheMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.logging.LogFactory;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.log4j.Logger;

public class SqlMapClientProvider implements Provider<SqlMapClient> {

  private static final Logger LOG = Logger.getLogger(SqlMapClientProvider.class);
  private static final String CONFIG_FILE = "sqlmaps/SqlMapConfig.xml";
  /**
   * Static, so every provider instance shares it; get() and flushProviderMapCache() both
   * synchronize on this map object.
   */
  private static Map<String, SqlMapClient> providerMap = new CacheMap<String, SqlMapClient>(50);

  /**
   * Injected by name; url, driver and user also form the cache key, and all four become MyBatis
   * properties.
   */
  @Inject
  @Named("dbUrl")
  private String dbUrl;
  @Inject
  @Named("dbDriver")
  private String dbDriver;
  @Inject
  @Named("dbUser")
  private String dbUser;
  @Inject
  @Named("dbPass")
  private String dbPass;

  @Override
  public SqlMapClient get() {
    SqlMapClient sqlMapClient = null;

    // Cache key identifying a database by url, driver and user (the password is not part of it).
    String key = dbUrl + "|" + dbDriver + "|"
        + dbUser;
    // Lookup, build and insert share one lock, so two threads missing the same key build only one
    // client; the lock is held while the XML is parsed.
    synchronized (providerMap) {
    if (providerMap.containsKey(key)) {
      sqlMapClient = providerMap.get(key);
    }
    else {
      try {
        LOG.debug("CACHE MISS - creating SqlMapClient and adding to providerMap cache (" + dbUrl
            + ").");
        // Properties rejects null values, so each injected setting must be non-null; MyBatis can
        // substitute them into the config file as ${dbUrl} and so on.
        Properties props = new Properties();
        props.setProperty("dbUrl", dbUrl);
        props.setProperty("dbDriver", dbDriver);
        props.setProperty("dbUser", dbUser);
        props.setProperty("dbPass", dbPass);
        // dbDriver must equal one of DataBaseType's class names, or type is null and the next line
        // throws NullPointerException; POSTGRES gives dbId postgres.
        DataBaseType type = DataBaseType.fromDriverClassName(dbDriver);
        props.setProperty("dbId", type.toString().toLowerCase());
        LogFactory.useLog4JLogging();
        Reader reader = Resources.getResourceAsReader(CONFIG_FILE);
        SqlSessionFactory sqlSessionFactory;
        try {
          sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, props);
        }
        finally {
          reader.close();
        }
        SessionFactory sessionFactory = new SessionFactory(sqlSessionFactory);
        ConnectionInitializer connectionInitializer =
            ConnectionInitializerFactory.createInitializer(type);
        sqlMapClient = new SqlMapClientImpl(sessionFactory, connectionInitializer);
        // Cached before the metadata dump, which catches its own SQLExceptions.
        providerMap.put(key, sqlMapClient);
        debugDatabaseProperties(sqlMapClient);
      }
      catch (IOException e) {
        LOG.error(e);
        throw new RuntimeException("SqlMapClientProvider unable to create instance.", e);
      }
    }
    }

    return sqlMapClient;
  }

  public static void flushProviderMapCache() {
    LOG.debug("flushProviderMapCache");
    synchronized (providerMap) {
      providerMap.clear();
    }
  }

  /**
   * Borrows one connection from the client, logs product, driver, JDBC version, user and URL at
   * info level, then closes it; a SQLException is printed, not rethrown, so it does not fail
   * get().
   */
  private void debugDatabaseProperties(SqlMapClient sqlMapClient) {

    Connection conn = null;

    if (sqlMapClient == null) {
      LOG.info("SqlMapClientProvider unable to debug - sqlMapClient null");
    }
    else {
      try {
        conn = sqlMapClient.getConnection();
        StringBuilder sb = new StringBuilder();
        DatabaseMetaData md = conn.getMetaData();
        sb.append("\n  database product name - " + md.getDatabaseProductName());
        sb.append("\n  database product version - " + md.getDatabaseProductVersion());
        sb.append("\n  database driver - " + md.getDriverName() + " " + md.getDriverVersion());
        sb.append("\n  database JDBC version - " + md.getJDBCMajorVersion() + "."
            + md.getJDBCMinorVersion());
        sb.append("\n  database user name - " + md.getUserName());
        sb.append("\n  database url - " + md.getURL());
        LOG.info("SqlMapClientProvider database metadata: " + sb.toString());
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
      finally {
        try {
          // conn stays null if getConnection() failed, so only an obtained, still-open connection
          // is closed.
          if (conn != null && !conn.isClosed()) {
            conn.close();
          }
        }
        catch (SQLException e) {
          LOG.error(e);
        }
      }
    }
  }

}
