package com.teltavo.datacontroller;

/**
 * Implementation of {@link ICacheConfigurationFilepaths}, a configuration POJO for
 * the filepaths (which lead to properties files) for the cache configuration.
 */
public final class CacheConfigurationFilepaths implements ICacheConfigurationFilepaths {
    private final String userFilename;
    private final String countFilename;

    private CacheConfigurationFilepaths(String userFilename, String countFilename) {
        this.userFilename = userFilename;
        this.countFilename = countFilename;
    }
    
    /**
     * Both paths are null here, but the factory enables caching for any non-null paths object, so
     * passing these defaults still selects the cached controller.
     */
    public static CacheConfigurationFilepaths getDefaults() {
        // Both paths are left null
        return new CacheConfigurationFilepaths(null, null);
    }
    
    /**
     * Nothing is checked: either name may be null or empty and is stored exactly as given.
     */
    public static CacheConfigurationFilepaths getFor(String userFilename, String countFilename) {
        return new CacheConfigurationFilepaths(userFilename, countFilename);
    }

    @Override
    public String getUserFilename() {
        return userFilename;
    }

    @Override
    public String getCountFilename() {
        return countFilename;
    }
}
