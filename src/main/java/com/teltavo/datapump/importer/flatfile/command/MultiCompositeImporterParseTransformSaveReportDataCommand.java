/*
 * Drives the multi-composite import of one delimited file. preProcess installs a fresh composite
 * import result, checks that the "market.Price" attribute exists, and builds and validates the
 * file; any failure stops the lifecycle. process reads the file one date group at a time. For each
 * date it puts the date, that date's chunks and the running invalid count into the shared context,
 * then runs the transform, save and report commands in that order. Chunks that fail to parse are
 * recorded as rejected items through a callback, and postProcess resets the run state so the
 * instance can run again.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.exception.InvalidFileException;
import com.teltavo.datapump.importer.flatfile.file.IMultiCompositeAssetChunk;
import com.teltavo.datapump.importer.flatfile.file.MultiCompositeAssetFile;
import com.teltavo.datapump.importer.flatfile.file.MultiCompositeAssetFileDateIterator;
import com.teltavo.datapump.importer.flatfile.validator.MultiCompositeFileValidator;
import com.teltavo.datapump.importer.result.CompositeAssetDetailItemFactory;
import com.teltavo.datapump.importer.result.CompositeFlatFileImportResult;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.ParsedFileParameters;
import com.google.common.base.Function;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class MultiCompositeImporterParseTransformSaveReportDataCommand extends AbstractAttributeImporterParseDataBaseCommand {
	private static final Logger LOG = Logger.getLogger(MultiCompositeImporterParseTransformSaveReportDataCommand.class);
	private final MultiCompositeImporterParameters params;
	private final MultiCompositeTransformAttributesCommand transformCommand;
	private final MultiCompositeImporterSaveDataCommand saveDataCommand;
	private final ImporterAssetDetailReportCommand reportCommand;
	/**
	 * Counts rejected chunks across all dates of one run and is reset in postProcess.
	 */
	private int invalidComposites = 0;
	/**
	 * Assigned in process and written by the invalid-chunk callback, so the callback works only
	 * once process has set it.
	 */
	private CompositeFlatFileImportResult result;

	public MultiCompositeImporterParseTransformSaveReportDataCommand(String taskName, IDataController dc, IAssetResolver assetResolver, CurrencyResolver currencyResolver, MultiCompositeImporterParameters params, ImportType importType, MultiCompositeTransformAttributesCommand transformCommand, MultiCompositeImporterSaveDataCommand saveDataCommand, ImporterCompositeAssetDetailReportCommand reportCommand) {
		// The nanoTime suffix gives each instance its own command name.
		super("MultiCompositeImporterParseSaveReportDataCommand-" + System.nanoTime(), taskName, dc, params, importType, assetResolver, currencyResolver);
		this.reportCommand = reportCommand;
		this.transformCommand = transformCommand;
		this.saveDataCommand = saveDataCommand;
		this.params = params;
	}

	@Override
	public String getPurposeMessage() {
		return "Multi composite parse, transform, save and report  for file:" + params.getFilePath() + ".";
	}

	@Override
	protected void preProcess(ImporterCommandContext context) {
		context.setImportResult(new CompositeFlatFileImportResult(ImportType.MULTI_COMPOSITE));

		try {
			// The attribute check comes first. Without "market.Price", no file is built and the
			// lifecycle stops.
			if (isMarketPricePresent()) {
				ParsedFileParameters pfParams = new ParsedFileParameters();
				pfParams.setSep(params.getColumnDelimiter());
				// This instance is kept in pf for process. Validation uses a separate instance, so
				// pf is not opened here.
				this.pf = new MultiCompositeAssetFile(pfParams, params.getFilePath(), params.getFilenameDateFormat(), eventHandler, eventFactory, dc, params.getUnitType());
				if (!isValidFile(pfParams)) {
					this.lifecycleContinue = false;
				}
			} else {
				logErrorMarketAssetPriceIsNotPersisted();
				this.lifecycleContinue = false;
			}
		} catch (IOException e) {
			logErrorCreatingFile();
			this.lifecycleContinue = false;
		}
		
		// Cancellation also sets commandResult to false. Validation and attribute failures only
		// stop the lifecycle and leave commandResult as it was.
		if (isCancelled()) {
			broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
			this.lifecycleContinue = false;
			this.commandResult = false;
			return;
		}
	}

	@Override
	protected void process(ImporterCommandContext context) {
		super.process(context);
		// Kept in a field because the callback built below writes rejected items into it.
		result = (CompositeFlatFileImportResult) context.getImportResult();
		MultiCompositeAssetFile file = (MultiCompositeAssetFile) pf;
		// The finally block closes the file on every exit, including the early returns for an
		// empty file or a cancel.
		file.open();
		try {
			// Each next() returns the chunk list for one date, which getCurrentDate then reports.
			// Chunks that fail to parse go to the logging function instead.
			MultiCompositeAssetFileDateIterator iterator = new MultiCompositeAssetFileDateIterator(file.iterator(), getLogInvalidAssetsFunction(file.getFilename()));

			context.put("CONTEXT_FILENAME", file.getFilename());
			// If the iterator yields nothing at all, the run ends with a warning that every
			// composite was invalid.
			if (!iterator.hasNext()) {
				logInvalidMultiCompositeCSVFile();
				this.lifecycleContinue = false;
				return;
			}
			while (iterator.hasNext()) {
				// Cancellation is checked only between dates, so a date that has started always
				// runs all three commands.
				if (isCancelled()) {
					broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
					this.lifecycleContinue = false;
					this.commandResult = false;
					return;
				}
				List<IMultiCompositeAssetChunk> multiCompositeForDate = iterator.next();
				context.put("CONTEXT_COMPOSITE_ASSET_DATE", iterator.getCurrentDate());
				context.put("CONTEXT_MULTICOMPOSITE_LIST", multiCompositeForDate);
				// The int is boxed here, so the context keeps this value; later increments do not
				// change it.
				context.put("CONTEXT_COMPOSITE_INVALID", invalidComposites);

				// The three commands share this context. The save command reads the composite pair
				// list and price map from it, and the report command then converts the detail
				// items collected in the shared result.
				transformCommand.execute(context);
				saveDataCommand.execute(context);
				reportCommand.execute(context);
			}
		} finally {
			file.close();
		}
	}

	@Override
	protected void postProcess(ImporterCommandContext context) {
		// Every per-run field and both flags go back to their starting values, so a later execute
		// on this instance begins clean.
		result = null;
		pf = null;
		invalidComposites = 0;
		this.lifecycleContinue = true;
		this.commandResult = true;
	}

	/**
	 * The returned function adds a rejected detail item carrying the chunk's line number and parse
	 * info, increments invalidComposites, and logs and broadcasts a warning. It returns null
	 * because its type is Void.
	 */
	protected Function<IMultiCompositeAssetChunk, Void> getLogInvalidAssetsFunction(String filename) {
		return new Function<IMultiCompositeAssetChunk, Void>() {
			@Override
			public Void apply(IMultiCompositeAssetChunk input) {
				result.addCompositeAssetDetailItem(CompositeAssetDetailItemFactory.buildRejectedChunk("Invalid in line Number:" + input.getChunkLineNumber(), filename, input.getParseInfo(), input.getChunkLineNumber()));
				invalidComposites++;
				String message = "Cannot parse composite asset." + " Data row " + input.getChunkLineNumber() + ". Processing file " + filename + ". Error: " + input.getParseInfo() + ". This composite will be skipped.";
				LOG.warn(message);
				eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
				return null;
			}
		};
	}

	/**
	 * A second file instance is opened, validated and always closed. An InvalidFileException
	 * becomes a warning and false; an IOException from the constructor or from open reaches the
	 * catch in preProcess.
	 */
	private boolean isValidFile(ParsedFileParameters pfParams) throws IOException {
		MultiCompositeAssetFile file = new MultiCompositeAssetFile(pfParams, params.getFilePath(), params.getFilenameDateFormat(), eventHandler, eventFactory, dc, params.getUnitType());
		try {
			file.open();
			MultiCompositeFileValidator validator = new MultiCompositeFileValidator();
			validator.validate(file);
		} catch (InvalidFileException e) {
			String message = "Invalid file:" + params.getFilePath() + ". Reason: " + e.getMessage() + ", for import task:" + getTaskName() + " (commandName:" + getName() + ").";
			LOG.warn(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
			return false;
		} finally {
			file.close();
		}
		return true;
	}

	private void logInvalidMultiCompositeCSVFile() {
		String message = "All multicomposite are invalid." + " Processing file " + params.getFilePath();
		LOG.warn(message);
		eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
	}

	private void logErrorCreatingFile() {
		String message = "Unable to create ProgressiveParsedFile from file:" + params.getFilePath() + ", for import task:" + getTaskName() + " (commandName:" + getName() + ").";
		LOG.error(message);
		eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
	}

	private void logErrorMarketAssetPriceIsNotPersisted() {
		String message = "Market.price is not persisted into the data base. For import task:" + getTaskName() + " (commandName:" + getName() + ").";
		LOG.error(message);
		eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
	}

	/**
	 * Looks for the exact, case-sensitive name "market.Price", the same name the save command
	 * queries for each date.
	 */
	private boolean isMarketPricePresent() {
		Set<String> allAttributeNames = dc.getAttributeNames();
		return allAttributeNames.contains("market.Price");
	}
	
	@Override
	    public void addObserver(IEventObserver<Void> o) {
		super.addObserver(o);
		this.reportCommand.addObserver(o);
		this.transformCommand.addObserver(o);
		this.saveDataCommand.addObserver(o);
	    }
}
