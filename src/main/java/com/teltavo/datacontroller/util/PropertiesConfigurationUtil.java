package com.teltavo.datacontroller.util;

import com.google.common.base.Preconditions;

import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * Utility for loading configuration properties files.
 */
public final class PropertiesConfigurationUtil
{
   private static final Logger LOG = Logger.getLogger(PropertiesConfigurationUtil.class);
   
   private PropertiesConfigurationUtil() {}
   
   /**
    * Loads an instance of {@link PropertiesConfiguration} from the specified file name.  Attempts to resolve
    * the filename via getResource() from the classloader.  Throws a {@link ConfigurationException} if 
    * something goes wrong.
    * 
    * @param filename name of the file to load properties from.  Cannot be <code>null</code>
    * @return a new instance of PropertiesConfiguration with values loaded from the file
    * @throws ConfigurationException if something goes wrong
    */
   public static PropertiesConfiguration loadFromFile(String filename) throws ConfigurationException
   {
      Preconditions.checkArgument(filename != null, "filename cannot be null");
      
      // Resolution uses this class's own classloader. The name is relative to the classpath root,
      // with no leading slash.
      ClassLoader classLoader = PropertiesConfigurationUtil.class.getClassLoader();
      URL url = classLoader.getResource(filename);
      // A missing resource is reported as ConfigurationException, the same checked type as a load
      // failure.
      if (url == null)
         throw new ConfigurationException("Unable to locate properties file '" + filename + "'. It must be on the classpath.");
      
      PropertiesConfiguration pc = null;
      try
      {
         pc = new PropertiesConfiguration(url);
         LOG.debug("Loaded properties file '" + filename + "' from classloader-resolved URL '" + url);
      }
      catch (ConfigurationException ce)
      {
         // Logs and rethrows the same exception, so callers see the original failure and cause.
         LOG.error("Unable to load properties file '" + filename + "' from classloader-resolved URL '" + url);
         throw ce;
      }
      
      return pc;
   }

}
