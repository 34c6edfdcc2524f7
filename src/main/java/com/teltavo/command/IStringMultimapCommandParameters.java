package com.teltavo.command;

import com.google.common.collect.Multimap;

/**
 * Command parameters that can be written to and read from a multimap of strings.
 */
public interface IStringMultimapCommandParameters extends ICommandParameters {

  Multimap<String, String> toStringMultimap();

  /** Fills params from the map and returns it. */
  IStringMultimapCommandParameters fromStringMultimap(Multimap<String, String> map, IStringMultimapCommandParameters params);

}
