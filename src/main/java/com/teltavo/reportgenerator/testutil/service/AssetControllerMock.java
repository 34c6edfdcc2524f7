/*
 * Keeps an in-memory sorted set of assets for tests and answers the asset lookups, saves, renames
 * and deletes that it overrides from DataControllerUnsupported. Every operation reads or writes
 * the single assets field. Delete and rename first find the asset by name, with the same symbol
 * scan that getAsset uses, and then remove it. Because the store is a TreeSet, the order of assets
 * and the detection of duplicates follow the assets' natural ordering.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.asset.SimpleAsset;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class AssetControllerMock extends DataControllerUnsupported
{
    /**
     * Ordered by the natural ordering of Asset. Adding an asset that compares equal to one already
     * held leaves the held one in place.
     */
    private final SortedSet<Asset> assets = new TreeSet<Asset>();

    public AssetControllerMock()
    {
    }

    public AssetControllerMock(Asset... asset)
    {
        this(Arrays.asList(asset));
    }

    public AssetControllerMock(Collection<Asset> assets)
    {
        this.assets.addAll(assets);
    }

    @Override
    public SortedSet<Asset> getAssetSet()
    {
        // Returns a copy, so callers may change the result without touching the mock's store.
        return new TreeSet<Asset>(assets);
    }

    @Override
    public void deleteAsset(String name)
    {
        Asset asset = getAsset(name);

        if (asset != null)
        {
            assets.remove(asset);
        }
    }

    @Override
    public Asset getAsset(String name)
    {
        for (Asset asset : assets)
        {
            // Linear scan: the first asset whose symbol equals name is returned, and no match
            // gives null, which makes delete and rename do nothing.
            if (asset.getSymbol().equals(name))
            {
                return asset;
            }
        }

        return null;
    }

    @Override
    public void renameAsset(String name, String newName)
    {
        Asset asset = getAsset(name);

        if (asset != null)
        {
            assets.remove(asset);
            // The replacement is a new SimpleAsset built from the new name alone, whatever type
            // the removed asset had.
            assets.add(new SimpleAsset(newName));
        }
    }

    @Override
    public void saveAsset(Asset asset)
    {
        assets.add(asset);
    }

    @Override
    public void saveAssetSet(Set<? extends Asset> assets)
    {
        this.assets.addAll(assets);
    }

    @Override
    public String getPrimarySymbolDesc()
    {
        return "AXIOMAID";
    }

    @Override
    public SortedSet<? extends Asset> getAssetSet(AssetType type)
    {
        SortedSet<Asset> assetSet = new TreeSet<Asset>();
        for (Asset asset : assets)
        {
            // The switch sits inside the loop, so with no stored assets a null type returns an
            // empty set instead of failing on the switch. Any type other than the three cases adds
            // nothing.
            switch (type)
            {
                case CASH:
                    if (asset instanceof CashAsset)
                    {
                        assetSet.add(asset);
                    }
                    break;
                case SIMPLE:
                    if (asset instanceof SimpleAsset)
                    {
                        assetSet.add(asset);
                    }
                    break;
                case COMPOSITE:
                    if (asset instanceof CompositeAsset)
                    {
                        assetSet.add(asset);
                    }
                    break;
            }
        }

        return assetSet;
    }
}
