package com.teltavo.utils.license;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.macrovision.flexlm.ConnectionData;
import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatAdapter;
import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/** Checks licenses in and out from the license server.
 * The license server is located through the system property or environment variable TELTAVO_LICENSE_FILE ({@link #AX_LIC_FILE}).
 */
public final class LicenseManager
{
  /** See class level javadoc for details about this variable */
  public static final String AX_LIC_FILE = "TELTAVO_LICENSE_FILE";
  
  public static final String PA_GUI = "PA_GUI";
  public static final String RA_GUI = "RA_GUI";
  public static final String RMM_GUI = "RMM_GUI";
  public static final String NB_GUI = "NB_GUI";
  public static final String PA_TASK = "PA_TASK";
  public static final String RA_TASK = "RA_TASK";
  public static final String RMM_TASK_PREFIX = "RMM_TASK_";
  
  private static final String DEF_VERSION = "1.0";
  
  /** Singleton instance */
  private static final LicenseManager LICENSE_UTIL = new LicenseManager();
  private static final Logger LOG = Logger.getLogger(LicenseManager.class);
  
  /** Teltavo vendor info */
  private final VendorInfo vInfo;
  /** Flexnet connection data */
  private final ConnectionData connData;
  
  /** Maps feature name to license */ 
  private final Multimap<String, License> featureToLicenseMap = ArrayListMultimap.create();

  /**
   * The constructor runs during class initialization through the static singleton field, so a
   * FlexlmException from TeltavoInfo becomes an IllegalStateException while the class is loading.
   */
  private LicenseManager()
  {
    super();
    vInfo = getVendorInfo();
    connData = getConnectionData();
  }
  
  /** Get the singleton instance
   * 
   * @return Get the singleton instance
   */
  public static LicenseManager getInstance()
  {
    return LICENSE_UTIL;
  }
  
  /** Check out the given feature from the license server
   * 
   * @param featureName The feature to checkout
   * @throws IllegalArgumentException If the feature cannot be checked out or the license server location cannot be determined
   */
  public void checkoutFeature(String featureName)
  {
    try
    {
      License lic = createLicense(featureName);
      lic.checkout(1);
      // The license is recorded only after checkout succeeds, so a failed checkout leaves the map
      // unchanged. Each successful checkout adds its own entry, so checking out one feature twice
      // needs two checkins.
      featureToLicenseMap.put(featureName, lic);
      LOG.debug("Checked out feature " + featureName);
    } catch (FlexlmException e)
    {
      String message = String.format("Unable to checkout feature %s - %s", featureName, e.getMessage());
      LOG.error(message);
      throw new IllegalArgumentException(message, e);
    }
  }
  
  /** Check if the given feature is available from the license server
   * 
   * @return <code>true</code> if the feature is available
   */
  public boolean hasFeatureLicense(String featureName)
  {
    boolean hasLicense = false;
    
    // A license that is already held counts as available, and the server is not contacted, so
    // nothing is checked out or in.
    if (featureToLicenseMap.containsKey(featureName))
      return true; //already have a license
    
    try
    {
      checkoutFeature(featureName);
      hasLicense = true;
    } catch (IllegalArgumentException exc)
    {
      hasLicense = false;
    } finally
    {
      // The probe checkout is always returned, so a successful check leaves the number of held
      // licenses as it was.
      if (hasLicense)
        LicenseManager.this.checkinFeature(featureName);
    }
    return hasLicense;
  }
  
  /** Check in the given feature back to the license server
   * 
   * @param featureName The feature to check in
   * @throws IllegalArgumentException If the feature is not checked out or cannot be checked in
   */
  public void checkinFeature(String featureName)
  {
    try
    {
      Collection<License> licenses = featureToLicenseMap.get(featureName);
      // A multimap returns an empty collection for an unknown key, so the isEmpty test is what
      // catches a feature that is not checked out.
      if (licenses == null || licenses.isEmpty())
      {
        String message = String.format("Cannot checkin a feature (%s) that is not checked out", featureName);
        LOG.error(message);
        throw new IllegalArgumentException(message);
      }
      // When one feature is held several times, only the first license is checked in and the rest
      // stay recorded.
      License lic = licenses.iterator().next();
      lic.checkin();
      // This removes only this one key and license pair, so other checkouts of the same feature
      // stay in the map.
      featureToLicenseMap.remove(featureName, lic);
      LOG.debug("Checked in feature " + featureName);
    } catch (FlexlmException e)
    {
      String message = String.format("Unable to checkin feature %s - %s", featureName, e.getMessage());
      LOG.error(message);
      throw new IllegalArgumentException(message, e);
    }
  }
  
  /* Check all licenses back into the server
   * @throws IllegalArgumentException If any license cannot be checked in
   */
  public void checkinAllLicenses()
  {
    // The loop runs over a copy because it removes entries from the live map. A failed checkin
    // stops the loop, so that license and any later ones stay recorded.
    Collection<Map.Entry<String, License>> entries = ArrayListMultimap.create(featureToLicenseMap).entries();
    for (Map.Entry<String, License> entry : entries)
    {
      try
      {
        String featureName = entry.getKey();
        License lic = entry.getValue();
        lic.checkin();
        featureToLicenseMap.remove(featureName, lic);
      } catch (FlexlmException e)
      {
        String message = String.format("Unable to checkin all licenses - %s", e.getMessage());
        LOG.error(message);
        throw new IllegalArgumentException(message, e);
      }
    }
  }
  
  private License createLicense(String featureName)
  {
    LOG.debug("Creating license for feature " + featureName);
    // The system property takes precedence over the environment variable of the same name.
    String licensePath = System.getProperty(AX_LIC_FILE);
    if (licensePath == null)
    {
      licensePath = System.getenv(AX_LIC_FILE);
      if (licensePath == null)
      {
        String message = "Unable to find environment variable or system property " + AX_LIC_FILE;
        LOG.error(message);
        throw new IllegalArgumentException(message);
      }      
    }
    LOG.debug("License file location is " + licensePath);
    
    //Convert the platform path separator to commas
    if (isWindows())
      licensePath = licensePath.replace(';', ',');
    else
      licensePath = licensePath.replace(':', ',');
    // By now a non-Windows value such as "/opt/a.lic:27000@host" has become
    // "/opt/a.lic,27000@host". On Windows only ';' is replaced, so the colon after a drive letter
    // is kept.
    License lic = null;
    try
    {
      // Every feature is requested at the fixed version DEF_VERSION.
      FeatureSpecifier fs = new FeatureSpecifier(featureName, DEF_VERSION);
      lic = new License(fs, licensePath, vInfo, connData);
    } catch (FlexlmException e)
    {
      String message = String.format("Unable to get license for feature %s from %s - %s", featureName, licensePath, e.getMessage());
      LOG.error(message);
      throw new IllegalArgumentException(message, e);
    }
    return lic;
  }
  
  private VendorInfo getVendorInfo()
  {
    VendorInfo vendorInfo = null;
    try
    {
      vendorInfo = new TeltavoInfo();
    } catch (FlexlmException e)
    {
      String message = "Unable to get Teltavo Vendor Info " + e.getMessage();
      LOG.error(message);
      throw new IllegalStateException(message, e);
    }
    return vendorInfo;
  }
  
  private ConnectionData getConnectionData()
  {
    return new ConnectionDataAdapter()
    {
      // A failed reconnect is only logged, and licenses already checked out stay in the map.
      public void initHeartbeat(Heartbeat hb)
      {
        hb.addHeartbeatListener(new HeartbeatAdapter()
        {
          public void reconnectFailed(HeartbeatEvent e)
          {
            LOG.error(String.format("Reconnect to server failed after %s attempts", e.getRetryAttempts()));
          }
        });
      }
    };
  }
  
  public static boolean isWindows()
  {
    String os = System.getProperty("os.name").toLowerCase();
    return (os.indexOf("win") >= 0);
  }

}
