/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm;

/**
 * A licence for one feature. This stand-in has no licence server behind it, so every checkout is
 * refused with a {@link FlexlmException}.
 */
public class License
{
  private final FeatureSpecifier feature;
  private final String licensePath;

  public License(FeatureSpecifier feature, String licensePath, VendorInfo vendorInfo, ConnectionData connectionData)
    throws FlexlmException
  {
    this.feature = feature;
    this.licensePath = licensePath;
  }

  /**
   * Always refused.
   *
   * @throws FlexlmException always
   */
  public void checkout(int count) throws FlexlmException
  {
    throw new FlexlmException(String.format("Licence for feature %s refused: %s is a stand-in with no licence server (%s)",
        feature.getName(), getClass().getName(), licensePath));
  }

  /**
   * Always refused, as nothing can have been checked out.
   *
   * @throws FlexlmException always
   */
  public void checkin() throws FlexlmException
  {
    throw new FlexlmException(String.format("Feature %s is not checked out", feature.getName()));
  }
}
