package com.teltavo.utils;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;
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
    // Create the new properties.
    Map<String, Object> configMap = new HashMap<>();

    // A null configuration yields an empty one instead of throwing.
    if (config != null) {
      Iterator<String> it = config.getKeys();
      while (it.hasNext()) {
        String key = it.next();
        List<Object> list = config.getList(key);
        // Single values are stored as plain strings so getString returns them directly.
        // Other lists, including an empty one, are stored as lists. Keys differing only in
        // case collapse into one, and the last one iterated wins.
        if (list.size() == 1) {
          configMap.put(key.toLowerCase(), list.get(0));
        } else {
          configMap.put(key.toLowerCase(), list);
        }
      }
    }

    return new MapConfiguration(configMap);
  }

}
