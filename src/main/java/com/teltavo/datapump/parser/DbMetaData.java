/*
 * Reads the catalogue of risk models and regions for one date from the meta database. MODEL rows
 * supply a description and a factor count for each model, and REGION rows supply a description for
 * each region, all keyed by NAME. Everything is loaded in the constructor, and the maps become
 * unmodifiable only if both queries succeed; an SQLException is logged and leaves whatever had
 * been read so far.
 */
package com.teltavo.datapump.parser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DbMetaData extends DbParser
{

	private SortedMap<String, String> nameToModelDescription;
	private SortedMap<String, String> nameToRegionDescription;
	private SortedMap<String, Integer> noOfFactors;

	public DbMetaData(final String dir, final LocalDate date)
	{
		// The META file has no model name, so an empty string is passed to build its path.
		super(TeltavoDataType.META.getFilePath(dir, "", date));
		nameToModelDescription = new TreeMap<String, String>();
		nameToRegionDescription = new TreeMap<String, String>();
		noOfFactors = new TreeMap<String, Integer>();
		populate();
	}

	public final Set<String> getModelNames()
	{
		// A live, sorted key set; the map becomes read-only after a successful load.
		return nameToModelDescription.keySet();
	}

	public final String getModelDescription(String name)
	{
		return nameToModelDescription.get(name);
	}

	public final Set<String> getRegionNames()
	{
		return nameToRegionDescription.keySet();
	}

	public final String getRegionDescription(String name)
	{
		return nameToRegionDescription.get(name);
	}

	public final int getNoOfFactors(String modelName)
	{
		// An unknown model name yields null, and unboxing it to int throws a NullPointerException.
		return noOfFactors.get(modelName);
	}

	private void populate()
	{
		long start = System.currentTimeMillis();
		String sql = "SELECT * FROM MODEL";
		ResultSet rs = null;
		try
		{
			rs = getPreparedStatement(getConnection(), sql).executeQuery();
			while (rs.next())
			{
				nameToModelDescription.put(rs.getString("NAME"), rs.getString("DESCRIPTION"));
				// A duplicate NAME overwrites the earlier row's description and factor count.
				noOfFactors.put(rs.getString("NAME"), rs.getInt("NUM_FACTORS"));
			}
			rs = getPreparedStatement(getConnection(), "SELECT * FROM REGION").executeQuery();
			while (rs.next())
			{
				nameToRegionDescription.put(rs.getString("NAME"), rs.getString("DESCRIPTION"));
			}
			// These read-only wrappers are reached only after both queries succeed.
			nameToModelDescription = Collections.unmodifiableSortedMap(nameToModelDescription);
			nameToRegionDescription = Collections.unmodifiableSortedMap(nameToRegionDescription);
			noOfFactors = Collections.unmodifiableSortedMap(noOfFactors);
		} catch (SQLException e)
		{
			Logger.getLogger(this.getClass()).error(e);
		} finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				} catch (SQLException e)
				{
					Logger.getLogger(this.getClass()).error(e);
				}
			}
		}
		// Placed after the catch, so it also runs when a query failed with an SQLException.
		closeConnection();
		Logger.getLogger(this.getClass()).debug(
				"Loading time DbMeta " + ", " + getDateString() + ":"
						+ (System.currentTimeMillis() - start) + " msec");
	}
}
