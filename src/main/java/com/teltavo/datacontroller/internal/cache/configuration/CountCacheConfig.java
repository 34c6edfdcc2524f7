package com.teltavo.datacontroller.internal.cache.configuration;

import java.util.Iterator;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Per-cache element counts, read from keys of the form cache.<cacheName>.element.memoryCount.
 */
public class CountCacheConfig extends AbstractCacheConfig {

    private static final String ELEMENT_MEM_COUNT = ".element.memoryCount";
    private static final String DEFAULT_CACHE_PROPERTIES_FILENAME = "cache.properties";

    /**
     * Constructor.
     * @param filename
     */
    public CountCacheConfig(final String filename) {
        // A null filename falls back to cache.properties.
        super(filename == null ? DEFAULT_CACHE_PROPERTIES_FILENAME : filename);
    }

    /**
     * Constructor for the default path.
     */
    public CountCacheConfig() {
        super(DEFAULT_CACHE_PROPERTIES_FILENAME);
    }

    /**
     *
     * @param cacheName
     * @return The maximum size of elements that can be stored in a memory
     */
    public int getMaxElementsInMemory(final String cacheName) {
        return getConfiguration().getInt("cache." + cacheName + ".element.memoryCount");
    }

    /**
     * @param cacheName
     * @param onDiskMultiplier
     * @return The maximum size of elements that can be stored in disk
     */
    public int getMaxElementsOnDisk(final String cacheName, final int onDiskMultiplier) {
        // Example: memoryCount 1000 and multiplier 4 give 4000. The product uses int arithmetic,
        // so values whose product exceeds Integer.MAX_VALUE wrap around.
        return onDiskMultiplier * getConfiguration().getInt("cache." + cacheName + ".element.memoryCount");
    }

    @Override
    protected void validate(final PropertiesConfiguration config) throws ConfigurationException {
        validateValues(config);
    }

    /**
     * The count values have to be integers and non-negative
     *
     * @param config
     * @throws ConfigurationException
     */
    public void validateValues(final PropertiesConfiguration config) throws ConfigurationException {
        final Iterator<String> keys = config.getKeys();

        while (keys.hasNext()) {
            final String key = keys.next();
            // Matches any key containing the suffix anywhere, not only keys that start with cache.
            if (key.contains(ELEMENT_MEM_COUNT)) {
                final int count;
                try {
                    // A value the configuration holds as a list, such as a repeated key, is not a
                    // String and fails the cast instead of raising ConfigurationException.
                    count = Integer.valueOf((String) config.getProperty(key));
                } catch (final java.lang.NumberFormatException nfe) {
                    throw new ConfigurationException("The value for [" + key + "] was not an integer.");
                }
                // Zero is accepted; only negative counts are rejected.
                if (count < 0)
                    throw new ConfigurationException("The value for [" + key
                            + "] was a negative number. Cache element counts must be >= 0.");
            }
        }
    }
}
