/*
 * Stores, reads and removes corporate actions grouped by asset and date, forwarding every call to
 * the injected CorporateActionManager. Saves carry the caller's encrypted flag plus the user name
 * and active-transaction flag from the inherited context. Reads take a set of assets and an
 * optional date range and pass no user name. Deletion passes only the transaction flag, and any of
 * its three filters may be null.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerCorporateAction;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.CorporateActionManager;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Entity data controller implementation for {@link CorporateAction}s.
 * 
 */
public final class DataControllerCorporateAction extends AbstractDataController implements IDataControllerCorporateAction
{    
    /* Managers */
    private final CorporateActionManager   corpActionManager;
    
    /**
     * Constructor.
     */
    @Inject
    private DataControllerCorporateAction(CorporateActionManager corpActionManager)
    {
        // Guice supplies the manager through this private constructor.
        this.corpActionManager = corpActionManager;
    }
    
    @Override
    public void saveCorporateActions(Asset asset, LocalDate date, Set<CorporateAction> corporateActions, boolean encrypted)
    {
        // The asset, date and action set are all required; an empty action set still passes these
        // checks.
        Preconditions.checkNotNull(asset, "asset cannot be null");
        Preconditions.checkNotNull(date, "date cannot be null");
        Preconditions.checkNotNull(corporateActions, "corporateActions cannot be null");
        corpActionManager.save(asset, date, corporateActions, encrypted, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void saveCorporateActionsBulk(Map<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsMap, boolean encrypted)
    {
        Preconditions.checkNotNull(corporateActionsMap, "corporateActionsMap cannot be null");
        // Each key pairs an asset with a date, and its value is the action set for that pair; only
        // the map reference is checked, not its keys or values.
        corpActionManager.saveBulk(corporateActionsMap, encrypted, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());    
    }
    
    @Override
    public Set<CorporateAction> getCorporateActions(Set<Asset> assets, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        Preconditions.checkNotNull(assets, "assets cannot be null");
        // Only the asset set must be present; either date bound may be null, and both are
        // forwarded unchanged.
        return corpActionManager.get(assets, startDate, endDate);
    }
    
    @Override
    public void deleteCorporateActions(@Nullable Asset asset, @Nullable LocalDate date, @Nullable Integer sequenceNumber)
    {
        // None of the filters is checked. The sequence number is a boxed Integer, so null is
        // accepted alongside a real number, and no user name is passed to the manager.
        corpActionManager.delete(asset, date, sequenceNumber, getContext().isActiveTransaction());
    }
    
    @Override
    public void clearCaches()
    {
        // Nothing cached yet.
    }
}
