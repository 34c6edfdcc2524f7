package com.teltavo.datacontroller.internal.cache.configuration;

import com.teltavo.datacontroller.CacheConfigurationFilepaths;
import com.teltavo.datacontroller.ICacheConfigurationFilepaths;
import com.teltavo.datacontroller.internal.cache.ICache;
import com.teltavo.datacontroller.internal.cache.ICacheConfiguration;

import net.sf.ehcache.config.Configuration;

import org.apache.log4j.Logger;

/**
 * <p>
 * This class should be devoted to manage with the cache configuration.
 * </p>
 */
public final class CacheConfig {

    /**
     * Read on every getInstance call. initializeConfiguration replaces it, and only instances
     * built afterwards see the new paths.
     */
    private static ICacheConfigurationFilepaths paths = CacheConfigurationFilepaths.getDefaults();
    private static final Logger LOG = Logger.getLogger(CacheConfig.class);

    private final UserCacheConfig userCacheConfig;
    private final EhCacheConfig ehCacheConfig;
    private final CountCacheConfig countCacheConfig;

    protected CacheConfig(final EhCacheConfig ehCacheConfig, final UserCacheConfig userCacheConfig,
            final CountCacheConfig countCacheConfig) {
        this.ehCacheConfig = ehCacheConfig;
        this.userCacheConfig = userCacheConfig;
        this.countCacheConfig = countCacheConfig;
    }

    /**
     *
     * @return a new instance of the configuration loading the file paths
     */
    public static CacheConfig getInstance() {
        // Each call builds fresh configuration objects, so the files are loaded again. The ehcache
        // config always uses its default name, never a name from paths.
        EhCacheConfig ehCacheConfig = new EhCacheConfig();
        UserCacheConfig userCacheConfig = new UserCacheConfig(paths.getUserFilename());
        CountCacheConfig countCacheConfig = new CountCacheConfig(paths.getCountFilename());
        return new CacheConfig(ehCacheConfig, userCacheConfig, countCacheConfig);
    }

    /**
     *
     * @return the configuration of the EhCache
     */
    public Configuration getEhCacheConfiguration() {
        return ehCacheConfig.getEhCacheConfiguration();
    }

    /**
     * Sets the in-memory and on-disk element limits of the given cache.
     *
     * @param cache the cache to configure
     */
    public void setUserMemoryPreferences(final ICache<?> cache) {
        // Example: multiplier 4 and a memoryCount of 1000 for this cache give 1000 elements in
        // memory and 4000 on disk.
        final int diskCacheElementMultiplier = userCacheConfig.getDiskCacheElementMultiplier();
        // The count is read with getInt and no default, so a cache with no
        // cache.<name>.element.memoryCount entry makes this throw NoSuchElementException.
        final int cacheMaxElementsInMemory = countCacheConfig.getMaxElementsInMemory(cache.getName());
        final int cacheMaxElementsOnDisk = countCacheConfig.getMaxElementsOnDisk(cache.getName(),
                diskCacheElementMultiplier);

        final ICacheConfiguration cacheConfiguration = cache.getCacheConfiguration();

        // Validation: The user cache config validates which have non-negative number
        LOG.info(cache.getName() + " cache set to hold " + cacheMaxElementsInMemory + " elements in memory and "
                + cacheMaxElementsOnDisk + " elements on disk (overflow)");
        cacheConfiguration.setMaxElementsInMemory(cacheMaxElementsInMemory);
        cacheConfiguration.setMaxElementsOnDisk(cacheMaxElementsOnDisk);
    }

    /**
     * To initialize the configuration paths
     *
     * @param cachePaths
     */
    public static void initializeConfiguration(final ICacheConfigurationFilepaths cachePaths) {
        // Replaces the static paths for all later getInstance calls; existing CacheConfig
        // instances keep what they loaded.
        paths = cachePaths;
    }
}
