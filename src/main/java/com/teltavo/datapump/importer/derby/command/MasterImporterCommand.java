/*
 * Imports one date's master and asset data for each configured model, merges it across models and
 * saves it through the data controller. process() reads every model's master file into a shared
 * asset universe, currency map and merged master-attribute set, then reads each asset file against
 * that universe into a merged market-data set. persist() then splits both sets into three
 * encryption buckets, saves each bucket, saves the currency attributes and records a summary
 * status for every file. persist() reads only the fields that process() filled, and postPersist()
 * empties them again.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.summary.file.TeltavoDataFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.FileImportStatus;
import com.teltavo.datapump.importer.summary.file.IFileSummaryItem;
import com.teltavo.datapump.importer.summary.task.TeltavoDataTaskSummaryItem;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.datapump.parser.ConnectionFailedException;
import com.teltavo.datapump.parser.DbAssetData;
import com.teltavo.datapump.parser.DbMasterData;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class MasterImporterCommand extends AbstractTeltavoDataImporterCommand
{
    /**
     * Package-visible message shared by every cancellation check in the process and persist steps;
     * each check logs it, broadcasts a cancel event and returns false.
     */
    static final String PROCESSING_CANCELLED = "Processing cancelled";

    static final String SAVING = "Saving";
    private static final Logger LOG = Logger.getLogger(MasterImporterCommand.class);
    private static final String DB_MASTER_DATA_ITEM_NAME = "Asset Master";
    private static final String DB_ASSET_DATA_ITEM_NAME = "Fundamental Attributes";
    /**
     * Filled by persistAttributes with the total attribute count across the three buckets and the
     * import date, e.g. "Saving 12 attributes for date: …".
     */
    private static final String SAVING_MESSAGE = "Saving %s attributes for date: %s.";

    private final MasterImporterParameters params;
    
    // We need to maintain a set of all master attributes and md attributes to merge values together.  The same
    // attribute name may show up in more than one model file; its values are merged so the attribute is
    // persisted only once.
    private final Set<Attribute<?>> allMasterAttrs;
    /**
     * Cumulative universe from every master file parsed in this run, keyed by the master parser's
     * string keys; a later file's entry replaces an earlier one with the same key. It is handed to
     * each DbAssetData and copied into the command context.
     */
    private final SortedMap<String, Asset> assetUniverseMap = Maps.newTreeMap();
    /**
     * Asset-to-currency mapping merged from all master files the same way, and also passed to
     * DbAssetData.
     */
    private final SortedMap<Asset, Currency> assetCurrencyMap;
    /**
     * Unlike the maps, this field is reassigned rather than merged for each master file, so
     * persistAttributes uses the currency set of the last master file parsed.
     */
    private Set<Currency> currencyUniverse;
    /**
     * Currency attributes merged by key from all master files; persistAttributes saves them only
     * when this map is non-empty.
     */
    private final SortedMap<String, CurrencyAttribute> currencyAttributeMap;

    // Compustat attributes are persisted against their own universe and always saved
    // as hide-value encrypted, apart from the other market data attributes.
    private final Set<Attribute<?>> allMarketDataAttrs;
    /**
     * Union of the universes of every asset file whose Compustat attributes held at least one
     * value; Compustat attributes are updated against this set rather than the full universe.
     */
    private final Set<Asset> compustatUniverse;

    /**
     * The three buckets below gather attributes from both the master and the asset step;
     * persistAttributes saves each bucket with its own encryption type.
     */
    private final Set<Attribute<?>> unencryptedAttributes;
    private final Set<Attribute<?>> encryptedHideValueAttributes;
    private final Set<Attribute<?>> encryptedHideValueAndMembershipAttributes;
    
    public MasterImporterCommand(String taskName, IDataController dataController, MasterImporterParameters params)
    {
        // The command id adds System.nanoTime() to a fixed prefix, so ids from separate
        // constructions differ in their numeric suffix.
        super("MasterImporter-" + System.nanoTime(), taskName, dataController, params);
        // A TreeSet keeps these attributes ordered by Attribute's natural ordering, which the
        // merge loops rely on for a single entry per attribute.
        allMasterAttrs = Sets.newTreeSet();
        assetCurrencyMap = Maps.newTreeMap();
        currencyAttributeMap = Maps.newTreeMap();

        this.params = params;
        this.allMarketDataAttrs = Sets.newTreeSet();
        this.compustatUniverse = Sets.newHashSet();
        this.unencryptedAttributes = Sets.newHashSet();
        this.encryptedHideValueAttributes = Sets.newHashSet();
        this.encryptedHideValueAndMembershipAttributes = Sets.newHashSet();
        this.currencyUniverse = Sets.newHashSet();
    }

    @Override
    public String getPurposeMessage()
    {
        return "Master data importer for date:" + params.getDate() + ".";
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context)
    {
        super.validateAbstract(context);
        
        // An empty model list or a missing file produces only a validation warning, not an error,
        // so validation still ends normally.
        if (params.getModels().isEmpty())
        {
            String message = "Must set at least one model.";
            LOG.warn(message);
            broadcastEvent(eventFactory.getValidationWarningEvent(null, message));
        }
        else
        {
            for (String modelName : params.getModels())
            {
                // Each model needs both a master and an asset file for the date, and each one is
                // checked and reported on its own.
                if (!TeltavoDataType.MASTER.fileExists(params.getDataPath(), modelName, params.getDate()))
                {
                    String message = "Master file for model:" + modelName + " and date:" + params.getDate() + " not found. File path:" + TeltavoDataType.MASTER.getFilePath(params.getDataPath(), modelName, params.getDate());
                    LOG.warn(message);
                    broadcastEvent(eventFactory.getValidationWarningEvent(null, message));
                }
                
                if (!TeltavoDataType.ASSET.fileExists(params.getDataPath(), modelName, params.getDate()))
                {
                    String message = "Asset file for model:" + modelName + " and date:" + params.getDate() + " not found. File path:" + TeltavoDataType.ASSET.getFilePath(params.getDataPath(), modelName, params.getDate()) + ".";
                    LOG.warn(message);
                    broadcastEvent(eventFactory.getValidationWarningEvent(null, message));
                }
            }
        }
    }

    @Override
    protected boolean preProcess(ImporterCommandContext context)
    {
        return true;
    }

    @Override
    protected boolean process(ImporterCommandContext context)
    {
        // Even with no models both steps still run; their loops make no passes and return true.
        if (params.getModels().isEmpty())
        {
            String message = "No model names present, nothing for master importer command to process.";
            LOG.warn(message);
            broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
        }

        // The asset step reads the universe and currency maps that the master step filled, so it
        // runs only when the master step returned true, which happens only if it was not
        // cancelled.
        boolean returnStatus = processDbMasterFile(context);
        if (returnStatus)
            returnStatus = processDbAssetFile();
        return returnStatus;
    }

    private boolean processDbMasterFile(ImporterCommandContext context)
    {
        // Sorts the list held by the parameters object in place, so the caller's model order
        // changes as well.
        Collections.sort(params.getModels(), getFileTimestampComparator(TeltavoDataType.MASTER));
        for (String modelName : params.getModels())
        {
            // Cancellation is checked before each model, so any master files already merged stay
            // in the fields.
            if (isCancelled())
            {
                LOG.warn(PROCESSING_CANCELLED);
                broadcastEvent(eventFactory.getCancelWarningEvent(null, PROCESSING_CANCELLED));
                return false;
            }
            
            if (TeltavoDataType.MASTER.fileExists(params.getDataPath(), modelName, params.getDate()))
            {
                try
                {
                    // Each model gets its own DbMasterData parser; a ConnectionFailedException
                    // from it marks only this file CORRUPT, and the loop goes on to the next
                    // model.
                    DbMasterData masterParser = new DbMasterData(params.getDataPath(), modelName, params.getDate(), true);
                    StringBuilder sb = new StringBuilder();
                    sb.append(" FileName:" + TeltavoDataType.MASTER.getFilePath(params.getDataPath(), modelName, params.getDate()));
                    sb.append(" Date:" + masterParser.getDate());
                    sb.append(" Asset Count:" + masterParser.getAssets().size());
                    sb.append(" Attribute Count:" + masterParser.getAttributes().size());
                    sb.append(" Currencies Count:" + masterParser.getCurrencies().size());
                    sb.append(" Exchange Rates Count:" + masterParser.getExchangeRates().size());
                    currencyUniverse = masterParser.getCurrencies();
                    LOG.info(sb.toString());

                    // putAll merges this file into the cumulative maps; on a duplicate key the
                    // current file's value wins.
                    assetCurrencyMap.putAll(masterParser.getCurrencyMap());
                    currencyAttributeMap.putAll(masterParser.getCurrencyAttributes());
                    assetUniverseMap.putAll(masterParser.getAssets());

                    // put all assets/currencies in the context
                    SortedMap<String, Asset> existingAssetUniverseMap = context.getAssetUniverseMap();
                    // The context's map is cleared and refilled, so after each file it holds the
                    // full cumulative universe and not only this file's assets.
                    existingAssetUniverseMap.clear();
                    existingAssetUniverseMap.putAll(assetUniverseMap);
                    
                    SortedMap<Asset, Currency> existingAssetCurrencyMap = context.getAssetCurrencyMap();
                    existingAssetCurrencyMap.clear();
                    existingAssetCurrencyMap.putAll(assetCurrencyMap);
                    
                    // The same map instances are set back on the context after they have been
                    // refilled in place.
                    context.setAssetUniverseMap(existingAssetUniverseMap);
                    context.setAssetCurrencyMap(existingAssetCurrencyMap);

                    // We want to merge current universe and attributes with the master attributes set if it exists
                    Set<Asset> assetUniverseSet = new TreeSet<Asset>(masterParser.getAssets().values());
                    Set<Attribute<?>> attributesToAdd = new TreeSet<Attribute<?>>(masterParser.getAttributes().values());
                    
                    // Merges by name. For example, if earlier files gave {X, Y} and this file
                    // gives {Y, Z}, Y is merged into the existing Y over this file's assets and
                    // only Z is left to add, giving {X, Y, Z}.
                    for (Attribute<?> existingAttr : allMasterAttrs)
                    {
                        Attribute<?> attributeToMerge = AttributeUtils.getAttributeByName(attributesToAdd, existingAttr.getName());
                        if (attributeToMerge != null)
                        {
                            AttributeUtils.mergeAttributes(existingAttr, attributeToMerge, assetUniverseSet);
                            // Removing the merged attribute from attributesToAdd keeps it from
                            // being added a second time under the same name by the addAttributes
                            // call below.
                            attributesToAdd.remove(attributeToMerge);
                        }
                    }
                    
                    AttributeUtils.addAttributes(allMasterAttrs, attributesToAdd);
                }
                catch (ConnectionFailedException e)
                {
                    String message = "Unable to make database connection for file:" + TeltavoDataType.MASTER.getFilePath(params.getDataPath(), modelName, params.getDate()) + ". File may be corrupt, check size/contents?";
                    LOG.error(message);
                    broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));

                    // The CORRUPT entry stops persistAttributes from adding a SUCCESS item for
                    // this file path later.
                    result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_MASTER_DATA_ITEM_NAME, TeltavoDataType.MASTER.getFilePath(params.getDataPath(), modelName, params.getDate()), FileImportStatus.CORRUPT));
                }
                
            }
            else
            {
                String message = "File not found: " + TeltavoDataType.MASTER.getFilePath(params.getDataPath(), modelName, params.getDate()) + ".";
                LOG.warn(message);
                broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
                // A missing file is recorded as MISSING and does not end processing; the remaining
                // models are still read.
                result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_MASTER_DATA_ITEM_NAME, TeltavoDataType.MASTER.getFilePath(params.getDataPath(), modelName, params.getDate()), FileImportStatus.MISSING));
            }
        }

        // Returns true whenever all models were visited, even if every file was missing or
        // corrupt; only cancellation returns false.
        return true;        
    }

    private boolean processDbAssetFile()
    {
        // Sorts the same model list again, this time by asset-file timestamps, so this order is
        // the one persistAttributes later walks.
        Collections.sort(params.getModels(), getFileTimestampComparator(TeltavoDataType.ASSET));
        for (String modelName : params.getModels())
        {
            if (isCancelled())
            {
                LOG.warn(PROCESSING_CANCELLED);
                broadcastEvent(eventFactory.getCancelWarningEvent(null, PROCESSING_CANCELLED));
                return false;
            }
            
            if (TeltavoDataType.ASSET.fileExists(params.getDataPath(), modelName, params.getDate()))
            {
                // An empty universe is only reported; parsing of the asset file still goes ahead.
                if (assetUniverseMap == null || assetUniverseMap.isEmpty())
                {
                    String message = "Importer state invalid - universe empty in Context, but file for date exists. (Was MasterImporterCommand run prior to AssetImporterComand?)";
                    LOG.error(message);
                    broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
                }

                try
                {
                    // The asset parser reads this model's file against the cumulative universe and
                    // currency maps built by the master step.
                    DbAssetData assetData = new DbAssetData(params.getDataPath(), modelName, params.getDate(), assetUniverseMap, assetCurrencyMap, true);
                    
                    Set<String> compustatAttNames = DbAssetData.getCompustatAttributeNames();
                    int compustatCount = 0;
                    Set<Attribute<?>> compustatAttributes = Sets.newHashSet();
                    Set<Attribute<?>> modelAttributes = Sets.newHashSet(assetData.getAttributes().values());
                    Set<Asset> assetUniverse = assetData.getMyUniverse();

                    for (Attribute<?> att : modelAttributes)
                    {
                        if (compustatAttNames.contains(att.getName()))
                        {
                            compustatAttributes.add(att);
                            // compustatCount adds up att.size() over this file's Compustat
                            // attributes. For example, sizes 0 and 3 give 3, so the universe is
                            // recorded and both attributes are kept; sizes 0 and 0 give 0, and
                            // both are dropped.
                            compustatCount += att.size();
                        }
                    }

                    // Only files that supplied Compustat values add their universe to
                    // compustatUniverse.
                    if (compustatCount > 0)
                    {
                        compustatUniverse.addAll(assetUniverse);
                    }
                    else
                    {
                        // When no Compustat values exist, those attributes are removed before the
                        // merge, so empty Compustat attributes never enter allMarketDataAttrs.
                        modelAttributes.removeAll(compustatAttributes);
                    }

                    // Now merge model attributes/universe with our current set
                    for (Attribute<?> alreadyMergedAttr : allMarketDataAttrs)
                    {
                    	// Same merge by name as in the master step, but limited to this asset
                    	// file's own universe, so values from earlier models are merged in and not
                    	// replaced.
                    	Attribute<?> attributeToMerge = AttributeUtils.getAttributeByName(modelAttributes, alreadyMergedAttr.getName());
                        if (attributeToMerge != null)
                        {
                        	AttributeUtils.mergeAttributes(alreadyMergedAttr, attributeToMerge, assetUniverse);
                            modelAttributes.remove(attributeToMerge);
                        }
                    }
                    
                    // Attributes left after the merge are new names and are added to the merged
                    // set as they are.
                    AttributeUtils.addAttributes(allMarketDataAttrs, modelAttributes);
                }
                catch (IllegalArgumentException e)
                {
                    String message = "Error parsing: " + TeltavoDataType.ASSET.getFilePath(params.getDataPath(), modelName, params.getDate()) + ", " + e.getMessage() + ".";
                    LOG.error(message);
                    broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));

                    result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_ASSET_DATA_ITEM_NAME, TeltavoDataType.ASSET.getFilePath(params.getDataPath(), modelName, params.getDate()), FileImportStatus.CORRUPT));
                    // This file is marked CORRUPT and the loop continues with the asset files of
                    // the remaining models.
                    continue;
                }
                catch (ConnectionFailedException e)
                {
                    String message = "Unable to make database connection for file:" + TeltavoDataType.ASSET.getFilePath(params.getDataPath(), modelName, params.getDate()) + ". File may be corrupt, check size/contents?";
                    LOG.error(message);
                    broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));

                    // Like the parse error above, a connection failure continues with the next
                    // model.
                    result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_ASSET_DATA_ITEM_NAME, TeltavoDataType.ASSET.getFilePath(params.getDataPath(), modelName, params.getDate()), FileImportStatus.CORRUPT));
                }
                
            }
            else
            {
                String message = "File not found:  " + TeltavoDataType.ASSET.getFilePath(params.getDataPath(), modelName, params.getDate()) + ".";
                LOG.warn(message);
                broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
                // As in the master step, a missing asset file is recorded as MISSING and
                // processing continues with the next model.
                result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_ASSET_DATA_ITEM_NAME, TeltavoDataType.ASSET.getFilePath(params.getDataPath(), modelName, params.getDate()), FileImportStatus.MISSING));
            }
        }

        return true;        
    }

    @Override
    protected boolean persist(ImporterCommandContext context)
    {
        // Each step runs only if the one before returned true; only the two divide steps can
        // return false, on cancellation, and then nothing is saved.
        boolean returnStatus = divideDbMasterDataToPersist();       
        if (returnStatus)
        	returnStatus = divideDbAssetDataToPersist();
        if (returnStatus)
        	returnStatus = persistAttributes();

        return returnStatus;
    }
    
    private boolean divideDbMasterDataToPersist()
    {
        // Master attributes are prepared by TeltavoDataImporterUtil.createUpdatedAttributes
        // against the full cumulative universe before they are sorted into buckets.
        Set<Attribute<?>> bulk = TeltavoDataImporterUtil.createUpdatedAttributes(allMasterAttrs, dataController, Sets.newHashSet(assetUniverseMap.values()));
                
        if (!bulk.isEmpty())
        {
            // The cancellation check is reached only when there is something to save.
            if (isCancelled())
            {
                LOG.warn(PROCESSING_CANCELLED);
                broadcastEvent(eventFactory.getCancelWarningEvent(null, PROCESSING_CANCELLED));
                return false;
            }
            // Adds the results to the shared buckets; the asset step adds to the same buckets
            // afterwards.
            divideAttributesByEncryptionType(bulk);
        }
        return true;
    }
    
	private boolean divideDbAssetDataToPersist()
    {
        if (!allMarketDataAttrs.isEmpty())
        {       	
            // Splits the merged market-data attributes by the Compustat name list, because each
            // group is updated against a different universe.
            Set<Attribute<?>> compustatAttributes = Sets.newHashSet();
            Set<Attribute<?>> otherAttributes = Sets.newHashSet();

            Set<String> compustatAttNames = DbAssetData.getCompustatAttributeNames();

            for (Attribute<?> att : allMarketDataAttrs)
            {
                if (compustatAttNames.contains(att.getName()))
                {
                    compustatAttributes.add(att);
                }
                else
                {
                	otherAttributes.add(att);
                }
            }

            // Non-Compustat attributes use the full universe, while Compustat attributes use only
            // compustatUniverse, the assets of files that held Compustat values.
            otherAttributes = TeltavoDataImporterUtil.createUpdatedAttributes(otherAttributes, dataController, Sets.newHashSet(assetUniverseMap.values()));
            compustatAttributes= TeltavoDataImporterUtil.createUpdatedAttributes(compustatAttributes, dataController, compustatUniverse);
            // Cancellation is checked after both updates but before any bucket is filled by this
            // step.
            if (isCancelled())
            {
                LOG.warn(PROCESSING_CANCELLED);
                broadcastEvent(eventFactory.getCancelWarningEvent(null, PROCESSING_CANCELLED));
                return false;
            }
            // Only non-Compustat attributes are classified by the data controller; the Compustat
            // group skips that classification.
            divideAttributesByEncryptionType(otherAttributes);
            encryptedHideValueAttributes.addAll(compustatAttributes);

        }
        
        return true;
    }
    
    private void divideAttributesByEncryptionType(Set<Attribute<?>> attributes)
    {
        // The data controller decides each attribute's encryption type; the results are added to
        // the buckets and do not replace what an earlier call put there.
        AttributesByEncryptionType attributesByEncryptionType = TeltavoDataImporterUtil.getAttributesByEncryptionType(dataController, attributes);

        unencryptedAttributes.addAll(attributesByEncryptionType.getUnencryptedAttributes());
        encryptedHideValueAttributes.addAll(attributesByEncryptionType.getEncryptedHideValueAttributes());
        encryptedHideValueAndMembershipAttributes.addAll(attributesByEncryptionType.getEncryptedHideValueAndMembershipAttributes());
    }
    
    private boolean persistAttributes()
    {
        try
        {
            // The total in the log message is only a sum of bucket sizes; buckets are disjoint
            // only as far as the two divide steps put each attribute in one bucket.
            int numAttributesToPersist = unencryptedAttributes.size() + encryptedHideValueAttributes.size() + encryptedHideValueAndMembershipAttributes.size();
            
            String message = String.format(SAVING_MESSAGE, numAttributesToPersist, params.getDate().toString());
            LOG.info(message);
            broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
        	// Each non-empty bucket is saved in its own call; a DataException from any of them
        	// skips the remaining saves and the SUCCESS summaries.
        	if (!unencryptedAttributes.isEmpty())
        	{
                LOG.info(SAVING + " " + unencryptedAttributes.size() + " unencrypted attributes");
        		dataController.saveAttributeSet(unencryptedAttributes);
        	}
        	
        	if (!encryptedHideValueAttributes.isEmpty())
        	{
                LOG.info(SAVING + " " + encryptedHideValueAttributes.size() + " encrypted (hide value) attributes");
        		dataController.saveAttributeSet(encryptedHideValueAttributes, EncryptionType.HIDE_VALUE);
        	}

        	if (!encryptedHideValueAndMembershipAttributes.isEmpty())
        	{
                LOG.info(SAVING + " " + encryptedHideValueAndMembershipAttributes.size() + " encrypted (hide value and membership) attributes");
        		dataController.saveAttributeSet(encryptedHideValueAndMembershipAttributes, EncryptionType.HIDE_VALUE_AND_MEMBERSHIP);
        	}
            
            // Currency attributes are prepared against currencyUniverse, the last master file's
            // currency set, before they are saved.
            if (!currencyAttributeMap.isEmpty())
            {
            	dataController.saveCurrencyAttributes(TeltavoDataImporterUtil.createUpdatedCurrencyAttributes(currencyAttributeMap.values(), dataController, currencyUniverse));
            }

            // Creates the task summary item if none exists yet, then adds SUCCESS items.
            if (result != null)
            {
                TeltavoDataTaskSummaryItem taskSummaryItem = (TeltavoDataTaskSummaryItem)result.getTaskSummaryItem();
                if (taskSummaryItem == null)
                {
                    taskSummaryItem = new TeltavoDataTaskSummaryItem();
                    result.setTaskSummaryItem(taskSummaryItem);
                }
                
                // Collects the paths already marked MISSING or CORRUPT by comparing status display
                // names, so only files with no failure record get a SUCCESS item.
                Set<String> unsuccessfulFiles = Sets.newHashSet();
                for (IFileSummaryItem fileSummary : result.getFileSummaryItems())
                {
                    // Every file summary item in the result is expected to be an
                    // TeltavoDataFileSummaryItem. Any other type fails this cast.
                    TeltavoDataFileSummaryItem teltavoSummary = (TeltavoDataFileSummaryItem) fileSummary;
                    
                    String status = teltavoSummary.getStatus();
                    if (status.equals(FileImportStatus.MISSING.getDisplayName()) || 
                            status.equals(FileImportStatus.CORRUPT.getDisplayName()))
                    {
                        unsuccessfulFiles.add(teltavoSummary.getFileName());
                    }
                }

                // For each model, both the master and the asset path are checked against the
                // failure set. A model whose master file was missing but whose asset file parsed
                // gets MISSING for the first and SUCCESS for the second.
                for (String model : params.getModels())
                {
                    String filename = TeltavoDataType.MASTER.getFilePath(params.getDataPath(), model, params.getDate());
                    if (!unsuccessfulFiles.contains((filename)))
                        result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_MASTER_DATA_ITEM_NAME, TeltavoDataType.MASTER.getFilePath(params.getDataPath(), model, params.getDate()), FileImportStatus.SUCCESS));
                    filename = TeltavoDataType.ASSET.getFilePath(params.getDataPath(), model, params.getDate());
                    if (!unsuccessfulFiles.contains((filename)))
                        result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_ASSET_DATA_ITEM_NAME, TeltavoDataType.ASSET.getFilePath(params.getDataPath(), model, params.getDate()), FileImportStatus.SUCCESS));
                }
            }
        }
        catch (DataException e)
        {
            String message = "Error inserting master data: " + e.getLocalizedMessage();
            LOG.error(message, e);
            broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));

            // On a save failure every model's master and asset file is marked CORRUPT, even files
            // already recorded as MISSING or CORRUPT, so such files can end up with two items.
            for (String model : params.getModels())
            {
                result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_MASTER_DATA_ITEM_NAME, TeltavoDataType.MASTER.getFilePath(params.getDataPath(), model, params.getDate()), FileImportStatus.CORRUPT));
                result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), DB_ASSET_DATA_ITEM_NAME, TeltavoDataType.ASSET.getFilePath(params.getDataPath(), model, params.getDate()), FileImportStatus.CORRUPT));
            }
        }

        // Returns true after a DataException as well, so a save failure appears only in the events
        // and summary items, not in persist's result.
        return true;
    }

    @Override
    protected boolean postPersist(ImporterCommandContext context)
    {
        // Empties all the accumulated sets and maps so nothing from this run carries into another
        // run of this instance; currencyUniverse is not cleared here and is only replaced by the
        // next master file parsed.
        this.allMasterAttrs.clear();
        this.currencyAttributeMap.clear();
        this.assetCurrencyMap.clear();
        this.assetUniverseMap.clear();
        this.allMarketDataAttrs.clear();
        this.compustatUniverse.clear();
        this.unencryptedAttributes.clear();
        this.encryptedHideValueAttributes.clear();
        this.encryptedHideValueAndMembershipAttributes.clear();
        return true;
    }
}
