package com.teltavo.timeseries.returns;

import com.teltavo.datacontroller.IDataController;

/**
 * Factory class that produces {@link AssetReturnCalculator} instances of specified {@link AssetReturnStrategy} types.
 */
public final class AssetReturnCalculatorFactory {

	/**
	 * Holds only static methods, so no instance is ever created.
	 */
	private AssetReturnCalculatorFactory() {}

	/**
	 * Return an asset return calculator of a given strategy type
	 * 
	 * @param strategy an instance of {@link AssetReturnStrategy}; null selects the legacy total return strategy
	 * @param priceId the ID of the pricing dataset to use
	 * @param returnsId the ID of the returns dataset to use
	 * @param dc the {@link IDataController}
	 * @return an {@link AssetReturnCalculator} instance of the requested strategy
	 */
	public static AssetReturnCalculator getAssetReturnCalculator(AssetReturnStrategy strategy, String priceId, String returnsId, IDataController dc) {		
		AssetReturnStrategy myStrategy = strategy != null ? strategy : AssetReturnStrategy.LEGACY_TOTAL_RETURN;
		AssetReturnCalculator calc = null;
		ExchangeRateProvider fxRates   = new ExchangeRateProvider(dc); 
		
		switch (myStrategy) {
			case LEGACY_TOTAL_RETURN:
				// This constructor takes the returns ID before the price ID, the reverse of this
				// method's parameter order.
				calc = new AssetReturnCalculatorFromCumulativeReturns(dc, returnsId, priceId, fxRates);
				break;
				
			case GROSS_RETURN:
				// The corporate-action strategies are given only the price dataset; returnsId is
				// not passed to them.
				calc = AssetReturnCalculatorFromCorporateActions.createGrossReturnCalculator(dc, priceId, fxRates);
				break;
				
			case NET_OF_FRANKING_CREDIT_RETURN:
				calc = AssetReturnCalculatorFromCorporateActions.createNetOfFrankingCreditReturnCalculator(dc, priceId, fxRates);
				break;
							
			case PRICE_RETURN:
				calc = AssetReturnCalculatorFromCorporateActions.createPriceReturnCalculator(dc, priceId, fxRates);
				break;
				
			default:
				// Reached only by a strategy constant not handled above; null was already
				// replaced.
				throw new IllegalArgumentException(String.format("Unsupported asset return strategy [%s]", strategy));
		}
		return calc;
	}   
}
