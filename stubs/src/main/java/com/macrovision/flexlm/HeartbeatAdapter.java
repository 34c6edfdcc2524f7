/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm;

/**
 * Listener of heartbeat events that does nothing; subclasses override what they need.
 */
public class HeartbeatAdapter
{
  public void reconnectFailed(HeartbeatEvent e)
  {
  }
}
