/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm;

/**
 * A licence operation failed.
 */
public class FlexlmException extends Exception
{
  private static final long serialVersionUID = 1L;

  public FlexlmException(String message)
  {
    super(message);
  }
}
