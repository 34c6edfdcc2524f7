package com.teltavo.dataaccess.dto;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Binds the cache key to a date and id Pair and the user to Integer.
 */
public interface IInstanceGenerationalDTO extends IGenerationalDTO<Pair<LocalDate, Integer>, Integer> {
}
