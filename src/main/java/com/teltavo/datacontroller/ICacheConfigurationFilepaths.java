package com.teltavo.datacontroller;

/**
 * Interface for Object that holds a set of configured file paths for the cache configuration.
 */
public interface ICacheConfigurationFilepaths {

    /**
     * May return null, as getDefaults does for both names.
     */
    public abstract String getUserFilename();

    public abstract String getCountFilename();

}
