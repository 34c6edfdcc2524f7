/*
 * Base class for parsers whose data sits in date-stamped .jar files. The constructor takes the
 * date from the file name. getConnection opens an embedded Derby connection to the database inside
 * the jar when it is first needed. A static count per connection string, updated under a lock on
 * that map, makes closeConnection shut down that database only when the last parser using it
 * closes. Subclasses call getConnection, run queries through getPreparedStatement, and then call
 * closeConnection.
 */
package com.teltavo.datapump.parser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class DbParser {
  private static final Logger LOG = Logger.getLogger(DbParser.class);
  private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
  private static final String BOOTPASSWORD = "bootPassword=a";
  // placeholder for the remaining boot password characters
  private static final int[] NOTFORYOU = { 80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82 };

  /**
   * Shared by all instances and changed only while its own lock is held, in getConnection and
   * closeConnection.
   */
  private static Map<String, Integer> connectionCountMap = new HashMap<String, Integer>();

  private LocalDate date;
  private String dateString;
  /**
   * One connection per parser instance; it is null until getConnection runs and again after
   * closeConnection.
   */
  private Connection con;
  private final String path;

  protected DbParser(String path) {
    this.path = path;
    setDate();
  }

  /**
   * A null path counts as missing.
   */
  protected static boolean connectionFileExists(String filePath) {
    synchronized (DbParser.class) {
      if (filePath == null)
        return false;

      File f = new File(filePath);
      return f.exists();
    }
  }

  /**
   * The part of the file name before the last '-' names the database directory inside the archive:
   * for /data/meta-YYYYMMDD.jar the URL becomes jdbc:derby:jar:(/data/meta-YYYYMMDD.jar)meta.
   */
  private String createConnectionStringFromPath(String pathString) {
    String fileName = new File(pathString).getName();
    String pathWithinArchive = fileName.substring(0, fileName.lastIndexOf('-'));
    return "jdbc:derby:jar:(" + pathString + ")" + pathWithinArchive;
  }

  protected String getPath() {
    return path;
  }

  /**
   * Later calls return the same connection without raising the count. A missing file throws an
   * IllegalArgumentException, and a failed connect is rethrown as ConnectionFailedException.
   */
  protected final Connection getConnection() {
	  synchronized (connectionCountMap) {
    if (con == null) {
      if (!connectionFileExists(this.path)) {
        throw new IllegalArgumentException(this.path + " does not exist!");
      }
      
      try {
    	  // Builds the boot attribute from BOOTPASSWORD followed by each int in NOTFORYOU,
    	  // appended as a char.
    	  StringBuffer myPassword= new StringBuffer(BOOTPASSWORD);
    	  for(int i: NOTFORYOU)
    		  myPassword.append((char)i);

        String connectionString = createConnectionStringFromPath(this.path);
        con = DriverManager.getConnection(connectionString + ";" + myPassword.toString());
        // The first parser to open a database sets the count to 1, and each further open raises it
        // by one.
        Integer count = connectionCountMap.get(connectionString);
        if (count == null)
          count = 1;
        else
          count++;
        LOG.debug("Incremented counter for " + connectionString);
        connectionCountMap.put(connectionString, count);
      } catch (SQLException e) {
        LOG.error(e);
        throw new ConnectionFailedException("Unable to connect to the data base: " + path, e);
      }
      
    }
    return con;
	  }
  }

  /**
   * Does nothing if this parser has no open connection. con is cleared before the count is
   * updated, so a second call changes nothing. When the count is 1, the entry is removed and the
   * database is shut down; Derby reports a successful shutdown as an SQLException, which the empty
   * catch swallows.
   */
  protected final void closeConnection() {
	  synchronized (connectionCountMap) {
		  if (con != null){
			  try {
				  con.close();
				  con = null;
				  String connectionString = createConnectionStringFromPath(this.path);
				  Integer count = connectionCountMap.get(connectionString);
				  // Throws if there is an open connection but no count recorded for its URL.
				  if (count == null)
					  throw new IllegalStateException("Can't close a connection if it hasn't been opened.");

				  if (count == 1) {
					  connectionCountMap.remove(connectionString);
					  LOG.debug("Remove counter for " + connectionString);
					  DriverManager.getConnection(connectionString + ";" + "shutdown=true");
				  } else {
					  count--;
					  connectionCountMap.put(connectionString, count);
					  LOG.debug("Decremented counter for " + connectionString);
				  }
			  } catch (SQLException e) {
				  // Intentionally empty
			  }
		  }
	  }
  }

  public final LocalDate getDate() {
    return date;
  }

  public String getDateString() {
    return dateString;
  }
  
  /**
   * Logs the error and returns null if preparing the statement fails.
   */
  protected final PreparedStatement getPreparedStatement(Connection c, String sql) {
    PreparedStatement statement = null;
    try {
      statement = c.prepareStatement(sql);
    } catch (SQLException e) {
    	LOG.error(e);
    }
    return statement;
  }

  private void setDate() {
    // The date is the text between the last '-' and ".jar", read as eight digits: a four-digit
    // year, then a two-digit month and a two-digit day. A path without these markers makes
    // substring throw, which happens during construction.
    dateString = this.path.substring(this.path.lastIndexOf('-') + 1, this.path.lastIndexOf(".jar"));
    DateTimeFormatter inputFormatter = new DateTimeFormatterBuilder().appendYear(4, 4).appendMonthOfYear(2).appendDayOfMonth(2).toFormatter();
    date = inputFormatter.parseDateTime(dateString).toLocalDate();
  }

	/**
	 * Shuts down the whole embedded Derby engine; Derby signals this with an SQLException, which
	 * is ignored.
	 */
	public final static void shutdownDerby() {
		try
		{
			// the shutdown=true attribute shuts down Derby
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		}catch (SQLException se)
		{
		}
	}

	/**
	 * Loads the embedded Derby driver explicitly.
	 */
	public final static void startupDerby() {
		try
		{
			// Loading the class registers the driver with DriverManager; each failure is only
			// logged.
			Class.forName(DRIVER).newInstance();

		}catch (ClassNotFoundException e1)
		{
			LOG.error(e1);
		} catch (IllegalAccessException e)
		{
			LOG.error(e);

		} catch (InstantiationException e)
		{
			LOG.error(e);
		}
	}

}
