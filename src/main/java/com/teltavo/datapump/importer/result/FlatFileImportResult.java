/*
 * Flat-file import result that adds a growing list of per-asset match details to the shared result
 * state. The getter returns that live list.
 */
package com.teltavo.datapump.importer.result;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public class FlatFileImportResult extends AbstractImportResult
{
    private final List<AssetDetailItem> assetDetailItems = Lists.newArrayList();
    
    /**
     * Constructor
     * 
     * @param importType
     */
    public FlatFileImportResult(ImportType importType)
    {
        super(importType);
    }

    public List<AssetDetailItem> getAssetDetailItems()
    {
        return assetDetailItems;
    }

    public void addAssetDetailItem(AssetDetailItem assetDetailItem)
    {
        assetDetailItems.add(assetDetailItem);
    }

    public void wipeOutAssetDetailItemList()
    {
        assetDetailItems.clear();
        // Guava's checkState throws IllegalStateException if the list is still not empty after
        // clear.
        Preconditions.checkState(assetDetailItems.isEmpty());
    }
}
