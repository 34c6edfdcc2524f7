package com.teltavo.model;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Logging helpers shared by the model's LogUtils classes.
 */
public final class LogUtils
{
  private static final Logger LOG = Logger.getLogger(LogUtils.class);

  private LogUtils()
  {
  }

  /**
   * Logs at debug level each element that stands in only one of the two sets. The format takes
   * two arguments: which set ("first" or "second") and the element.
   */
  public static void logDifferences(String format, Set<?> set1, Set<?> set2)
  {
    for (Object o : set1)
    {
      if (!set2.contains(o))
      {
        LOG.debug(String.format(format, "first", o));
      }
    }
    for (Object o : set2)
    {
      if (!set1.contains(o))
      {
        LOG.debug(String.format(format, "second", o));
      }
    }
  }
}
