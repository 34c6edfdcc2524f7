/*
 * Builds, for a single date, one AssetIdInfo per asset known to the data controller. The
 * identifiers are read from attributes tagged as asset identifiers, optionally narrowed to
 * requested types, plus market country and currency. The asset's own symbol is stored under
 * "primary_symbol". Liveness checks and default fields also come from the same controller.
 */
package com.teltavo.resolver.asset;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;

/**
 * Queries the database to convert asset records into AssetIdInfo.
 */
public class DatabaseAssetIdProvider implements IAssetIdProvider {
	/**
	 * <code>IDataController</code> implementation.
	 */
	private final IDataController dc;

	/**
	 * Create a new <code>DatabaseAssetIdProvider</code> object.
	 *
	 * @param dc <code>IDataController</code> implementation.
	 */
	public DatabaseAssetIdProvider(final IDataController dc) {
		this.dc = dc;
	}

	@Override
	public List<AssetIdInfo> getList(final LocalDate date, final List<String> identifierTypes) {
		List<AssetIdInfo> list = new ArrayList<AssetIdInfo>();
		
		// Relies on the identifier attributes being properly tagged in the database.
		Set<String> tmpAttrNames = dc.getAttributeNamesForTag(Tag.ASSET_IDENTIFIER);
		Set<String> attrNames = new TreeSet<String>();
		// Requested names match case-insensitively but keep the database spelling, so a request
		// for "cusip" keeps "CUSIP"; the TreeSet drops duplicates.
		if (identifierTypes != null && !identifierTypes.isEmpty()) {
			for (String dbAttrName : tmpAttrNames) {
				for (String idName : identifierTypes) {
					if (dbAttrName.equalsIgnoreCase(idName)) {
						attrNames.add(dbAttrName);
						// One hit is enough to keep this attribute.
						break;
					}
				}
			}
		} else {
			// A null or empty identifierTypes means no filtering, so every tagged attribute is
			// used.
			attrNames = tmpAttrNames;
		}
		
		// Need a way to match on Country and Currency, so add them here.
		attrNames.add("market.Country");
		attrNames.add("market.Currency");
		
		Set<Attribute<?>> attrs = dc.getAttributes(attrNames, date);
		Set<Asset> assets = dc.getAssetSet();

		for (Asset asset : assets) {
			Map<String, String> m = new HashMap<String, String>();

			for (Attribute<?> attr : attrs) {
				// Each asset gets one entry per fetched attribute, read as of the given date.
				m.put(attr.getName(), (String) attr.get(asset));
			}

			// Put last so it overrides any attribute of the same name.
			m.put("primary_symbol", asset.getSymbol());
			list.add(new AssetIdInfo(asset, m));
		}

		return list;
	}

	@Override
	public List<AssetIdInfo> getList(final LocalDate date) {
		// An empty list takes the unfiltered branch of the other overload.
		return getList(date, new ArrayList<String>());
	}

	@Override
	public boolean isMarketAssetLive(final String primarySymbol, final LocalDate date) {
		return dc.isMarketAssetLive(primarySymbol, date);
	}

	@Override
	public Set<String> getDefaultFields() {
		Set<String> defaultFields = dc.getAttributeNamesForTag(Tag.ASSET_IDENTIFIER);
		// This is the key that getList always fills from the asset symbol.
		defaultFields.add("primary_symbol");
		
		return defaultFields;
	}
}
