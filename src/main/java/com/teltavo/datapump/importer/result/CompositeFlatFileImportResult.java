/*
 * Import result for composite flat files that adds a list of per-composite detail rows to the
 * inherited asset detail list and file summaries.
 */
package com.teltavo.datapump.importer.result;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public class CompositeFlatFileImportResult extends FlatFileImportResult
{
    private final List<CompositeAssetDetailItem> compositeAssetDetailItems = Lists.newArrayList();
    
    /**
     * Constructor
     * 
     * @param importType
     */
    public CompositeFlatFileImportResult(ImportType importType)
    {
        super(importType);
    }

    public List<CompositeAssetDetailItem> getCompositeAssetDetailItems()
    {
        return compositeAssetDetailItems;
    }

    public void addCompositeAssetDetailItem(CompositeAssetDetailItem assetDetailItem)
    {
        compositeAssetDetailItems.add(assetDetailItem);
    }

    public void wipeOutCompositeAssetDetailItemList()
    {
        // Clears only the composite list and leaves the inherited asset detail list untouched.
        // checkState throws IllegalStateException if anything remains.
        compositeAssetDetailItems.clear();
        Preconditions.checkState(compositeAssetDetailItems.isEmpty());
    }
}
