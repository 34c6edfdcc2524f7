/*
 * Loads the SHORTFALL table through the inherited database connection into a single text attribute
 * named Shortfall, keyed by assets from the supplied universe. The loading happens eagerly in the
 * constructor, so a finished instance is already filled and its connection already closed. The
 * getters only read the resulting map, which is made unmodifiable once loading succeeds.
 */
package com.teltavo.datapump.parser;

import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DbShortfallData extends DbParser {

	/**
	 * Lookup from TELTAVO_ID to asset; only ids present here receive a value.
	 */
	private final SortedMap<String, Asset> universe;
	private SortedMap<String, Attribute<?>> attributes;

	public DbShortfallData(String dir, String name, LocalDate date, SortedMap<String, Asset> universe) {
		super(TeltavoDataType.SHORTFALL.getFilePath(dir, name, date));
		this.universe = universe;
		attributes = new TreeMap<String, Attribute<?>>();
		// Must come after universe and attributes are assigned, since populate reads both.
		populate();
	}

	public final Attribute<?> getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	public final SortedMap<String, Attribute<?>> getAttributes() {
		return attributes;
	}

	private void populate() {
		long start = System.currentTimeMillis();
		ResultSet rs = null;
		try {
			String sql = "SELECT * FROM SHORTFALL";
			rs = getPreparedStatement(getConnection(), sql).executeQuery();

			Asset asset;
			String s;
			SortedMap<String, Asset> assets = universe;
			s = "Shortfall";
			// The attribute is registered before the loop, so an empty table still yields a
			// Shortfall attribute with no values.
			attributes.put(s,
					Attribute.getStringInstance(s, s, getDate(), UnitType.TEXT, null, null));
			while (rs.next()) {
				asset = assets.get(rs.getString("TELTAVO_ID"));
				// Rows whose TELTAVO_ID is not in the universe are skipped.
				if (asset != null) {
					// The value is taken by position, as the second column of the SELECT * result.
					Attribute.cast(getAttribute(s),String.class).put(asset, rs.getString(2));
				}
			}
			// Reached only when the query succeeds. An SQLException is logged and thrown on.
			attributes = Collections.unmodifiableSortedMap(attributes);
		} catch (SQLException e) {
			Logger.getLogger(getClass()).error(e);
			throw new ConnectionFailedException("Cannot read " + getPath(), e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					Logger.getLogger(getClass()).error(e);
				}
			}
			// Runs after both success and a failure.
			closeConnection();
		}
		Logger.getLogger(getClass()).debug("Loading time :"+(System.currentTimeMillis()-start)+" msec");
	}

}
