/*
 * Parses a binary master file into assets and their identifier values, then turns those values
 * into text attributes. loadMasterData must run first: it reads the header and map table into
 * mapData and, for each record valid on the file's encoded date, stores an asset in assets and its
 * identifier values in maps. createMaps then builds one attribute per map table entry, fills it
 * from maps, and folds ticker variants into the main Ticker attribute. The identifier-name table
 * built at construction is used by both steps, so record keys and attribute names agree.
 */
package com.teltavo.datapump.parser;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.LocalDate;

class MasterHelper
{
	/**
	 * Fixed to true, so createMaps always merges ticker variants through removeCountryTickers.
	 */
	private static final boolean EXCLUDE_COUNTRY_TICKERS = true;
	/**
	 * Map name whose attribute is renamed to Description in createMaps.
	 */
	private static final String ASSET_DESCRIPTION_MAP = "ISSUER";
	private static final String DESC = "Description";
	private static final String CURRENCY = "Currency";
	private static final String COUNTRY = "Country";
	private static final String COMPANY = "Company";
	private static final String ASSET_CLASS = "Asset Class";
	private static final String ASSET_SUB_CLASS = "Asset Subclass";
	private static final String ASSET_TYPE = "Asset Type";

	/**
	 * Map table from the file header, keyed by the index byte that each record entry refers to.
	 */
	private final Map<Integer, MapData> mapData;
	/**
	 * Per TELTAVO id, the identifier values valid on the file date, keyed by attribute name after
	 * renaming through assetIdentifiersMap.
	 */
	private final Map<String, Map<String, String>> maps;
	private final Map<String, Asset> assets;
	private final String fileName;
	/**
	 * Renames raw map names from the file to attribute names; names not listed pass through
	 * unchanged.
	 */
	private final Map<String, String> assetIdentifiersMap;

	MasterHelper(String fileName)
	{
		this.mapData = new HashMap<Integer, MapData>();
		this.maps = new HashMap<String, Map<String, String>>();
		this.assets = new HashMap<String, Asset>();
		this.fileName = fileName;
		assetIdentifiersMap = createAssetIdentifiersMap();
	}
	
	
	Map<String, String> getAssetIdentifiersMap() {
		return assetIdentifiersMap;
	}


	Map<String, Asset> getAssets()
	{
		return assets;
	}

	/**
	 * Layout: a 2-byte date, a map count byte, a reserved-size byte, the map table, then records
	 * until EOF. An IOException is thrown on as ConnectionFailedException, and the stream is still
	 * closed.
	 */
	void loadMasterData(InputStream inputStream, boolean createCompositeAssets,boolean addPrefix)
	{
		InputStream buffered = new BufferedInputStream(inputStream);
		try
		{
			int daysAfter1970 = readDate(buffered);
			checkDate(daysAfter1970);
			
			// Each count is a single unsigned byte, so there are at most 255 maps and 255 reserved
			// bytes per record.
			int totalMaps = buffered.read();
			int totalBytesReserved = buffered.read();
			
			readMapInfo(buffered, totalMaps);
			
			// Each record starts with a nine-byte TELTAVO id; the loop stops as soon as fewer than
			// nine bytes remain.
			int teltavoIDLength = 9;
			byte[] teltavoIDBytes = new byte[teltavoIDLength];
			byte[] reservedInfo = new byte[totalBytesReserved];
			// 255 is the largest length one length byte can give, so every value fits.
			byte[] valueInfoBytes = new byte[255];
			
			int bytesRead;
			while((bytesRead = read(buffered, teltavoIDBytes, teltavoIDLength)) == teltavoIDLength)
			{
				String teltavoID = new String(teltavoIDBytes, 0, teltavoIDLength, "UTF-8");
				int assetDateFrom = readDate(buffered);
				int assetDateTo = readDate(buffered);
				
				read(buffered, reservedInfo, totalBytesReserved);
				
				// Entries are read even for records dropped below, which keeps the stream
				// positioned at the next record.
				int totalMapIDEntries = buffered.read();
				
				SortedMap<String, String> map = new TreeMap<String, String>();
				for (int i = 0; i < totalMapIDEntries; i++)
				{
					Integer currentMapIndex = buffered.read();
					String mapID = mapData.get(currentMapIndex).getMapID();
					
					int idLength = getIDLength(buffered, currentMapIndex);
					read(buffered, valueInfoBytes, idLength);
					String value = new String(valueInfoBytes, 0, idLength, "UTF-8").trim();
					
					int currentMapIDDateFrom = readDate(buffered);
					int currentMapIDDateTo = readDate(buffered);

					// Validity windows include the from day and exclude the to day: from 100 to
					// 200 accepts days 100 through 199. Values that are blank after trimming are
					// dropped.
					if (daysAfter1970 < currentMapIDDateTo && daysAfter1970 >= currentMapIDDateFrom && !value.isEmpty())
					{
						String attributeName = assetIdentifiersMap.get(mapID) == null ? mapID : assetIdentifiersMap.get(mapID);
						map.put(attributeName, value);
					}
				}

				// An asset outside its own window is left out, together with the identifier map
				// just built for it.
				if (daysAfter1970 < assetDateTo && daysAfter1970 >= assetDateFrom)
				{
					Asset asset=null;
					// Ids with the CSH_ prefix become cash assets whatever createCompositeAssets
					// says.
					if (teltavoID.startsWith("CSH_"))
					{
						asset = AssetFactory.getCashAsset(teltavoID);
					}
					else if (createCompositeAssets)
					{
						asset = 
								AssetFactory.getCompositeAsset(teltavoID,DbCompositeData.getCompositeAttributeName(teltavoID,addPrefix));
					}
					else
					{
						asset = 
								AssetFactory.getSimpleAsset(teltavoID);
					}
					// A repeated id replaces the earlier asset and its map.
					assets.put(teltavoID, asset);
					maps.put(teltavoID, map);
				}
			}
		}
		catch (IOException e)
		{
			throw new ConnectionFailedException("Cannot read " + fileName, e);
		}
		finally
		{
			try
			{
				buffered.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private int readDate(InputStream inputStream) throws IOException
	{
		int firstDateByte = inputStream.read();
		int secondDateByte = inputStream.read();
		// Big-endian unsigned 16-bit day count: bytes 1 and 2 give 1*256+2 = 258.
		return firstDateByte * 256 + secondDateByte;
	}
	
	private void readMapInfo(InputStream buffered, int totalMaps) throws IOException
	{
		for (int i = 0; i < totalMaps; i++)
		{
			Integer currentMapIndex = buffered.read();
			int currentNameLength = buffered.read();
			if (currentNameLength == 0)
			{
				throw new IllegalArgumentException("map id length 0!");
			}
			
			byte[] currentMapInfoBuff = new byte[currentNameLength];
			read(buffered, currentMapInfoBuff, currentNameLength);
			String currentMapName = new String(currentMapInfoBuff, 0, currentNameLength, "UTF-8");
			Integer currentAssetIDLength = buffered.read();
			// Entry layout is index byte, name length byte, name bytes, then an id length byte
			// where 0 means each value carries its own length.
			mapData.put(currentMapIndex, new MapData(currentMapIndex, currentMapName, currentAssetIDLength));
		}
	}


	/**
	 * Loops because InputStream.read may return fewer bytes than asked; returns length when all
	 * arrived, or -1 if the stream ends first, which is what ends the record loop.
	 */
	private int read(InputStream masterFileInputStream, byte[] allBytes, int length) throws IOException
	{
		int tRead = 0;
		int cRead;
		while(tRead != length)
		{
			cRead = masterFileInputStream.read(allBytes, tRead, length - tRead);
			if(cRead < 0)
			{
				return -1;
			}
			tRead += cRead;
		}
		return tRead;
	}


	private void checkDate(int totalDaysAfter1970)
	{
		LocalDate d = new LocalDate(1970, 1, 1).plusDays(totalDaysAfter1970);
		// Takes the eight characters just before the last four of the file name and compares them
		// with the encoded day in yyyyMMdd form; a mismatch aborts the load.
		String dateString = fileName.substring(fileName.length() - 12, fileName.length() - 4);
		if (!dateString.equals(d.toString("yyyyMMdd")))
		{
			throw new IllegalStateException("encoded date: " + dateString + " does not match fileName date: " + d.toString());
		}
	}


	private int getIDLength(InputStream buffered, Integer currentMapIndex) throws IOException
	{
		int idLength = mapData.get(currentMapIndex).getAssetIDLength();
		// Zero in the map table means a variable length, so a length byte precedes this value.
		if (idLength == 0)
		{
			idLength = buffered.read();
		}
		return idLength;
	}
	/**
	 * Non-static inner class holding one map table entry.
	 */
	class MapData
	{
		private final int mapIndex;
		private final String mapID;
		private final int assetIDLength;

		public MapData(int mapIndex, String mapID, int assetIDLength)
		{
			this.mapIndex = mapIndex;
			this.mapID = mapID;
			this.assetIDLength = assetIDLength;
		}

		public int getAssetIDLength()
		{
			return assetIDLength;
		}

		public String getMapID()
		{
			return mapID;
		}

		public int getMapIndex()
		{
			return mapIndex;
		}
		
		@Override
		public String toString()
		{
			return mapIndex + ": " + mapID;
		}
	}

	/**
	 * Both plain and market. prefixed names are listed, and two spellings of the SEDOL map name
	 * lead to the same attribute.
	 */
	private Map<String, String> createAssetIdentifiersMap() {
		Map<String, String> result = new HashMap<>();
		result.put("6 Digit SEDOL Map", "6 Digit SEDOL");
		result.put("8 Digit Cusip Map", "8 Digit CUSIP");          
		result.put("Cusip Map", "CUSIP");
		result.put("Isin Map", "ISIN");
		result.put("Sedol Map", "SEDOL");
		result.put("SEDOL Map", "SEDOL");
		result.put("Ticker Map", "Ticker");
		
		result.put("market.6 Digit SEDOL Map", "market.6 Digit SEDOL");
		result.put("market.8 Digit Cusip Map", "market.8 Digit CUSIP");          
		result.put("market.Cusip Map", "market.CUSIP");
		result.put("market.Isin Map", "market.ISIN");
		result.put("market.Sedol Map", "market.SEDOL");
		result.put("market.SEDOL Map", "market.SEDOL");
		result.put("market.Ticker Map", "market.Ticker");

		return result;
	}

	Map<String, Attribute<?>> createMaps(boolean addPrefix,LocalDate date)
	{
		Map<String,String> assetIdentifiersMap = getAssetIdentifiersMap();

		Map<String, Attribute<?>> attributes = new HashMap<String, Attribute<?>>();
		// One attribute is made for every map in the table, even when no record carried a value
		// for it.
		for (MapData md : mapData.values())
		{
			String name = md.getMapID();
			// Same renaming as in loadMasterData, so these names match the keys stored in maps.
			name = assetIdentifiersMap.get(name) == null ? name : assetIdentifiersMap.get(name);
			String description = name;	
			if (name.equals(ASSET_DESCRIPTION_MAP))
			{
				name = DESC;
				description = "Asset Descriptions";
			}
			if (addPrefix)
			{
				name = "market." + name;
			}
			Attribute<String> map = Attribute.getStringInstance(name, description, date, UnitType.TEXT, null, null);
			
			//annotate asset identifiers
			List<String> noTags = null;
			String descriptionName = null;
			if (addPrefix)
			{
				// Names that do not get the asset identifier tag; the description name is added
				// below in both branches.
				noTags = new ArrayList<>(Arrays.asList("market." + CURRENCY,"market." + COUNTRY,"market." + COMPANY,"market." + ASSET_CLASS,"market." + ASSET_SUB_CLASS,"market." + ASSET_TYPE));
				descriptionName = "market." + DESC;
			}
			else
			{
				noTags = new ArrayList<>(Arrays.asList(CURRENCY,COUNTRY,COMPANY,ASSET_CLASS,ASSET_SUB_CLASS,ASSET_TYPE));
				descriptionName = DESC;
			}
			noTags.add(descriptionName);
			// Every other attribute, including Ticker and its variants, is tagged as an asset
			// identifier.
			if (!noTags.contains(name))
			{
				map.addTag(Tag.ASSET_IDENTIFIER);
			}
			if (name.equals(descriptionName))
			{
				map.addTag(Tag.DESCRIPTION);
			}
			attributes.put(name, map);
		}

		// Keys in maps have no ISSUER-to-Description swap or prefix yet, so both are applied here
		// to reach the attribute names built above.
		for (Map.Entry<String, Map<String, String>> e : maps.entrySet())
		{
			String teltavoID = e.getKey();
			Asset asset = assets.get(teltavoID);
			for (Map.Entry<String, String> e2 : e.getValue().entrySet())
			{
				String mapID = e2.getKey();
				String mapValue = e2.getValue();
				if (mapID.equals(ASSET_DESCRIPTION_MAP))
				{
					mapID = DESC;
				}
				if (addPrefix)
				{
					mapID = "market." + mapID;
				}
				Attribute.cast(attributes.get(mapID), String.class).put(asset, mapValue);
			}
		}
		
		if (EXCLUDE_COUNTRY_TICKERS)
		{
			removeCountryTickers(attributes,addPrefix);
		}
		
		return attributes;
	}

	private void removeCountryTickers(Map<String, Attribute<?>> attributes,boolean addPrefix)
	{
		Set<String> toRemove = new TreeSet<String>();
		String tickerMap = "Ticker";
		if (addPrefix)
		{
			tickerMap = "market." + tickerMap;
		}
		for (String name : attributes.keySet())
		{
			if (isCountryTicker(name,addPrefix))
			{
				// Remove the country ticker and move all its mappings to the Ticker mapping
				toRemove.add(name);
			}
		}
		// Removal happens in a second loop because deleting while iterating keySet would throw
		// ConcurrentModificationException.
		for (String remove : toRemove)
		{
			// Without a Ticker attribute, the variant's values are dropped along with it.
			if (attributes.get(tickerMap)!=null)
			{
				Attribute.cast(
						attributes.get(tickerMap),String.class).putAll(
							Attribute.cast(attributes.get(remove),String.class));
			}
			attributes.remove(remove);
		}
	}

	private boolean isCountryTicker(String toCheck,boolean addPrefix)
	{
		String tickerMap = "Ticker";
		String tickerID = "Ticker";
		if (addPrefix)
		{
			tickerID = "market." + tickerID;
			tickerMap = "market." + tickerMap;
		}
		// True for any name that starts with Ticker but is not Ticker itself, for example Ticker
		// X; with addPrefix both strings carry market. in front.
		if (!toCheck.equals(tickerMap) && toCheck.startsWith(tickerID))
		{
			return true;
		}
		return false;
	}

}
