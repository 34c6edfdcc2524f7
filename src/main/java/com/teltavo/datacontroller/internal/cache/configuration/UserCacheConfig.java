/*
 * Loads the user cache properties file, cache.config unless another name is given, through the
 * base class's directory-then-root lookup, and rejects any file whose on-disk multiplier is
 * missing, non-integer or negative. The multiplier later scales each cache's in-memory element
 * count into its on-disk limit.
 */
package com.teltavo.datacontroller.internal.cache.configuration;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class UserCacheConfig extends AbstractCacheConfig {

    private static final String DEFAULT_CACHE_USER_CONFIG_FILENAME = "cache.config";

    private static final String CACHE_USER_CONFIG_FILE_ONDISKMULTIPLIER = "user.cache.element.count.onDiskMultiplier";

    /**
     * Constructor.
     * 
     * @param filename
     */
    public UserCacheConfig(final String filename) {
        super(filename == null ? DEFAULT_CACHE_USER_CONFIG_FILENAME : filename);
    }

    /**
     * Constructor for the default path.
     */
    public UserCacheConfig() {
        super(DEFAULT_CACHE_USER_CONFIG_FILENAME);
    }

    @Override
    protected void validate(final PropertiesConfiguration config) throws ConfigurationException {
        // A failure here makes the base class retry the root copy, and throw IllegalStateException
        // if that fails too.
        if (!config.containsKey(CACHE_USER_CONFIG_FILE_ONDISKMULTIPLIER)) {
            throw new ConfigurationException(
                    "The cache user configuration file isn't complete."
                            + CACHE_USER_CONFIG_FILE_ONDISKMULTIPLIER + " must be specified.");
        }
        // Validate that the multiplier is an integer
        int diskCacheElementMultiplier = 0;
        try {
            // getInt throws ConversionException for a non-integer such as "two"; rethrowing it as
            // ConfigurationException lets the base class's fallback catch it.
            diskCacheElementMultiplier = getDiskCacheElementMultiplier(config);
        } catch (ConversionException e) {
            throw new ConfigurationException("The cache user configuration file is invalid." + CACHE_USER_CONFIG_FILE_ONDISKMULTIPLIER + " must be an integer >= 0.");
        }

        // Make sure it is not negative
        if (diskCacheElementMultiplier < 0) {
            // Zero passes, giving an on-disk limit of 0 × memory count = 0.
            throw new ConfigurationException("The value for " + CACHE_USER_CONFIG_FILE_ONDISKMULTIPLIER + " must be >= 0.");
        }
    }

    /**
     *
     * @return the cache multiplier
     */
    public int getDiskCacheElementMultiplier() {
        // Uses the configuration validated at construction, so the key is present and
        // non-negative.
        return getDiskCacheElementMultiplier(getConfiguration());
    }

    /**
     * Get the disk cache element multipier
     * @return the disk cache element multiplier of the given configuration
     */
    private int getDiskCacheElementMultiplier(final PropertiesConfiguration config) {
        return config.getInt(CACHE_USER_CONFIG_FILE_ONDISKMULTIPLIER);
    }
}
