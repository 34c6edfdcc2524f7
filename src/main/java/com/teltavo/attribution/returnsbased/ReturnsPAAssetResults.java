package com.teltavo.attribution.returnsbased;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodAssetDataKey;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Computational information for a particular Asset in a Single Period, for Returns Based Attribution
 * 
 */
public class ReturnsPAAssetResults extends AbstractReturnsPAPeriodResults {

	/**
	 * The Result Data based on the PeriodAssetData key.
	 */
	private final PeriodAssetData pAssetData;
	
	
	/**
	 * Constructor
	 * 
	 * @param asset - asset
	 * @param periodDate - period date
	 * @param portfolioWeight - sum of asset.portfolioWeight
	 * @param portfolioContributions - sum of asset.portfolioContribution
	 * @param benchmarkWeight - sum of asset.benchmarkWeight
	 * @param benchmarkContributions - sum of asset.benchmarkContribution
	 * @param selectionEffect - sum of asset.selectionEffect
	 * @param interactionEffect - sum of asset.interactionEffect
	 * @param parantName - asset parentName
	 */
	public ReturnsPAAssetResults(Asset asset, LocalDate periodDate, double portfolioWeight, double portfolioContributions, double benchmarkWeight,
			double benchmarkContributions, double selectionEffect, double interactionEffect, String parantName) 
	{
		super(portfolioWeight, portfolioContributions, benchmarkWeight, benchmarkContributions, selectionEffect, interactionEffect);
		
		// Keys match those read by the map constructor of the base class, so this map can rebuild
		// the same weights, contributions and effects.
		Map<String, Object> assetData = new HashMap<String, Object>();

		// Fills in the Data Objects for the Asset
    assetData.put("portfolioWeight", this.portfolioWeight);
    assetData.put("portfolioContributions", this.portfolioContributions);
    assetData.put("benchmarkWeight", this.benchmarkWeight);
    assetData.put("benchmarkContributions", this.benchmarkContributions);
    assetData.put("selectionEffect", this.selectionEffect);
    assetData.put("interactionEffect", this.interactionEffect);

		// The parent name key is only present when a parent name was given, so readers must handle
		// its absence.
		if(parantName != null) {
        assetData.put("assetParentName", parantName);
		}
		
		
		// Keyed by asset and period date.
		pAssetData = new PeriodAssetData(new PeriodAssetDataKey(asset, periodDate), assetData);
	}
	
	
	
	@Override
	public double getTotalEffect() {
		// An asset's total effect has no allocation term, e.g. 0.003 + (-0.001) = 0.002.
		return interactionEffect + selectionEffect;
	}



	public PeriodAssetData getPeriodAssetData() {
		return pAssetData;
	}

}
