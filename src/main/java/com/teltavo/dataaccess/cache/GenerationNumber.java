package com.teltavo.dataaccess.cache;

import java.sql.Timestamp;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A generation read from the database as the last-updated timestamp of an object. Two
 * generations are equal when their timestamps are; a missing timestamp (null) is a generation too.
 */
public class GenerationNumber implements IGeneration
{
	private static final long serialVersionUID = 1L;

	private final Timestamp timestamp;

	public GenerationNumber(Timestamp timestamp)
	{
		this.timestamp = timestamp;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}
		if (other == null || other.getClass() != getClass())
		{
			return false;
		}
		return new EqualsBuilder().append(timestamp, ((GenerationNumber) other).timestamp).isEquals();
	}

	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(17, 37).append(timestamp).toHashCode();
	}
}
