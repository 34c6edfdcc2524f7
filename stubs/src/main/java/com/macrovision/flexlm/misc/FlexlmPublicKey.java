/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

/**
 * A vendor's public key. The stand-in keeps no key material: it verifies nothing.
 */
public class FlexlmPublicKey implements PublicKey
{
  private static final long serialVersionUID = 1L;

  public FlexlmPublicKey(String vendorName, String key)
  {
  }

  public String getAlgorithm()
  {
    return null;
  }

  public String getFormat()
  {
    return null;
  }

  public byte[] getEncoded()
  {
    return null;
  }
}
