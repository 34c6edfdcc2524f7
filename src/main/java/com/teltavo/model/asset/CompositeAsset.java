/*
 * An asset that also carries the name of the attribute that defines its composition, fixed when it
 * is constructed.
 */
package com.teltavo.model.asset;

import com.google.common.base.Preconditions;

public class CompositeAsset extends Asset
{	
	private static final long serialVersionUID = 1L;

	/**
	 * Never null, because the constructor rejects null before assigning it.
	 */
	final String compositionAttributeName;
		
	public CompositeAsset(String symbol, String compositionAttributeName)
	{
		super(symbol);
		// Throws NullPointerException, with the symbol in the message, before the field is set.
		Preconditions.checkNotNull(compositionAttributeName,"Composition attribute cannot be null for composite asset " + symbol);
		this.compositionAttributeName = compositionAttributeName;
	}
	

	public String getCompositionAttributeName() 
	{
		return compositionAttributeName;
	}

	
}
