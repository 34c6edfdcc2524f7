package com.teltavo.command;

import com.teltavo.utils.ObjectToMapConvertor;

import java.util.Map;

/**
 * Command parameters whose map is built from their own getters.
 */
public abstract class AbstractCommandParameters implements ICommandParameters {

  /**
   * Keys are the getter names without get/is, lower-camel-cased; {@link ObjectToMapConvertor}
   * leaves this method itself out.
   */
  @Override
  public Map<String, Object> getParameterMap() {
    return ObjectToMapConvertor.toMap(this);
  }

}
