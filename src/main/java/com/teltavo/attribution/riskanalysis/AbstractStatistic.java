package com.teltavo.attribution.riskanalysis;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for Factor Statistics. The sub classes must implement
 * the compute method to get values for the statistic.
 *
 */
public abstract class AbstractStatistic implements IStatistic 
{
  /**
   * A set, so a warning added repeatedly is reported once.
   */
  private final Set<String> warningMsgs = new HashSet<String>();
  
  public void addWarning(String warn)
  {
    warningMsgs.add(warn);
  }
  
  @Override
  public Set<String> getWarnings()
  {
    // Read-only view that still shows warnings added later.
    return Collections.unmodifiableSet(warningMsgs);
  }
}
