/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm;

/**
 * Tells a heartbeat listener what happened.
 */
public class HeartbeatEvent
{
  private final int retryAttempts;

  public HeartbeatEvent(int retryAttempts)
  {
    this.retryAttempts = retryAttempts;
  }

  public int getRetryAttempts()
  {
    return retryAttempts;
  }
}
