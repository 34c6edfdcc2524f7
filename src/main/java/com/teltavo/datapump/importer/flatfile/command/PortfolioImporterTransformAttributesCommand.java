/*
 * Turns the parsed holdings attributes stored in the command context under ATTRIBUTES_LIST into
 * portfolio objects and stores them under PORTFOLIOS_LIST. The unit type of each attribute picks a
 * share-, weight- or currency-based portfolio. Weight-based ones may be divided by 100 and then
 * padded with a cash asset toward a total of 1. Each portfolio then gets its reference value type
 * and, if the reference value map has its date, a specific reference value. The matching file
 * summary item is replaced by one carrying aggregate values. The lifecycle runs validateAbstract,
 * preProcess, process, then postProcess, which drops the attribute list from the context.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.importer.result.FlatFileImportResult;
import com.teltavo.datapump.importer.summary.file.FlatFileFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.IFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.PortfolioFileSummaryItem;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.CurrencyBasedPortfolio;
import com.teltavo.model.account.ReferenceValueType;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.resolver.asset.MatchDetail;
import com.teltavo.resolver.asset.MatchResult;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Command which takes Attributes which were previously parsed and created, and "transforms" them to portfolios.
 * 
 */
public class PortfolioImporterTransformAttributesCommand extends AbstractFlatFileImporterCommand
{
  /**
   * Receives the same warning and error messages that are broadcast as events, plus some messages
   * that are only logged.
   */
  private static final Logger LOG = Logger.getLogger(PortfolioImporterTransformAttributesCommand.class);
  
  /**
   * Format arguments in order are the portfolio name, its date and the cash weight value being
   * reported.
   */
  private static final String MESSAGE_PADDING = "Padding weight based portfolio %s for date:%s with cash asset so that" +
      " total weight is 1 (adding %s to cash asset value).";
  private static final String MESSAGE_NOT_BALANCED = "Weight based portfolio %s for date:%s is not balanced"; 
  
  /**
   * Supplies every switch this command reads: skip flags, currency codes, reference value
   * settings, the cash balance code and asset identifier options.
   */
  private final PortfolioImporterParameters params;
  private final IDataController dc;
  private final IAssetResolver assetResolver;
  private final CurrencyResolver currencyResolver;

  /**
   * Each resolver may be null only when the matching skip flag in params is set, because every use
   * of a resolver sits behind that flag.
   */
  public PortfolioImporterTransformAttributesCommand(String taskName, IDataController dc, 
      IAssetResolver assetResolver, CurrencyResolver currencyResolver, PortfolioImporterParameters params)
  {
    // Adds System.nanoTime() to the command name so that separately built instances get distinct
    // names in practice.
    super("PortfolioImporterTransformAttributes-"+System.nanoTime(), taskName, params);
    this.params = params;
    this.dc = dc;
    this.assetResolver = assetResolver;
    this.currencyResolver = currencyResolver;
    
    Preconditions.checkNotNull(this.dc, "DataController is required.");
    if (!this.params.isSkipAssetResolution()){
    Preconditions.checkNotNull(this.assetResolver, "AssetResolver is required (unless isSkipAssetResolution" +
        " is true).");
    }
    if (!this.params.isSkipCurrencyResolution()){
    Preconditions.checkNotNull(this.currencyResolver, "CurrencyResolver is required (unless isSkipCurrencyResolution" +
        " is true).");
    }
  }
  
  /**
   * Runs the base-currency check only when the inherited validation left lifecycleContinue true. A
   * missing base currency then clears the flag, the same flag this class clears wherever it stops
   * on an error.
   */
  @Override
  protected void validateAbstract(ICommandContext<Void> context)
  {
    super.validateAbstract(context);
    
    if (this.lifecycleContinue == true){
      // isEmpty treats both null and "" as not set.
      if (StringUtils.isEmpty(this.params.getBaseCurrencyCode())){
        eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(
            null, "Base currency ID is not set and is a required parameter."));
        lifecycleContinue = false;
      }
    }
  }

  @Override
  public String getPurposeMessage()
  {
    return "Portfolio import transform attribute for file:"+this.params.getFilePath()+".";
  }

  /**
   * If the command was cancelled before processing, it broadcasts a warning, stops the lifecycle
   * and marks the command result false.
   */
  @Override
  protected void preProcess(ImporterCommandContext context)
  {
    if (this.isCancelled()){
      this.broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
      this.lifecycleContinue = false;
      commandResult = false;
      return;
    }
  }

  /**
   * Needs ATTRIBUTES_LIST to be placed in the context by an earlier command. The list index i is
   * also used to find the matching summary item, so the attribute order must match the order of
   * the parse summary items.
   */
  @Override
  protected void process(ImporterCommandContext context)
  {
    @SuppressWarnings("unchecked")
    List<Attribute<?>> attributes = (List<Attribute<?>>)context.get("ATTRIBUTES_LIST");
    // A null or empty list only logs a warning and stops the lifecycle, and PORTFOLIOS_LIST is
    // left unset.
    if (attributes == null || attributes.isEmpty()){
      LOG.warn("attributes null or empty");
      lifecycleContinue = false;
      return;
    } 
   
    List<AbstractPortfolio> portfolios = Lists.newArrayList();
    for (int i=0; i<attributes.size(); i++){
      Attribute<?> attrib = attributes.get(i);
      AbstractPortfolio portfolio = null;
      if (attrib.getUnitType().equals(UnitType.SHARES)){
        Attribute<Double> attribTyped = Attribute.cast(attrib, Double.class);
        portfolio = getShareBasedPortfolio(attribTyped);
      } else if (attrib.getUnitType().equals(UnitType.NUMBER)){
        Attribute<Double> attribTyped = Attribute.cast(attrib, Double.class);
        portfolio = getWeightBasedPortfolio(attribTyped);
        // This cast is valid because getWeightBasedPortfolio always returns a
        // WeightBasedPortfolio.
        WeightBasedPortfolio weightPortfolio = (WeightBasedPortfolio)portfolio;
        if(params.isDivideValuesBy100()){
          // The portfolio's own holdings are treated as a Double attribute so the helper can scale
          // them. Each resulting value is then written back with updateAsset, so any padding
          // afterwards works on the scaled weights. For example, weights 40 and 60 become 0.4 and
          // 0.6.
          Attribute<Double> attribDivided =
              Attribute.cast(portfolio.getHoldings(), Double.class);
          FlatFileParseDataUtil.divideBy100(attribDivided, eventHandler, eventFactory, params, new HashSet<Tag>(), true);
          for (Map.Entry<Asset, Double> e : attribDivided.entrySet()) {
            ((WeightBasedPortfolio)portfolio).updateAsset(e.getKey(), e.getValue());
          }
        }
        // Padding runs after the optional division, so a file given in percent can reach a total
        // of 1 before the cash check.
        padWeightBasedPortfolioIfCashBalanceAssetPresent(weightPortfolio);
      } else if (attrib.getUnitType().equals(UnitType.CURRENCY)){
        Attribute<CurrencyValue> attribTyped = Attribute.cast(attrib, CurrencyValue.class);
        portfolio = getCurrencyBasedPortfolio(attribTyped);
      } else {
        // An unsupported unit type ends processing at once. Portfolios built so far are discarded,
        // because PORTFOLIOS_LIST is only put after the loop ends.
        String message = "Invalid unit type for portfolio, cannot continue:"+attrib.getUnitType()+".";
        this.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
        LOG.error(message);
        this.lifecycleContinue = false;
        return;
      }
      
      //assign reference value type to portfolio.
      //A specific value type falls back to net value unless the unit type is number.
      if(params.getReferenceValueType() != null){
    	  // Both comparisons are on toString() values. With "Specific Value" and a NUMBER unit
    	  // type, no reference value type is set here, so the portfolio keeps whatever its
    	  // constructor gave it.
    	  if(params.getReferenceValueType().toString().equals("Specific Value")){
    		  if(!params.getUnitType().equals(UnitType.NUMBER.toString())){
    			  portfolio.setReferenceValueType(ReferenceValueType.NET_VALUE);
    		  }
    	  } else {
    		  portfolio.setReferenceValueType(params.getReferenceValueType());
    	  }
    	  
      }
      
      //Handle reference value file - the reference value should be obtained from the map which was
      //generated by reading the reference value file in PortfolioImporterReferenceValueProcessorCommand (if present).
      //The date to match to obtain the reference value is the date of the portfolio just created.
      
      @SuppressWarnings("unchecked")
      Map<LocalDate, Double> referenceValueMap = (Map<LocalDate, Double>)context.get("REFERENCE_VALUE_MAP");
      
      //If reference value map is not set in context, process the reference value file and set the reference value map.
      if (referenceValueMap == null){
    	  // The processor is expected to place REFERENCE_VALUE_MAP into the shared context. If it
    	  // does not, the map is still null on the next attribute, and the processor runs again
    	  // there.
    	  PortfolioImporterReferenceValueProcessorCommand refCommand =
    			  new PortfolioImporterReferenceValueProcessorCommand(this.getTaskName(), dc, params);
    	  refCommand.execute(context);
      }
      
      // Reads the map again because the processor may have just put it there.
      referenceValueMap = (Map<LocalDate, Double>)context.get("REFERENCE_VALUE_MAP");
      CurrencyValue referenceCurrencyValue = establishReferenceCurrencyValue(referenceValueMap,
        portfolio.getDate(), params.getReferenceValueCurrencyCode());
      
      // A null result means no specific reference value applies. Each such case was already
      // reported inside establishReferenceCurrencyValue.
      if (referenceCurrencyValue != null)
      {
        portfolio.setSpecificReferenceValue(referenceCurrencyValue);
      }
      
      // Runs before the portfolio is added, and may clear lifecycleContinue without ending this
      // loop.
      updateSummaryItem(context, attrib, attributes.size(), i);
      portfolios.add(portfolio);
    }
    
    context.put("PORTFOLIOS_LIST", portfolios);
  }

  @Override
  protected void postProcess(ImporterCommandContext context)
  {
    //remove the attributes list from the command context as it is no longer needed.
    @SuppressWarnings("unchecked")
    List<Attribute<?>> attributes = (List<Attribute<?>>)context.get("ATTRIBUTES_LIST");
    // Only a non-empty list is replaced with null in the context, and an empty list is left in
    // place.
    if (attributes != null && !attributes.isEmpty()){
      context.put("ATTRIBUTES_LIST", null);
      attributes = null;
    }
  }
  
  /**
   * Maps the attribute at position index to its parse summary item and replaces that item with a
   * holdings summary. The base currency is built without a resolver when currency resolution is
   * skipped, so no resolver call is made then.
   */
  private void updateSummaryItem(ImporterCommandContext context, Attribute<?> attrib, int numAttributes, int index)
  {
    Currency baseCurrency = null;
    if (params.isSkipCurrencyResolution()){
      baseCurrency = new Currency(this.params.getBaseCurrencyCode(), null);
    }else{
      baseCurrency = this.currencyResolver.getCurrencyFor(this.params.getBaseCurrencyCode());
    }
  
    FlatFileImportResult importResult = (FlatFileImportResult)context.getImportResult();
    if (importResult != null){
      @SuppressWarnings("unchecked")
      List<IFileSummaryItem> summaryItems = importResult.getFileSummaryItems();
      if (summaryItems != null && !summaryItems.isEmpty()){
        List<IFileSummaryItem> lastParseSummaryItems = null;
        //if there are more summary items than attributes, the items belonging to this Command
        //execution are the last elements in the collection.
        if (summaryItems.size() == numAttributes){
          lastParseSummaryItems = summaryItems;
        } else if (summaryItems.size() > numAttributes) {
          lastParseSummaryItems = summaryItems.subList(summaryItems.size() - numAttributes, summaryItems.size());
        } else {
          throw new IllegalStateException("Error, summaryItems size less than number of attributes for current Command, " +
          		"state invalid.");
        }
        FlatFileFileSummaryItem summaryItem = (FlatFileFileSummaryItem)lastParseSummaryItems.get(index);
        if (summaryItem != null){
          //replace the parse summary item with one built from the holdings attribute,
          //which includes aggregate values.
          PortfolioFileSummaryItem holdingsSummaryItem = establishSummaryItem(summaryItem.getFileName(),
              summaryItem.getNumAssetsRejected(), attrib, baseCurrency);
          // subList is a view, so set on it writes straight into the import result's summary list.
          lastParseSummaryItems.set(index, holdingsSummaryItem);
        } else {
          String message = "Summary item not found on AbstractImportResult for Attribute (" + attrib.getName()+
              " "+attrib.getDate()+") , cannot update, summary report will not be correct.";
          this.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
          LOG.error(message);
        }
      
      } else {
        String message = "Summary items collection not found on AbstractImportResult for Attribute (" + attrib.getName()+
            " "+attrib.getDate()+") , invalid state, cannot update summary report for this attribute.";
        this.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
        LOG.error(message);
        this.lifecycleContinue = false;
      }
    } else {
      String message = "ImportResult not found, cannot update, summary report will not be correct.";
      this.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
      LOG.error(message);
    } 
  }
  
  /**
   * Returns a CurrencyValue only when the map exists, holds the portfolio date and the reference
   * currency code resolves, and null in every other case. The currency is looked up from params
   * again, so the code argument is used only for its null check.
   */
  private CurrencyValue establishReferenceCurrencyValue(
      Map<LocalDate, Double> referenceValueMap, LocalDate date, String referenceValueCurrencyCode)
  {
    CurrencyValue result = null;
    if (referenceValueMap != null)
    {
      if (referenceValueMap.containsKey(date))
      {
        if (referenceValueCurrencyCode != null)
        {
          Currency referenceValueCurrency = null;
          // When resolution is skipped, a Currency is built straight from the code, so that path
          // never yields null and never warns.
          if (params.isSkipCurrencyResolution()){
            referenceValueCurrency = new Currency(this.params.getReferenceValueCurrencyCode(), null);
          }else{
            referenceValueCurrency = this.currencyResolver.getCurrencyFor(this.params.getReferenceValueCurrencyCode());
          }
          if (referenceValueCurrency != null)
          {
            // The map value is unboxed here, so the amount comes straight from the reference value
            // file entry for this date.
            result = new CurrencyValue(referenceValueCurrency, referenceValueMap.get(date).doubleValue());
          }
          else
          {
            String message = "Reference value currency cannot be resolved from currency ID " + 
                params.getReferenceValueCurrencyCode() + ", specific reference value will not be set.";
            this.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
            LOG.warn(message);
          }
        }
        else
        {
          String message = "Reference value currency ID not specified, specific reference value will not be set.";
          this.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
          LOG.warn(message);
        }
      }
      else
      {
        String message = "Reference value file " + params.getReferenceValueFilePath() + 
            " does not have an entry for date " + date + ", specific reference value will not be set.";
        this.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
        LOG.warn(message);
      }
    }
    else
    {
      //reference value map not present, only logged
      String message = "Reference value map not present, specific reference value will not be set.";
      LOG.warn(message);
    }
    return result;
  }
  
  /**
   * Entries with a null value are skipped, so assets with no parsed quantity never enter the
   * portfolio. The same rule holds in the two builders below.
   */
  private ShareBasedPortfolio getShareBasedPortfolio(Attribute<Double> attrib)
  {
    ShareBasedPortfolio portfolio = new ShareBasedPortfolio(attrib.getName(), attrib.getDescription(), 
        attrib.getDate(), null);
    for (Map.Entry<Asset, Double> entry : attrib.entrySet())
    {
      if (entry.getValue() != null)
      {
        portfolio.addAsset(entry.getKey(), entry.getValue());
      }
    }
    return portfolio;
  }
  
  private WeightBasedPortfolio getWeightBasedPortfolio(Attribute<Double> attrib)
  {
    WeightBasedPortfolio portfolio = new WeightBasedPortfolio(attrib.getName(), attrib.getDescription(), 
        attrib.getDate(), null);
    for (Map.Entry<Asset, Double> entry : attrib.entrySet())
    {
      if (entry.getValue() != null)
      {
        portfolio.addAsset(entry.getKey(), entry.getValue());
      }
    }
    return portfolio;
  }
  
  /**
   * Each CurrencyValue is split into its currency and its numeric amount for addAsset.
   */
  private CurrencyBasedPortfolio getCurrencyBasedPortfolio(Attribute<CurrencyValue> attrib)
  {
    CurrencyBasedPortfolio portfolio = new CurrencyBasedPortfolio(attrib.getName(), attrib.getDescription(),
        attrib.getDate(), null);
    for (Map.Entry<Asset, CurrencyValue> entry : attrib.entrySet())
    {
      if (entry.getValue() != null)
      {
        portfolio.addAsset(entry.getKey(), entry.getValue().getCurrency(),  entry.getValue().getValue());
      }
    }
    return portfolio;
  }
  
  /**
   * Aggregate net, long and short values are computed only when both asset and currency resolution
   * ran and a base currency exists. Otherwise the values of a newly built PortfolioFileSummaryItem
   * are passed on.
   */
  private PortfolioFileSummaryItem establishSummaryItem(String fileName, int assetsRejected,
      Attribute<?> attrib, Currency baseCurrency)
  {
    PortfolioFileSummaryItem analytics = new PortfolioFileSummaryItem();
    if(!params.isSkipAssetResolution() && !params.isSkipCurrencyResolution() && baseCurrency != null){
      analytics = FlatFileParseDataUtil.getLongAndShortAndNetValues(
          this.dc, attrib, baseCurrency, eventHandler, eventFactory);
    }
    return FlatFileParseDataUtil.createHoldingsSummaryItem(
        attrib, fileName, assetsRejected, analytics.getNetMarketValue(), 
        analytics.getLongValue(), analytics.getShortValue());
  }
  
  /**
   * Warns when the total weight is neither exactly 1 nor exactly 100. The warning comes before the
   * skip-resolution check, so it is given even when padding is skipped.
   */
  protected void padWeightBasedPortfolioIfCashBalanceAssetPresent(WeightBasedPortfolio portfolio){
    double totalWeight = portfolio.getTotalWeight();
    boolean isTotalWeight1 = isSum1(totalWeight);
    
    // Exact checks, so a total that is off from 1 or 100 only by floating-point rounding still
    // counts as unbalanced.
    if(!isTotalWeight1 && !isSum100(totalWeight )){
      String message  = String.format(MESSAGE_NOT_BALANCED, portfolio.getName(), 
          portfolio.getDate().toString())+", total weight is "+totalWeight+" (not 1 or 100)";
      broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
      LOG.warn(message);
    }
    
    // The cash asset can only be found through the asset resolver, so skipping resolution ends the
    // method here.
    if (this.params.isSkipAssetResolution() == true){
      String message = "Padding of weight based portfolios using cash asset is skipped (because asset resolution is skipped).";
      broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
      LOG.warn(message);
      return;
    }
    
    Asset cashAsset = null;
    if (params.getCashBalanceCurrencyCode() != null){
      try
      {
        // The cash balance currency code is used as the "id" query value. Only an exact match is
        // accepted, and candidates that are not exact leave cashAsset null, so no padding happens.
        Map<String, String> query = new HashMap<String, String>();
        query.put("id", params.getCashBalanceCurrencyCode());
        MatchResult mResult = assetResolver.matchAsset(query, portfolio.getDate(),
          params.getAssetIdentifierTypes(),params.getNumberOfAssetIdentifierExtendedAvailabilityDays());
        MatchDetail mDetail = mResult.getExactMatch();
        if (mDetail != null)
        {
          cashAsset = mDetail.getMatchedAsset();
        }
      }
      catch (DataException e)
      {
        LOG.error(e);
      }
    }
    
    // Padding targets a total of exactly 1 and is not applied when the total is 100. The
    // cash asset absorbs the gap: with a total of 0.97 and an existing cash weight of 0.02, cash
    // becomes 0.05; without an existing cash holding, 0.03 is added as a new asset.
    if (cashAsset != null && !isTotalWeight1 && !isSum100(totalWeight))
    {
      String message = null;
      // The difference can be negative. A total of 1.04 gives -0.04, so an existing cash weight of
      // 0.10 becomes 0.06.
      double difference = 1.0 - totalWeight;
      Double holdingCashAssetValue = null;
      if (portfolio.containsAsset(cashAsset))
      {
        // The weight is read only if the asset is present, so a null here means a new cash holding
        // is added below.
        holdingCashAssetValue = portfolio.getAssetWeight(cashAsset);
      }
      if (holdingCashAssetValue != null)
      {
        portfolio.updateAsset(cashAsset, difference + holdingCashAssetValue);
        message = String.format(MESSAGE_PADDING,
            portfolio.getName(), portfolio.getDate().toString(), Double.toString(difference + holdingCashAssetValue));
      }
      else
      {
        portfolio.addAsset(cashAsset, difference);
        message =
            String.format(MESSAGE_PADDING, portfolio.getName(), portfolio.getDate().toString(), Double.toString(difference));
      }
      broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
      LOG.info(message);
    }
  }
  
  /**
   * Returns true only when the total equals 1.0 exactly, because the absolute difference must be
   * exactly zero.
   */
  private boolean isSum1(double totalWeight){
    double difference = Math.abs(totalWeight - 1.0);
    if(difference == 0.0){
      return true;
    }
    return false;
  }
  
  /**
   * Same exact comparison against 100.0, used to leave weights given in percent unpadded.
   */
  private boolean isSum100(double totalWeight){
    double difference = Math.abs(totalWeight - 100.0);
    if(difference == 0.0){
      return true;
    }
    return false;
  }
}
