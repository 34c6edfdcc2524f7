/*
 * Imports benchmark index files, one per configured benchmark family for a single date, and stores
 * their attributes through the data controller. validateAbstract only raises warnings, for an
 * empty family list or for files it cannot find. process opens each existing file as a
 * DbIndexData, keeps the parser in indexData and merges its attributes into
 * allBenchmarkAttributes. It also records one file summary item per family: SUCCESS, CORRUPT or
 * MISSING. persist saves the union of the kept parsers' attributes in one call, and postPersist
 * then drops the parsers. allBenchmarkAttributes is only emptied by preProcess, so
 * getBenchmarkAttributes still reports the most recent run after it ends.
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
import com.teltavo.datapump.parser.DbIndexData;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * A command that imports benchmarks
 */
public class BenchmarkImporterCommand extends AbstractTeltavoDataImporterCommand
{
    /** The log. */
    private static final Logger LOG = Logger.getLogger(BenchmarkImporterCommand.class);
    /** The parameters. */
    private final BenchmarkImporterParameters params;
    /** The parsed index data of this importer. */
    private final Set<DbIndexData> indexData;
    /** All benchmark attributes seen by this importer. */
    private final SortedSet<Attribute<?>> allBenchmarkAttributes;

    /**
     * Instantiates a new benchmark importer command.
     * 
     * @param taskName the task name
     * @param dataController the data controller
     * @param params the parameters
     */
    public BenchmarkImporterCommand(String taskName, IDataController dataController, BenchmarkImporterParameters params)
    {
        // The command name joins a fixed prefix to the current System.nanoTime reading, for
        // example "BenchmarkImporter-" followed by that number.
        super("BenchmarkImporter-" + System.nanoTime(), taskName, dataController, params);
        this.params = params;
        this.indexData = Sets.newHashSet();
        // Guava's newTreeSet needs Comparable elements, so this set keeps attributes in their
        // natural order and drops any that compare as equal.
        this.allBenchmarkAttributes = Sets.newTreeSet();

    }

    @Override
    public String getPurposeMessage()
    {
        return "Benchmark importer for date:" + this.params.getDate() + ".";
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context)
    {
        super.validateAbstract(context);

        // An empty family list only produces a warning event; process then loops over nothing,
        // indexData stays empty, and persist saves nothing.
        if (this.params.getBenchmarkFamilies() == null || this.params.getBenchmarkFamilies().isEmpty())
        {
            this.broadcastEvent(this.eventFactory.getValidationWarningEvent(null, "Must set at least one benchmark family."));
        }
        else
        {
            for (String index : this.params.getBenchmarkFamilies())
            {
                // A missing file is only warned about here; process checks again and records the
                // family as MISSING.
                if (!TeltavoDataType.INDEX.fileExists(this.params.getDataPath(), index, this.params.getDate()))
                {
                    String message = "Index file for benchmark family:" + index + " and date:" + this.params.getDate() + " not found. File path: "
                            + TeltavoDataType.INDEX.getFilePath(this.params.getDataPath(), index, this.params.getDate()) + ".";
                    LOG.warn(message);
                    this.broadcastEvent(this.eventFactory.getValidationWarningEvent(null, message));
                }
            }
        }
    }

    @Override
    protected boolean preProcess(ImporterCommandContext context)
    {
        // Emptied when a run starts, not when it ends, so getBenchmarkAttributes still returns
        // the attributes of the last run.
        this.allBenchmarkAttributes.clear();
        return true;
    }

    @Override
    protected boolean process(ImporterCommandContext context)
    {
        for (String index : this.params.getBenchmarkFamilies())
        {
            // Cancellation is checked before each family, so families already parsed keep their
            // parsers and summary items when the loop returns false.
            if (this.isCancelled())
            {
                this.broadcastEvent(this.eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
                return false;
            }
            if (TeltavoDataType.INDEX.fileExists(this.params.getDataPath(), index, this.params.getDate()))
            {
                try
                {
                    // Building the parser opens the file; a ConnectionFailedException from here
                    // means the file could not be used.
                    DbIndexData indexParser = new DbIndexData(this.params.getDataPath(), index, this.params.getDate(), null, true);
                    // The attribute values are copied into a new HashSet before being merged into
                    // the run-wide sorted set.
                    AttributeUtils.addAttributes(this.allBenchmarkAttributes, new HashSet<Attribute<?>>(indexParser.getAttributes().values()));

                    // The parser is kept so persist can read its attributes again.
                    this.indexData.add(indexParser);
                    this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(this.params.getDate(), index, TeltavoDataType.INDEX.getFilePath(
                            this.params.getDataPath(), index, this.params.getDate()), FileImportStatus.SUCCESS));
                }
                catch (ConnectionFailedException e)
                {
                    // A family whose file cannot be opened is reported as CORRUPT, and the loop
                    // goes on to the next family.
                    String message = "Unable to make database connection for file:"
                            + TeltavoDataType.INDEX.getFilePath(this.params.getDataPath(), index, this.params.getDate()) + ". File may be corrupt, check size/contents?";
                    LOG.error(message);
                    this.broadcastEvent(this.eventFactory.getGeneralErrorEvent(null, message));
                    this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(this.params.getDate(), index, TeltavoDataType.INDEX.getFilePath(
                            this.params.getDataPath(), index, this.params.getDate()), FileImportStatus.CORRUPT));
                }
            }
            else
            {
                String message = "File not found:" + TeltavoDataType.INDEX.getFilePath(this.params.getDataPath(), index, this.params.getDate()) + ".";
                LOG.warn(message);
                this.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
                this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(this.params.getDate(), index, TeltavoDataType.INDEX.getFilePath(
                        this.params.getDataPath(), index, this.params.getDate()), FileImportStatus.MISSING));
            }
        }

        // Returns true even when every family was missing or corrupt.
        return true;
    }

    @Override
    protected boolean persist(ImporterCommandContext context)
    {

        try
        {
            long start = System.currentTimeMillis();

            // With no parsed files the save is skipped, but the completion message below is still
            // logged.
            if (!this.indexData.isEmpty())
            {
                Set<Attribute<?>> benchmarkAttributes = Sets.newHashSet();

                for (DbIndexData parsers : this.indexData)
                {
                    // The union collapses attributes that are equal across families: two families
                    // with three attributes each, one of them shared, give five attributes to
                    // save.
                    benchmarkAttributes.addAll(parsers.getAttributes().values());
                }
                // This cancellation check falls after the attributes are gathered and before
                // anything is saved, so a cancel here writes nothing.
                if (this.isCancelled())
                {
                    this.broadcastEvent(this.eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
                    return false;
                }

                String message = "Saving " + benchmarkAttributes.size() + " benchmark attributes for date:" + this.params.getDate() + ".";
                LOG.debug(message);
                this.broadcastEvent(this.eventFactory.getGeneralInfoEvent(null, message));
                Set<String> sparseBenchmarkNames = this.getAttributeNames(benchmarkAttributes);
                // Every benchmark attribute is saved with EncryptionType.HIDE_VALUE, together with
                // the names from getAttributeNames as the third argument.
                this.dataController.saveAttributeSet(benchmarkAttributes, EncryptionType.HIDE_VALUE, sparseBenchmarkNames);
            }

            long end = System.currentTimeMillis();
            // The reported duration covers persist only, from start to end; parsing time in
            // process is not included.
            String message = "Completed processing benchmarks from data directory:" + this.params.getDataPath() + " for date:" + this.params.getDate() + " (total duration:"
                    + ImporterUtil.millisToString(end - start) + ").";
            LOG.info(message);
            this.broadcastEvent(this.eventFactory.getGeneralInfoEvent(null, message));
        }
        catch (DataException e)
        {
            // A save failure is reported as an event and persist returns false.
            String message = "Error saving benchmark data, " + e.getLocalizedMessage() + ".";
            LOG.error(message);
            this.broadcastEvent(this.eventFactory.getGeneralErrorEvent(null, message));
            // A DataException from the save skips the completion message.
            return false;

        }

        return true;
    }

    @Override
    protected boolean postPersist(ImporterCommandContext context)
    {
        // Only the parsers are dropped here, so a later persist cannot save them again;
        // allBenchmarkAttributes is left for getBenchmarkAttributes.
        this.indexData.clear();

        return true;
    }

    /**
     * Returns a copy of the benchmark attributes seen by this importer, so callers cannot modify the attributes used by the rest of this importer.
     * It does not ensure the safe publication of this importers state.
     * 
     * @return the benchmark attributes used in this importer, may be empty
     */
    public SortedSet<Attribute<?>> getBenchmarkAttributes()
    {
        // The TreeSet copy keeps the sorted order but holds the same Attribute objects, so changes
        // made inside an attribute are still shared.
        return new TreeSet<Attribute<?>>(this.allBenchmarkAttributes);
    }
}
