/*
 * Extends the base period data with the inputs returns-based attribution needs. After the base
 * constructor has finished, it loads exchange-rate period returns against the base currency and
 * the risk-free period returns per currency. When currency effects are reported, it computes a
 * local forward return for each asset, finds each asset's currency from that return or else from
 * its price, and records that currency's risk-free return. Otherwise the local returns are simply
 * the base-currency forward returns. Last, it loads the main asset classification and squeezes it
 * to the requested nesting levels; excess returns are built lazily on first request.
 */
package com.teltavo.attribution.datamanager;

import com.teltavo.analytics.Analytics;
import com.teltavo.attribution.jobs.IParameters;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesDataController;
import com.teltavo.timeseries.returns.ExchangeRateProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Single period data for returns-based performance attribution.
 */

public  class ReturnsPASinglePeriodData extends  AbstractSinglePeriodData
{
	private final Classification classifi;
	private final Map<Currency, Double> exchangeRateReturns;
	private final Map<Currency, Double> riskFreeRateReturns;
	private Map<Asset, Currency> assetCurrencyMap= null;

	/**
	 * Per-asset risk-free return, filled only in multi-currency mode and only for assets whose
	 * currency was found.
	 */
	private  Map<Asset, Double>	rfRate ;
	/**
	 * Cached by getLocalExcessReturns the first time it is called.
	 */
	private  Map<Asset, Double>	excessReturns;
	private Map<Asset, Double> fwdReturnsLocal;
	/**
	 * The period's previous trading day, also used as the date of the description attribute in
	 * saveAsset.
	 */
	private final LocalDate currentDate;
	private final boolean	multiCurrency;
	

	
	public ReturnsPASinglePeriodData(SinglePeriod sp, TimeSeriesDataController tsdc, IParameters params, boolean skipMissingPriceAssets)
	{	
		super(sp, tsdc, params,skipMissingPriceAssets);
		//Initialize period dates.
		this.currentDate = sp.getPreviousTradingDay();
	   
		// Requires ReturnsPAParameters; any other implementation throws ClassCastException.
		ReturnsPAParameters  retPAParams = (ReturnsPAParameters) params;
		// calculate the exchange rate returns 
		ExchangeRateProvider fxRates =new ExchangeRateProvider( tsdc.getDataController());
	    exchangeRateReturns = Collections.unmodifiableMap(fxRates.getExchangeRatePeriodReturns(sp.getPreviousTradingDay(), sp.getLastTradingDayOfPeriod(), this.getBasecurrency()));
	    
		riskFreeRateReturns = tsdc.getRiskFreeRatePeriodReturns();
	   
	    multiCurrency= retPAParams.isReportCurrencyEffect();
	    
	    if(multiCurrency)
	    {
			 fwdReturnsLocal = new HashMap<Asset, Double>();
			 // calculate local forward returns 
			   Attribute<CurrencyValue> cAttr = this.getAssetReturnCalculator().calculateAssetPeriodLocalReturns( getAllAssets(), 
						   sp.getPreviousTradingDay(),sp.getLastTradingDayOfPeriod());
			 
			 assetCurrencyMap =new HashMap<Asset, Currency>();
			 rfRate=new HashMap<Asset, Double>();
			 
			 for(Asset asset:this.getAllAssets())
			 {
				 CurrencyValue cv = cAttr.get(asset);
				 if(cv!=null)
					  fwdReturnsLocal.put(asset, cv.getValue());
				  
				 else // No local return: fall back to the price to find the currency
				 {  cv= this.getPrices().get(asset);
				 }
				
				 // Get the currency, if we can have asset prices
				 if(cv!=null)
				 {
					 Currency c=cv.getCurrency();
					 assetCurrencyMap.put(asset,c);
				     Double d = riskFreeRateReturns.get(c);
				     // A currency without a risk-free entry counts as 0, so that asset's excess
				     // return equals its local return.
				     if(d==null)
				    	 d=0.0;
				     rfRate.put(asset, d);
				 }
				 
			 }
		}
		else
			fwdReturnsLocal=this.getForwardReturns();
				    
		  //Setup the classification       
		Classification cls = tsdc.getClassification( retPAParams.getMainAssetClassificationName(), getAllAssets());
	    // A missing classification aborts construction, since attribution groups assets by it.
	    if(cls == null)
	    	throw new IllegalArgumentException("Selected Asset Classfication is not available in database on: " + sp.getPreviousTradingDay().toString());
	        	
	    List<String> nestingLevels = retPAParams.getClassificationLevels();
	    classifi  = ClassificationUtils.squeezeClassification(nestingLevels, cls);
	}
	    
	    
	   
		public Classification getClassification() {
			return classifi;
		}
		
	public Map<Currency, Double> getExchangeRateReturns()
	{
		return Collections.unmodifiableMap(this.exchangeRateReturns );
		
	}

	public Map<Currency, Double> getRiskFreeRateReturns()
	{
		return Collections.unmodifiableMap(this.riskFreeRateReturns);
		
	}

	public Map<Asset, Currency> getAssetCurrencyMap()
	{
		return Collections.unmodifiableMap(this.assetCurrencyMap);	
		
	}
	
	/**
	 * Computed on the first call from local returns and per-asset risk-free rates, then reused on
	 * later calls.
	 */
	public Map<Asset, Double> getLocalExcessReturns()
	{ 
	 if(excessReturns==null)
      {   excessReturns=Analytics.computeSubtraction(fwdReturnsLocal, rfRate);
	 }
		return Collections.unmodifiableMap(excessReturns);
		
	}

	public Map<Asset, Double> getLocalForwardReturns()
	{
		return Collections.unmodifiableMap(fwdReturnsLocal);
		
	}
	
	public boolean isMultiCurrency()
	{
		return this.multiCurrency;
	}
	
	/**
	 * Saves the asset only when its symbol is not already stored, and then writes the description
	 * into the market description attribute dated currentDate; for an existing asset nothing is
	 * saved and the description is ignored.
	 */
	public void saveAsset( Asset asset, String description)
	{
		IDataController dc = this.getTSDC().getDataController();
	    //Store ASSET
		Asset ast = dc.getAsset(asset.getSymbol());
		if( ast == null)
		{
			dc.saveAsset(asset);
			
			//Report asset metadata
			
			Attribute<String> desc = Attribute.cast(dc.getAttribute("market.Description",this.currentDate), String.class);
			desc.put(asset, description);
			dc.saveAttribute(desc);
		}
	}
}
