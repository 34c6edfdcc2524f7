/*
 * A risk decomposition holder for factor-based performance attribution that can also derive its
 * decomposition scheme from a classification cut at a named sector level. It overrides only scheme
 * lookup and toString, and every other query goes through the parent's lazily built decomposition.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.SchemeFromClassification;
import com.teltavo.ati.analytics.classification.SelectClassificationLevel;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.model.classification.ClassificationScheme;

public class FactorPAHolder extends RiskDecompositionHolder
{
	private final boolean computeMarketTiming;
	private final String marketPortfolio;
	private final String sectorLevel;
	

	public FactorPAHolder(FactorRiskModelAnalytic frmA,ClassificationAnalytic clsA,ClassificationSchemeAnalytic schemeA,boolean computeMarketTiming,String marketPortfolio,String sectorLevel)	
	{
		// Flat decomposition is chosen exactly when both the classification and the scheme are
		// null, and no focus is ever passed.
		super(frmA,clsA,schemeA,clsA==null && schemeA==null,null);
		this.computeMarketTiming=computeMarketTiming;
		this.marketPortfolio=marketPortfolio;
		this.sectorLevel=sectorLevel;
	}


	@Override
	public ClassificationScheme getDecompositionScheme(EvaluationContext eval)
	{
		ClassificationScheme baseScheme = null;
		
		// A scheme analytic takes precedence, and with no classification the parent's scheme is
		// used; only a classification without a scheme goes through the sector-level path below.
		if(getSchemeA()!=null || getClsA()==null)
		{
			return super.getDecompositionScheme(eval);
		}
		else
		{
			// Selects the sectorLevel level of the classification and turns it into a scheme,
			// which is evaluated with no extra argument.
			ClassificationSchemeAnalytic schemeAnalytic = new SchemeFromClassification(new SelectClassificationLevel(getClsA(),sectorLevel));
			baseScheme = eval.evaluate(schemeAnalytic,null);
		}
		
		return baseScheme;
	}
	
	
	
	@Override
	public String toString()
	{
		// The market portfolio is printed as null whenever market timing is off, whatever value
		// was given.
		return String.format("fbpa-decomp(%s, %s, %s, %s, %s, %s)",
			getFrmA(),
			getSchemeA(),
			getClsA(),
			sectorLevel,
			computeMarketTiming,
			computeMarketTiming ? marketPortfolio : null);
	}
}
