/*
 * Holds the three analytics a decomposition is built from: a factor risk model, a classification
 * and a classification scheme. Subclasses read them through the protected getters; the holder
 * evaluates nothing itself and stores whatever is passed, null included.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;

public class DecompositionHolder
{
	private final FactorRiskModelAnalytic frmA;
	private final ClassificationAnalytic clsA;
	private final ClassificationSchemeAnalytic schemeA;

	
	public DecompositionHolder(FactorRiskModelAnalytic frmA,
			ClassificationAnalytic clsA, ClassificationSchemeAnalytic schemeA)
	{
		this.frmA = frmA;
		this.clsA = clsA;
		this.schemeA = schemeA;
	}


	protected FactorRiskModelAnalytic getFrmA()
	{
		return frmA;
	}
	

	protected ClassificationAnalytic getClsA()
	{
		return clsA;
	}
	

	protected ClassificationSchemeAnalytic getSchemeA()
	{
		return schemeA;
	}
}
