package com.teltavo.datacontroller.internal.cache.configuration;

import com.teltavo.datacontroller.util.PropertiesConfigurationUtil;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * <p>
 * This class should be devoted to manage with the cache configuration.
 * </p>
 * 
 */
public abstract class AbstractCacheConfig {

    private static final Logger LOG = Logger.getLogger(AbstractCacheConfig.class);

    // Constants to build the path of the user's cache configuration directory
    private static final String USER_HOME = "user.home";
    private static final String MY_DOCUMENTS = "My Documents";
    private static final String EHCACHE_FILE = "ehcache-teltavo.xml";
    private static final String CONFIGS = "configs";
    private static final String TELTAVO = "Teltavo";
    private static final String TELTAVO_PORTFOLIO_ANALYTICS = "Teltavo Portfolio-Analytics";
    
    /**
     * Built once when the class loads from the user.home system property. It ends with a separator
     * so a filename can be appended directly, e.g. <home>/My Documents/Teltavo/Teltavo
     * Portfolio-Analytics/configs/cache.config.
     */
    private static final String FILEPATH = System.getProperty(USER_HOME) + File.separatorChar + MY_DOCUMENTS
            + File.separatorChar + TELTAVO + File.separatorChar + TELTAVO_PORTFOLIO_ANALYTICS + File.separator + CONFIGS
            + File.separatorChar;

    private final PropertiesConfiguration configuration;
    private final String filename;

    /**
     * Sole Constructor.
     * 
     * @param filename
     */
    public AbstractCacheConfig(String filename) {
        this.filename = filename;
        // Loading runs inside this constructor and calls the abstract validate. Subclass validate
        // therefore runs before any subclass field is assigned and while getConfiguration still
        // returns null, so it must work only on its argument.
        configuration = this.loadCacheProperties();
    }

    /**
     *
     * @return the cache configuration
     */
    protected PropertiesConfiguration getConfiguration() {
        return configuration;
    }

    /**
     *
     * @return the cache filename
     */
    protected String getFilename() {
        return filename;
    }

    /**
     * <p>
     * Loads the cache configuration
     * </p>
     * 
     * @return the loaded cache configuration
     */
    private final PropertiesConfiguration loadCacheProperties() {
        PropertiesConfiguration config = null;

        // The ehcache file is only read from the root
        if (!filename.equals(EHCACHE_FILE)) {
            try {
                // Try to get the file from the directory
                config = PropertiesConfigurationUtil.loadFromFile(FILEPATH + filename);
                validate(config);

            } catch (final ConfigurationException e) {
                // Loading or validating from the user directory threw, so config is reset to null
                // and the root lookup below runs.
                config = null;
                LOG.debug("Cache properties not found [" + FILEPATH + filename + "], checking root folder...");
            }
        }

        // Get the file from the root because it does not exists in the directory
        if (config == null) {
            try {
                // Get the file from the root
                config = PropertiesConfigurationUtil.loadFromFile(filename);
                validate(config);
            } catch (final ConfigurationException e) {
                LOG.debug("Cache properties not found [" + filename + "], setting default properties.");
                // There is no fallback past the root: construction fails with an
                // IllegalStateException wrapping the cause.
                throw new IllegalStateException(e);
            }
        }

        return config;
    }

    /**
     * Validate the new cache configuration to ensure it is valid.
     * @param config
     * @throws ConfigurationException
     */
    protected abstract void validate(PropertiesConfiguration config) throws ConfigurationException;
}
