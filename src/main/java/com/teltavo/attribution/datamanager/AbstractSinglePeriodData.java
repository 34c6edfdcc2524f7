/*
 * Builds every input for one attribution period in the constructor, and later exposes it through
 * read-only views. The constructor loads prices and exchange rates and resolves the portfolio,
 * falling back to a benchmark attribute when no portfolio has that name. It filters the portfolio
 * and converts it to base-currency holdings, then loads the benchmark scaled to the portfolio's
 * reference value and computes base-currency forward returns and totals over the union of assets.
 * The order matters: returnCalculator must exist before any lookup, and setPortfolio must run
 * before getMarketBenchmark because scaling reads referenceSize. When enabled, user-supplied
 * returns are rescaled by referenceSize and compared with the computed totals to give trading
 * effects.
 */
package com.teltavo.attribution.datamanager;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.analytics.LongShortProcessingInfo;
import com.teltavo.attribution.jobs.IParameters;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.compute.DefaultErrorHandler;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesDataController;
import com.teltavo.timeseries.returns.AssetReturnCalculator;
import com.teltavo.timeseries.returns.AssetReturnCalculatorFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base data container for a single attribution period.
 */

public abstract class AbstractSinglePeriodData implements
		ISinglePeriodData
{

	/** allowance for precision errors */
	
	public static final double TOLERANCE = 1e-9;

	/** The logger for this class */
	private static Logger logger = Logger.getLogger(AbstractSinglePeriodData.class);
	
	/**
	 * Set in setPortfolio to the unfiltered portfolio's base-currency reference value and checked
	 * to exceed TOLERANCE; the benchmark and user returns are both scaled by it.
	 */
	private double referenceSize = 0;		
	private UnitType unit;
	/**
	 * Base-currency holdings after the cash, long/short and missing-price filtering;
	 * expandedPortfolio holds the same holdings passed through the controller's expansion, and
	 * period returns are computed on that expanded form.
	 */
	private Map<Asset, Double> portfolio = null;
	private Map<Asset, Double> expandedPortfolio = null;
	private final Map<Asset, Double> benchmark;
	/**
	 * Assigned only when a benchmark exists; otherwise getActivePortfolio returns the expanded
	 * portfolio instead.
	 */
	private Map<Asset, Double> activePortfolio;
	private final Currency basecurrency;
	private final Attribute<CurrencyValue> prices;
	private final CurrencyAttribute exchangeRates;
	private final Set<Asset> allAssets;
	private final double totalPortfolioReturns;
	/**
	 * Stays 0 when there is no benchmark, so getUserBenchmarkReturns also yields 0 unless user
	 * benchmark returns were stored.
	 */
	private double totalBenchmarkReturns = 0;
	
	//Variables used when user supplies their own returns
	
	private Double userPortfolioReturns = null;
	/**
	 * Both user-return fields stay null when user returns are switched off or none are stored;
	 * null makes the user getters fall back to computed totals and the trading-cost getters return
	 * null.
	 */
	private Double userBenchmarkReturns = null;
	private final TimeSeriesDataController tsdc;
	private final AssetReturnCalculator returnCalculator;
	/**
	 * Base-currency forward return per asset for this period, keyed over allAssets; a HashMap is
	 * used so null values can be kept.
	 */
	private final Map<Asset, Double> fwdReturnsBase;
	private final SinglePeriod sp;
	private final boolean skipMissingPriceAssets;
	private final boolean useUserReturns;

	/**
	 * The steps run in a fixed order: prices, then exchange rates, then the return calculator,
	 * then portfolio, benchmark, asset union, forward returns and totals; each step reads fields
	 * set by the steps before it.
	 */
	public AbstractSinglePeriodData(SinglePeriod sp, TimeSeriesDataController tsdc, IParameters params,boolean skipMissingPriceAssets)
	{	this.tsdc = tsdc;
	    this.sp= sp;
	    this.skipMissingPriceAssets=skipMissingPriceAssets;
		this.basecurrency = new Currency(params.getBaseCurrencyCode(), "");
		this.useUserReturns=params.getUseUserReturns();
		
		//Retrieve prices, exchange rates, and returns
		
		this.prices = Attribute.cast(this.tsdc.getAttribute(params.getPriceAttributeName(), null), CurrencyValue.class);
	    // A missing price attribute or exchange-rate attribute aborts construction with
	    // IllegalArgumentException rather than producing partial data.
	    if(this.prices == null)
	    	throw new IllegalArgumentException(String.format("Specified prices not found on [%s]", params.getPriceAttributeName(), sp.getPreviousTradingDay().toString()));
		this.exchangeRates = this.tsdc.getCurrencyAttribute("Exchange Rate");
	    if(this.exchangeRates == null)
	    	throw new IllegalArgumentException(String.format("Exchange Rates not found on [%s]", sp.getPreviousTradingDay().toString()));

	    // Must be built before setPortfolio and getMarketBenchmark, which pass it to the
	    // controller's portfolio and benchmark lookups.
	    returnCalculator = AssetReturnCalculatorFactory.getAssetReturnCalculator(params.getReturnsStrategy(), params.getPriceAttributeName(), params.getReturnsAttributeName(), this.tsdc.getDataController());

		
		//Make sure there's a portfolio
		
		this.setPortfolio(params);
		
		//Setup the benchmark
		
		benchmark = this.getMarketBenchmark(params.getBenchmarkName(), true);
		
		//Setup variables for the period
		
		this.allAssets = Sets.newHashSet();
		// The asset universe is the union of expanded portfolio and benchmark assets, so the
		// forward returns cover both sides.
		this.allAssets.addAll(this.expandedPortfolio.keySet());
		
		if(benchmark != null)
		{	this.allAssets.addAll(benchmark.keySet());
		
			this.activePortfolio = Analytics.computeSubtraction(this.expandedPortfolio, this.benchmark);
		}

		// calculate the forward returns base on the assets involved in current period 
		Attribute<CurrencyValue> periodReturns  = this.returnCalculator.calculateAssetPeriodBaseCurrencyReturns(this.allAssets, 
		        													   this.sp.getPreviousTradingDay(),
		        														   this.sp.getLastTradingDayOfPeriod(),
		        														    this.basecurrency);

		// Missing period returns abort construction, because both totals below would have nothing
		// to work from.
		if(periodReturns== null)
	    	throw new IllegalArgumentException(String.format("Period Returns not found on [%s]", sp.getPreviousTradingDay().toString()));
		// use the HasMap can keep NULL value, Attribute can not 
		fwdReturnsBase = new HashMap<Asset, Double>();
		for(Map.Entry<Asset, CurrencyValue> e :periodReturns.entrySet())
		{
			fwdReturnsBase.put(e.getKey(), e.getValue().getValue());
		}

		// Totals are weighted by the expanded holdings rather than by weights; this is why user
		// returns are multiplied by referenceSize before they are compared with these values.
		this.totalPortfolioReturns = Analytics.computeReturns(this.expandedPortfolio, fwdReturnsBase);
		if(benchmark != null)
			this.totalBenchmarkReturns = Analytics.computeReturns(this.benchmark, fwdReturnsBase);
	}
	  

	/**
	 * Treats a benchmark attribute as a portfolio when no portfolio by that id exists; a missing
	 * attribute raises DataException that names the previous trading day.
	 */
	private AbstractPortfolio getBenchmarkAsPortfolio(String portfolioId)
	{
		Attribute<?> periodBenchmark  = this.tsdc.getBenchmarkAttribute( portfolioId, returnCalculator, basecurrency );
		if(periodBenchmark==null)
		{
			throw new DataException("Portfolio or Benchmark: " + portfolioId + " are missing for " + this.sp.getPreviousTradingDay().toString() + " , check rollforward settings" );
		}
		  return  AttributeUtils.getAttributeAsPortfolio(portfolioId, periodBenchmark, basecurrency);
	 }
	 
			
	/**
	 * Resolves the portfolio, records user returns, reference size and unit, then filters the
	 * holdings and converts them to base currency, skipping missing-price assets when allowed.
	 */
	private void setPortfolio(IParameters params)
	{
		//Retrieve portfolio holdings

		String portfolioId = params.getPortfolioName();
		
		// if : argument verification
		Preconditions.checkArgument(!Strings.isNullOrEmpty(portfolioId), "portfolio Id cannot be null or empty");
		Preconditions.checkNotNull(tsdc, "Time Series data controller cannot be null");
		
	
		//Get the folio from datacontroller, if it's null it could be a benchmark as well
		AbstractPortfolio folio = this.tsdc.getPortfolio(portfolioId, returnCalculator);
		if(folio == null)
		{	folio= this.getBenchmarkAsPortfolio(portfolioId);
			// User returns are looked up by the id itself for a benchmark-backed portfolio, but by
			// the holdings attribute name for a stored portfolio.
			userPortfolioReturns = this.getUserReturns(portfolioId);  //Get any stored user returns.
		}
		else
			userPortfolioReturns = this.getUserReturns(this.tsdc.getDataController().getHoldingsAttributeNameForPortfolio(portfolioId));  //Get any stored user returns.
      
        // An empty portfolio is rejected before the reference value is computed; the message
        // points at identifier mapping or long/short settings.
        if(folio.getAssetCount() == 0)
	    	throw new IllegalArgumentException("Portfolio: " + portfolioId + " for " + this.sp.getPreviousTradingDay().toString() + " has no Assets, check identifier map or LONG_SHORT processing parameter.");

	    // The reference value is taken from the unfiltered portfolio, before cash or long/short
	    // removal, with a lenient error handler, so skipped assets still count toward the size.
	    CurrencyValue ref = folio.computeReferenceValue(prices, this.basecurrency, this.exchangeRates, DefaultErrorHandler.getLenientErrorHandler());
	    this.referenceSize = ref.getValue();
	    this.unit = folio.getUnitType();
	    // Rejects zero, negative or near-zero sizes; for example, 1e-12 fails because it does not
	    // exceed 1e-9.
	    Preconditions.checkArgument(this.referenceSize > TOLERANCE, "reference size of portfolio cannot be zero or negative, was: " + this.referenceSize);

	    // All filtering works on a copy, so the portfolio held by the data controller is never
	    // changed here.
	    folio =handleLongShortValuesAndCashOptions(params, folio);
	    /* Transfer the portfolio into target base currency */
		Attribute<Double> portfolioHoldings = null;
		Set<Asset> missingPriceAssets = null;
		try{
			 portfolioHoldings = Analytics.computeBaseCurrencyAttribute(folio.getHoldings(), prices, exchangeRates,
			                                                                         basecurrency);
			  portfolioHoldings = folio.getHoldingsInBaseCurrency(prices,  basecurrency, exchangeRates  );
		}
		catch (AssetPriceNotFoundException e)
		{ if(skipMissingPriceAssets)
		  {

			// Another copy is made before missing-price assets are removed, then the conversion is
			// retried on the reduced portfolio; when skipping is off, the price exception
			// propagates to the caller.
			folio = folio.makeCopy(folio.getName(), folio.getDescription() );
			missingPriceAssets = e.getAssets();
			for(Asset asset: missingPriceAssets)
				folio.removeAsset(asset);
			String message = String.format("Skipped portfolio(%s)'s assets [%s] for missing prices in period (%s) %s:%s", portfolioId,e.getMissingAssetSymbols(),sp.getPeriodNo(), sp.getStartOfPeriod(),sp.getEndOfPeriod());
			logAndBroadcastMessage(message);
			portfolioHoldings = folio.getHoldingsInBaseCurrency(prices,  basecurrency, exchangeRates  );
		  }
		  else
			throw e;
		}
		
		this.portfolio = portfolioHoldings;
		this.expandedPortfolio = tsdc.getExpandedAttribute(portfolioHoldings);
	}

	/**
	 * Returns a filtered copy of the portfolio: cash is dropped unless cash is included, and a
	 * LONG_ONLY or SHORT_ONLY setting removes the opposite side; a null or empty setting keeps
	 * every position.
	 */
	private  AbstractPortfolio handleLongShortValuesAndCashOptions(IParameters params,AbstractPortfolio folio)
	{   
		//make a copy so as not to change the stored data
		AbstractPortfolio folioCopy= folio.makeCopy(folio.getName(), "copy of " + folio.getName());
		if(!params.isIncludeCash())
			Analytics.removeCashAssets(folioCopy);
		  
		String longShort=params.getLongOrShort();
		if(!Strings.isNullOrEmpty(longShort))
		{
			LongShortProcessingInfo lsInfo = LongShortProcessingInfo.fromName(longShort);
			if(lsInfo == LongShortProcessingInfo.LONG_ONLY)
				Analytics.removeShortPositions(folioCopy);
			if(lsInfo == LongShortProcessingInfo.SHORT_ONLY)
      	    	Analytics.removeLongPositions(folioCopy);
		}
		return folioCopy;
	}

	
	/**
	 * Returns null for a null or empty id; otherwise it converts the resolved holdings to base
	 * currency, rejects an empty result, expands it and scales it to referenceSize, so
	 * referenceSize must already be set.
	 */
	protected final Map<Asset, Double> getMarketBenchmark(String benchmarkId, boolean isBenchmark)
	{  if(Strings.isNullOrEmpty(benchmarkId))
		 return null;
	   Preconditions.checkNotNull(tsdc, "Time Series data controller cannot be null");
		
	   Attribute<?> periodBenchmark = getPeriodBenchmarkAttribute(benchmarkId,  isBenchmark);
	    	
	   Attribute<Double> benchmarkHoldings = null;
	   try
	   {
	      benchmarkHoldings = Analytics.computeBaseCurrencyAttribute(periodBenchmark, prices, exchangeRates, basecurrency);
	   }
	   catch (AssetPriceNotFoundException e)
	   { if(skipMissingPriceAssets)
		{
			Set<Asset> skippedassets = e.getAssets();
			// The attribute is copied before skipped assets are removed, so the controller's
			// stored benchmark stays intact.
			periodBenchmark= periodBenchmark.makeCopy();
			periodBenchmark.removeAll(skippedassets);
			//keep the message for broadcasting to UI
			String message = String.format("Skipped benchmark(%s)'s assets [%s] for missing prices in period (%s) %s:%s",benchmarkId, e.getMissingAssetSymbols(),sp.getPeriodNo(), sp.getStartOfPeriod(),sp.getEndOfPeriod());
			logAndBroadcastMessage(message);
			benchmarkHoldings = Analytics.computeBaseCurrencyAttribute(periodBenchmark, prices, exchangeRates, basecurrency);
		}
		else
			throw e;
	   }
	   
	   if(benchmarkHoldings!=null && benchmarkHoldings.size() == 0)
	    	throw new IllegalArgumentException("Selected Attribute " + periodBenchmark.getName() + " does not have any assets.");
   
	    // Scaling to the portfolio's reference value puts benchmark and portfolio holdings on the
	    // same footing, so active holdings and totals compare like with like.
	    return Analytics.scaleToReferenceValue(tsdc.getExpandedAttribute(benchmarkHoldings), this.referenceSize);

	}
	
	/**
	 * Tries a benchmark attribute first and falls back to a portfolio's holdings; an empty
	 * portfolio or a failure of both lookups throws. User benchmark returns are recorded only when
	 * isBenchmark is true, keyed the same way as in setPortfolio.
	 */
	private Attribute<?> getPeriodBenchmarkAttribute( String benchmarkId,boolean isBenchmark)
	{
		Attribute<?> periodBenchmark  = this.tsdc.getBenchmarkAttribute( benchmarkId, returnCalculator, basecurrency);
		if(periodBenchmark==null)
		{
			AbstractPortfolio benchmarkFolio = this.tsdc.getPortfolio(benchmarkId, returnCalculator);
			if(benchmarkFolio == null)
				throw new DataException("Cannot find benchmark or portfolio named: " + benchmarkId + " for date " + this.sp.getPreviousTradingDay());

			if(isBenchmark)  // Keep the user returns 
			{
				this.userBenchmarkReturns = this.getUserReturns(this.tsdc.getDataController().getHoldingsAttributeNameForPortfolio(benchmarkId));
			}
	        if(benchmarkFolio.getAssetCount() == 0)
		    	throw new IllegalArgumentException("Portfolio or Benchmark named: " + benchmarkId + " for " + this.sp.getPreviousTradingDay().toString() + " has no Assets.");
	    	
	        periodBenchmark = benchmarkFolio.getHoldings();
		}
		else   // Keep the user returns 
		{
			if(isBenchmark)
				this.userBenchmarkReturns = this.getUserReturns(benchmarkId);
		}
		
		return periodBenchmark;
	}
	@Override
	public double getReferenceSize()
	{
	   return this.referenceSize;
	}

	protected AssetReturnCalculator getAssetReturnCalculator()
	{
		return this.returnCalculator;
	}
	@Override
	public UnitType getUnitType()
	{
		return this.unit;
	}
	
	@Override
	public Map<Asset, Double> getExpandedPortfolio() 
	{
		// The getters return unmodifiable views, so callers cannot alter the period state.
		return Collections.unmodifiableMap(this.expandedPortfolio);
	}

	@Override
	public Map<Asset, Double> getOriginalPortfolio()
	{
		return Collections.unmodifiableMap(this.portfolio);	
		
	}
	
	@Override
	public Map<Asset, Double> getBenchmark() 
	{
		// Null means no benchmark was configured for this period.
		if(benchmark == null)
			return null;
		else
		    return Collections.unmodifiableMap(this.benchmark);
	}

	@Override
	public Map<Asset, Double> getActivePortfolio() 
	{
		if(this.benchmark == null)
			return Collections.unmodifiableMap(this.expandedPortfolio);
		else
			return Collections.unmodifiableMap(this.activePortfolio);
	}
	
	@Override
	public Map<Asset, Double> getForwardReturns() 
	{
		return Collections.unmodifiableMap(this.fwdReturnsBase);
	}

	@Override
	public Set<Asset> getAllAssets()
	{
		return Collections.unmodifiableSet(this.allAssets);
	}
	
	@Override
	public Currency getBasecurrency() 
	{
		return this.basecurrency;
	}

	@Override
	public double getUserPortfolioReturns()
	{
		// Example: a user return of 0.02 with referenceSize 1,000,000 gives 20,000; with no stored
		// user return, the computed total is returned unchanged.
		if(this.userPortfolioReturns != null)
			return this.userPortfolioReturns * this.referenceSize;
		else
			return this.totalPortfolioReturns;
	}
	
	@Override
	public double getUserBenchmarkReturns()
	{
		if(this.userBenchmarkReturns != null)
			return this.userBenchmarkReturns * this.referenceSize;
		else
			return this.totalBenchmarkReturns;
	}

	@Override
	public double getTotalPortfolioReturns()
	{
		return this.totalPortfolioReturns;
	}

	@Override
	public double getTotalBenchmarkReturns()
	{
		return this.totalBenchmarkReturns;
	}

	@Override
	public SinglePeriod getSinglePeriod()
	{
		return this.sp;
	}

	@Override
	public Attribute<CurrencyValue> getPrices()
	{
		return this.prices;
	}


	// broadcast event
	private void logAndBroadcastMessage(String message)
	{
		// The message is always logged, but a UI warning is broadcast only when both the event
		// handler and the event factory are available.
		logger.info(message);
		EventHandler<Void> eventHandler = this.tsdc.getEventHandler();
		EventFactory<Void> eventFactory = this.tsdc.getEventFacory();
		if(eventHandler!=null && eventFactory!=null)
		 eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
	}	

	/**
	 * Return (user portfolio return * reference size) - computed portfolio return
	 * @return null if no user returns were provided
	 */
	public Double getPortfolioPeriodTradingCost()
	{
		return getTradingEffect(userPortfolioReturns, this.totalPortfolioReturns);
	}
	
	/**
	 * Return (user benchmark return * reference size) - computed benchmark return
	 * @return null if no user returns were provided
	 */
	public Double getBenchmarkPeriodTradingCost()
	{
		return getTradingEffect(userBenchmarkReturns, this.totalBenchmarkReturns);
	}
	
	/**
	 * Example: a user return of 0.02, referenceSize 1,000,000 and a computed 18,500 give 20,000 -
	 * 18,500 = 1,500.
	 */
	private Double getTradingEffect(Double userReturns, double teltavoReturns)
	{
		if(userReturns == null)
			return null;
		
		//Rescale the user returns to reference value.
		return userReturns * this.referenceSize - teltavoReturns;			
	}

	public TimeSeriesDataController getTSDC()
	{
		return this.tsdc;
	}
	
	/**
	 * Returns null whenever user returns are disabled, without querying the controller.
	 */
	private Double getUserReturns(String attrName)
	{   if(this.useUserReturns) 
			return tsdc.getUserReturns(attrName, sp);
		else 
			return null;
	}
}
