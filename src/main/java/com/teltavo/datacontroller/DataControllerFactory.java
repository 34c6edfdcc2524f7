package com.teltavo.datacontroller;

import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datacontroller.internal.DataControllerContext;
import com.teltavo.datacontroller.internal.IDataSourceValidator;
import com.teltavo.datacontroller.internal.cache.configuration.CacheConfig;
import com.teltavo.datacontroller.model.ApiSchemaVersion;
import com.teltavo.datacontroller.util.PropertiesConfigurationUtil;
import com.teltavo.db.commons.guicy.module.TeltavoDBModule;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.utils.ConfigurationUtils;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.log4j.Logger;

/**
 * Factory for creating IDataController objects to provide data access via an IDataController.
 * 
 */
public final class DataControllerFactory {
    
    public final static String DEFAULT_USER_NAME = "teltavo";
    public final static String DEFAULT_PASSWORD = "teltavo";
    
    private final static String INJECTOR_CREATION_ERROR = "Cannot configure injector - ";
    
    private static final Logger LOG = Logger.getLogger(DataControllerFactory.class);
    
    /**
     * Static counter shared by every caller of the factory. It only numbers the debug message
     * below and does not limit how many controllers are made.
     */
    private static long count = 0;
    
    private DataControllerFactory() {
        // suppress implicit constructor
    }
    
    /**
     * Uses the injector built from bindingsmodule.properties, with no caching.
     */
    public static IDataController getInstance(DataSourceProperties dsp, String username, String password) throws ValidationException {
        IUserCredentials userCredentials = new UserCredentials(username, password);
        return getInstanceInternal(dsp, userCredentials, null);
    }
       
    /**
     * Returns an instance of the DataController with the indicated cache configuration file locations.
     *  
     * @param dsp
     * @param username
     * @param password
     * @param paths
     * @return
     * @throws ValidationException
     */
    public static IDataController getInstanceWithCache(DataSourceProperties dsp, String username, String password, ICacheConfigurationFilepaths paths) throws ValidationException {
        IUserCredentials userCredentials = new UserCredentials(username, password);
        return getInstanceInternal(dsp, userCredentials, null, paths);
    }
    
    public static IDataController getInstance(DataSourceProperties dsp, IUserCredentials uc) throws ValidationException {
        return getInstanceInternal(dsp, uc, null);
    }

    /**
     * Returns an instance of the DataController that has had result set caching enabled.
     * 
     * @param dsp
     * @param uc
     * @param paths
     * @return
     * @throws ValidationException
     */
    public static IDataController getInstanceWithCache(DataSourceProperties dsp, IUserCredentials uc, ICacheConfigurationFilepaths paths) throws ValidationException {
        return getInstanceInternal(dsp, uc, null, paths);
    }
    
    public static IDataController getInstance(DataSourceProperties dsp, IUserCredentials uc, Injector customInjector) throws ValidationException {
        return getInstanceInternal(dsp, uc, customInjector);
    }
    
    /**
     * Keys are read from a lowercased copy, so "dbUser", "DBUSER" and "dbuser" all match. The
     * unmodified configuration is what goes to buildFromConfiguration.
     */
    public static IDataController getInstance(Configuration dbConfig) throws ValidationException {
        Configuration configLowerCase = ConfigurationUtils.convertConfigurationToLowerCaseKeys(dbConfig);
        String user = configLowerCase.getString("dbUser".toLowerCase());
        String pass = configLowerCase.getString("dbPass".toLowerCase());
        DataSourceProperties dsp = DataSourceProperties.buildFromConfiguration(dbConfig);
        return getInstance(dsp, user, pass);
    }
    
    /**
     * Returns null when validation passes and the ValidationException message when it fails.
     * RuntimeExceptions from building the injector are not caught and reach the caller. The
     * controller created here is discarded.
     */
    public static String testConnection(DataSourceProperties dsp) {
        String errorString = null;
        try {
            getInstance(dsp, dsp.getUser(), dsp.getPass());
        } catch (ValidationException ve) {
            errorString = ve.getMessage();
        }
        return errorString;
    }

    ///////////
    // PRIVATE 
    ///////////
    
    private static IDataController getInstanceInternal(DataSourceProperties dsp, 
                                                        IUserCredentials userCredentials,
                                                        Injector customInjector) throws ValidationException {
        return getInstanceInternal(dsp, userCredentials, customInjector, null);
    }    
    
    /**
     * Constructs an instance of the DataController and returns it to the caller.
     * 
     * @param dsp
     * @param userCredentials
     * @param customInjector
     * @param cachePaths
     * @return
     * @throws ValidationException
     */
    private static IDataController getInstanceInternal(DataSourceProperties dsp, 
                                                        IUserCredentials userCredentials, 
                                                        Injector customInjector,
                                                        ICacheConfigurationFilepaths cachePaths) throws ValidationException {
        // Incremented before anything can fail, so attempts that end in an exception are counted
        // too.
        count++;
        LOG.debug("Creating DataController via DataControllerFactory - instantiation count " + count + ".");
        
        Injector injector = null;
        
        // Determine the configuration/mode for creating the injector
        if (customInjector == null) {
            // Without a custom injector, every call reads the properties file and builds a new
            // injector.
            LOG.debug("Custom Injector not present, creating injector from bindingsmodule.properties.");
            injector = createInjectorFromProperties(dsp);
        } else {
            // A custom injector is used as given and must bind IDataSourceValidator and
            // IDataController itself.
            LOG.info("Custom Injector *present*, using it as the Guice Injector (bindings are up to you now, friend).");
            injector = customInjector;
        }
        
        // Validate and attach the IDataController
        ValidatorInjector validatorInjector = injector.getInstance(ValidatorInjector.class);
        // Validate the data source
        validatorInjector.validator.validateDataSource(dsp);
        // check that schema matches
        validatorInjector.validator.validateSchemaCompatibility(dsp, ApiSchemaVersion.getInstance());
        // validate default setting
        validatorInjector.validator.validateDefaultSettings();
        
        // Finally wire the user context into the IDataController and return
        IDataControllerContext context = new DataControllerContext(userCredentials);
        
        // The three validation checks above all run before any controller is created. The first
        // that throws a ValidationException stops the call, so no controller is returned.
        IDataController dc;
        // Caching depends only on whether a paths object was passed, not on the filenames inside
        // it. CacheConfig is initialized before the cached instance is requested.
        if (cachePaths != null) {
            // Configure caching.
            CacheConfig.initializeConfiguration(cachePaths);
            // The injector must provide IDataController under the name "CachedDataController".
            // Guice throws a ConfigurationException if that binding is absent.
            dc = injector.getInstance(Key.get(IDataController.class, Names.named("CachedDataController")));
        } else {
            dc = injector.getInstance(IDataController.class);
        }
        // Each controller gets its own context, holding the credentials passed to this call.
        dc.setContext(context);
        return dc;        
    }    

    /**
     * Every failure here, from loading the file to reflection, is rethrown as a RuntimeException,
     * never as a ValidationException.
     */
    private static Injector createInjectorFromProperties(DataSourceProperties dsp) {
        Injector injector = null;
        
        Configuration config = null;
        try {
            // Read in the properties file
            config = PropertiesConfigurationUtil.loadFromFile("bindingsmodule.properties");
        } catch (ConfigurationException e) {
            throw new RuntimeException("Cannot configure injector, bindingsmodule.properties required on classpath - " + e.getMessage(), e);
        }
        
        // Fully qualified class names of the Guice modules to install
        @SuppressWarnings("unchecked")
        List<String> moduleNames = Arrays.asList(config.getStringArray("module"));
        
        // Instantiate and pass the loaded Class in the Guice injector
        List<Module> modules = new ArrayList<Module>();
        
        try {            
            // Modules are built in the order listed under the "module" key. Only an exact match on
            // TeltavoDBModule's class name gets the data source properties through its
            // single-argument constructor. Every other module needs an accessible no-argument
            // constructor.
            for (String name : moduleNames) {
                Constructor<?> ctor;
                Class<?> clazz;
                clazz = Class.forName(name);
                if (TeltavoDBModule.class.getName().equals(name)) {
                    ctor = clazz.getConstructor(DataSourceProperties.class);
                    modules.add((Module) ctor.newInstance(dsp));
                } else {
                    modules.add((Module) clazz.newInstance());
                }
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(INJECTOR_CREATION_ERROR + e.getMessage(), e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(INJECTOR_CREATION_ERROR + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            // Cannot configure without all the classes required.
            throw new RuntimeException(INJECTOR_CREATION_ERROR + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(INJECTOR_CREATION_ERROR + e.getMessage(), e);
        } catch (InstantiationException e) {
            throw new RuntimeException(INJECTOR_CREATION_ERROR + e.getMessage(), e);
        }
        
        // An empty or missing "module" list still produces an injector; only a warning is logged.
        if(!modules.isEmpty()) {
            injector = Guice.createInjector(modules);
        } else {
            injector = Guice.createInjector();
            LOG.warn("Guice injector configured without any modules (bindingsmodule.properties may not have loaded?).");
        }
        
        return injector;
    }

    /**
     * Privileged class to take advantage of Guice injection for the Validator.
     */
    private static final class ValidatorInjector {
        private final IDataSourceValidator validator;

        @Inject
        private ValidatorInjector(IDataSourceValidator validator) {
            this.validator = validator;
        }
    }
}
