/*
 * A table column whose values come from a risk factor analytic, under a name chosen by the caller.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;

public class RiskFactorColumn extends AbstractColumn<RiskFactorAnalytic>
{

	public RiskFactorColumn(String name,RiskFactorAnalytic analytic)
	{
		super(name,analytic);
	}
}
