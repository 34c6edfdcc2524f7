/*
 * Imports the composite data files of one date, one file per configured region, in two phases.
 * process opens each region's file in the order given by getFileTimestampComparator. It merges the
 * file's asset universe, composition attributes and other attributes into the four instance sets,
 * and records a SUCCESS, CORRUPT or MISSING file summary item for that region. persist then saves
 * the composition attributes, and after them the other attributes split into unencrypted,
 * hide-value and hide-value-and-membership buckets, with compustat-named attributes always put in
 * hide-value. postPersist empties the sets, so process must run before persist and the sets hold
 * data only between those two steps.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.summary.file.FileImportStatus;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.datapump.parser.ConnectionFailedException;
import com.teltavo.datapump.parser.DbAssetData;
import com.teltavo.datapump.parser.DbCompositeData;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Command to import composite data files for an import task and date.
 * <p/>
 * A set of composite is selected and imported from a single directory.
 */
public class CompositeImporterCommand extends AbstractTeltavoDataImporterCommand {
    private static final Logger LOG = Logger.getLogger(CompositeImporterCommand.class);
    private static final String SAVING = "Saving";
    /**
     * Kept as the concrete parameter type so the composite regions can be read; the same object is
     * also handed to the superclass.
     */
    final CompositeImporterParameters params;

    /**
     * Non-composition attributes from every region file, kept in their natural ordering; they are
     * split by compustat name only at persist time.
     */
    private final Set<Attribute<?>> allCompositeDataAttrs = Sets.newTreeSet();
    /**
     * Composition attributes, together with their tags, gathered from every region file by
     * AttributeUtils.addAttributesAndTags.
     */
    private final Set<Attribute<?>> compositionAttrs = Sets.newTreeSet();
    /**
     * Assets of the regions whose compustat attributes held at least one value; persist updates
     * the compustat attributes against this universe.
     */
    private final Set<Asset> compustatUniverse = Sets.newHashSet();
    /**
     * Assets of every region file that was opened; persist updates the non-compustat attributes
     * against this universe.
     */
    private final Set<Asset> assetUniverse = Sets.newHashSet();

    public CompositeImporterCommand(String taskName, IDataController dataController, CompositeImporterParameters params) {
        // The System.nanoTime() suffix gives each instance its own command name even when the task
        // name repeats.
        super("CompositeImporter-" + System.nanoTime(), taskName, dataController, params);
        this.params = params;
    }

    @Override
    public String getPurposeMessage() {
        return "Composite importer for date:" + params.getDate() + ".";
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context) {
        // Missing regions or files only raise validation warnings here and do not stop the
        // command; process reports missing files again as MISSING items.
        super.validateAbstract(context);

        if ((params.getCompositeRegions() == null) || params.getCompositeRegions().isEmpty()) {
            broadcastEvent(eventFactory.getValidationWarningEvent(null, "Must set at least one composite region."));
        } else {
            // warn about each composite file that doesn't exist
            for (String region : params.getCompositeRegions()) {
                if (!TeltavoDataType.COMPOSITE.fileExists(params.getDataPath(), region, params.getDate())) {
                    String message = "Composite file for region:" + region + " and date:" + params.getDate() + " not found. File path: " + TeltavoDataType.COMPOSITE.getFilePath(params.getDataPath(), region, params.getDate()) + ".";
                    LOG.warn(message);
                    broadcastEvent(eventFactory.getValidationWarningEvent(null, message));
                }
            }
        }
    }

    @Override
    protected boolean preProcess(ImporterCommandContext context) {
        return true;
    }

    @Override
    protected boolean process(ImporterCommandContext context) {
        if (params.getCompositeRegions() == null) {
            // A null region list means nothing to import and counts as success, while an empty
            // list simply runs no iterations.
            return true;
        }
        // Sorts the parameter list itself in place, so the caller's list is reordered and must be
        // modifiable.
        Collections.sort(params.getCompositeRegions(), getFileTimestampComparator(TeltavoDataType.COMPOSITE));
        for (String regionName : params.getCompositeRegions()) {
            // Cancellation is checked once per region, so a region already being read finishes
            // first; persist checks cancellation again.
            if (isCancelled()) {
                broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
                return false;
            }

            if (TeltavoDataType.COMPOSITE.fileExists(params.getDataPath(), regionName, params.getDate())) {
                try {
                    // Opening the file can fail with IllegalArgumentException or
                    // ConnectionFailedException, and both are caught below and recorded as
                    // CORRUPT.
                    DbCompositeData compositeData = new DbCompositeData(params.getDataPath(), regionName, params.getDate(), true);

                    assetUniverse.addAll(compositeData.getMyUniverse());
                    Set<Attribute<Double>> compositeAttributes = Sets.newHashSet(compositeData.getCompositionAttributes().values());
                    AttributeUtils.addAttributesAndTags(compositionAttrs, compositeAttributes);

                    // separate out the compustat attributes of the composite data
                    Set<String> compustatAttNames = DbAssetData.getCompustatAttributeNames();
                    // Sums att.size() over the compustat-named attributes, which is the number of
                    // values they hold for this file; for example, two such attributes with 3 and
                    // 0 values give 3.
                    int compustatCount = 0;
                    Set<Attribute<?>> compustatAttributes = Sets.newHashSet();
                    Set<Attribute<?>> compositeDataAttributes = Sets.newHashSet(compositeData.getAttributes().values());
                    for (Attribute<?> att : compositeDataAttributes) {
                        if (compustatAttNames.contains(att.getName())) {
                            compustatAttributes.add(att);
                            compustatCount += att.size();
                        }
                    }

                    // With any compustat value present, the whole region universe joins
                    // compustatUniverse and every compustat attribute is kept, empty ones
                    // included; with none, all compustat attributes here are empty and all are
                    // dropped.
                    if (compustatCount > 0) {
                        compustatUniverse.addAll(compositeData.getMyUniverse());
                    } else {
                        compositeDataAttributes.removeAll(compustatAttributes);
                    }

                    // Every region adds to the same set, so persist sees the attributes of all
                    // successfully read files at once.
                    AttributeUtils.addAttributes(allCompositeDataAttrs, compositeDataAttributes);

                    result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), regionName, TeltavoDataType.COMPOSITE.getFilePath(params.getDataPath(), regionName, params.getDate()), FileImportStatus.SUCCESS));
                } catch (IllegalArgumentException e) {
                    String message = "Error parsing: " + TeltavoDataType.COMPOSITE.getFilePath(params.getDataPath(), regionName, params.getDate()) + ", " + e.getMessage() + ".";
                    LOG.error(message);
                    broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
                    // A failing file is recorded and skipped; the loop moves on to the next region
                    // and process still returns true.
                    result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), regionName, TeltavoDataType.COMPOSITE.getFilePath(params.getDataPath(), regionName, params.getDate()), FileImportStatus.CORRUPT));
                } catch (ConnectionFailedException e) {
                    String message = "Unable to make database connection for file:" + TeltavoDataType.COMPOSITE.getFilePath(params.getDataPath(), regionName, params.getDate()) + ". File may be corrupt, check size/contents?";
                    LOG.error(message);
                    broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
                    result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), regionName, TeltavoDataType.COMPOSITE.getFilePath(params.getDataPath(), regionName, params.getDate()), FileImportStatus.CORRUPT));
                }
            } else {
                // Regions whose file does not exist when the loop reaches them are recorded as
                // MISSING, including those validation already warned about.
                String message = "File not found:  " + TeltavoDataType.COMPOSITE.getFilePath(params.getDataPath(), regionName, params.getDate()) + ".";
                LOG.warn(message);
                broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
                result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), regionName, TeltavoDataType.COMPOSITE.getFilePath(params.getDataPath(), regionName, params.getDate()), FileImportStatus.MISSING));
            }
        }

        // Per-file failures do not fail this step; only cancellation makes process return false.
        return true;
    }

    @Override
    protected boolean persist(ImporterCommandContext context) {
        if (isCancelled()) {
            broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
            return false;
        }

        try {
            long start = System.currentTimeMillis();
            // The count covers the sets as process left them, so 2 composition attributes and 10
            // other attributes report 12.
            final int totalAttributesToSave = compositionAttrs.size() + allCompositeDataAttrs.size();
            String message = SAVING + " " + totalAttributesToSave + " composite data attributes for date: " + params.getDate() + ".";
            LOG.info(message); 
            broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
            // Composition attributes are saved first and on their own, so a DataException here
            // skips the composite data attributes entirely.
            persistCompositionAttributes();

            final AttributesByEncryptionType compositeDataAttributesByEncryptionType = divideCompositeDataAttributesToPersist();
            // null means process gathered no composite data attributes, so only the composition
            // attributes are saved.
            if (compositeDataAttributesByEncryptionType != null) {
                peristCompositeDataAttributes(compositeDataAttributesByEncryptionType);
            }

            long end = System.currentTimeMillis();
            message = "Completed processing composite data from directory: " + params.getDataPath() + " for date:" + params.getDate() + " (total duration:" + ImporterUtil.millisToString(end - start) + ").";
            LOG.info(message);            
            broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
        } catch (DataException e) {
            String message = "Error inserting composite data: " + e.getLocalizedMessage() + ".";
            LOG.error(message, e);
            broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
            // Any DataException fails persist; saves that finished before the exception are not
            // undone here.
            return false;
        }

        return true;
    }
    
    // divide attributes into 3 different buckets
    private AttributesByEncryptionType divideCompositeDataAttributesToPersist() {
        // Returns null rather than empty buckets when there is nothing to divide, and persist
        // checks for that null.
        if (!allCompositeDataAttrs.isEmpty()) {
            Set<Attribute<?>> compustatAttributes = Sets.newHashSet();
            Set<Attribute<?>> otherAttributes = Sets.newHashSet();

            Set<String> compustatAttNames = DbAssetData.getCompustatAttributeNames();
            for (Attribute<?> att : allCompositeDataAttrs) {
                if (compustatAttNames.contains(att.getName())) {
                    compustatAttributes.add(att);
                } else {
                    otherAttributes.add(att);
                }
            }

            // Each group is updated against its own universe: other attributes against the assets
            // of every opened region, compustat ones only against regions that had compustat
            // values.
            otherAttributes = TeltavoDataImporterUtil.createUpdatedAttributes(otherAttributes, dataController, assetUniverse);
            compustatAttributes = TeltavoDataImporterUtil.createUpdatedAttributes(compustatAttributes, dataController, compustatUniverse);

            // Only the non-compustat attributes go through the controller's encryption lookup; the
            // compustat attributes skip it and are added to the hide-value set.
            AttributesByEncryptionType attributesByEncryptionType = TeltavoDataImporterUtil.getAttributesByEncryptionType(dataController, otherAttributes);
            Set<Attribute<?>> encryptedHideValueAttributes = attributesByEncryptionType.getEncryptedHideValueAttributes();
            // Add compustat attributes to the Hide Value list
            encryptedHideValueAttributes.addAll(compustatAttributes);

            // Build a new container holding the hide value list with the Compustat attributes
            return new AttributesByEncryptionType(attributesByEncryptionType.getUnencryptedAttributes(), encryptedHideValueAttributes,
                attributesByEncryptionType.getEncryptedHideValueAndMembershipAttributes());
        }
        return null;
    }
    
    /**
     * Makes one saveAttributeSet call per non-empty bucket and passes the EncryptionType for both
     * encrypted buckets; an empty bucket makes no call.
     */
    private void peristCompositeDataAttributes(AttributesByEncryptionType attributesByEncryptionType) {
        Set<Attribute<?>> unencryptedAttributes = attributesByEncryptionType.getUnencryptedAttributes();
        Set<Attribute<?>> encryptedHideValueAttributes = attributesByEncryptionType.getEncryptedHideValueAttributes();
        Set<Attribute<?>> encryptedHideValueAndMembershipAttributes = attributesByEncryptionType.getEncryptedHideValueAndMembershipAttributes();

        if (!unencryptedAttributes.isEmpty()) {
            LOG.info(CompositeImporterCommand.SAVING + " " + unencryptedAttributes.size() + " unencrypted attributes");
            dataController.saveAttributeSet(unencryptedAttributes);
        }
        if (!encryptedHideValueAttributes.isEmpty()) {
            LOG.info(CompositeImporterCommand.SAVING + " " + encryptedHideValueAttributes.size() + " encrypted (hide value) attributes");
            dataController.saveAttributeSet(encryptedHideValueAttributes, EncryptionType.HIDE_VALUE);
        }
        if (!encryptedHideValueAndMembershipAttributes.isEmpty()) {
            LOG.info(CompositeImporterCommand.SAVING + " " + encryptedHideValueAndMembershipAttributes.size() + " encrypted (hide value and membership) attributes");
            dataController.saveAttributeSet(encryptedHideValueAndMembershipAttributes, EncryptionType.HIDE_VALUE_AND_MEMBERSHIP);
        }
    }
    
    private void persistCompositionAttributes() {
        // Unlike the composite data attributes, these are updated without an asset universe and
        // are saved with the names that getAttributeNames derives from them.
        Set<Attribute<?>> compositionAttributes = TeltavoDataImporterUtil.createUpdatedAttributes(compositionAttrs, dataController);
        dataController.saveAttributeSet(compositionAttributes, getAttributeNames(compositionAttributes));
    }

    @Override
    protected boolean postPersist(ImporterCommandContext context) {
        // clear references
        allCompositeDataAttrs.clear();
        compositionAttrs.clear();
        assetUniverse.clear();
        compustatUniverse.clear();
        // Without this clearing, a second run of the same command would add to the sets left by
        // the earlier run.
        return true;
    }
}
