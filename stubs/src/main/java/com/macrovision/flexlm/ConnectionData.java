/*
 * Stand-in for the FlexLM licence server client (com.macrovision.flexlm), which no package
 * registry serves. It holds only what utils.license.LicenseManager and TeltavoInfo use, and it
 * always refuses a checkout: no licence can be had through it.
 */
package com.macrovision.flexlm;

/**
 * Settings of the connection to the licence server.
 */
public interface ConnectionData
{
  void initHeartbeat(Heartbeat hb);
}
