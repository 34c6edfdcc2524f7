/*
 * Turns the multi-composite chunks left in the context into composite attributes and composite
 * prices for later commands. preProcess fetches the shared import result and the chunk list, and
 * it stops the lifecycle when the command is cancelled or the list is empty. process builds a
 * CompositeAsset for each chunk and resolves every constituent identifier once. It then resolves
 * and computes each chunk's attribute, orders composites so that children come before their
 * parents, and publishes the ordered pairs and prices. Rejections add to rejectedComposites, which
 * starts from the count already in the context, and are recorded in the shared import result.
 * postProcess clears the chunk list from the context.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.internal.CompositeAttributeWithChildren;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetValueCalculatorFactory;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAttributeAssetValuesCalculator;
import com.teltavo.datapump.importer.flatfile.command.transformer.internal.CompositeAttributeAssetResolver;
import com.teltavo.datapump.importer.flatfile.command.transformer.internal.MultiCompositeImporterAssetResolver;
import com.teltavo.datapump.importer.flatfile.exception.ImportFlatFileException;
import com.teltavo.datapump.importer.flatfile.exception.InvalidValueException;
import com.teltavo.datapump.importer.flatfile.file.IMultiCompositeAssetChunk;
import com.teltavo.datapump.importer.result.AssetDetailItem;
import com.teltavo.datapump.importer.result.CompositeAssetDetailItemFactory;
import com.teltavo.datapump.importer.result.CompositeFlatFileImportResult;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.summary.file.FlatFileFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.PortfolioFileSummaryItem;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyAttributeConstituentNotFoundException;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.EqualPredicate;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class MultiCompositeTransformAttributesCommand extends AbstractFlatFileImporterCommand {
  private static final Logger LOG = Logger.getLogger(MultiCompositeTransformAttributesCommand.class);
  private final IDataController dc;
  private final IAssetResolver assetResolver;
  private final CurrencyResolver currencyResolver;
  private final MultiCompositeImporterParameters params;
  /**
   * Chunk list read from the context in preProcess; process and resolveAllAssets iterate it.
   */
  private List<IMultiCompositeAssetChunk> multicomposite;
  /**
   * Shared import result, fetched on the first preProcess and reused after that; detail and
   * summary items are appended to it.
   */
  private CompositeFlatFileImportResult result;
  /**
   * Count of rejected composites, seeded in process from CONTEXT_COMPOSITE_INVALID and raised once
   * for each composite that resolve rejects.
   */
  private int rejectedComposites;

  public MultiCompositeTransformAttributesCommand(final String taskName, final IDataController dc, final IAssetResolver assetResolver, final CurrencyResolver currencyResolver, final FlatFileImporterParameters params) {
    // The nanoTime suffix makes the command id differ between instances built with the same task
    // name.
    super("MultiCompositeTransformAttributesCommand-" + System.nanoTime(), taskName, params);
    this.dc = Preconditions.checkNotNull(dc, "DataController is required.");
    // The parameters must be MultiCompositeImporterParameters, or this cast throws
    // ClassCastException.
    this.params = (MultiCompositeImporterParameters) params;
    // A resolver may be null only when its skip flag is set; getCurrency and the asset resolver
    // rely on this pairing.
    if (!this.params.isSkipAssetResolution()) {
      Preconditions.checkNotNull(assetResolver, "AssetResolver is required (unless isSkipAssetResolution is true).");
    }
    if (!this.params.isSkipCurrencyResolution()) {
      Preconditions.checkNotNull(currencyResolver, "CurrencyResolver is required (unless isSkipCurrencyResolution is true).");
    }
    this.assetResolver = assetResolver;
    this.currencyResolver = currencyResolver;
  }

  @Override
  protected void preProcess(final ImporterCommandContext context) {
    if (result == null) {
      result = getContextResult(context);
    }
    // On cancellation, the command result is marked false as well as the lifecycle being stopped.
    // An empty list below only stops the lifecycle.
    if (isCancelled()) {
      broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
      lifecycleContinue = false;
      commandResult = false;
    }
    else {
      // Unchecked raw cast; the list is stored under this key by an earlier step.
      this.multicomposite = (List) context.get("CONTEXT_MULTICOMPOSITE_LIST");
      if ((this.multicomposite == null) || (this.multicomposite.isEmpty())) {
        final LocalDate date = (LocalDate) context.get("CONTEXT_COMPOSITE_ASSET_DATE");
        final String filename = (String) context.get("CONTEXT_FILENAME");
        final String message = "List is empty for file " + filename + " and date " + date + ". No processing will be done.";
        LOG.warn(message);
        this.eventHandler.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
        this.lifecycleContinue = false;
      }
    }
  }

  /**
   * Creates a MULTI_COMPOSITE result and stores it in the context when none exists, so later
   * commands append to the same instance.
   */
  protected CompositeFlatFileImportResult getContextResult(final ImporterCommandContext context) {
    CompositeFlatFileImportResult contextResult = (CompositeFlatFileImportResult) context.getImportResult();
    if (contextResult == null) {
      LOG.debug("ImportResult not found in context, creating new instance");
      contextResult = new CompositeFlatFileImportResult(ImportType.MULTI_COMPOSITE);
      context.setImportResult(contextResult);
    }
    return contextResult;
  }

  @Override
  protected void process(final ImporterCommandContext context) {
    // A null, empty or unknown default currency code leaves currency null and stops the lifecycle
    // before any chunk is read.
    final Currency currency = getCurrency(this.params.getDefaultCurrencyCode());
    if (currency == null) {
      final String message = "There's no Currency named " + this.params.getDefaultCurrencyCode();
      LOG.error(message);
      this.eventHandler.broadcastEvent(this.eventFactory.getGeneralErrorEvent(null, message));
      this.lifecycleContinue = false;
      return;
    }
    // Unboxing throws NullPointerException if the context lacks this count.
    this.rejectedComposites = ((Integer) context.get("CONTEXT_COMPOSITE_INVALID")).intValue();
    final LocalDate date = (LocalDate) context.get("CONTEXT_COMPOSITE_ASSET_DATE");
    final String filename = (String) context.get("CONTEXT_FILENAME");
    final List<Pair<IMultiCompositeAssetChunk, CompositeAsset>> unresolved = Lists.newArrayList();
    final Map<CompositeAsset, CurrencyValue> assetsPrices = Maps.newHashMap();
    final Map<String, CompositeAsset> namesAssets = Maps.newHashMap();
    // New assets are added to this set inside the loop, so a later chunk for the same composite is
    // checked against an earlier chunk as well as against stored assets.
    final Set<CompositeAsset> compositeAssets = (Set<CompositeAsset>) this.dc.getAssetSet(AssetType.COMPOSITE);
    for (final IMultiCompositeAssetChunk csv : this.multicomposite) {
      final CompositeAsset compositeAsset = createCompositeAsset(csv, compositeAssets);
      if (compositeAsset != null) {
        compositeAssets.add(compositeAsset);
        unresolved.add(new Pair(csv, compositeAsset));
        // Each composite is priced in the default currency at the price given in its chunk.
        assetsPrices.put(compositeAsset, new CurrencyValue(currency, csv.getCompositeAssetPrice()));
        // A repeated composite name overwrites the earlier entry here, while both chunks stay in
        // unresolved.
        namesAssets.put(csv.getCompositeAssetName(), compositeAsset);
      }
    }
    final MultiCompositeImporterAssetResolver resolver =
        new MultiCompositeImporterAssetResolver(date, namesAssets, filename, this.assetResolver, this.params.isSkipAssetResolution(), this.params.getAssetResolutionCountryCode(), this.params
            .getNumberOfAssetIdentifierExtendedAvailabilityDays(), this.params.getAssetResolutionCurrencyCode(), this.params.getAssetIdentifierTypes(), this.dc);

    final Map<String, Pair<String, AssetDetailItem>> resolvedAssets = resolveAllAssets(resolver);

    // ImportFlatFileException comes from getPrice or getExchangeRates when the date has no price
    // or exchange rate; nothing is published to the context then.
    try {
      final Collection<Pair<CompositeAttributeWithChildren, CompositeAsset>> resolved = resolve(unresolved, namesAssets, date, filename, assetsPrices, currency, resolvedAssets);
      final List<Pair<Attribute<Double>, CompositeAsset>> ordered = orderParentChild(resolved, assetsPrices);
      setContext(context, assetsPrices, ordered);
    }
    catch (final ImportFlatFileException e) {
      LOG.warn(e.getMessage());
      this.eventHandler.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, e.getMessage()));
      this.lifecycleContinue = false;
    }
  }

  /**
   * Gathers the identifiers of all chunks into one set, so an identifier used by several
   * composites is resolved only once; the result is keyed by the raw identifier.
   */
  protected Map<String, Pair<String, AssetDetailItem>> resolveAllAssets(MultiCompositeImporterAssetResolver resolver) {
    Set<String> unresolvedAssets = Sets.newHashSet();
    for (IMultiCompositeAssetChunk csv : this.multicomposite) {
      unresolvedAssets.addAll(csv.getAssetValues().keySet());
    }

    Map<String, Pair<String, AssetDetailItem>> resolvedAssets = Maps.newHashMap();
    for (String assetId : unresolvedAssets) {
      resolvedAssets.put(assetId, resolver.resolveAsset(assetId));
    }
    return resolvedAssets;
  }

  /**
   * Emits an entry once it has no children, or once all of its children appear among the symbols
   * already emitted. With A (child B) before B, the first pass emits B, and the second pass emits
   * A. A pass that emits nothing means the remaining entries wait on each other or on children
   * that are never emitted; those entries are dropped.
   */
  private List<Pair<Attribute<Double>, CompositeAsset>> orderParentChild(final Collection<Pair<CompositeAttributeWithChildren, CompositeAsset>> unresolved, final Map<CompositeAsset, CurrencyValue> assetsPrices) {
    final List<Pair<Attribute<Double>, CompositeAsset>> retVal = Lists.newArrayList();
    final Set<String> assetsAlreadyIn = Sets.newHashSet();
    Collection<Pair<CompositeAttributeWithChildren, CompositeAsset>> remaining = Lists.newArrayList(unresolved);
    while (!remaining.isEmpty()) {
      final int initialSize = remaining.size();
      final Iterator<Pair<CompositeAttributeWithChildren, CompositeAsset>> iterator = remaining.iterator();
      while (iterator.hasNext()) {
        final Pair<CompositeAttributeWithChildren, CompositeAsset> pair = iterator.next();
        final CompositeAttributeWithChildren attribute = pair.getFirst();
        final CompositeAsset asset = pair.getSecond();
        if ((attribute.hasNoChildren()) || (assetsAlreadyIn.containsAll(attribute.getChildren()))) {
          retVal.add(new Pair(attribute.getAttribute(), asset));
          assetsAlreadyIn.add(asset.getSymbol());
          iterator.remove();
        }
      }
      // Progress was made, so another pass may free entries whose children were just emitted.
      if (remaining.size() != initialSize) {
        continue;
      }
      final String message = "A parent Asset has its own parent as child: " + getDescriptionForAttributes(remaining);
      LOG.warn(message);
      this.eventHandler.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
      // Prices of the dropped composites are removed so that the published price map matches the
      // published pairs.
      removePricesOfRemaining(assetsPrices, remaining);
      break;
    }

    return retVal;
  }

  private void removePricesOfRemaining(final Map<CompositeAsset, CurrencyValue> assetsPrices, final Collection<Pair<CompositeAttributeWithChildren, CompositeAsset>> remaining) {
    for (final Pair<CompositeAttributeWithChildren, CompositeAsset> pair : remaining) {
      final CompositeAsset asset = pair.getSecond();
      assetsPrices.remove(asset);
    }
  }

  private String getDescriptionForAttributes(final Collection<Pair<CompositeAttributeWithChildren, CompositeAsset>> remaining) {
    final StringBuilder sb = new StringBuilder(200);
    for (final Pair<CompositeAttributeWithChildren, CompositeAsset> pair : remaining) {
      sb.append(" - Attribute: ");
      sb.append(pair.getFirst().getAttribute().getName());
      sb.append(" and CompositeAsset: ");
      sb.append(pair.getSecond().getSymbol());
    }
    return sb.toString();
  }

  /**
   * Matching uses CompositeAsset.equals through EqualPredicate. A match with a different
   * composition attribute name is rejected with a warning and null. Otherwise the new instance is
   * returned, not the existing one.
   */
  private CompositeAsset createCompositeAsset(final IMultiCompositeAssetChunk csv, final Set<CompositeAsset> compositeAssets) {
    final CompositeAsset asset = new CompositeAsset(csv.getCompositeAssetName(), csv.getCompositionAttributeName());
    final CompositeAsset existent = (CompositeAsset) CollectionUtils.find(compositeAssets, new EqualPredicate(asset));
    if ((existent != null) && (!existent.getCompositionAttributeName().equals(asset.getCompositionAttributeName()))) {
      final String message = "Invalid attribute name " + asset.getCompositionAttributeName() + " for CompositeAsset" + asset.getSymbol() + ". Previous attribute name was " + existent.getCompositionAttributeName() + ".";
      LOG.warn(message);
      this.eventHandler.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
      return null;
    }
    return asset;
  }

  /**
   * For each chunk, resolves the attribute, then computes its values. A failure at either stage
   * rejects only that composite: its price is removed, rejectedComposites is raised and a rejected
   * detail item is recorded. Rejected constituents are the chunk's values minus the accepted ones,
   * so 10 values with 8 accepted gives 2 rejected.
   */
  private List<Pair<CompositeAttributeWithChildren, CompositeAsset>> resolve(final List<Pair<IMultiCompositeAssetChunk, CompositeAsset>> unresolved, final Map<String, CompositeAsset> namesAssets, final LocalDate date, final String filename, final Map<CompositeAsset, CurrencyValue> assetsPrices, final Currency currency,
                                                                             final Map<String, Pair<String, AssetDetailItem>> resolvedAssets) {
    final CompositeAttributeAssetResolver resolver = new CompositeAttributeAssetResolver(date, namesAssets, filename, this.eventHandler, this.eventFactory, this.result, resolvedAssets);
    // Built before the loop, so a missing price or exchange rate aborts the whole file rather than
    // a single composite.
    final CompositeAttributeAssetValuesCalculator calculator = getCalculator(date, assetsPrices, currency);
    final List<Pair<CompositeAttributeWithChildren, CompositeAsset>> retVal = Lists.newArrayList();
    int loadedComposites = 0;
    for (final Pair<IMultiCompositeAssetChunk, CompositeAsset> pair : unresolved) {
      final IMultiCompositeAssetChunk chunk = pair.getFirst();
      final CompositeAsset compositeAsset = pair.getSecond();
      final CompositeAttributeWithChildren attribute = resolver.resolve(chunk);
      final Integer assetsAccepted = attribute.getAttribute().getAssetCount();
      final Integer assetsRejected = chunk.getAssetValues().size() - assetsAccepted.intValue();
      // A composite with no resolved children is skipped, and its price is dropped with it.
      if (attribute.isEmpty()) {
        final String message = "The composite " + compositeAsset.getSymbol() + " in line " + chunk.getChunkLineNumber() + " will be skipped. Reason: There are no children assets.";
        LOG.warn(message);
        this.eventHandler.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
        assetsPrices.remove(compositeAsset);
        this.rejectedComposites += 1;
        this.result.addCompositeAssetDetailItem(CompositeAssetDetailItemFactory.buildRejected(chunk.getCompositionAttributeName(), date, filename, compositeAsset.getSymbol(), message, assetsAccepted, assetsRejected, chunk.getChunkLineNumber()));
      }
      else
        try {
          final Attribute<Double> actualAttribute = calculator.resolve(attribute.getAttribute(), chunk);
          // The computed attribute replaces the resolved one, so orderParentChild emits the
          // computed values.
          attribute.setAttribute(actualAttribute);
          retVal.add(new Pair(attribute, compositeAsset));
          loadedComposites += 1;
          this.result.addCompositeAssetDetailItem(CompositeAssetDetailItemFactory.buildAccepted(chunk.getCompositionAttributeName(), date, filename, compositeAsset.getSymbol(), assetsAccepted, assetsRejected, chunk.getChunkLineNumber()));
        }
        catch (final InvalidValueException e) {
          assetsPrices.remove(compositeAsset);
          final String message = "Cannot process the CompositeAsset  " + compositeAsset.getSymbol() + " since: " + e.getMessage();
          LOG.warn(message);
          this.eventHandler.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
          this.rejectedComposites += 1;
          this.result.addCompositeAssetDetailItem(CompositeAssetDetailItemFactory.buildRejected(chunk.getCompositionAttributeName(), date, filename, compositeAsset.getSymbol(), message, assetsAccepted, assetsRejected, chunk.getChunkLineNumber()));
        }
        catch (final CurrencyAttributeConstituentNotFoundException e) {
          assetsPrices.remove(compositeAsset);
          final String message = "Error converting the exchange. Reason: " + e.getMessage();
          LOG.warn(message);
          this.eventHandler.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
          this.rejectedComposites += 1;
          this.result.addCompositeAssetDetailItem(CompositeAssetDetailItemFactory.buildRejected(chunk.getCompositionAttributeName(), date, filename, compositeAsset.getSymbol(), message, assetsAccepted, assetsRejected, chunk.getChunkLineNumber()));
        }
    }
    // The rejected total includes composites counted before this command, not only those rejected
    // here.
    this.result.addFileSummaryItem(createMultiCompositeFileSummaryItem(date, filename, loadedComposites, this.rejectedComposites));
    return retVal;
  }

  private CompositeAttributeAssetValuesCalculator getCalculator(final LocalDate date, final Map<CompositeAsset, CurrencyValue> assetsPrices, final Currency currency) {
    // Both lookups throw ImportFlatFileException when data for the date is absent.
    final Attribute<CurrencyValue> price = getPrice(date, assetsPrices);
    final CurrencyAttribute exchangeRates = getExchangeRates(date);

    final CompositeAssetValueCalculatorFactory factory = new CompositeAssetValueCalculatorFactory(price, currency, exchangeRates);
    return new CompositeAttributeAssetValuesCalculator(factory);
  }

  private CurrencyAttribute getExchangeRates(final LocalDate date) {
    final CurrencyAttribute exchangeRates = this.dc.getCurrencyAttribute("Exchange Rate", date);
    if (exchangeRates == null) {
      throw new ImportFlatFileException("There's no Exchange Rate for " + date);
    }
    return exchangeRates;
  }

  /**
   * Returns null for a null or empty code. With currency resolution skipped, a Currency is built
   * directly from the code without a lookup.
   */
  private Currency getCurrency(final String currencyId) {
    Currency currency = null;
    if ((currencyId != null) && (!currencyId.isEmpty())) {
      if (this.params.isSkipCurrencyResolution()) {
        currency = new Currency(currencyId, null);
      }
      else {
        currency = this.currencyResolver.getCurrencyFor(currencyId);
      }
    }

    return currency;
  }

  /**
   * Loads market.Price for the date and adds the chunk prices to it, so the calculator sees the
   * composite prices next to the stored prices.
   */
  private Attribute<CurrencyValue> getPrice(final LocalDate date, final Map<CompositeAsset, CurrencyValue> compositeAssetPrices) {
    final Attribute<?> price = this.dc.getAttribute("market.Price", date);
    if (price == null) {
      throw new ImportFlatFileException("There's no market.Price for " + date);
    }
    final Attribute<CurrencyValue> pricecv = Attribute.cast(price, CurrencyValue.class);

    pricecv.putAll(compositeAssetPrices);
    return pricecv;
  }

  private void setContext(final ImporterCommandContext context, final Map<CompositeAsset, CurrencyValue> assetsPrices, final List<Pair<Attribute<Double>, CompositeAsset>> resolved) {
    // No ordered pairs means nothing was accepted, so the lifecycle stops and the context is
    // flagged as having dropped all assets.
    if ((resolved == null) || (resolved.isEmpty())) {
      final LocalDate date = (LocalDate) context.get("CONTEXT_COMPOSITE_ASSET_DATE");
      final String filename = (String) context.get("CONTEXT_FILENAME");
      final String message = "No results were obtained for file " + filename + " and date " + date + ".";
      LOG.warn(message);
      this.eventHandler.broadcastEvent(this.eventFactory.getGeneralWarningEvent(null, message));
      this.lifecycleContinue = false;
      context.setAllAssetsDropped(true);
    }
    else {
      // Later commands read the ordered pairs and the filtered prices from these keys.
      context.put("COMPOSITE_ASSET_PAIR_LIST", resolved);
      context.put("CONTEXT_COMPOSITE_ASSET_PRICE_VALUES", assetsPrices);
      context.setAllAssetsDropped(false);
    }
  }

  /**
   * The portfolio summary type is reused; its asset counts here are counts of composites.
   */
  private FlatFileFileSummaryItem createMultiCompositeFileSummaryItem(final LocalDate date, final String filename, final int assetsLoaded, final int assetsRejected) {
    final PortfolioFileSummaryItem summaryItem = new PortfolioFileSummaryItem();
    summaryItem.setDataItemDate(date);
    summaryItem.setDataItemName("Composite for " + date);
    summaryItem.setFileName(filename);
    summaryItem.setNumAssetsLoaded(assetsLoaded);
    summaryItem.setNumAssetsRejected(assetsRejected);
    return summaryItem;
  }

  @Override
  protected void postProcess(final ImporterCommandContext context) {
    // Clears the chunk list so later steps do not process it again.
    context.put("CONTEXT_MULTICOMPOSITE_LIST", null);
  }
}
