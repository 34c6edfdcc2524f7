package com.teltavo.db.commons.model;

import com.teltavo.db.commons.util.DatabaseConstants;
import com.teltavo.utils.ConfigurationUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang.text.StrSubstitutor;

/**
 * Strongly typed database connection properties. Connection properties
 * are either build via named parameters or a url pattern which will match
 * the connection properties.
 * 
 */
public final class DataSourceProperties {
	private final String user;
	private final String pass;
	private final String url;
	
	private final String driver;
	
	/**
	 * Derived from the url. These are null when the driver has no template or the url does not
	 * match it.
	 */
	private final String hostName;
	private final String port;
	private final String dbName;

	public DataSourceProperties(String user, String pass, String hostName, String port, String dbName, String vendor) {
		this.driver = getDbDriver(vendor);
		// this.driver is already resolved, so passing it back through getDbDriver leaves a driver
		// class unchanged unless it is also a vendor key.
		this.url = generateDbUrl(this.driver, hostName, port, dbName);
		this.user = user;
		this.pass = pass;
		
		this.hostName = hostName;
		this.port = port;
		this.dbName = dbName;
	}
	

	public DataSourceProperties(String user, String pass, String url, String vendor) {
		this.driver = getDbDriver(vendor);		
		this.url = url;
		this.user = user;
		this.pass = pass;
		
		String urlParam = DatabaseConstants.DRIVER_CLASS_MAP.get(driver);
		if (urlParam != null && url != null) {
			String patternStr = urlParam.replaceAll("\\$\\{\\w+\\}", "(\\.*)");
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(url);
			// find() accepts a match anywhere in the url. Groups 1 to 3 are read as host, port and
			// name, so the template must hold those placeholders in that order. With fewer than
			// three groups, group(3) throws.
			if (matcher.find()) {
				this.hostName = matcher.group(1);
				this.port = matcher.group(2);
				this.dbName = matcher.group(3);
			} else {
				this.hostName = null;
				this.port = null;
				this.dbName = null;
			}
			
		} else {
			this.hostName = null;
			this.port = null;
			this.dbName = null;
		}
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}

	public String getUrl() {
		return url;
	}

	public String getDriver() {
		return driver;
	}
	

	public String getHostName() {
		return hostName;
	}

	public String getPort() {
		return port;
	}

	public String getDbName() {
		return dbName;
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
				.setExcludeFieldNames(new String[] {"pass"}).toString();
	}

	/**
	 * Given a vendor (or driver class) and the appropriate parameters one can
	 * build a valid database connection url from the vendor's url template.
	 * 
	 * See {@link DatabaseConstants#DRIVER_CLASS_MAP} for some default connection
	 * url values.
	 * 
	 * @param vendor database vendor or driver class
	 * @param dbHostName database host name
	 * @param dbPort database port
	 * @param dbName database name
	 * @return database connection url
	 */
	public static String generateDbUrl(String vendor, String dbHostName, String dbPort, String dbName) {
		// Accepts either a vendor name or a driver class. A vendor is mapped to its class before
		// the template lookup.
		String driver = getDbDriver(vendor);
		Map<String, String> values = new HashMap<String, String>();
		values.put("dbHost", dbHostName);
		values.put("dbPort", dbPort);
		values.put("dbName", dbName);
		
		StrSubstitutor sub = new StrSubstitutor(values);
		String urlPattern = DatabaseConstants.DRIVER_CLASS_MAP.get(driver);
		
		// Placeholders whose value is null are left as written, and a driver with no template
		// yields null.
		return sub.replace(urlPattern);
	}
	
	/**
	 * Given a specific vendor return the appropriate driver class 
	 * @param vendor database vendor
	 * @return class of database driver
	 */
	public static String getDbDriver(String vendor) {
		// The vendor lookup ignores case. An unknown value, such as a driver class, is returned
		// exactly as given.
		String lowerVendor = vendor != null ? vendor.toLowerCase() : vendor;
		return DatabaseConstants.VENDOR_DRIVER_MAP.containsKey(lowerVendor) ? 
				DatabaseConstants.VENDOR_DRIVER_MAP.get(lowerVendor) : vendor;
	}
	
	/**
	 * All of the database connection properties should be set for this object
	 * to be valid (i.e. not null or empty):
	 * - user
	 * - pass
	 * - driver
	 * - url
	 * @param dsp connection properties
	 * @return true if all parameters exist, false otherwise
	 */
	public static boolean validateProps(DataSourceProperties dsp) {
		boolean returnValue = false;
		// Only these four fields count, so host, port and name may be null on a valid object.
		if (dsp != null && !Strings.isNullOrEmpty(dsp.getUser()) &&
				!Strings.isNullOrEmpty(dsp.getPass()) &&
				!Strings.isNullOrEmpty(dsp.getUrl()) &&
				!Strings.isNullOrEmpty(dsp.getDriver())) {
			returnValue = true;
		}
		return returnValue;
	}
	
	/**
	 * Extract the database connection properties from the configuration object.
	 * <p>
	 * URL has two forms:
	 *  - dbUrl
	 *  - dbHost, dbPort, dbName
	 *  Always use the 'dbUrl' property, fall back if not found
	 * <p>
	 * Following properties are mapped:
	 * user == dbUser
	 * pass == dbPass
	 * dbUrl == dbUrl
	 * driver == dbDriver
	 * 
	 * @param config connection properties
	 * @return connection properties
	 */
	public static DataSourceProperties buildFromConfiguration(Configuration config) {
		return buildFromConfiguration("", config);
	}

	/**
	 * Extract the database connection properties from the configuration object.
	 * All of the properties will be prefixed with the specific value:
	 * <p>
	 * URL has two forms:
	 *  - $dbPrefix.dbUrl
	 *  - $dbPrefix.dbHost, $dbPrefix.dbPort, $dbPrefix.dbName
	 *  Always use the 'dbUrl' property, fall back if not found
	 * <p>
	 * Following properties are mapped:
	 * user == $dbPrefix.dbUser
	 * pass == $dbPrefix.dbPass
	 * dbUrl == $dbPrefix.dbUrl
	 * driver == $dbPrefix.dbDriver
	 * 
	 * @param prefix property prefix
	 * @param config connection properties
	 * @return connection properties
	 */
	public static DataSourceProperties buildFromConfiguration(String prefix, Configuration config) {
		// A null prefix throws here. The prefix is joined to each key with no separator, so it
		// must carry its own, e.g. "src." reads "src.dburl". The one-argument overload passes ""
		// to get bare keys.
		String lowerPrefix = prefix.toLowerCase();
		
		//use object with only lowercase keys to get values--normalizes and allows for case-insensitive keys
		Configuration configLowerCase = ConfigurationUtils.convertConfigurationToLowerCaseKeys(config);
		String user = configLowerCase.getString(lowerPrefix + "dbUser".toLowerCase());
		String pass = configLowerCase.getString(lowerPrefix + "dbPass".toLowerCase());
		String driver = configLowerCase.getString(lowerPrefix + "dbDriver".toLowerCase());
		String vendor = configLowerCase.getString(lowerPrefix + "dbVendor".toLowerCase());
		
		
		// depending upon if the url is defined or not, get the
		// corresponding properties
		if (configLowerCase.getString(lowerPrefix + "dbUrl".toLowerCase()) != null) {
			String url = configLowerCase.getString(lowerPrefix + "dbUrl".toLowerCase());
			
			return new DataSourceProperties(user, pass, url, (driver != null) ? driver : vendor);
		} else {
			String hostName = configLowerCase.getString(lowerPrefix + "dbHost".toLowerCase());
			String port = configLowerCase.getString(lowerPrefix + "dbPort".toLowerCase());
			String dbName = configLowerCase.getString(lowerPrefix + "dbName".toLowerCase());
			
			return new DataSourceProperties(user, pass, hostName, port, dbName, (driver != null) ? driver : vendor);
		}
	}
	
	/**
	 * Extract the connection properties from the java properties, the property keys
	 * are not case sensitive.
	 * <p>
	 * Following properties are mapped:
	 * user == dbUser
	 * pass == dbPass
	 * dbUrl == dbUrl
	 * driver == dbDriver
	 * 
	 * @param props database connection properties
	 * @return connection properties
	 */
	public static DataSourceProperties buildFromProps(Properties props) {
		Map<String,String> map = Maps.newHashMap();
		// Keys and values must be Strings, or the casts throw ClassCastException. Keys that differ
		// only in case collapse to one entry, and which value survives is not defined.
		for(Map.Entry<Object, Object> entry: props.entrySet()){
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			map.put(key.toLowerCase(), value);
		}
		
		String user = map.get("dbUser".toLowerCase());
		String pass = map.get("dbPass".toLowerCase());
		String driver = map.get("dbDriver".toLowerCase());
		String vendor = map.get("dbVendor".toLowerCase());
		
		// depending upon if the url is defined or not, get the
		// corresponding properties
		if (map.get("dbUrl".toLowerCase()) != null) {
			String url = map.get("dbUrl".toLowerCase());
			
			return new DataSourceProperties(user, pass, url, (driver != null) ? driver : vendor);
		} else {
			String hostName = map.get("dbHost".toLowerCase());
			String port = map.get("dbPort".toLowerCase());
			String dbName = map.get("dbName".toLowerCase());
			return new DataSourceProperties(user, pass, hostName, port, dbName, (driver != null) ? driver : vendor);
		}
	}

	/**
	 * Hashes exactly the fields that equals compares, so the two stay consistent. Host, port and
	 * name are left out of both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((driver == null) ? 0 : driver.hashCode());
		result = prime * result + ((pass == null) ? 0 : pass.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof DataSourceProperties))
			return false;
		DataSourceProperties other = (DataSourceProperties) obj;
		if (driver == null) {
			if (other.driver != null)
				return false;
		} else if (!driver.equals(other.driver))
			return false;
		if (pass == null) {
			if (other.pass != null)
				return false;
		} else if (!pass.equals(other.pass))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		return true;
	}

}
