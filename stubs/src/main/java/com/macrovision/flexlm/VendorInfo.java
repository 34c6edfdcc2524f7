/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm;

/**
 * Information about the vendor whose licences are checked out; the vendor subclasses it.
 */
public abstract class VendorInfo
{
  public VendorInfo() throws FlexlmException
  {
  }
}
