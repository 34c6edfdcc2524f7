package com.teltavo.timeseries;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.account.PortfolioDefaults;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.teltavo.utils.Pair;
import com.google.common.base.Strings;

/**
 * This class infers a sub type for a primary element id.  
 */
public final class TradingDayElementInferator {

	private TradingDayElementInferator(){
		//private constructor to prevent instantiation
	}
	
	/**
	 * If the portfolio exists and has a default risk model, the risk model is used as a FactorRiskModel element;
	 * otherwise the price id is used as an attribute.
	 * If the portfolio does not exist, the benchmark id is used as an attribute unless the benchmark is Cash,
	 * in which case the price id is used.
	 * 
	 * @param portfolioId The portfolio id
	 * @param benchmarkId The benchmark id
	 * @param priceId The price dset id
	 * @param dc The IDataController to use.
	 * @return The pair that contains the subtype and the id to use
	 */
	public static Pair<TradingDayElementType, String> infer(final String portfolioId, final String benchmarkId, final String priceId, final IDataController dc){
		// Default result: the price id as an ATTRIBUTE. Only the risk model branch changes the
		// type.
		TradingDayElementType type = TradingDayElementType.ATTRIBUTE;
		String elementId = priceId;
		
		// Determine benchmark elementType for split
		if (dc.portfolioExists(portfolioId)) {
			// We will either be Factor Risk Model or Equity Attribute. call getPortfolioDefaults
			// and see if it returns default model id.
			PortfolioDefaults pd = dc.getPortfolioDefaults(portfolioId);
			// A missing defaults object or an empty risk model id falls back to the price id.
			if (pd != null && !Strings.isNullOrEmpty(pd.getDefaultRiskModelId())) {
				type = TradingDayElementType.FACTORRISKMODEL;
				elementId = pd.getDefaultRiskModelId();
			}
		}
		else if (!"Cash".equalsIgnoreCase(benchmarkId)){
			// Use the benchmark itself unless it is Cash
			elementId = benchmarkId;
		}
		
		return new Pair<>(type, elementId);
	}
	
}
