/*
 * Builds a risk decomposition lazily from the held analytics and answers queries about it: the
 * decomposed risk model, the decomposition scheme and per-node variances for a portfolio. The
 * decomposition is created on first use with the evaluation context passed at that time and then
 * cached, so later calls reuse it whatever context they pass. It is built in one of three ways:
 * flat, by classification, or by classification scheme with an optional focus.
 */
package com.teltavo.ati.table;

import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class RiskDecompositionHolder extends DecompositionHolder
{
	/**
	 * Null until initRD runs, and never reset afterwards.
	 */
	private RiskDecomposition riskDecomposition;
	private final boolean useFlatDecomposition;
	private final FactorRiskModelUtils.FactorRiskModelFocus focus; 

	public RiskDecompositionHolder(FactorRiskModelAnalytic frmA,ClassificationAnalytic clsA,ClassificationSchemeAnalytic schemeA,boolean useFlatDecomposition, FactorRiskModelUtils.FactorRiskModelFocus focus)	
	{
		super(frmA,clsA,schemeA);
		this.useFlatDecomposition = useFlatDecomposition;
		this.focus = focus;

	}
	
	
	private RiskDecomposition getRiskDecomposition(EvaluationContext eval)
	{
		if(riskDecomposition==null)
		{
			initRD(eval);
		}
		
		return riskDecomposition;
	}
	
	private void initRD(EvaluationContext evalContext)
	{
		FactorRiskModel frm = evalContext.evaluate(getFrmA(), null);
		Classification classification=null;
		ClassificationScheme baseScheme;
		
		// The flag overrides everything else: the classification, the scheme and the focus are all
		// ignored.
		if(useFlatDecomposition)
		{
			riskDecomposition = new RiskDecomposition(frm); 

		}
		else if (getClsA()!=null)
		{
			// A classification-based decomposition rejects any focus; the error is raised at first
			// use, not at construction.
			if (focus != null) throw new IllegalArgumentException("user risk decomposition can't have focus");

			classification = evalContext.evaluate(getClsA(), null);
			riskDecomposition = new RiskDecomposition(frm, classification, false); 	//do not return total
		}
		else
		{
			// Reached when flat is off and no classification is set, so the scheme analytic is
			// expected to be present here.
			baseScheme = evalContext.evaluate(getSchemeA(), null);
			if (focus == null)
				riskDecomposition = new RiskDecomposition(frm, baseScheme); 
			else
				riskDecomposition = new RiskDecomposition(frm, baseScheme, focus); 
		}

	}
	


	public FactorRiskModel getDecompositionRiskModel(EvaluationContext eval,Set<Asset> assets)
	{
		return this.getRiskDecomposition(eval).getDecompositionRiskModel();
	}
	
	
	

	public ClassificationScheme getDecompositionScheme(EvaluationContext eval)
	{
		ClassificationScheme baseScheme = null;
		// With a scheme and no flat flag, the scheme is built straight from the evaluated base
		// scheme without creating the decomposition or the risk model; in every other case the
		// cached decomposition supplies it.
		if(getSchemeA()!=null && !useFlatDecomposition)
		{
			baseScheme = eval.evaluate(getSchemeA(), null);
			return RiskDecomposition.buildDecompositionScheme(baseScheme,false,false,Collections.emptySet());
		}	
		else
		{
			return getRiskDecomposition(eval).getDecompositionScheme(false);
		}
	}
	
	
	
	public Map<String, Double> getVarianceMap(EvaluationContext eval, Map<Asset,Double> folio, boolean covDist)	
	{
		return this.getRiskDecomposition(eval).getVarianceMap(folio, covDist);	
	}
	
	
	
	
	@Override
	public String toString()
	{
		return String.format("decomp(%s, %s, %s, %s, %s)",
				getFrmA(),
				getSchemeA(),
				getClsA(),
				focus,
				useFlatDecomposition);
	}
}
