/*
 * Saves one date's composite assets. It reads the date, the composite attribute/asset pairs and
 * the price map from the context and loads the "market.Price" header for that date. Pairs whose
 * attribute name clashes with an existing non-constituent attribute are skipped. Attributes,
 * assets and prices are then saved in three separate try blocks, so a failure in one marks the
 * command failed without stopping the others. postProcess removes the pair list from the context
 * afterwards.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.utils.Pair;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class MultiCompositeImporterSaveDataCommand extends AbstractFlatFileImporterCommand {

	private static final Logger LOG = Logger.getLogger(MultiCompositeImporterSaveDataCommand.class);

	private final IDataController dc;

	public MultiCompositeImporterSaveDataCommand(String taskName, IDataController dc, FlatFileImporterParameters params) {
		super("MultiCompositeImporterSaveDate-" + System.nanoTime(), taskName, params);
		this.dc = dc;
	}

	@Override
	protected void preProcess(ImporterCommandContext context) {
		// There is no return here, so the import-result check still runs; both checks only change
		// the flags.
		if (isCancelled()) {
			broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
			this.lifecycleContinue = false;
			this.commandResult = false;
		}

		if (context.getImportResult() == null) {
			logWarning("No ImportResult found in Context, not writing importer reports.");
			lifecycleContinue = false;
		}
	}

	@Override
	protected void process(ImporterCommandContext context) {
		LocalDate date = (LocalDate) context.get("CONTEXT_COMPOSITE_ASSET_DATE");

		// The start and end dates are the same, so only headers for that single date are returned;
		// the first one in sort order is used.
		SortedSet<Attribute<?>> attributes = dc.getAttributeHeaders("market.Price", date, date);
		Attribute<CurrencyValue> priceAttribute = null;
		if (!attributes.isEmpty()) {
			priceAttribute = Attribute.cast(attributes.first(), CurrencyValue.class);
		}
		// A missing price header stops the lifecycle but leaves commandResult unchanged.
		if (priceAttribute == null) {
			logWarning("Price does not exist in database for date " + date);
			lifecycleContinue = false;
			return;
		}

		List<Pair<Attribute<?>, CompositeAsset>> compositeAssetPairList = (List<Pair<Attribute<?>, CompositeAsset>>) context.get("COMPOSITE_ASSET_PAIR_LIST");
		Map<Asset, CurrencyValue> priceValues = (Map<Asset, CurrencyValue>) context.get("CONTEXT_COMPOSITE_ASSET_PRICE_VALUES");

		// No pairs for this date means nothing to save. The lifecycle stops and commandResult
		// stays true.
		if (compositeAssetPairList == null || compositeAssetPairList.isEmpty()) {
			lifecycleContinue = false;
			return;
		}
		logInfo("Saving " + compositeAssetPairList.size() + " composite assets.");

		Set<Attribute<?>> attributeSet = Sets.newHashSet();
		Set<CompositeAsset> assetSet = Sets.newHashSet();

		// Attribute names are fetched once and checked against every pair in the loop.
		Set<String> attributeNames = dc.getAttributeNames();
		for (Pair<Attribute<?>, CompositeAsset> compositeAttributeAssetPair : compositeAssetPairList) {
			Attribute<?> attribute = compositeAttributeAssetPair.getFirst();
			CompositeAsset asset = compositeAttributeAssetPair.getSecond();
			if (!attributeWithSameNameExists(attribute, attributeNames)) {
				attributeSet.add(attribute);
				assetSet.add(asset);
			} else {
				// The skipped composite's price is removed too, so no price is saved for an asset
				// that is not saved.
				priceValues.remove(asset);
				logWarning("Composite Asset with Composite Attribute name '" + attribute.getName() + "' will be ignored because another attribute with the same name exists.");
			}
		}
		//save all attribute
		long startTime = System.currentTimeMillis();
		try {
			// Attributes are saved before assets. Sets merge duplicate pairs by equality before
			// anything is saved.
			this.dc.saveAttributeSet(attributeSet);
			LOG.debug("dc.saveAttributeSet(attributeSet) took " + (System.currentTimeMillis() - startTime));
		} catch (DataException e) {
			logError("Error saving Composite Attributes - " + e.getMessage(), e);
			this.commandResult = false;
		}
		//save all assets
		try {
			startTime = System.currentTimeMillis();
			this.dc.saveAssetSet(assetSet);
			LOG.debug("dc.saveAssetSet(assetSet) took " + (System.currentTimeMillis() - startTime));
		} catch (DataException e) {
			logError("Error saving Composite Assets - " + e.getMessage(), e);
			this.commandResult = false;
		}
		
		//save all market prices 
		try {
			// The remaining prices are merged into the header attribute loaded for this date, then
			// saved as one attribute.
			priceAttribute.putAll(priceValues);
			startTime = System.currentTimeMillis();
			this.dc.saveAttribute(priceAttribute, true, EncryptionType.NONE);
			LOG.debug("dc.saveAttribute(priceAttribute), numAssets - " + priceAttribute.size() + " took " + (System.currentTimeMillis() - startTime));
		} catch (DataException e) {
			logError("Error saving composite asset prices - " + e.getMessage(), e);
			this.commandResult = false;
		}
	}

	/**
	 * Returns true only when the name already exists and its tags lack
	 * COMPOSITE_CONSTITUENTS_ATTRIBUTE. For example, an existing name tagged as composite
	 * constituents returns false, and the pair is saved.
	 */
	private boolean attributeWithSameNameExists(Attribute<?> attribute, Set<String> attributeNames) {
		if (attributeNames.contains(attribute.getName())) {
			Set<Tag> tags = dc.getTagsForAttributeName(attribute.getName());
			if (!tags.contains(Tag.COMPOSITE_CONSTITUENTS_ATTRIBUTE)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void postProcess(ImporterCommandContext context) {

		// Clearing the list means a later date that does not set a new list stops at the empty
		// check instead of saving these pairs again.
		context.put("COMPOSITE_ASSET_PAIR_LIST", null);
	}

	private void logWarning(String message) {
		LOG.warn(message);
		eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
	}

	private void logInfo(String message) {
		LOG.info(message);
		eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
	}

	private void logError(String message, Exception e) {
		LOG.error(message, e);
		eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
	}
}
