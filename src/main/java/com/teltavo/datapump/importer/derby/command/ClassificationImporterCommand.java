/*
 * Imports classification files, one per configured name for a single date, then saves each
 * classification together with its scheme and leaf attributes. process opens each file that exists
 * as a DbClassificationData and keeps only the resulting Classification in a set. persist saves
 * each kept classification in turn: first its scheme and leaf attributes through
 * saveSchemeAndAttributes, then the classification itself. Each classification gets a SUCCESS or
 * CORRUPT file summary item. Summary items are written only in persist, so a file that is missing
 * or cannot be opened is logged and broadcast but has no summary entry. postPersist empties the
 * set after the run.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.summary.file.FileImportStatus;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.datapump.parser.ConnectionFailedException;
import com.teltavo.datapump.parser.DbClassificationData;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A command that imports classifications.
 */
public class ClassificationImporterCommand extends AbstractTeltavoDataImporterCommand
{
    /** The log. */
    private static final Logger LOG = Logger.getLogger(ClassificationImporterCommand.class);
    /** The parameters. */
    private final ClassificationImporterParameters params;
    /** The Classifications that we find. **/
    private final Set<Classification> classifications;

    /**
     * Instantiates a new classification importer command.
     * 
     * @param taskName the task name
     * @param dataController the data controller
     * @param params the parameters
     */
    public ClassificationImporterCommand(String taskName, IDataController dataController, ClassificationImporterParameters params)
    {
        // The command name joins a fixed prefix to the current System.nanoTime reading.
        super("ClassificationImporter-" + System.nanoTime(), taskName, dataController, params);
        this.params = params;
        // In a HashSet, classifications that are equal collapse into one, and persist visits them
        // in no fixed order.
        this.classifications = Sets.newHashSet();
    }

    @Override
    public String getPurposeMessage()
    {
        return "Classification importer for date:" + this.params.getDate() + ".";
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context)
    {
        super.validateAbstract(context);

        // An empty list only raises a warning; process and persist then do nothing beyond the
        // completion message.
        if (this.params.getClassifications() == null || this.params.getClassifications().isEmpty())
        {
            this.broadcastEvent(this.eventFactory.getValidationWarningEvent(null, "Must set at least one classification."));
        }
        else
        {
            for (String classification : this.params.getClassifications())
            {
                if (!TeltavoDataType.CLASSIFICATION.fileExists(this.params.getDataPath(), classification, this.params.getDate()))
                {
                    String message = "Classification file for date:" + this.params.getDate() + " not found. File path: "
                            + TeltavoDataType.CLASSIFICATION.getFilePath(this.params.getDataPath(), classification, this.params.getDate()) + ".";
                    LOG.warn(message);
                    this.broadcastEvent(this.eventFactory.getValidationWarningEvent(null, message));
                }
            }
        }
    }

    /**
     * Nothing needs resetting at the start, because postPersist already empties the
     * classifications set.
     */
    @Override
    protected boolean preProcess(ImporterCommandContext context)
    {
        return true;
    }

    @Override
    protected boolean process(ImporterCommandContext context)
    {
        for (String classification : this.params.getClassifications())
        {
            // Cancellation is checked before each name; classifications already parsed stay in the
            // set.
            if (this.isCancelled())
            {
                this.broadcastEvent(this.eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
                return false;
            }

            if (TeltavoDataType.CLASSIFICATION.fileExists(this.params.getDataPath(), classification, this.params.getDate()))
            {
                try
                {
                    // Building the parser opens the file; only the Classification it yields is
                    // kept, and the parser itself is discarded.
                    DbClassificationData classificationParser = new DbClassificationData(this.params.getDataPath(), classification, this.params.getDate(), null, true);
                    this.classifications.add(classificationParser.getClassification());
                }
                catch (ConnectionFailedException e)
                {
                    // The failure is reported as an event but adds no summary item, and the loop
                    // continues.
                    String message = "Unable to make database connection for file:"
                            + TeltavoDataType.CLASSIFICATION.getFilePath(this.params.getDataPath(), classification, this.params.getDate())
                            + ". File may be corrupt, check size/contents?";
                    LOG.error(message);
                    this.broadcastEvent(this.eventFactory.getGeneralErrorEvent(null, message));
                }
            }
            else
            {
                String message = "File not found:"
                        + TeltavoDataType.CLASSIFICATION.getFilePath(this.params.getDataPath(), classification, this.params.getDate()) + ".";
                LOG.warn(message);
                this.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
            }

        }

        // Returns true even when no file could be read.
        return true;
    }

    @Override
    protected boolean persist(ImporterCommandContext context)
    {
        long start = System.currentTimeMillis();

        for (Classification classification : this.classifications)
        {
            // Cancellation is checked before each save, so classifications saved earlier in the
            // loop stay stored.
            if (this.isCancelled())
            {
                this.broadcastEvent(this.eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
                return false;
            }
            String message = "Saving classification:" + classification.getName() + " for date:" + classification.getDate() + ".";
            LOG.info(message);
            this.broadcastEvent(this.eventFactory.getGeneralInfoEvent(null, message));

            try
            {
                // The scheme and leaf attributes are saved before the classification, so the
                // scheme it refers to is already stored when the classification is written.
                this.saveSchemeAndAttributes(classification);
                this.dataController.saveClassification(classification);
                // The summary path is rebuilt from classification.getName() and the parameter
                // date, not from the requested name or the classification's own date.
                this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(this.params.getDate(), classification.getName(), TeltavoDataType.CLASSIFICATION.getFilePath(
                        this.params.getDataPath(), classification.getName(), this.params.getDate()), FileImportStatus.SUCCESS));
            }
            catch (DataException e)
            {
                // A DataException from any of the three saves marks this classification CORRUPT;
                // the scheme or attributes it stored before the failure are not removed.
                message = "Error saving classification: " + classification.getName() + " for date:" + classification.getDate() + ", " + e.getLocalizedMessage() + ".";
                LOG.error(message);
                this.broadcastEvent(this.eventFactory.getGeneralErrorEvent(null, message));
                this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(this.params.getDate(), classification.getName(), TeltavoDataType.CLASSIFICATION.getFilePath(
                        this.params.getDataPath(), classification.getName(), this.params.getDate()), FileImportStatus.CORRUPT));
                // A failed save is recorded and skipped; later classifications are still attempted.
                continue;
            }
        }

        long end = System.currentTimeMillis();
        // The duration covers persist only.
        String message = "Completed processing classifications from directory:" + this.params.getDataPath() + " for date:" + this.params.getDate() + " (total duration:"
                + ImporterUtil.millisToString(end - start) + ").";
        LOG.info(message);
        this.broadcastEvent(this.eventFactory.getGeneralInfoEvent(null, message));

        return true;
    }

    @Override
    protected boolean postPersist(ImporterCommandContext context)
    {
        // Clearing here stops a later persist from saving the same classifications again.
        this.classifications.clear();
        return true;
    }

    /**
     * Collects the constituent attribute of every leaf of the scheme and saves them in one call,
     * with each attribute's name also added to the sparse-name set. For example, four leaves where
     * one has no constituent give three attributes and three names.
     */
    private void saveSchemeAndAttributes(Classification c)
    {

        // save scheme
        this.dataController.saveClassificationScheme(c.getClassificationScheme());

        // save leaf attributes
        Set<ClassificationNode> leaves = ClassificationUtils.getAllLeafNodes(c.getClassificationScheme());
        Set<Attribute<Double>> attributes = new HashSet<Attribute<Double>>();

        Set<String> sparseAttributesNames = Sets.newHashSet(); // names of the sparse attributes

        for (ClassificationNode leaf : leaves)
        {
            Attribute<Double> att = c.getConstituents(leaf);
            // Leaves with no constituent attribute are skipped.
            if (att != null)
            {
                attributes.add(att);
                sparseAttributesNames.add(att.getName());
            }
        }

        // Unlike the benchmark save, this call passes no encryption type.
        this.dataController.saveAttributeSet(attributes, sparseAttributesNames);
    }
}
