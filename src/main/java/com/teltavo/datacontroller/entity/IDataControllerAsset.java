package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.model.asset.Asset;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Subset of IDataController interface which provides methods for managing Assets
 * in the system.
 */
public interface IDataControllerAsset extends IDataControllerContextPass,
                                              IDataControllerCacheAware {

    /**
     * @param name
     * @return
     */
    Asset getAsset(String name);
    
    /**
     * @return
     */
    SortedSet<Asset> getAssetSet();
    
    /**
     * @param assetType
     * @return
     */
    SortedSet<? extends Asset> getAssetSet(AssetType assetType);

    /**
     * @param asset
     */
    void saveAsset(Asset asset);
    
    /**
     * @param assetSet
     */
    void saveAssetSet(Set<? extends Asset> assetSet);
    
    /**
     * @param oldName
     * @param newName
     */
    void renameAsset(String oldName, String newName);

    /**
     * @param assetName
     */
    void deleteAsset(final String assetName);
    
    /**
     * @param startDate
     * @param endDate
     * @return
     */
    SortedSet<Asset> getAssetSet(LocalDate startDate, LocalDate endDate);
    
    /**
     * Returns the name of the primary symbol.
     */
    String getPrimarySymbolName();
    
    /**
     * Returns the description of the primary symbol.
     */
    String getPrimarySymbolDesc();
    
    /**
     * Saves the name and description of the primary symbol.
     */
    void savePrimarySymbolInfo(String priSymName, String priSymDesc);
    
    /**
     * Determine if the specified asset was live on a specific date in the market
     * 
     * @param assetName The asset to check the submarket live date for
     * @param date The date to check for based on the submarket's calendar
     * @return true if the date specified is equal to or after the submarket live date for the asset
     */
    boolean isMarketAssetLive(String assetName, LocalDate date);
}
