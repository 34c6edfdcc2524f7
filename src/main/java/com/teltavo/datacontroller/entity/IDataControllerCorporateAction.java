package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.utils.Pair;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Subset of {@link com.teltavo.datacontroller.IDataController} interface which provides methods for managing
 * {@link CorporateAction}s in the system.
 */
public interface IDataControllerCorporateAction extends IDataControllerContextPass,
                                                         IDataControllerCacheAware {

    /**
     * Save a set of twin actions for the given {@link Asset} and {@link LocalDate}.
     * @param asset The asset for which to create twin corporate-actions
     * @param date The date of the actions
     * @param twins The twin corporate-actions (1.0/0.0) to save
     * @param overwrite Overwrite existing actions
     */
    void saveCorporateActions(final Asset asset, final LocalDate date, final Set<CorporateAction> twins, boolean overwrite);
    
    /**
     * Save a set of twin actions for each of the given {@link Asset}s and {@link LocalDate}s.
     * @param twinsByAssetAndDate Map of assets and dates to twin corporate-action (1.0/0.0) to save
     * @param overwrite Overwrite existing actions
     */
    void saveCorporateActionsBulk(final Map<Pair<Asset, LocalDate>, Set<CorporateAction>> twinsByAssetAndDate, boolean overwrite);

    /**
     * Get the set of actions corresponding to each of the given {@link Asset}s 
     * on a date between the given start and end dates (inclusive).
     * 
     * @param assets Set of assets in question
     * @param startDate The start date of the range to query for
     * @param endDate The end date of the range to query for
     * @return The set of matching actions
     */
    Set<CorporateAction> getCorporateActions(final Set<Asset> assets, final LocalDate startDate, final LocalDate endDate);

    /**
     * Delete one or more {@link CorporateAction}s for the given asset on the given date.  If no 
     * action ID is given all of the existing actions for the given asset on the given date
     * will be deleted.  Otherwise only the action given will be deleted.
     * 
     * @param asset The asset for which to delete one or more actions
     * @param date The date of the action to delete
     * @param actionId The action ID of the single action to delete (null for all actions)
     */
    void deleteCorporateActions(final Asset asset, final LocalDate date, final Integer actionId);

}
