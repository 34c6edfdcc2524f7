/*
 * Stores and loads corporate actions for assets, translating between the model's CorporateAction
 * subclasses and CorporateActionDTO rows that carry a type, a subtype and a colon-delimited data
 * string. Every save goes through executeSaveBulk. For each asset and date it deletes the stored
 * rows and builds new DTOs, optionally scrambling their type, subtype and data using the symbol
 * and date. It then saves every referenced asset through AssetManager and inserts all DTOs in one
 * batch. Loads query the DAO in chunks of symbols, rebuild model objects and drop rows that cannot
 * be parsed. The public save, saveBulk and delete methods start, commit and end a transaction on
 * the shared client only when the caller says none is active, and SQL failures surface as
 * DataException.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.CorporateActionDAO;
import com.teltavo.dataaccess.dto.CorporateActionDTO;
import com.teltavo.dataaccess.key.CorporateActionKey;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.corporateaction.Acquisition;
import com.teltavo.model.corporateaction.AdjustmentFactor;
import com.teltavo.model.corporateaction.CashDividend;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.model.corporateaction.Spinoff;
import com.teltavo.model.corporateaction.Termination;
import com.teltavo.utils.Pair;
import com.teltavo.utils.encrypt.DigestUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public final class CorporateActionManager 
{
    // -------------------------
    //     Static Fields
    // -------------------------
    
    private static final Logger LOG                                        = Logger.getLogger(CorporateActionManager.class);
    /**
     * Separates the two fields of the data string; for example, a cash dividend is stored as
     * "X:0.25" (cash symbol, value). getModelObjectFromDTO splits on it, so a symbol containing
     * ':' yields too many parts and that row is skipped with a warning.
     */
    private static final String CORP_ACTION_DATA_DELIM                     = ":";
    /**
     * Upper bound on the number of assets sent to the DAO in one lookup by get; larger asset sets
     * are split into chunks of this size.
     */
    private static final int    DEFAULT_MAX_ASSET_RETRIEVE_CHUNK_SIZE      = 1000;
    
    // -------------------------
    //     Instance Fields
    // -------------------------
    
    private final SqlMapClient client;
    /**
     * Performs the batch insert, the key-based delete and the symbol and date-range lookup of
     * corporate action rows.
     */
    private final CorporateActionDAO corpActionDAO;
    /**
     * Resolves stored symbols back to Asset objects when loading, and persists every asset
     * referenced by the actions being saved.
     */
    private final AssetManager assetMgr;
    
    // -------------------------
    //     Methods
    // -------------------------
    
    @Inject
    private CorporateActionManager(final SqlMapClientProvider provider,
                                   CorporateActionDAO corpActionDAO,
                                   AssetManager assetMgr,
                                   DigestUtil digestUtil)
    {
        // The client is taken from the provider once and shared by every transaction call made by
        // this instance.
        this.client = provider.get();
        this.corpActionDAO = corpActionDAO;
        this.assetMgr = assetMgr;
    }
    
    /**
     * Saves one asset and date group. With activeTransaction false it starts its own transaction;
     * if executeSave throws, commitTransaction is skipped while endTransaction still runs in the
     * finally block. A BatchUpdateException from the transaction calls has its chain logged, is
     * rethrown, and like any SQLException becomes a DataException in the outer catch. With
     * activeTransaction true the caller owns start, commit and end.
     */
    public void save(final Asset asset,
                     final LocalDate date,
                     final Set<CorporateAction> corporateActions,
                     final boolean encrypted,
                     final String username,
                     final boolean activeTransaction)
    {
        try
        {
            if (!activeTransaction)
            {
                LOG.debug("Transaction started for save method (implicit transaction begun, no explicit transaction present");
                
                try
                {
                    this.client.startTransaction();
                    this.executeSave(asset, date, corporateActions, encrypted, username, activeTransaction);
                    this.client.commitTransaction();
                    LOG.debug("Transaction committed");
                }
                catch (BatchUpdateException bue)
                {
                    this.logBatchUpdateException(bue);
                    throw bue;
                }
                finally
                {
                    this.client.endTransaction();
                    LOG.debug("Transaction ended");
                }
            }
            else
            {
                LOG.debug("Transaction present for save method (performing no implicit transaction operations)");
                this.executeSave(asset, date, corporateActions, encrypted, username, activeTransaction);
            }
        }
        catch (SQLException ex)
        {
            LOG.error("Unable to complete save method", ex);
            throw new DataException(ex);
        }
    }
    
    /**
     * Same transaction handling as save, but for many asset and date keys at once, so all groups
     * share one transaction and one batch insert when this method opens the transaction itself.
     */
    public void saveBulk(final Map<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsMap,
                         final boolean encrypted,
                         final String username,
                         final boolean activeTransaction)
    {
        try
        {
            if (!activeTransaction)
            {
                LOG.debug("Transaction started for saveBulk method (implicit transaction begun, no explicit transaction present");
                
                try
                {
                    this.client.startTransaction();
                    this.executeSaveBulk(corporateActionsMap, encrypted, username, activeTransaction);
                    this.client.commitTransaction();
                    LOG.debug("Transaction committed");
                }
                catch (BatchUpdateException bue)
                {
                    this.logBatchUpdateException(bue);
                    throw bue;
                }
                finally
                {
                    this.client.endTransaction();
                    LOG.debug("Transaction ended");
                }
            }
            else
            {
                LOG.debug("Transaction present for saveBulk method (performing no implicit transaction operations)");
                this.executeSaveBulk(corporateActionsMap, encrypted, username, activeTransaction);
            }
        }
        catch (SQLException ex)
        {
            LOG.error("Unable to complete saveBulk method", ex);
            throw new DataException(ex);
        }
    }
    
    /**
     * Returns the union of stored actions whose symbol matches one of the assets, for the range
     * startDate to endDate as the DAO applies it. Example: 2,500 assets give lookups of 1,000,
     * 1,000 and 500 symbols, and all results merge into one HashSet, so equal actions collapse.
     */
    public Set<CorporateAction> get(final Set<Asset> assets,
                                    final LocalDate startDate,
                                    final LocalDate endDate)
    {
        Set<CorporateAction> corporateActions = Sets.newHashSet();
        
        try
        {
            // Sets at or below the limit, including an empty set, go to the DAO in a single call.
            if (assets.size() <= DEFAULT_MAX_ASSET_RETRIEVE_CHUNK_SIZE)
            {
                corporateActions.addAll(this.getCorporateActions(assets, startDate, endDate));
            }
            else
            {
                Set<Asset> subAssets = Sets.newHashSet();
                
                for (Asset asset : assets)
                {
                    subAssets.add(asset);
                    
                    // A full chunk is queried and the buffer is cleared so the next chunk starts
                    // empty; clearing does not affect the query because getCorporateActions copies
                    // the symbols into a new set first.
                    if (subAssets.size() == DEFAULT_MAX_ASSET_RETRIEVE_CHUNK_SIZE)
                    {
                        corporateActions.addAll(this.getCorporateActions(subAssets, startDate, endDate));
                        subAssets.clear();
                    }
                }
                
                // Sends the remainder after the last full chunk, for example the final 500 of
                // 2,500 assets.
                if (!subAssets.isEmpty())
                {
                    corporateActions.addAll(this.getCorporateActions(subAssets, startDate, endDate));
                }
            }
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException(ex);
        }
        
        return corporateActions;
    }
    
    /**
     * Removes stored actions matching the symbol, date and sequence number under the same
     * implicit-transaction rules as save. A null asset leaves the key's symbol unset, and how null
     * key fields are matched is decided by the DAO.
     */
    public void delete(final Asset asset,
                       final LocalDate date,
                       final Integer sequenceNumber,
                       final boolean activeTransaction)
    {
        try
        {
            if (!activeTransaction)
            {
                LOG.debug("Transaction started for delete method (implicit transaction begun, no explicit transaction present)");
                
                try
                {
                    this.client.startTransaction();
                    this.executeDelete(asset, date, sequenceNumber);
                    this.client.commitTransaction();
                    LOG.debug("Transaction committed");
                }
                catch (BatchUpdateException e)
                {
                    this.logBatchUpdateException(e);
                    throw e;
                }
                finally
                {
                    this.client.endTransaction();
                    LOG.debug("Transaction ended");
                }
            }
            else
            {
                LOG.debug("Transaction present for delete method (performing no implicit transaction operations)");
                this.executeDelete(asset, date, sequenceNumber);
            }
        }
        catch (SQLException e)
        {
            LOG.error("Unable to complete delete method",e);
            throw new DataException(e);
        }
    }
    
    // -------------------------
    //     Private Methods
    // -------------------------
    
    private void executeSave(final Asset asset,
                             final LocalDate date,
                             final Set<CorporateAction> corporateActions,
                             final boolean encrypted,
                             final String username,
                             final boolean activeTransaction)
    {
        // The single group is wrapped in a one-entry map so single and bulk saves share
        // validation, deletion, encryption and insertion.
        Map<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsMap = Maps.newHashMap();
        corporateActionsMap.put(new Pair<>(asset, date), corporateActions);
        this.executeSaveBulk(corporateActionsMap, encrypted, username, activeTransaction);
    }
    
    /**
     * Each map entry is validated, its existing rows for that asset and date are deleted, and one
     * DTO is built per action. Asset saving and the DTO insert happen once, after the loop. An
     * empty action set still triggers the delete, so saving an empty set clears that asset and
     * date. All deletes run before any insert.
     */
    private void executeSaveBulk(final Map<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsMap,
                                 final boolean encrypted,
                                 final String username,
                                 final boolean activeTransaction)
    {
        try
        {
            List<CorporateActionDTO> dtos = Lists.newArrayList();
            Set<Asset> assets = Sets.newHashSet();
            
            for (final Map.Entry<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsEntry : corporateActionsMap.entrySet())
            {
                Asset asset = corporateActionsEntry.getKey().getFirst();
                LocalDate date = corporateActionsEntry.getKey().getSecond();          
                Set<CorporateAction> corporateActions = corporateActionsEntry.getValue();
                
                this.validateParams(asset, date, corporateActions);
                
                // Replace all stored corporate actions for this asset and date
                String message = String.format("Deleting all corporate action(s) for %s and %s", asset.getSymbol(), date);
                LOG.debug(message);
                
                this.executeDelete(asset, date, null);
                
                message = String.format("Saving %d corporate action(s) for %s and %s", corporateActions.size(), asset.getSymbol(), date);
                LOG.debug(message);
                
                for (final CorporateAction action : corporateActions)
                {
                    CorporateActionDTO dto = new CorporateActionDTO();
                    String assetSymbol = asset.getSymbol();
                    dto.setPrimarySymbol(assetSymbol);
                    dto.setDate(date);
                    dto.setSequenceNumber(action.getSequenceNumber());
                    dto.setEncrypted(encrypted);
                    // Collects every asset an action refers to: its own asset, plus the cash asset
                    // of a dividend or the new asset of an acquisition or spinoff. These are
                    // passed to assetMgr.saveSet ahead of the batch insert.
                    assets.add(action.getAsset());
                    
                    if (action instanceof CashDividend)
                    {
                        assets.add(((CashDividend)action).getCashAsset());
                    }
                    
                    if (action instanceof Acquisition)
                    {
                        assets.add(((Acquisition)action).getNewAsset());
                    }
                    
                    if (action instanceof Spinoff)
                    {
                        assets.add(((Spinoff)action).getNewAsset());
                    }
                    
                    // getModelObjectFromDTO later branches on the type strings ACQUISITION,
                    // SPIN_OFF, ADJ_FACTOR, CASH_DIV and TERMINATION; a row with any other type
                    // loads back as nothing.
                    String corporateActionType = action.getType();
                    String corporateActionSubtype = action.getSubType();
                    String corpActionData = this.getCorporateActionData(action);
                    
                    // Encrypt the type, subtype and data fields
                    if (encrypted)
                    {
                        // The scrambling inputs are the entry's symbol and date, the same values
                        // written into the DTO, which lets getModelObjectFromDTO decrypt from the
                        // stored row alone.
                        corporateActionType = encrypt(corporateActionType, assetSymbol, date);
                        corporateActionSubtype = encrypt(corporateActionSubtype, assetSymbol, date);
                        corpActionData = encrypt(corpActionData, assetSymbol, date);
                    }
                    
                    dto.setCorporateActionType(corporateActionType);
                    dto.setCorporateActionSubtype(corporateActionSubtype);
                    dto.setCorporateActionData(corpActionData);
                    
                    dtos.add(dto);
                }
            }
            
            // Runs only after every entry has passed validation, so a rejected entry throws before
            // anything is inserted, although deletes for earlier entries have already been issued.
            this.assetMgr.saveSet(assets, username, true);
            this.corpActionDAO.saveBatch(dtos);
        }
        catch (SQLException ex)
        {
            // For a batch failure the chained exceptions are logged first, then the whole error is
            // logged and wrapped in the unchecked DataException.
            if (ex instanceof BatchUpdateException)
            {
                this.logBatchUpdateException((BatchUpdateException) ex);
            }
            LOG.error(ex.getMessage(), ex);
            throw new DataException(ex);
        }
    }
     
    /**
     * Builds a key from whatever is supplied and passes it to the DAO. executeSaveBulk calls this
     * with a null sequence number before reinserting rows for an asset and date.
     */
    private void executeDelete(final Asset asset,
                               final LocalDate date,
                               final Integer sequenceNumber)
    {
        try
        {
            CorporateActionKey key = new CorporateActionKey();
            if (asset != null)
            {
                key.setPrimarySymbol(asset.getSymbol());
            }
            key.setDate(date);
            key.setSequenceNumber(sequenceNumber);
            this.corpActionDAO.delete(key);
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException(ex);
        }
    }
    
    /**
     * A null set makes checkNotNull throw NullPointerException, and any action whose asset or date
     * differs from the map key raises IllegalArgumentException. An empty set passes.
     */
    private void validateParams(final Asset asset,
                                final LocalDate date,
                                final Set<CorporateAction> corporateActions)
    {
        Preconditions.checkNotNull(corporateActions,"corporateActions for a given asset and date cannot be null");
        
        for (final CorporateAction action : corporateActions)
        {
            if (!action.getAsset().equals(asset) || !action.getDate().equals(date))
            {
                throw new IllegalArgumentException("All actions to be saved should have the same asset and date as in supplied parameters");
            }
        }
    }
    
    /**
     * Queries by symbol rather than by Asset, converts each row and leaves out rows that convert
     * to null.
     */
    private Set<CorporateAction> getCorporateActions(final Set<Asset> assets,
                                                     final LocalDate startDate,
                                                     final LocalDate endDate)
        throws SQLException
    {
        Set<CorporateAction> corporateActions = Sets.newHashSet();
        List<CorporateActionDTO> dtos = corpActionDAO.findAllByAssetsAndDateRange(this.getPrimarySymbols(assets), startDate, endDate);
        
        for (CorporateActionDTO dto : dtos)
        {
            CorporateAction action = this.getModelObjectFromDTO(dto);
            
            if (action != null)
            {
                corporateActions.add(action);
            }
        }
        
        return corporateActions;
    }
    
    /**
     * Rebuilds one model object from a row, decrypting first, with the row's own symbol and date,
     * when the row is flagged encrypted. It returns null for an unknown type, or after logging a
     * warning, for a data string with the wrong number of fields. A value that is not a number
     * makes Double.parseDouble throw NumberFormatException, which is not caught here.
     */
    private CorporateAction getModelObjectFromDTO(CorporateActionDTO dto)
    {
        CorporateAction action = null;
        String type = dto.getCorporateActionType();
        String subtype = dto.getCorporateActionSubtype();
        String primarySymbol = dto.getPrimarySymbol();
        LocalDate date = dto.getDate();
        Integer sequenceNum = dto.getSequenceNumber();
        String corporateActionData = dto.getCorporateActionData();
        Boolean encrypted = dto.isEncrypted();
        
        // Decrypt the type, subtype and data fields
        if (encrypted)
        {
            type = decrypt(type, primarySymbol, date);
            subtype = decrypt(subtype, primarySymbol, date);
            corporateActionData = decrypt(corporateActionData, primarySymbol, date);
        }
        
        Asset asset = assetMgr.getAsset(primarySymbol);
        // The message is built before the type is examined so every malformed branch can log it;
        // it shows the data after decryption.
        String errorMsg = String.format("Unable to convert dto to model object. Invalid corporate action data %s for asset %s, date %s and sequence number %s",
                corporateActionData, asset, date, sequenceNum);
        
        // Acquisition and spinoff share the layout newSymbol:value; for example, "Y:0.5" gives the
        // new asset for Y and the value 0.5.
        if ("ACQUISITION".equals(type) || "SPIN_OFF".equals(type))
        {
            String[] corpActionData = corporateActionData.split(CorporateActionManager.CORP_ACTION_DATA_DELIM);
            
            if (corpActionData.length != 2)
            {
                LOG.warn(errorMsg);
            }
            else
            {
                String newAssetPrimarySymbol = corpActionData[0];
                String value = corpActionData[1];
                Asset newAsset = this.assetMgr.getAsset(newAssetPrimarySymbol);
                
                if ("ACQUISITION".equals(type))
                {
                    action = new Acquisition(asset, date, sequenceNum, newAsset, Double.parseDouble(value));
                }
                else
                {
                    action = new Spinoff(asset, date, sequenceNum, newAsset, Double.parseDouble(value));
                }
            }
        }
        else if ("ADJ_FACTOR".equals(type))
        {
            // An adjustment factor stores a single number, for example "2.0", and takes its
            // subtype from the row.
            String[] corpActionData = corporateActionData.split(CorporateActionManager.CORP_ACTION_DATA_DELIM);
            
            if (corpActionData.length != 1)
            {
                LOG.warn(errorMsg);
            }
            else
            {
                String sharesaf = corpActionData[0];
                action = new AdjustmentFactor(asset, date, subtype, sequenceNum, Double.parseDouble(sharesaf));
            }
        }
        else if ("CASH_DIV".equals(type))
        {
            String[] corpActionData = corporateActionData.split(CorporateActionManager.CORP_ACTION_DATA_DELIM);
            
            if (corpActionData.length != 2)
            {
                LOG.warn(errorMsg);
            }
            else
            {
                String cashAssetSymbol = corpActionData[0];
                String value = corpActionData[1];
                // The cast requires the symbol to resolve to a CashAsset; any other Asset type
                // makes it throw ClassCastException.
                CashAsset cashAsset = (CashAsset) this.assetMgr.getAsset(cashAssetSymbol);
                action = new CashDividend(asset, date, subtype, sequenceNum, Double.parseDouble(value), cashAsset);
            }
        }
        else if ("TERMINATION".equals(type))
        {
            // Termination reads no data, matching the empty string written for it by
            // getCorporateActionData.
            action = new Termination(asset, date, sequenceNum);
        }
        
        return action;
    }
    
    /**
     * Serialises the type-specific fields into the string parsed by getModelObjectFromDTO: one
     * number for an adjustment factor, and symbol:value for a dividend, acquisition or spinoff.
     * Termination returns an empty string, and so does any other subclass, because nothing is
     * appended.
     */
    private String getCorporateActionData(CorporateAction action)
    {
        StringBuilder sb = new StringBuilder();
        
        if (action instanceof AdjustmentFactor)
        {
            AdjustmentFactor af = (AdjustmentFactor)action;
            sb.append(af.getSharesAdjustmentFactor());
        }
        else if (action instanceof CashDividend)
        {
            CashDividend cd = (CashDividend)action;
            sb.append(cd.getCashAsset().getSymbol()).append(CorporateActionManager.CORP_ACTION_DATA_DELIM).append(cd.getValue());
        }
        else if (action instanceof Acquisition)
        {
            Acquisition acq = (Acquisition)action;
            sb.append(acq.getNewAsset().getSymbol()).append(CorporateActionManager.CORP_ACTION_DATA_DELIM).append(acq.getValue());
        }
        else if (action instanceof Spinoff)
        {
            Spinoff spinOff = (Spinoff)action;
            sb.append(spinOff.getNewAsset().getSymbol()).append(CorporateActionManager.CORP_ACTION_DATA_DELIM).append(spinOff.getValue());
        }
        else if (action instanceof Termination)
        {
            // No data required
            return "";
        }
        
        return sb.toString();
    }
    
    /**
     * Duplicate symbols collapse in the set, so the DAO receives each symbol once.
     */
    private Set<String> getPrimarySymbols(Set<Asset> assets)
    {
        Set<String> symbols = Sets.newHashSet();
        
        for (Asset asset : assets)
        {
            symbols.add(asset.getSymbol());
        }
        
        return symbols;
    }
    
    /**
     * Scrambles the text with DigestUtil, using the asset symbol and date as inputs, then
     * Base64-encodes the bytes so the result can be stored as a String in the DTO.
     */
    private String encrypt(String data, String assetSymbol, LocalDate date)
    {
        DigestUtil digestUtil = new DigestUtil();
        byte[] scrambledBytes = digestUtil.scrambleString(data, 25, assetSymbol, date, "");
        return Base64.encodeBase64String(scrambledBytes);
    }
    
    /**
     * Reverses encrypt by Base64-decoding and then unscrambling with the symbol and date, which
     * must be the same ones used when the value was written.
     */
    private String decrypt(String data, String assetSymbol, LocalDate date)
    {
        DigestUtil digestUtil = new DigestUtil();
        byte[] scrambledBytes = Base64.decodeBase64(data);
        return digestUtil.unscrambleString(scrambledBytes, assetSymbol, date, "");
    }
    
    /**
     * Logs each exception chained after e through getNextException, one entry per exception, until
     * the chain ends; e itself is logged by the callers.
     */
    private void logBatchUpdateException(final BatchUpdateException e)
    {
        SQLException nextException = e.getNextException();
        
        while (nextException != null)
        {
            LOG.error("SQL getNextException"  + nextException);
            
            nextException = nextException.getNextException();
        }
    }
}
