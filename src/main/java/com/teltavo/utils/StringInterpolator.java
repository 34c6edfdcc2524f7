package com.teltavo.utils;

import com.google.common.base.Preconditions;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.ReadablePartial;

/**
 * The Class StringInterpolator.
 *
 * Interpolate ${xxx} sequences in a string
 *
 *
 * The string may contain ${xxx} placeholders. It can contain ${date}, ${date(yyyyMMdd)}, ${timestamp}, ${timestamp(HHmmss)}
 * which will get replaced by the date or timestamp at runtime using the default or the given pattern.
 * Variable interpolation that start either with prefix sys: or env: will get resolved from system properties, VM arguments or environment. Other variable
 * interpolation requires a parameter map passed to the resolve methods.
 */
public final class StringInterpolator
{

	// The regular expressions to detect ${date(xxx)} and ${timestamp(xxx)}
	private static final String TIMESTAMP_REGEX = ".*\\$\\{timestamp\\(.*\\)\\}.*";

	/**
	 * The greedy ".*" only detects whether a placeholder with parentheses is present anywhere in
	 * the string.
	 */
	private static final String DATE_REGEX = ".*\\$\\{date\\(.*\\)\\}.*";

	private static final String ENV_PREFIX = "env:";

	private static final String SYS_PREFIX = "sys:";

	// Timestamp Section
	private static final String DEFAULT_TIMESTAMP_PATTERN = "kkmmss";

	// Date Section
	private static final String DEFAULT_DATE_PATTERN = "yyyyMMdd";

	// Constructor
	private StringInterpolator()
	{
		// hide default constructor for utility class
	}

	/**
	 * Resolve the path using the current date time.
	 *
	 * @param path
	 *            (if present will be interpolated with current datetime)
	 * @return The interpolated path
	 */
	public static String resolve(String path)
	{
		// The cast picks the Map overload for the null argument.
		return resolve(path, (Map<String, String>) null);
	}

	public static String resolve(String path, ReadablePartial date)
	{
		return resolve(path, null, date);
	}

	/**
	 * Resolve any parameter in path which is interpolated with corresponding value found in parameters
	 *
	 * @param path
	 *            The string to be interpolated
	 * @param parameterValues
	 *            A map of Name value pair that affect interpolation of path
	 * @return The interpolated path
	 */
	public static String resolve(String path, Map<String, String> parameterValues)
	{
		return resolve(path, parameterValues, new LocalDateTime());
	}

	/**
	 * Same as {@see #resolve(path, parameterValues) } + a date used as reference for interpolation on timestamp and date
	 *
	 * @param path
	 *            The string to be interpolated
	 * @param parameterValues
	 *            A map of Name value pair that affect interpolation of path
	 * @param date
	 *            The reference date, or null to skip date and timestamp interpolation
	 * @return The interpolated path
	 */
	public static String resolve(String path, Map<String, String> parameterValues, ReadablePartial date)
	{
		Preconditions.checkNotNull(path);
		String replacedPath;
		// the following may override on each other with priority granted to
		// the bottom in reverse order.
		Map<String, String> dictionary = new HashMap<String, String>();
		loadParameterValues(parameterValues, dictionary);
		loadEnvironmentVariables(dictionary);
		loadSystemProperties(dictionary);
		loadVMArguments(dictionary);
		// Pattern placeholders are rewritten before substitution. For example, "${date(yyyyMM)}"
		// becomes "${dateyyyyMM}", and its key is filled with the date formatted by yyyyMM.
		replacedPath = loadDatePatterns(path, dictionary, date);
		StrSubstitutor subs = new StrSubstitutor(dictionary);
		return subs.replace(replacedPath);
	}

	/**
	 * Adds the date and timestamp values to the dictionary and rewrites ${date(pattern)} and ${timestamp(pattern)} to plain keys.
	 *
	 * @param path
	 *            The string to be interpolated
	 * @param dictionary
	 *            The dictionary to fill
	 * @param date
	 *            The reference date, may be null
	 * @return The path with the pattern parentheses removed
	 */
	private static String loadDatePatterns(String path, Map<String, String> dictionary, ReadablePartial date)
	{
		String replacedPath = path;
		if (date == null)
		{
			// Without a date, the date and timestamp placeholders stay unresolved unless a loaded
			// key matches them; StrSubstitutor leaves unknown variables as they are.
			return path;
		}
		// we consolidate time=date to a dateTime representation to avoid
		// different type of date and time representation across the code.
		DateTime dateTime = date.toDateTime(new DateTime());
		if (path.contains("${date}"))
		{

			// handle ${date} using default pattern
			dictionary.put("date", dateTime.toString(DEFAULT_DATE_PATTERN));
		}

		// Each pass removes one pair of parentheses, so the loop ends. The first ')' ends the
		// pattern, so a pattern cannot contain ')'.
		while (replacedPath.matches(DATE_REGEX))
		{
			int leftParenthesis = replacedPath.indexOf("${date(") + "${date(".length();
			int rightParenthesis = replacedPath.indexOf(')', leftParenthesis);
			String datePattern = replacedPath.substring(leftParenthesis, rightParenthesis);
			// This replaces every "(pattern)" in the string, not just the one inside the
			// placeholder.
			replacedPath = replacedPath.replace("(" + datePattern + ")", datePattern);
			// An invalid pattern makes toString throw IllegalArgumentException.
			dictionary.put("date" + datePattern, dateTime.toString(datePattern));
		}

		// handle ${timestamp} using default pattern
		if (path.contains("${timestamp}"))
		{
			dictionary.put("timestamp", dateTime.toString(DEFAULT_TIMESTAMP_PATTERN));
		}

		// handle ${timestamp(Mm)} or any other user pattern
		while (replacedPath.matches(TIMESTAMP_REGEX))
		{
			int leftParenthesis = replacedPath.indexOf("${timestamp(") + "${timestamp(".length();
			int rightParenthesis = replacedPath.indexOf(')', leftParenthesis);
			String timestampPattern = replacedPath.substring(leftParenthesis, rightParenthesis);
			replacedPath = replacedPath.replace("(" + timestampPattern + ")", timestampPattern);
			dictionary.put("timestamp" + timestampPattern, dateTime.toString(timestampPattern));
		}

		return replacedPath;
	}

	/**
	 * Load vM arguments int o provided dictionary. Only value preceded by -D and already in the form property=value are loaded with prefix 'sys:' so that we can
	 * substitute accordingly.
	 */
	private static void loadVMArguments(Map<String, String> dictionary)
	{
		List<String> lst = ManagementFactory.getRuntimeMXBean().getInputArguments();
		for (String string : lst)
		{
			// Only "-Dkey=value" with exactly one '=' is loaded. "-Dk=a=b" and "-Dk=" are both
			// skipped, and "-Dfoo=bar" becomes key "sys:foo".
			String[] values = string.split("=");
			if (values[0].startsWith("-D") && (values.length == 2))
			{
				String key = values[0].trim().replace("-D", SYS_PREFIX);
				dictionary.put(key, values[1]);
			}
		}
	}

	/**
	 * Load system properties into provided dictionary.
	 *
	 * @param dictionary
	 *            The dictionary to fill
	 */
	private static void loadSystemProperties(Map<String, String> dictionary)
	{
		// Iterate over system properties
		for (Map.Entry<Object, Object> entry : System.getProperties().entrySet())
		{
			Object value = entry.getValue();
			// Add system property to local Properties
			dictionary.put(SYS_PREFIX + entry.getKey().toString(), value.toString());
		}
	}

	/**
	 * Load environment variables from system [via Env.] into provided dictionary
	 *
	 * @param dictionary
	 *            The dictionary to fill
	 */
	private static void loadEnvironmentVariables(Map<String, String> dictionary)
	{
		Map<String, String> env = System.getenv();
		for (Map.Entry<String, String> entry : env.entrySet())
		{
			String value = entry.getValue();
			if (value != null)
			{
				dictionary.put(ENV_PREFIX + entry.getKey(), value);
			}
		}
	}

	/**
	 * This simple method loads input parameters to provide dictionary
	 *
	 * @param parameterValues
	 *            The parameters to load, may be null
	 * @param dictionary
	 *            The dictionary to fill
	 */
	private static void loadParameterValues(Map<String, String> parameterValues, Map<String, String> dictionary)
	{
		if (parameterValues != null)
		{
			for (Map.Entry<String, String> entry : parameterValues.entrySet())
			{
				String value = entry.getValue();
				if (value != null)
				{
					dictionary.put(entry.getKey(), value);
				}
			}
		}
	}

	/**
	 *
	 * @param path
	 *            The string to be examined.
	 * @return A flag indicating whether or not the string contains a date or timestamp placeholder.
	 */
	public static boolean isDateInterpolated(String path)
	{
		// This is true for both the plain and the pattern forms of date and timestamp
		// placeholders.
		return path.contains("${date}") || path.matches(DATE_REGEX) || path.contains("${timestamp}") || path.matches(TIMESTAMP_REGEX);
	}
}
