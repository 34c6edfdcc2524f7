/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm;

/**
 * The periodic check of the connection to the licence server.
 */
public interface Heartbeat
{
  void addHeartbeatListener(HeartbeatAdapter listener);
}
