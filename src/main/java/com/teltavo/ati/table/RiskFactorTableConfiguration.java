/*
 * Configuration for a risk factor table: the risk model analytic, the columns, and at most one of
 * a classification or a classification scheme, the latter with an optional focus.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;

import java.util.List;

public class RiskFactorTableConfiguration
{
	private final List<RiskFactorColumn> columns;
	private final FactorRiskModelAnalytic frmAnalytic;
	private final ClassificationAnalytic clfAnalytic;
	private final ClassificationSchemeAnalytic schemeAnalytic;
	private final FactorRiskModelUtils.FactorRiskModelFocus focus;

	/**
	 * Resolves to the four-argument constructor, leaving both classification and scheme null, so
	 * isDefaultDecomposition is true.
	 */
	public RiskFactorTableConfiguration(FactorRiskModelAnalytic frm, List<RiskFactorColumn> columns)
	{
		this(frm, columns, null, null);
	}

	/**
	 * Sets the focus to null; a focus can only be given together with a scheme.
	 */
	public RiskFactorTableConfiguration(FactorRiskModelAnalytic frm, List<RiskFactorColumn> columns, ClassificationAnalytic classification)
	{
		this.frmAnalytic = frm;
		this.columns = columns;
		this.clfAnalytic = classification;
		this.schemeAnalytic = null;
		this.focus = null;

	}

	public RiskFactorTableConfiguration(FactorRiskModelAnalytic frm, List<RiskFactorColumn> columns, ClassificationSchemeAnalytic scheme)
	{
		// Same as the four-argument form, with no focus.
		this(frm, columns, scheme, (FactorRiskModelUtils.FactorRiskModelFocus)null);
	}

	public RiskFactorTableConfiguration(FactorRiskModelAnalytic frm, List<RiskFactorColumn> columns, ClassificationSchemeAnalytic scheme, FactorRiskModelUtils.FactorRiskModelFocus focus)
	{
		this.frmAnalytic = frm;
		this.columns = columns;
		this.clfAnalytic = null;
		this.schemeAnalytic = scheme;
		this.focus = focus;
	}

	public FactorRiskModelAnalytic getFactorRiskModel()
	{
		return frmAnalytic;
	}

	public ClassificationAnalytic getClassification()
	{
		return clfAnalytic;
	}

	public ClassificationSchemeAnalytic getClassificationScheme()
	{
		return schemeAnalytic;
	}

	public FactorRiskModelUtils.FactorRiskModelFocus getFocus() { return focus; }


	/**
	 * True when neither a classification nor a scheme is set; RiskFactorTable passes this value as
	 * the flat-decomposition flag.
	 */
	public boolean isDefaultDecomposition()
	{
		return this.schemeAnalytic == null && this.clfAnalytic == null;
	}

	public List<RiskFactorColumn> getColumns()
	{
		return columns;
	}

}
