/*
 * Adds an optional factor classification to its parent class's period data. After the parent
 * constructor has gathered all assets, params are cast to FactorPAParameters. Only when a
 * classification type is given does it load that classification for those assets and keep the
 * requested level; otherwise both fields stay null.
 */
package com.teltavo.attribution.datamanager;

import com.teltavo.attribution.jobs.FactorPAParameters;
import com.teltavo.attribution.jobs.IParameters;
import com.teltavo.model.classification.Classification;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesDataController;

public class FactorPASinglePeriodData extends RiskAnalysisSinglePeriodData {
	private Classification classifi;
	private String sectorLevel;
    public FactorPASinglePeriodData(SinglePeriod sp, TimeSeriesDataController tsdc, IParameters params, boolean skipMissingPriceAssets) {
		super(sp, tsdc, params, skipMissingPriceAssets);
	
		// Any other IParameters implementation fails here with ClassCastException.
		FactorPAParameters factorPAParams =(FactorPAParameters) params;
       
		//Setup the classification
		String clsName = factorPAParams.getFactorClassificationType();
		if(clsName!=null)
		{
			classifi = tsdc.getClassification( clsName, getAllAssets());
			sectorLevel = factorPAParams.getFactorClassificationLevel();
		}
	}
	    
	public Classification getClassification() {
		return classifi;
	}


	public String getSectorLevel() {
		
		return sectorLevel;
	}

	
}
