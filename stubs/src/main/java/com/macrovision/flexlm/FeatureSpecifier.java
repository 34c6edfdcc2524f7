/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm;

/**
 * Names a licensed feature and its version.
 */
public class FeatureSpecifier
{
  private final String name;

  public FeatureSpecifier(String name, String version)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }
}
