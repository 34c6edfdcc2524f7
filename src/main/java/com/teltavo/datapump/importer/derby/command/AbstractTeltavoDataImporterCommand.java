package com.teltavo.datapump.importer.derby.command;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.command.ICommandParameters;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.result.TeltavoDataImportResult;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.datapump.parser.DbParser;
import com.teltavo.datapump.parser.FileTimestampComparator;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.utils.StringInterpolator;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Abstract class for Teltavo Data Importer commands.
 * 
 */
public abstract class AbstractTeltavoDataImporterCommand extends AbstractCommand<Void> {

	/** Log. */
	private final static Logger LOG = Logger.getLogger(AbstractTeltavoDataImporterCommand.class);

	/** IDataController interface. */
	protected final IDataController dataController;

	/** ImporterParameters. */
	protected final AbstractTeltavoDataImporterParameters params;

	/** Result of the import. */
	protected TeltavoDataImportResult result;

	/**
	 * Abstract command class for Teltavo Data Importer.
	 * 
	 * @param name This is the name of the new instance.
	 * @param taskName This is the task name for the new instance.
	 * @param dataController This is the reference to data controller.
	 * @param params This is the parameters in the command.
	 */
	public AbstractTeltavoDataImporterCommand(final String name, final String taskName, final IDataController dataController, final ICommandParameters params) {
		super(name, taskName, params);

		// A null dataController throws NullPointerException.
		Preconditions.checkNotNull(dataController, "Data Controller is required");

		this.dataController = dataController;
		// The cast throws ClassCastException for other parameter types; a null passes the cast and
		// is reported by validateAbstract.
		this.params = (AbstractTeltavoDataImporterParameters) params;
	}

	@Override
	protected void validateAbstract(final ICommandContext<Void> context) {
		// ensure parameters are provided
		if (params == null) {
			// Validation problems are only broadcast as warnings; nothing here stops execution.
			broadcastEvent(eventFactory.getValidationWarningEvent(null, "Parameters are required."));
		} else {
			// ensure folder provided
			if (params.getDataPath() == null) {
				broadcastEvent(eventFactory.getValidationWarningEvent(null, "Data directory is a mandatory field."));
			} else {
				// ensure the resolved folder exists
				File dataDir = new File(StringInterpolator.resolve(params.getDataPath(), params.getDate()));

				if (!dataDir.exists()) {
					broadcastEvent(eventFactory.getValidationWarningEvent(null, "Data directory must exist (could not locate " + dataDir.getAbsolutePath() + ")."));
				}
			}

			// ensure date is provided and valid
			if (params.getDate() == null) {
				broadcastEvent(eventFactory.getValidationWarningEvent(null, "Date is a mandatory field and must be valid."));
			}
		}

		// reuse the result from the context, or create a new one
		ImporterCommandContext importerContext = (ImporterCommandContext) context;
		// The same result lookup repeats in executeAbstract, so execution works whether or not
		// validation ran. Once set, result is kept and written back to the context, so later
		// commands sharing the context share one result.
		if (result == null) {
			TeltavoDataImportResult contextResult = (TeltavoDataImportResult) importerContext.getImportResult();
			if (contextResult == null) {
				String message = "ImportResult not found in context, creating new instance";
				LOG.debug(message);
				result = new TeltavoDataImportResult();
			} else {
				result = contextResult;
			}
			importerContext.setImportResult(result);
		}
	}

	@Override
	protected boolean executeAbstract(final ICommandContext<Void> context) {
		boolean executeResult = false;

		// start up derby
		DbParser.startupDerby();
		try {

		ImporterCommandContext importerContext = (ImporterCommandContext) context;

		if (result == null) {
			TeltavoDataImportResult contextResult = (TeltavoDataImportResult) importerContext.getImportResult();
			if (contextResult == null) {
				String message = "ImportResult not found in context, creating new instance";
				LOG.debug(message);
				result = new TeltavoDataImportResult();
			} else {
				result = contextResult;
			}
			importerContext.setImportResult(result);
		}

		long start = System.currentTimeMillis();
		String message = "Command " + getName() + " started.";

		LOG.debug(message);

		// run pre-processing
		executeResult = preProcess(importerContext);
		// Phases run in order and each runs only if the previous returned true; the first false
		// skips the rest and the status becomes FAILURE.
		if (executeResult) {
			// if preProcess was successful, then run process and use its result
			// as action result
			executeResult = process(importerContext);
			if (executeResult) {
				// if process was successful, persist the data
				executeResult = persist(importerContext);
				if (executeResult) {
					executeResult = postPersist(importerContext);
				}
			}
		}

		// report on results
		message = "Command " + getName() + " completed (overall duration:"
				+ ImporterUtil.millisToString(System.currentTimeMillis() - start) + ").";
		LOG.debug(message);

		if (executeResult) {
			importerContext.setStatus(ICommandContext.Status.SUCCESS);
		} else {
			importerContext.setStatus(ICommandContext.Status.FAILURE);
		}

		// Stores the result again so the context holds it whatever the outcome.
		importerContext.setImportResult(result);

		} finally {
			// shutdown derby
			DbParser.shutdownDerby();
		}

		return executeResult;
	}

	/**
	 * Gets the FileTimestampComparator based on the database type and parameters.
	 * 
	 * @param dbType This is the type of the data to be parsed.
	 * 
	 * @return FileTimestampComparator This is the helper object for tracking file timestamps.
	 */
	protected FileTimestampComparator getFileTimestampComparator(final TeltavoDataType dbType) {
		// Requires non-null params.
		return new FileTimestampComparator(params.getDataPath(), dbType, params.getDate());
	}

	/**
	 * 
	 * Pre-processing that's performed before importing data.
	 * 
	 * This method must be implemented by each command that implements
	 * <code>AbstractTeltavoDataImporterCommand</code>.
	 *
	 * @param context This is the context to be pre-processed.
	 *
	 * @return true, if successful
	 */
	protected abstract boolean preProcess(final ImporterCommandContext context);

	/**
	 * 
	 * Processes the data before persisting it.
	 *
	 *
	 * @param context This is the context to be processed.
	 * 
	 * @return true, if successful
	 */
	protected abstract boolean process(final ImporterCommandContext context);

	/**
	 * 
	 * Persists (saves) the data to the database.
	 *
	 *
	 * @param context This is the context to be persisted.
	 * 
	 * @return true, if successful
	 */
	protected abstract boolean persist(final ImporterCommandContext context);

	/**
	 * 
	 * Post persistence processing.
	 *
	 * @return true, if successful
	 */
	protected abstract boolean postPersist(final ImporterCommandContext context);

	/**
	 * Gets the string names for the set of attributes.
	 * 
	 * @param attributes set of attributes
	 * @return set of Strings containing names of attributes
	 */
	protected Set<String> getAttributeNames(final Set<Attribute<?>> attributes) {

		// Duplicate names collapse into one entry, and order is not kept.
		Set<String> names = Sets.newHashSet();
		for (Attribute<?> attribute : attributes) {
			names.add(attribute.getName());
		}

		return names;
	}
}
