/*
 * Hands out one shared asset instance per primary symbol, building it on first request and reusing
 * it afterwards. All three getters read and write the same cache, so a symbol belongs to whichever
 * asset type first claimed it. clear() empties the cache, so later calls build fresh instances.
 */
package com.teltavo.model.asset;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AssetFactory
{
	
	/**
	 * Keyed only by symbol, not by asset type. Asking for a symbol that is cached as another type
	 * makes the cast in the getter throw ClassCastException.
	 */
	private static Map<String,Asset> assetCache = new ConcurrentHashMap<String,Asset>();
	
	private AssetFactory()
	{
		
	}
	
	public static SimpleAsset getSimpleAsset(String primarySymbol)
	{
		SimpleAsset asset = (SimpleAsset)assetCache.get(primarySymbol);
		if(asset==null)
		{
			asset = new SimpleAsset(primarySymbol);
			assetCache.put(primarySymbol, asset);
		}
		return asset;
	}
	
	public static CashAsset getCashAsset(String primarySymbol)
	{
		CashAsset asset = (CashAsset)assetCache.get(primarySymbol);
		if(asset==null)
		{
			asset = new CashAsset(primarySymbol);
			assetCache.put(primarySymbol, asset);
		}
		return asset;
	}
	
	/**
	 * On a cache hit the compositionAttributeName argument is ignored, and the cached asset keeps
	 * the name it was first built with.
	 */
	public static CompositeAsset getCompositeAsset(String primarySymbol, String compositionAttributeName)
	{
		Asset asset = assetCache.get(primarySymbol);
		if(asset==null)
		{
			asset = new CompositeAsset(primarySymbol,compositionAttributeName);
			assetCache.put(primarySymbol, asset);
		}
		return (CompositeAsset)asset;
	}

	public static void clear()
	{
		assetCache.clear();
	}
}
