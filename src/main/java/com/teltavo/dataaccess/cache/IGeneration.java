package com.teltavo.dataaccess.cache;

import java.io.Serializable;

/**
 * An interface to represent an object generation (or version).
 */
public interface IGeneration extends Serializable
{
	/**
	 * Generations form part of cache keys, so equal generations must compare equal and hash alike,
	 * or every lookup misses.
	 */
	@Override
	boolean equals(Object other);

	@Override
	int hashCode();
}
