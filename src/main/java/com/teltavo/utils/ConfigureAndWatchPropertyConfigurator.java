package com.teltavo.utils;

import java.net.URISyntaxException;
import java.net.URL;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

/**
 * Configures (and watches for changes) the standard 
 * {@link org.apache.log4j.PropertyConfigurator} with
 * a delay of 5 seconds.
 */
public class ConfigureAndWatchPropertyConfigurator extends PropertyConfigurator {
  
  @Override
  public void doConfigure(URL url, LoggerRepository loggerRepository) {
    // Drops the first five characters, the "file:" scheme, so the URL must be a file URL.
    // "file:/conf/log4j.properties" becomes "/conf/log4j.properties".
    String filePath = url.toString().substring(5,url.toString().length());
    // Percent escapes are decoded when the URL is also a valid URI.
    try {
      filePath = url.toURI().getSchemeSpecificPart();
    } catch (URISyntaxException e) {
      // Not a valid URI (e.g. raw spaces), so the path is used as it is.
    }
    
    System.out.println("WARNING: configure and watching file: "+filePath);
    
    // The file is checked every 5000 ms.
    long delay = 5 * 1000;
    configureAndWatch(filePath, delay);
  }

}
