/*
 * Loads asset alias definitions from configuration files in two forms. getPrimarySymbolAliasMap
 * reads a properties file through loadConfig, where each key is a primary symbol and its value may
 * list several aliases, and builds a lookup from alias to primary symbol. getAssetAliases reads an
 * XML file of asset elements into AssetAlias objects with optional start and end dates. A
 * properties file that fails to load stops the caller with a DataException, while an XML file that
 * fails to load only logs a warning and yields an empty list.
 */
package com.teltavo.datapump.util;

import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.resolver.asset.AssetAlias;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * A helper class to deal with asset alias processing.
 */
public final class AssetAliasHelper {
  public static final String DEFAULT_ASSET_ALIAS_FILE = "asset_alias.xml";
  private static final Logger LOG = Logger.getLogger(AssetAliasHelper.class);
  private static final String EMPTY_STRING = "";

  private AssetAliasHelper() {
  }

  /**
   * Map every alias defined in the given properties file (upper-cased) to its primary symbol (upper-cased).
   */
  public static Map<String, String> getPrimarySymbolAliasMap(String configFilePath) {
    // A load failure is raised from loadConfig as a DataException, so no partial map is ever
    // returned.
    final Configuration config = loadConfig(configFilePath);
    final Map<String, String> primarySymbolAliasMap = new HashMap<String, String>();
    final Iterator<String> iter = config.getKeys();
    while (iter.hasNext()) {
      final String primarySymbol = iter.next();
      // getStringArray splits a list-valued property, so one key can contribute several aliases.
      final String[] aliasIds = config.getStringArray(primarySymbol);
      for (String id : aliasIds) {
        // Empty entries are skipped so they never become alias keys.
        if (!EMPTY_STRING.equals(id)) {
          // Both sides are upper-cased, so "ibm=ibm.n" yields IBM.N to IBM; if two keys list the
          // same alias, the key iterated later overwrites the earlier mapping.
          primarySymbolAliasMap.put(id.toUpperCase(), primarySymbol.toUpperCase());
        }
      }
    }
    return primarySymbolAliasMap;
  }

  /**
   * Obtain all AssetAlias objects defined in the Asset Alias configuration file.
   */
  public static List<AssetAlias> getAssetAliases(String configFilePath) {
    final List<AssetAlias> assetAliases = new ArrayList<AssetAlias>();
    final XMLConfiguration config = new XMLConfiguration();
    try {
      config.load(configFilePath);
      LOG.info("Asset alias file:" + configFilePath + " loaded. File we be used for aliases during asset resolution.");
      // getMaxIndex gives -1 when there are no asset elements, so the loop body never runs; with
      // three elements it gives 2 and the loop visits indexes 0 to 2.
      int assetCount = config.getMaxIndex("asset");
      for (int i = 0; i <= assetCount; i++) {
        HierarchicalConfiguration sub = config.configurationAt("asset(" + i + ")");
        String symbol = sub.getString("[@primarySymbol]");
        String alias = sub.getString("[@alias]");
        String startDate = sub.getString("[@startDate]");
        LocalDate firstDate = null;
        // Missing or blank dates stay null; a non-blank value that LocalDate cannot parse throws
        // an unchecked exception that the catch below does not handle.
        if (startDate != null && !startDate.trim().equals("")) {
          firstDate = new LocalDate(startDate);
        }
        String endDate = sub.getString("[@endDate]");
        LocalDate lastDate = null;
        if (endDate != null && !endDate.trim().equals("")) {
          lastDate = new LocalDate(endDate);
        }
        assetAliases.add(new AssetAlias(symbol, alias, firstDate, lastDate));
      }
    } catch (ConfigurationException e) {
      // Only ConfigurationException is caught, and the load is the first step, so at this point
      // the list is still empty.
      LOG.warn("Asset alias file:" + configFilePath + " not found, asset aliases will not be loaded.");
    }
    return assetAliases;
  }

  /**
   * Wraps the properties file in a CompositeConfiguration and converts a read failure into a
   * DataException carrying the path and the cause's message.
   */
  private static Configuration loadConfig(String configFilePath) {
    CompositeConfiguration config = new CompositeConfiguration();
    try {
      config.addConfiguration(new PropertiesConfiguration(configFilePath));
    } catch (ConfigurationException e) {
      final String msg = String.format("ERROR: Failed reading configuration file '%s'.  %s", configFilePath, e.getMessage());
      throw new DataException(msg, e);
    }
    return config;
  }
}
