package com.teltavo.datapump.importer.flatfile.command.transformer.internal;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.importer.result.AssetDetailItem;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.Pair;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * This is a private intermediary class needed to resolve an asset which name appears in a MultiComposite file into the appropriate
 * Asset domain object.
 * 
 */
public class MultiCompositeImporterAssetResolver {

  // Placeholder values, later replaced by the composite asset name and line number
  public static final String ARBITRARY_COMPOSITE_ASSET_NAME = "%COMPOSITE_ASSET_NAME%";
  /**
   * Placeholders, because resolution happens once per asset ID, with no chunk or line.
   * CompositeAttributeAssetResolver replaces the name and the textual "9999" in copied items and
   * messages.
   */
  public static final int ARBITRARY_LINE_NUMBER = 9999;
  
  private static final Logger LOG = Logger.getLogger(MultiCompositeImporterAssetResolver.class);
  
  private final LocalDate date;
  private final Map<String, CompositeAsset> compositeAssetNamesMatcher;
  private final String filename;
  private final IAssetResolver assetResolver;
  private final boolean skipAssetResolution;
  private final String assetResolutionCountryCode;
  private final int numberOfAssetIdentiferExtendedAvailablityDays;
  private final String assetResolutionCurrencyCode;
  private final List<String> assetIdentifierTypes;
  private final IDataController dc;

  public MultiCompositeImporterAssetResolver(LocalDate date, Map<String, CompositeAsset> compositeAssetNamesMatcher, String filename, IAssetResolver assetResolver, boolean skipAssetResolution, String assetResolutionCountryCode, int numberOfAssetIdentiferExtendedAvailablityDays, String assetResolutionCurrencyCode, List<String> assetIdentifierTypes, IDataController dc) {
    super();
    this.date = date;
    this.compositeAssetNamesMatcher = compositeAssetNamesMatcher;
    this.filename = filename;
    this.assetResolver = assetResolver;
    this.skipAssetResolution = skipAssetResolution;
    this.assetResolutionCountryCode = assetResolutionCountryCode;
    this.numberOfAssetIdentiferExtendedAvailablityDays = numberOfAssetIdentiferExtendedAvailablityDays;
    this.assetResolutionCurrencyCode = assetResolutionCurrencyCode;
    this.assetIdentifierTypes = assetIdentifierTypes;
    this.dc = dc;
  }

  /**
   * Resolves the asset
   * @param assetId The identifier of the asset
   * @return the AssetDetailItem (with the corresponding Log message)
   */
  public Pair<String, AssetDetailItem> resolveAsset(String assetId) {
    // Resolve the asset
    Pair<String, AssetDetailItem> pair;
    // Known composite names take precedence over both the asset resolver and the data-controller
    // lookup.
    if (compositeAssetNamesMatcher.containsKey(assetId)) {
      // Is the asset name a composite asset name? If yes then we already have
      // the asset
      Asset asset = compositeAssetNamesMatcher.get(assetId);
      // An accepted match carries an empty message.
      pair = new Pair<String, AssetDetailItem>("", getAssetDetailItem(assetId, asset, AssetDetailItem.MatchStatus.Accepted, "Exact Match"));
    } else {
      // Otherwise try to match the asset name another way...
      pair = resolveAssetDetail(assetId);
    }
    // Log the info
    LOG.debug("Resolved asset: " + assetId);
    return pair;
  }
  
  /**
   * Resolves the the asset
   * @param assetId The identifier of the asset
   * @return the AssetDetailItem
   */
  protected Pair<String, AssetDetailItem> resolveAssetDetail(String assetId) {
    // When skipping resolution, only an exact ID lookup in the data controller is done, with no
    // resolver matching.
    if (skipAssetResolution) {
      return retrieveAssetDetailSkipAssetResolution(assetId);

    } else {
      return retrieveAssetDetail(assetId);
    }
  }

  /**
   * Retrieve an AssetDetailItem from the supplied key.
   * 
   * @param key The identifier of the asset
   * @return the AssetDetailItem (with the corresponding Log message)
   */
  private Pair<String, AssetDetailItem> retrieveAssetDetail(String key) {

    return FlatFileParseDataUtil.resolveAsset(assetResolver, ARBITRARY_COMPOSITE_ASSET_NAME, filename, ARBITRARY_LINE_NUMBER, key, date, numberOfAssetIdentiferExtendedAvailablityDays, assetResolutionCurrencyCode, assetResolutionCountryCode, assetIdentifierTypes);
  }

  /**
   * Do not resolve the asset at all. Just try to find an asset in DB which is
   * associated with the input id
   * 
   * @param assetId The identifier of the asset
   * @return the AssetDetailItem (with the corresponding Log message)
   */
  private Pair<String, AssetDetailItem> retrieveAssetDetailSkipAssetResolution(String assetId) {
    Asset asset = dc.getAsset(assetId);
    // A miss still returns an item, Rejected and with a null asset, so the caller can report it
    // and then drop it.
    if (asset != null) {
      AssetDetailItem item = getAssetDetailItem(assetId, asset, AssetDetailItem.MatchStatus.Accepted, "Exact Match");
      return new Pair<String, AssetDetailItem>("", item);
    } else {
      AssetDetailItem item = getAssetDetailItem(assetId, asset, AssetDetailItem.MatchStatus.Rejected, "No Match Found");
      // %d of ARBITRARY_LINE_NUMBER prints "9999", the same text the caller replaces with the real
      // line number.
      String message = String.format("Rejected Asset '%s' on line %d (for date %s) in file: %s. No match found.", item.getInputIdentifier(), ARBITRARY_LINE_NUMBER, item.getDataItemDate(), filename);
      return new Pair<String, AssetDetailItem>(message, item);
    }
  }

  /**
   * Get an AssetDetailItem instance
   * 
   * @param assetId The identifier used to find the asset
   * @param asset The resolved asset
   * @param status the match status of this item
   * @param matchType A textual description of how this match was made (e.g. exact match, ticker match)
   * @return the AssetDetailItem instance.
   */
  protected AssetDetailItem getAssetDetailItem(String assetId, Asset asset, AssetDetailItem.MatchStatus status, String matchType) {
    // date is passed twice, as the item's first and last date arguments. The name and line number
    // are placeholders filled in per chunk.
    return new AssetDetailItem(ARBITRARY_COMPOSITE_ASSET_NAME, date, filename, ARBITRARY_LINE_NUMBER, assetId, "", status, matchType, date, asset);
  }
}
