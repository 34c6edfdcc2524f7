package com.teltavo.model.asset;

import com.teltavo.model.ModelBeanBase;
import com.google.common.base.Preconditions;

/**
 * An asset, known by its symbol. Identity, hashing, ordering and the string form all rest on the
 * symbol alone, so assets serve as map keys and sorted set members.
 */
public abstract class Asset extends ModelBeanBase implements Comparable<Asset>
{
	private static final long serialVersionUID = 1L;

	private final String symbol;

	protected Asset(String symbol)
	{
		Preconditions.checkNotNull(symbol, "symbol cannot be null");
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return symbol;
	}

	@Override
	public int compareTo(Asset o)
	{
		return symbol.compareTo(o.symbol);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof Asset))
			return false;
		return symbol.equals(((Asset) obj).symbol);
	}

	@Override
	public int hashCode()
	{
		return symbol.hashCode();
	}

	@Override
	public String toString()
	{
		return symbol;
	}
}
