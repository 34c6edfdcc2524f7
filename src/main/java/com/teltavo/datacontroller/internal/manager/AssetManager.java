/*
 * Loads and stores assets through one static cache keyed by primary symbol, which every instance
 * shares. Reads go through the cache: an empty cache is first filled from the composite-asset and
 * asset tables, and a miss falls back to a database lookup whose result is then cached. A
 * composite asset also needs a second row holding its composition attribute name, which is read
 * from or written to the composite DAO alongside the asset row. Saving inserts, in batches, only
 * symbols that are not yet cached, and takes them back out of the cache if the insert fails. Also
 * answers whether a symbol has a row for a date in any market-asset data table.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.AssetDAO;
import com.teltavo.dataaccess.dao.CompositeAssetDAO;
import com.teltavo.dataaccess.dao.DataAssetDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.CompositeAssetDTO;
import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.key.DataAssetKey;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.util.AssetUtil;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.utils.CacheMap;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Data manager for {@link Asset} domain objects
 * 
 */
public final class AssetManager 
	extends AbstractDataManagerUnencryptedTxTemplate<Asset> 
	implements IDataManagerCacheAware
{
	private static final Logger LOG = Logger.getLogger(AssetManager.class);
	
  // Asset cache map, to contain a limit of 100,000 asset ids at a given time
	private static final transient Map<String, Asset> ASSET_CACHE = new CacheMap<String, Asset>(100000);
	
	private final AssetDAO assetDAO;
	private final CompositeAssetDAO compAssetDAO;
	private final DataAssetDAO dataAssetDAO;
	private final DataTableDirectoryDAO dataTableDirDAO;

	@Inject
	private AssetManager(SqlMapClientProvider sqlMapClientProvider, 
			             AssetDAO assetDAO,
			             DataAssetDAO dataAssetDAO,
			             CompositeAssetDAO compAssetDAO,
			             DataTableDirectoryDAO dataTableDirDAO)				
	{
		super(sqlMapClientProvider);
		this.dataTableDirDAO = dataTableDirDAO;
		this.assetDAO = assetDAO;
		this.compAssetDAO = compAssetDAO;
		this.dataAssetDAO = dataAssetDAO;
	}

	/**
	 * Empties the shared static cache, so the next getAsset call reloads it in full.
	 */
	@Override
	public void clearCaches() 
	{
		ASSET_CACHE.clear();
		LOG.debug("Clear caches - Asset cache is cleared");
	}
	
	/**
	 * Static form of clearCaches that needs no instance; the cache it clears is the same one.
	 */
	public static void clearAssetCache() 
	{
		ASSET_CACHE.clear();
		LOG.debug("Clear Asset cache - Asset cache is cleared");
	}
	
	/**
	 * Removes the given assets by symbol; null or empty input does nothing. The next read of a
	 * removed symbol misses the cache and goes to the database, or triggers a full reload if the
	 * cache has become empty.
	 */
	public static void clearFromAssetCache(Set<Asset> assets) 
	{
		if (assets == null || assets.isEmpty()) return;
		
		for (Asset asset : assets) 
		{
			ASSET_CACHE.remove(asset.getSymbol());
			LOG.debug("Asset is removed from cache - " + asset.getSymbol());
		}
	}
	
	/**
	 * Each row in the date range becomes an Asset through the cache, so an asset that is already
	 * cached comes back as the cached instance.
	 */
	public SortedSet<Asset> getAssets(LocalDate startDate, LocalDate endDate) 
	{
		SortedSet<Asset> assets = new TreeSet<Asset>();
		try 
		{
			for (AssetDTO dto : this.assetDAO.findByDateRange(startDate, endDate)) 
			{
				assets.add(getAsset(dto));
			}
		} 
		catch (SQLException e) 
		{
			LOG.error("Error retrieving assets", e);
			throw new DataException(e);
		}
		
		return assets;
 	}
	
	/**
	 * Preconditions.checkNotNull throws NullPointerException on a null DTO before any lookup.
	 */
	private Asset getAsset(AssetDTO dto) throws SQLException 
	{
		Preconditions.checkNotNull(dto);
		
		return getAsset(dto.getPrimarySymbol(), dto.getAssetType());
	}
	
	private CompositeAsset getCompositeAsset(CompositeAssetDTO dto) throws SQLException 
	{
		Preconditions.checkNotNull(dto);
		String compositeAttributeName = dto.getConstituentsColumnDisplayName();
		return AssetFactory.getCompositeAsset(dto.getPrimarySymbol(), compositeAttributeName);
	}
	
	/**
	 * Checks the cache first and builds the asset only on a miss. When the type equals COMPOSITE,
	 * ignoring case, the composite row must exist because its constituents column display name is
	 * passed to AssetUtil; if the row is missing, DataException is thrown. Other types pass a null
	 * attribute name. The built asset is cached under its symbol, so later calls return it without
	 * a database read.
	 */
	Asset getAsset(String primarySymbol, String assetType) throws SQLException 
	{	
		// Passing an empty set means preloadAssetCache reloads only because the cache is empty.
		if (ASSET_CACHE.isEmpty()) 
		{
			LOG.debug("getAsset(symbol) - Asset cache is empty. Calling preload asset cache");
			preloadAssetCache(new HashSet<Asset>());
		}
		
		if (ASSET_CACHE.containsKey(primarySymbol)) return ASSET_CACHE.get(primarySymbol);
		
		String compAttributeName = null;
		if (assetType.equalsIgnoreCase("COMPOSITE")) 
		{
			CompositeAssetDTO compdto = this.compAssetDAO.findById(primarySymbol);
			if (compdto == null) 
			{
				throw new DataException("Error retrieving composition attribute for composite asset " + primarySymbol);
			}
			compAttributeName = compdto.getConstituentsColumnDisplayName();
		}
		
		Asset asset = AssetUtil.getAsset(primarySymbol, assetType, compAttributeName);
		ASSET_CACHE.put(primarySymbol, asset);
		
		return asset;
	}
	
	SortedMap<String, Asset> getAssetsIdentifier() 
	{
		SortedMap<String, Asset> s = new TreeMap<String, Asset>();
		
		try 
		{
			for (AssetDTO dto : this.assetDAO.findAll()) 
			{
				s.put(dto.getPrimarySymbol(), getAsset(dto));
			}
		} 
		catch (SQLException e) 
		{
			LOG.error("Error retrieving assets ", e);
			throw new DataException(e);
		}
		
		return s;
	}
	
	/**
	 * COMPOSITE is read from the composite table and built directly by AssetFactory, without
	 * reading or filling the cache. Every other type is selected from the asset table by the
	 * enum's string form and goes through the cache.
	 */
	SortedMap<String, ? extends Asset> getAssetsIdentifier(AssetType type) 
	{
		SortedMap<String, Asset> s = new TreeMap<String, Asset>();
		
		try 
		{
			if (type == AssetType.COMPOSITE) 
			{
				for (CompositeAssetDTO dto : this.compAssetDAO.findAll()) 
				{
					s.put(dto.getPrimarySymbol(), getCompositeAsset(dto));
				}
			} 
			else 
			{
				String assetType = type.toString();

				for (AssetDTO dto : this.assetDAO.findAllByType(assetType)) 
				{
					s.put(dto.getPrimarySymbol(), getAsset(dto));
				}
			}
		} 
		catch (SQLException e) 
		{
			LOG.error("Error retrieving assets by type - " + type.toString(), e);
			throw new DataException(e);
		}
		
		return s;
	}
	
	/**
	 * A cache miss falls back to a lookup by primary symbol. If a row is found, the two-argument
	 * getAsset builds the asset and caches it. If neither the cache nor the asset table has the
	 * symbol, the result is null.
	 */
	public Asset getAsset(String primarySymbol) 
	{
		Asset asset;
		try 
		{			
			if (ASSET_CACHE.isEmpty())
			{
				LOG.debug("getAsset(symbol) - Asset cache is empty. Calling preload asset cache");
				preloadAssetCache(new HashSet<Asset>());
			}
			
			asset = ASSET_CACHE.get(primarySymbol);
			if (asset == null) 
			{
				LOG.debug("getAsset(symbol) - Cache miss - Getting asset from DB for asset " + primarySymbol);
				AssetDTO dto = this.assetDAO.findByPrimarySymbol(primarySymbol);
				asset = dto == null ? null : getAsset(dto);
			}
			
		} 
		catch (SQLException e) 
		{
			LOG.error("Error retrieving asset " + primarySymbol, e);
			throw new DataException(e);
		}
		
		return asset;
	}
	
	/**
	 * Copies the values of the symbol-keyed map of all assets into a sorted set.
	 */
	public SortedSet<Asset> getSet() 
	{
		return new TreeSet<Asset>(getAssetsIdentifier().values());
	}
	
	public SortedSet<? extends Asset> getAssetSet(AssetType type) 
	{
		return new TreeSet<Asset>(getAssetsIdentifier(type).values());
	}

	/**
	 * A single asset is wrapped in a one-element set and handed to saveSet rather than written
	 * here.
	 */
	@Override
	protected void executeSave(Asset asset, String username, boolean activeTransaction) 
	{
		Set<Asset> assetSet = new HashSet<Asset>(1);
		assetSet.add(asset);
		saveSet(assetSet, username, activeTransaction);
	}

	/**
	 * Runs in two phases. First it builds DTOs for assets whose symbol is not cached, then it
	 * inserts them in two batches, asset rows before composite rows. Each asset is cached as soon
	 * as its DTO is built, so if two assets in the set share a symbol, only the first one gets a
	 * row.
	 */
	@Override
	protected void executeSaveSet(Set<? extends Asset> assets, String username, boolean activeTransaction) 
	{
		List<AssetDTO> assetDTOs = new LinkedList<AssetDTO>();
		List<CompositeAssetDTO> compAssetDTOs = new LinkedList<CompositeAssetDTO>();
		
		try 
		{
			
			// Brings the cache in line with the database before the containsKey checks. If any
			// incoming symbol is missing, both tables are reloaded, so a symbol that is already
			// stored counts as cached and is not inserted again.
			preloadAssetCache(assets);
			
			AssetDTO dto = null;
			CompositeAssetDTO compdto = null;

			for (Asset asset: assets) 
			{
				if (!ASSET_CACHE.containsKey(asset.getSymbol())) 
				{
					String symbol = asset.getSymbol();
					dto = new AssetDTO();
					dto.setPrimarySymbol(symbol);
					dto.setAssetType(AssetUtil.getAssetType(asset));
					
					assetDTOs.add(dto);
					ASSET_CACHE.put(asset.getSymbol(), asset);
					
					// A composite gets a second row carrying its composition attribute name, which
					// getAsset needs to rebuild it later.
					if (asset instanceof CompositeAsset) 
					{
						compdto = new CompositeAssetDTO();
						compdto.setPrimarySymbol(symbol);
						compdto.setConstituentsColumnDisplayName(((CompositeAsset)asset).getCompositionAttributeName());
						
						compAssetDTOs.add(compdto);
					}
					
				} 
				else 
				{
					LOG.debug("Asset cache HIT - " + asset.getSymbol());
				}
				
			}

			this.assetDAO.insertBatch(assetDTOs);
			this.compAssetDAO.insertBatch(compAssetDTOs);
		} 
		catch (SQLException e) 
		{
			// The new symbols were cached before the insert ran. Removing them keeps the cache
			// from holding assets whose insert failed. Symbols that were cached before this call
			// are left in place.
			clearFromAssetCacheInternal(assetDTOs);
			throw new DataException(e);
		}
		
		LOG.debug("ASSET_CACHE total size - " + ASSET_CACHE.size());
		
		int numAssets = assetDTOs.size();
		if (numAssets > 0)
		  LOG.debug("Assets (" + numAssets + ") saved to database");
	}
	
	private void clearFromAssetCacheInternal(List<AssetDTO> assetDTOs) 
	{
		if (assetDTOs == null || assetDTOs.isEmpty()) return;
		
		for (AssetDTO d : assetDTOs) 
		{
			ASSET_CACHE.remove(d.getPrimarySymbol());
		}
	}
	
	/**
	 * Checks each MARKET_ASSET data table in turn for a row keyed by that table's display name,
	 * the symbol and the date, and returns true on the first hit. With no such tables, or no row
	 * in any of them, the result is false.
	 */
	public boolean isMarketAssetLive(String primarySymbol, LocalDate date) 
	{
		DataAssetDTO dto = null;
		try 
		{
			List<DataTableDirectoryDTO> tables = this.dataTableDirDAO.findAllByTableType(DataTableType.MARKET_ASSET);
			
			for (DataTableDirectoryDTO table : tables) 
			{
				String tableDisplayName = table.getTableDisplayName();
				
				DataAssetKey key = new DataAssetKey(tableDisplayName, primarySymbol, date);
				dto = this.dataAssetDAO.findByKey(key);
				if (dto != null) 
				{
					return true;
				}
			}

		} 
		catch (SQLException e) 
		{
			throw new DataException("Error retrieving live asset ", e);
		}
		
		return false;
	}
	
	/*
	 * This should always get executed BEFORE saving or fetching 
	 */
	private void preloadAssetCache(Set<? extends Asset> assets) throws SQLException 
	{
		// Reloads when the cache is empty or lacks any of the given symbols. With an empty set and
		// a non-empty cache, containsAll is true and nothing is reloaded.
		boolean reloadCache = false;
		if (ASSET_CACHE.isEmpty()) 
		{
			reloadCache = true;
		} 
		else 
		{
			Set<String> assetNames = new HashSet<String>();
			for (Asset asset : assets) 
			{
				assetNames.add(asset.getSymbol());
			}
			
			if (!ASSET_CACHE.keySet().containsAll(assetNames)) 
			{
				reloadCache = true;
			}
		}
		
		// The reload adds to the cache without clearing it first. Composites come from their own
		// table with their attribute names. The asset-table pass skips COMPOSITE rows, ignoring
		// case, because those rows carry no attribute name.
		if (reloadCache) 
		{
			LOG.debug("Starting to reload asset cache");
			for(CompositeAssetDTO dto : this.compAssetDAO.findAll()){
				ASSET_CACHE.put(dto.getPrimarySymbol(), AssetUtil.getAsset(dto.getPrimarySymbol(), "COMPOSITE", dto.getConstituentsColumnDisplayName()));
			}

			for (AssetDTO dto : this.assetDAO.findAll()) {
				if(!dto.getAssetType().equalsIgnoreCase("COMPOSITE")){
					ASSET_CACHE.put(dto.getPrimarySymbol(), AssetUtil.getAsset(dto.getPrimarySymbol(), dto.getAssetType(), null));
				}
			}
			LOG.debug("Done reloading asset cache");
		}
	}
}
