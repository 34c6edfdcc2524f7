/*
 * Loads per-asset attribute data for one model and date from the asset data file, using DbParser
 * for the connection and date. The constructor resolves the file path and then populate passes the
 * connection, universe and currencies to AssetDataHelper. populate then copies out the assets the
 * helper found and the attributes it built. Getters return the internal collections directly.
 */
package com.teltavo.datapump.parser;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DbAssetData extends DbParser {

	/**
	 * Eight base names; the static block adds a market.-prefixed copy of each, giving sixteen.
	 */
	private static Set<String> compustatAttNames = new HashSet<String>(Arrays.asList(new String[]{
			"Price to Book",
			"Price to Earnings",
			"1-Year Income Growth",
			"1-Year Earnings Growth",
			"EBITDA",
			"Dividend Yield",
			"Debt to Equity",
			"Price to Sales"
	}));
	static {
		// Iterates over a copy, because adding to the set being iterated would throw
		// ConcurrentModificationException.
		for (String name : new HashSet<String>(compustatAttNames))
		{
			compustatAttNames.add("market." + name);
		}
	}
	private final SortedMap<String, Asset> universe;
	private final Set<Asset> myUniverse;
	private final SortedMap<String, Attribute<?>> attributes;
	private final String modelID;
	private final SortedMap<Asset, Currency> currencies;
	private final boolean addPrefix;

	public DbAssetData(String dir, String model, LocalDate date, SortedMap<String, Asset> universe, SortedMap<Asset, Currency> currencies) {
		this(dir, model, date, universe, currencies, false);
	}

	public DbAssetData(String dir, String model, LocalDate date, SortedMap<String, Asset> universe, SortedMap<Asset, Currency> currencies, boolean addPrefix) {
		super(TeltavoDataType.ASSET.getFilePath(dir, model, date));
		this.universe = universe;
		this.myUniverse = Sets.newHashSet();
		this.attributes = Maps.newTreeMap();
		this.modelID = model;
		this.currencies = currencies;
		this.addPrefix = addPrefix;
		populate();
	}

	/**
	 * Returns the shared static set itself, not a copy.
	 */
	public static Set<String> getCompustatAttributeNames() {
		return compustatAttNames;
	}
	public Attribute<?> getAttribute(String attributeName)
	{
		return attributes.get(attributeName);
	}

	public SortedMap<String, Attribute<?>> getAttributes() {
		return attributes;
	}

	public Set<Asset> getMyUniverse() {
		return myUniverse;
	}

	private void populate() {
		long start = System.currentTimeMillis();
		AssetDataHelper helper = new AssetDataHelper(addPrefix, modelID);
		try {
			helper.processTable(this.getConnection(), this.getDate(), universe, currencies);
			// Results are copied into this object's own set and map rather than kept from the
			// helper.
			this.myUniverse.addAll(helper.getMyUniverse());
			this.attributes.putAll(helper.getAttributes());
		} catch (SQLException ex) {
			// Thrown on, so callers can tell a failed read from an empty table. The connection is
			// closed after success or an SQLException.
			Logger.getLogger(this.getClass()).error(ex, ex);
			throw new ConnectionFailedException("Cannot read " + getPath(), ex);
		} finally {
			this.closeConnection();
		}
		// Reached only when loading succeeded, since a failure has already thrown.
		Logger.getLogger(this.getClass()).debug("Loading time " + modelID + ", " + this.getDateString() + " : " + (System.currentTimeMillis() - start) + " msec");
	}
}
