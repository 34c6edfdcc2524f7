package com.teltavo.command;

import java.util.Map;

/**
 * Parameters of an {@link ICommand}.
 */
public interface ICommandParameters {

  /** The parameters by name. */
  Map<String, Object> getParameterMap();

}
