package com.teltavo.datapump.importer.flatfile.command.transformer.internal;

import com.teltavo.datapump.importer.flatfile.command.internal.CompositeAttributeWithChildren;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.importer.flatfile.exception.ImportFlatFileException;
import com.teltavo.datapump.importer.flatfile.file.IMultiCompositeAssetChunk;
import com.teltavo.datapump.importer.flatfile.file.MultiCompositeAssetData;
import com.teltavo.datapump.importer.result.AssetDetailItem;
import com.teltavo.datapump.importer.result.FlatFileImportResult;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.utils.Pair;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * This is a private implementation class that converts a CSV representing a multi-Composite into a Composite Attribute with its constituents added
 * 
 *
 */
public class CompositeAttributeAssetResolver {

  /**
   * Turns one multi-composite chunk into a composite attribute. Constituents that fail validation
   * are dropped with a warning rather than failing the whole chunk.
   */
  private static final Logger LOG = Logger.getLogger(CompositeAttributeAssetResolver.class);

  private final LocalDate date;
  private final Map<String, CompositeAsset> compositeAssetNamesMatcher;
  private final String filename;
  private final EventHandler<Void> eventHandler;
  private final EventFactory<Void> eventFactory;

  private final FlatFileImportResult result;
  private final Map<String, Pair<String, AssetDetailItem>> resolvedAssets;

  public CompositeAttributeAssetResolver(LocalDate date, Map<String, CompositeAsset> compositeAssetNamesMatcher, String filename, EventHandler<Void> eventHandler, EventFactory<Void> eventFactory, FlatFileImportResult result, Map<String, Pair<String, AssetDetailItem>> resolvedAssets) {
    super();
    this.date = date;
    this.compositeAssetNamesMatcher = compositeAssetNamesMatcher;
    this.filename = filename;
    this.eventHandler = eventHandler;
    this.eventFactory = eventFactory;
    this.result = result;
    this.resolvedAssets = resolvedAssets;
  }

  /**
   * Resolves the asset
   * @param csv The row of the flat file
   */
  public CompositeAttributeWithChildren resolve(IMultiCompositeAssetChunk csv) {

    // BENCHMARK is the only tag that depends on the chunk. The values are filled in only after
    // every entry has been resolved.
    Attribute<Double> attribute = Attribute.getDoubleInstance(csv.getCompositionAttributeName(), csv.getCompositionAttributeDescription(), date, UnitType.NUMBER, null, getTags(csv.getCompositionAttributeBenchmarkFlag()));
    CompositeAttributeWithChildren compositeAttributeWithChildren = new CompositeAttributeWithChildren(attribute);

    Map<Asset, Double> resolvedAssets = resolveEntries(csv, compositeAttributeWithChildren);

    attribute.putAll(resolvedAssets);

    return compositeAttributeWithChildren;
  }

  /**
   * Builds the tags of the composite attribute
   * @param isBenchmark whether the attribute is a benchmark
   * @return the tags
   */
  private Set<Tag> getTags(boolean isBenchmark) {
    // DISPLAY_AS_PERCENT and COMPOSITE_CONSTITUENTS_ATTRIBUTE are always present.
    Set<Tag> tags = Sets.newHashSet();
    tags.add(Tag.DISPLAY_AS_PERCENT);
    tags.add(Tag.COMPOSITE_CONSTITUENTS_ATTRIBUTE);

    if (isBenchmark) {
      tags.add(Tag.BENCHMARK);
    }

    return tags;
  }

  /**
   * Resolves all the assetName with their values
   * @param csv The row of the flat file
   * @param attribute The attribute for which the asset belongs to
   * @return A mapping between a given asset and its given value
   */
  private Map<Asset, Double> resolveEntries(IMultiCompositeAssetChunk csv, CompositeAttributeWithChildren attribute) {
    Map<Asset, Double> resolvedEntries = Maps.newHashMap();

    // If two IDs resolve to the same Asset, the later one in iteration order overwrites the
    // earlier value.
    for (Map.Entry<String, MultiCompositeAssetData> entry : csv.getAssetValues().entrySet()) {
      try {
        Asset asset = resolveAsset(entry.getKey(), entry.getValue().getAssetValue(), entry.getValue().getLineNumber(), csv, attribute);
        resolvedEntries.put(asset, entry.getValue().getAssetValue());
      } catch (ImportFlatFileException e) {
        // Only ImportFlatFileException is caught here, so any other exception ends the whole
        // chunk.
        logWarning(e.getMessage());
      }
    }
    return resolvedEntries;
  }

  /**
   * Logs a warning
   * 
   * @param message The warning message to add to the log.
   */
  private void logWarning(String message) {
    LOG.warn(message);
    eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
  }

  /**
   * Resolve the given asset name
   * 
   * @param assetId The identifier of the asset
   * @param value The value of the asset
   * @param lineNumber The line number of the asset identifier
   * @param csv The row of the flat file
   * @param attribute The attribute for which the asset belongs to
   * @return the resolved asset
   */
  private Asset resolveAsset(String assetId, Double value, Integer lineNumber, IMultiCompositeAssetChunk csv, CompositeAttributeWithChildren attribute) {
    // The value is checked before the ID. A null value with an empty ID therefore reports the ID
    // as blank, not as "empty".
    validateValueNotNull(value, assetId, csv);
    validateAssetNameNotEmpty(assetId, csv);

    // If it is a composite asset, add it to composite constituent names of attribute
    if (compositeAssetNamesMatcher.containsKey(assetId)) {
      // This is recorded before resolution and validation, so the composite stays a child even if
      // the null-asset check below throws.
      attribute.addChild(assetId);
    }

    // Resolve the asset detail
    AssetDetailItem assetDetailItem = resolveAsset(assetId, lineNumber, csv);
    Asset asset = assetDetailItem.getMatchedAsset();

    // Check if resolvedAsset is valid
    validateAssetNotNull(asset, assetId, csv);

    LOG.debug("Attribute " + csv.getCompositionAttributeName() + " contains asset:" + asset.getSymbol());
    return asset;
  }

  /**
   * Checks if the asset identifier is NOT empty
   * @param key
   * @param csv
   */
  protected void validateAssetNameNotEmpty(String key, IMultiCompositeAssetChunk csv) {
    // Check if key is blank
    if (StringUtils.isEmpty(key)) {
      // StringUtils.isEmpty is true only for null or ""; a whitespace-only ID passes.
      throw new ImportFlatFileException(getEmptyAssetIdMessage(csv));
    }
  }

  /**
   * Checks that the resolved asset is not null
   * @param asset
   * @param assetId
   * @param csv
   */
  protected void validateAssetNotNull(Asset asset, String assetId, IMultiCompositeAssetChunk csv) {
    // Check if resolvedAsset is valid
    if (asset == null) {
      throw new ImportFlatFileException(getInvalidAssetMessage(csv, assetId));
    }
  }

  /**
   * Checks that the asset value is not null
   * @param value
   * @param assetId
   * @param csv
   */
  protected void validateValueNotNull(Double value, String assetId, IMultiCompositeAssetChunk csv) {
    // Check if value is null
    if (value == null) {
      // A null value gets the same message as an unresolved asset.
      throw new ImportFlatFileException(getInvalidAssetMessage(csv, assetId));
    }
  }

  /**
   * Creates a message for when the asset identifier is empty
   * @return
   */
  protected String getEmptyAssetIdMessage(IMultiCompositeAssetChunk csv) {
    return getInvalidAssetMessage(csv, "empty");
  }

  /**
   * Creates a message for when the asset is invalid
   * @return
   */
  protected String getInvalidAssetMessage(IMultiCompositeAssetChunk csv, String assetId) {
    return "Asset for Composite Attribute" + csv.getCompositionAttributeName() + " at row " + csv.getChunkLineNumber() + " in file:" + filename + " appears invalid, asset ID is " + assetId + ", this asset/value will be skipped.";
  }

  /**
   * Resolves the asset and reports its message the result
   * @param assetId The identifier of the asset
   * @param lineNumber The line number of the asset from input CSV
   * @param csv The row of the flat file
   * @return The fully resolved AssetDetailItem
   */
  protected AssetDetailItem resolveAsset(String assetId, Integer lineNumber, IMultiCompositeAssetChunk csv) {
    // Resolve the asset
    Pair<String, AssetDetailItem> originalPair = resolvedAssets.get(assetId);

    // Precondition: assetId must be a key of resolvedAssets. The setters below act on the
    // makeCopy() result, not on the cached pair that later chunks reuse for the same ID.
    AssetDetailItem item = originalPair.getSecond().makeCopy();

    // These overwrite the placeholder line number and composite name set by
    // MultiCompositeImporterAssetResolver.
    item.setLineNumber(lineNumber);
    item.setDataItemName(csv.getCompositeAssetName());

    // This must follow setLineNumber, because the line placeholder is replaced with the item's
    // line number.
    String message = resolveMessage(originalPair.getFirst(), item);

    Pair<String, AssetDetailItem> modifiedPair = new Pair<String, AssetDetailItem>(message, item);

    // Log the info
    FlatFileParseDataUtil.logAndBroadcastAssetDetailItem(modifiedPair, LOG, eventHandler, eventFactory);

    // If not accepted, add this asset info to the result
    if (item.getMatchStatus() != AssetDetailItem.MatchStatus.Accepted) {
      result.addAssetDetailItem(item);
    }
    return item;
  }

  /**
   * Replaces the placeholder name and line number in the message
   * @param message
   * @param item
   * @return the message with the placeholders replaced
   */
  private String resolveMessage(String message, AssetDetailItem item) {
    // For example, "on line 9999" becomes "on line 42" when the item's line number is 42.
    String retVal = message.replace(MultiCompositeImporterAssetResolver.ARBITRARY_COMPOSITE_ASSET_NAME, item.getInputSourceFile());
    retVal = retVal.replace(String.valueOf(MultiCompositeImporterAssetResolver.ARBITRARY_LINE_NUMBER), String.valueOf(item.getLineNumber()));

    return retVal;
  }
}
