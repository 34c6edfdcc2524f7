/*
 * Handles asset and primary-symbol operations by forwarding them to two managers. AssetManager
 * covers asset lookups, saves and liveness checks, and PrimarySymbolManager covers the primary
 * symbol's name and description. Asset saves also pass the current user's name and the context's
 * active-transaction flag.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerAsset;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.AssetManager;
import com.teltavo.datacontroller.internal.manager.PrimarySymbolManager;
import com.teltavo.model.asset.Asset;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Data Controller implementation for {@link IDataControllerAsset}.
 */
public final class DataControllerAsset extends AbstractDataController implements IDataControllerAsset {

    /**
     * This manager backs every asset query and save in this class, and clearCaches clears its
     * caches.
     */
    private final AssetManager assetManager;
    /**
     * This manager reads and writes the primary symbol name and description. No username or
     * transaction flag is passed to it.
     */
    private final PrimarySymbolManager primarySymbolManager;

    /**
     * Constructor with Google Guice support.
     */
    @Inject
    private DataControllerAsset(AssetManager assetManager,
                                PrimarySymbolManager primarySymbolManager) {
        this.assetManager = assetManager;
        this.primarySymbolManager = primarySymbolManager;
    }

    @Override
    public void clearCaches() {
        assetManager.clearCaches();
    }

    @Override
    public SortedSet<Asset> getAssetSet(@Nullable LocalDate startDate, @Nullable LocalDate endDate) {
        // Either date may be null, and both are passed to the manager unchanged.
        return assetManager.getAssets(startDate, endDate);
    }

    @Override
    public Asset getAsset(String name) {
        Preconditions.checkNotNull(name);
        // The name is checked for null here. Unlike the saves, this call passes no username.
        return assetManager.getAsset(name);
    }

    @Override
    public SortedSet<Asset> getAssetSet() {
        return assetManager.getSet();
    }

    @Override
    public SortedSet<? extends Asset> getAssetSet(AssetType type) {
        // The wildcard return type lets the manager return a set typed to a subtype of Asset. The
        // type argument is not null-checked here.
        return assetManager.getAssetSet(type);
    }

    @Override
    public void saveAsset(Asset entity) {
        Preconditions.checkNotNull(entity, "asset");
        assetManager.save(entity, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    @Override
    public void saveAssetSet(Set<? extends Asset> entities) {
        Preconditions.checkNotNull(entities, "asset");
        // Unlike saveAccountSet, this method checks only for null and does not reject an empty
        // set.
        assetManager.saveSet(entities, getContext().getUserCredentials().getUsername(),
                getContext().isActiveTransaction());
    }

    @Override
    public String getPrimarySymbolDesc() {
        return primarySymbolManager.getPrimarySymbolDesc();
    }

    @Override
    public String getPrimarySymbolName() {
        return primarySymbolManager.getPrimarySymbolName();
    }

    @Override
    public void savePrimarySymbolInfo(String name, String desc) {
        Preconditions.checkNotNull(name, "name");
        Preconditions.checkNotNull(desc, "desc");
        // Both values must be non-null, and they are saved together in one manager call.
        primarySymbolManager.savePrimarySymbolInfo(name, desc);
    }

    @Override
    public void deleteAsset(String name) {
        Preconditions.checkNotNull(name, "name");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void renameAsset(String oldName, String newName) {
        Preconditions.checkNotNull(oldName, "oldName");
        Preconditions.checkNotNull(newName, "newName");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean isMarketAssetLive(String primarySymbol, LocalDate date) {
        // Neither argument is null-checked here; both go straight to the manager.
        return assetManager.isMarketAssetLive(primarySymbol, date);
    }
}
