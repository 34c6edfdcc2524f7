package com.teltavo.datacontroller.internal.cache.configuration;

import com.teltavo.datacontroller.internal.cache.CacheFileManagement;

import java.net.URL;

import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;
import net.sf.ehcache.config.DiskStoreConfiguration;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.Validate;

/**
 * <p>
 * This class should be devoted to manage with the EhCache configuration.
 * </p>
 * 
 */
public class EhCacheConfig extends AbstractCacheConfig {

    /** Ehcache default file name in the classpath. */
    private static final String DEFAULT_EHCACHE_CONFIG_FILENAME = "ehcache-teltavo.xml";

    /** Ehcache possible system property. */
    private static final String EHCACHE_FILE_PROPERTY = "ehcache.file";

    /**
     * Parsed once in the constructor and shared by every caller of getEhCacheConfiguration.
     */
    private final Configuration ehCacheconfiguration;

    /**
     * Constructor.
     * @param filename
     */
    public EhCacheConfig(final String filename) {
        // For this name the superclass load skips the user directory and runs the no-op validate,
        // so it fails only when the file cannot be loaded from the root.
        super(filename == null ? DEFAULT_EHCACHE_CONFIG_FILENAME : filename);
        // Must follow super, which sets the filename that getEhCacheConfigurationFileURL falls
        // back to.
        ehCacheconfiguration = createEhCacheConfiguration();
    }

    public EhCacheConfig() {
        this(DEFAULT_EHCACHE_CONFIG_FILENAME);
    }

    /**
     *
     * @return the EhCache configuration
     */
    public Configuration getEhCacheConfiguration() {
        return ehCacheconfiguration;
    }

    /**
     * The Ehcache configuration file is expected to be available and can be specified via the
     * ehcache.file system property.
     * 
     * @return the ehcacheconfiguration
     */
    private Configuration createEhCacheConfiguration() {
        // Create a EhCache configuration from the file specified in the ehcache.file
        // system property, or otherwise from the configured file name
        final Configuration config = ConfigurationFactory.parseConfiguration(getEhCacheConfigurationFileURL());

        // Set the properties on the disk store to figure out where the cache
        // files will get saved
        setDiskStoreConfiguration(config.getDiskStoreConfiguration());

        return config;
    }

    /**
     * Get the Ehcache configuration file URL by using ehcache.file property or using the
     * configured filename.
     * 
     * @return the file URL
     */
    private URL getEhCacheConfigurationFileURL() {
        // The ehcache.file system property, when set, overrides the constructor filename.
        final String confFile = System.getProperty(EHCACHE_FILE_PROPERTY, getFilename());
        // The name is resolved as a classpath resource, not a filesystem path. getResource returns
        // null when no such resource exists.
        return CacheConfig.class.getClassLoader().getResource(confFile);
    }

    /**
     * Set the properties on the disk store to figure out where the cache files will get saved.
     * 
     * @param diskStoreConfiguration
     */
    private void setDiskStoreConfiguration(final DiskStoreConfiguration diskStoreConfiguration) {
        // Fails with IllegalArgumentException when the parsed file declares no diskStore element.
        Validate.notNull(diskStoreConfiguration,
                "It is mandatory to declare the diskStore element in ehcache config file.");

        final String baseDir = diskStoreConfiguration.getPath();
        // The configured path is replaced by the value derived from it, so the returned
        // configuration points at the derived location.
        final String path = CacheFileManagement.getDiskStorePathLastName(baseDir);

        diskStoreConfiguration.setPath(path);
    }

    @Override
    protected void validate(final PropertiesConfiguration config) throws ConfigurationException {
        // No validation is done for the EhCache configuration
    }
}
