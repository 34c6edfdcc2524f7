/*
 * Base for command parameters that are turned into and built back from a string multimap, with
 * ObjectToMapConvertor reading and writing the object's own fields. toString prints every field by
 * reflection.
 */
package com.teltavo.command;

import com.teltavo.utils.ObjectToMapConvertor;
import com.google.common.collect.Multimap;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public abstract class AbstractStringMultimapCommandParameters extends AbstractCommandParameters implements IStringMultimapCommandParameters {
  
  @Override
  public Multimap<String, String> toStringMultimap() {
    return ObjectToMapConvertor.toStringMultimap(this);
  }
  
  @Override
  public IStringMultimapCommandParameters fromStringMultimap(Multimap<String, String> map, IStringMultimapCommandParameters params) {
    // Fills the params argument rather than this object, and returns that same argument.
    ObjectToMapConvertor.fromStringMultimap(params, map);
    return params;
  }

  @Override
  public String toString() {
    return ReflectionToStringBuilder.toString(this);
  }

}
