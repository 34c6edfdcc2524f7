package com.teltavo.utils;

import com.teltavo.datapump.cli.util.CommandLineHelper;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Conversions between commons-configuration objects and string multimaps.
 */
public final class ConfigurationUtils {

  private ConfigurationUtils() {}

  /**
   * Each value of a key becomes its own entry under that key, in the order the configuration
   * gives them. The returned multimap may be changed by the caller.
   *
   * @param config the configuration to convert
   * @return the keys and values of the configuration
   */
  public static Multimap<String, String> convertToMultimap(Configuration config) {
    Multimap<String, String> map = LinkedListMultimap.create();
    Iterator<String> it = config.getKeys();
    while (it.hasNext()) {
      String key = it.next();
      for (String value : config.getStringArray(key)) {
        map.put(key, value);
      }
    }
    return map;
  }

  /**
   * The values are taken as they are, without splitting on a list delimiter; a key with several
   * values becomes a list property.
   *
   * @param map the keys and values to convert
   * @return a properties configuration, not tied to any file, holding the entries of the map
   */
  public static PropertiesConfiguration convertFromMultiMap(Multimap<String, String> map) {
    PropertiesConfiguration config = new PropertiesConfiguration();
    config.setDelimiterParsingDisabled(true);
    for (Map.Entry<String, String> entry : map.entries()) {
      config.addProperty(entry.getKey(), entry.getValue());
    }
    return config;
  }

  /**
   * This method will read the configuration file and change all keys to lowercase.
   * @param config Configuration to convert.
   * @return Configuration The converted configuration.
   */
  public static Configuration convertConfigurationToLowerCaseKeys(Configuration config) {
    return CommandLineHelper.convertConfigurationToLowerCaseKeys(config);
  }

}
