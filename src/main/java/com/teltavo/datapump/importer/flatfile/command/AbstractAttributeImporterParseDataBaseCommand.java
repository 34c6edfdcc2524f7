/*
 * Base for flat-file attribute import commands that check the input file is readable, bind an
 * import result shared through the importer context, and resolve asset identifiers found while
 * parsing. Subclasses set the parsed file and do the parsing. preProcess must run before asset
 * resolution, because resolveAsset writes rejected items into the result that preProcess binds.
 * postProcess then hands that result back to the context and clears the per-run state so the
 * command can run again. Identifiers are either resolved through the asset resolver using the
 * parameter settings or, when resolution is skipped, looked up directly in the data controller.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.importer.result.AssetDetailItem;
import com.teltavo.datapump.importer.result.FlatFileImportResult;
import com.teltavo.datapump.importer.result.IImportResult;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.FileHelper;
import com.teltavo.utils.FileStatus;
import com.teltavo.utils.IParsedFile;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public abstract class AbstractAttributeImporterParseDataBaseCommand extends AbstractFlatFileImporterCommand {
	private static final Logger LOG = Logger.getLogger(AbstractAttributeImporterParseDataBaseCommand.class);

	/**
	 * Per-run result, taken from or placed into the context in preProcess and cleared in
	 * postProcess.
	 */
	protected FlatFileImportResult result;
	/**
	 * Parsed file supplied by a subclass setter; process and the asset lookups read its filename,
	 * so it must be set before they run.
	 */
	protected IParsedFile pf;
	protected IAssetResolver assetResolver;
	protected CurrencyResolver currencyResolver;
	protected IDataController dc;
	protected ImportType importType;

	public AbstractAttributeImporterParseDataBaseCommand(final String name, final String taskName, final IDataController dc,
			final FlatFileImporterParameters params, final ImportType importType, final IAssetResolver assetResolver,
			final CurrencyResolver currencyResolver) {
		super(name, taskName, params);
		this.assetResolver = assetResolver;
		this.currencyResolver = currencyResolver;
		this.dc = dc;
		this.result = null;
		pf = null;
		this.importType = importType;
		Preconditions.checkNotNull(this.dc, "DataController is required.");
		// Resolvers are required only when their resolution step is enabled; the data controller
		// is always required.
		if (!this.params.isSkipAssetResolution()) {
			Preconditions.checkNotNull(this.assetResolver, "AssetResolver is required "
					+ "(unless isSkipAssetResolution is true).");
		}
		if (!this.params.isSkipCurrencyResolution()) {
			Preconditions.checkNotNull(this.currencyResolver, "CurrencyResolver is "
					+ "required (unless isSkipCurrencyResolution is true).");
		}
	}

	@Override
	protected void validateAbstract(final ICommandContext<Void> context) {
		super.validateAbstract(context);
		final String message = "Error locating or reading file " + params.getFilePath() + ".";
		if (StringUtils.isEmpty(params.getFilePath())) {
			LOG.error(message);
			eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, message));
			// Clearing lifecycleContinue stops preProcess, process and postProcess in the base
			// lifecycle.
			lifecycleContinue = false;
		}
		// The file status check runs only when a path is present; any status other than READABLE
		// stops the command with a warning.
		if (lifecycleContinue) {
			FileStatus fs = FileHelper.getFileStatus(params.getFilePath());
			if (!fs.equals(FileStatus.READABLE)) {
				LOG.error(message);
				eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, message));
				lifecycleContinue = false;
			}
		}
	}

	@Override
	protected void preProcess(final ImporterCommandContext context) {
		// A result already in the context is reused, so several commands sharing one context add
		// to the same result.
		if (result == null) {
			final IImportResult contextResult = context.getImportResult();
			if (contextResult == null) {
				LOG.debug("ImportResult not found in context, creating new instance");
				result = new FlatFileImportResult(importType);
				context.setImportResult(result);
			} else {
				result = (FlatFileImportResult) contextResult;
			}
		}

		// Cancellation stops the remaining steps and makes the command report failure.
		if (isCancelled()) {
			broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
			lifecycleContinue = false;
			commandResult = false;
		}
	}

	@Override
	protected void process(final ImporterCommandContext context) {
		final String message = "Parsing file " + pf.getFilename() + " for import task:" + getTaskName() + " (" + "commandName:" 
				+ getName() + ").";
		LOG.info(message);
		eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
	}

	@Override
	protected void postProcess(final ImporterCommandContext context) {
		// Resetting these fields lets the same command instance run again with fresh state.
		context.setImportResult(result);
		result = null;
		pf = null;
		lifecycleContinue = true;
		commandResult = true;
	}

	/**
	 * @param context the import context, marked as not all assets dropped when some attribute has data.
	 * @param attributes a list of attribute to check for empty.
	 * @return true if all attributes are empty.
	 */
	protected boolean checkEmptyAttributes(final ImporterCommandContext context, final List<Attribute<?>> attributes) {
		if (areAllAttributesEmpty(attributes)) {
			final String message = new StringBuilder().append("All assets in the file ").append(params.getFilePath())
					.append(" are dropped. Make sure you are using the correct file type format and have identifier data ")
					.append("for asset resolution, for import task:").append(getTaskName()).append(" (commandName:")
					.append(getName()).append(").")
			.toString();
			LOG.error(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
			return true;
		}
		// The context flag is only ever cleared here, never set, so one command with data is
		// enough to mark the context.
		context.setAllAssetsDropped(false);
		return false;
	}

	/**
	 * Null entries are ignored, and an empty list counts as all empty; for example, [null, empty]
	 * gives true while [null, non-empty] gives false.
	 */
	protected boolean areAllAttributesEmpty(final List<Attribute<?>> attributes) {
		for (Attribute<?> attribute : attributes) {
			if (attribute != null) {
				if (!attribute.isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	protected AssetDetailItem resolveAsset(final String assetId, final Attribute<?> attrib, final int fileLineNumber) {
		return resolveAsset(assetId, attrib.getName(), attrib.getDate(), fileLineNumber);
	}

	protected AssetDetailItem resolveAsset(final String assetId, final String attributeName, final LocalDate date, 
			final int fileLineNumber) {
		// Any item whose status is not Accepted is added to the result, so preProcess must already
		// have bound the result.
		Pair<String, AssetDetailItem> assetDetailItemPair = null;
		if (params.isSkipAssetResolution()) {
			assetDetailItemPair = retrieveAssetDetailSkipAssetResolution(assetId, attributeName, date, fileLineNumber);
		} else {
			assetDetailItemPair = retrieveAssetDetail(assetId, attributeName, date, fileLineNumber);
		}
		FlatFileParseDataUtil.logAndBroadcastAssetDetailItem(assetDetailItemPair, LOG, eventHandler, eventFactory);
		final AssetDetailItem assetDetailItem = assetDetailItemPair.getSecond();
		if (assetDetailItem.getMatchStatus() != AssetDetailItem.MatchStatus.Accepted) {
			result.addAssetDetailItem(assetDetailItem);
		}
		return assetDetailItem;
	}

	/**
	 * 
	 * @param assetId the identifier to resolve
	 * @param attrib the attribute that needs to be resolved
	 * @param fileLineNumber the line number of the offending identifier
	 * @return {@link Pair} containing the message and the assetDetailItem
	 */
	protected Pair<String, AssetDetailItem> retrieveAssetDetail(final String assetId, final Attribute<?> attrib, 
			final int fileLineNumber) {
		return retrieveAssetDetail(assetId, attrib.getName(), attrib.getDate(), fileLineNumber);
	}

	protected Pair<String, AssetDetailItem> retrieveAssetDetail(final String assetId, final String attributeName, 
			final LocalDate date, final int fileLineNumber) {
		// Delegates to the shared utility with the asset resolver and with the extended
		// availability days, currency, country and identifier types from the parameters.
		return FlatFileParseDataUtil.resolveAsset(assetResolver, attributeName, pf.getFilename(), fileLineNumber, assetId, date, 
				params.getNumberOfAssetIdentifierExtendedAvailabilityDays(), params.getAssetResolutionCurrencyCode(), 
				params.getAssetResolutionCountryCode(), params.getAssetIdentifierTypes());
	}

	protected Pair<String, AssetDetailItem> retrieveAssetDetailSkipAssetResolution(final String assetId, 
			final Attribute<?> attrib, final int fileLineNumber) {
		return retrieveAssetDetailSkipAssetResolution(assetId, attrib.getName(), attrib.getDate(), fileLineNumber);
	}

	protected Pair<String, AssetDetailItem> retrieveAssetDetailSkipAssetResolution(final String assetId, 
			final String attributeName, final LocalDate date, final int fileLineNumber) {
		// Looks the identifier up directly. A found asset that is market live is accepted with an
		// empty message; a found asset that is not live, or no asset at all, is rejected with a
		// message naming the line, date and file.
		final Asset asset = dc.getAsset(assetId);
		AssetDetailItem.MatchStatus matchStatus = null;
		String matchType = null;
		String message = null;
		if (asset != null) {
			if (dc.isMarketAssetLive(asset.getSymbol(), date)) {
				matchStatus = AssetDetailItem.MatchStatus.Accepted;
				matchType = "Exact Match";
				message = "";
			} else {
				matchStatus = AssetDetailItem.MatchStatus.Rejected;
				matchType = "Asset is not market alive";
				message = String.format("Rejected Asset '%s' on line %d (for date %s) in file: %s. "
						+ "Asset is not market alive.", assetId, fileLineNumber, date, pf.getFilename());
			}
		} else {
			matchStatus = AssetDetailItem.MatchStatus.Rejected;
			matchType = "No Match Found";
			message = String.format("Rejected Asset '%s' on line %d (for date %s) in file: %s. No match found.", assetId, 
					fileLineNumber, date, pf.getFilename());
		}
		// The date is passed in two argument positions of the detail item, along with the
		// looked-up asset, which is null when nothing was found.
		final AssetDetailItem adi = new AssetDetailItem(attributeName, date, pf.getFilename(), fileLineNumber, assetId, "", 
				matchStatus, matchType, date, asset);
		return new Pair<>(message, adi);
	}

}
