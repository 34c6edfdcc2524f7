/*
 * A tree table with one row per leaf of the risk decomposition scheme and one column per risk
 * factor analytic. evaluateAll builds a decomposition holder from the configuration, evaluates the
 * scheme and then each column against it, and stores each column's values keyed by node name.
 * getRowKeys and getRow read those stored results, so evaluateAll must run first; before that, or
 * if the scheme failed, there are no rows.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.riskfactor.RiskDecompSchemeAnalytic;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RiskFactorTable extends AbstractTable<ClassificationNode, RiskFactorColumn>
{
	private final RiskFactorTableConfiguration config;
	private final Map<RiskFactorColumn,Map<String,Double>> colValues = Maps.newLinkedHashMap();
	private ClassificationScheme classfSchemeRiskDecomp;

	protected RiskFactorTable(RiskFactorTableConfiguration config, AnalyticsContext context)
	{
		super(config.getColumns());
		this.config=config;
	}

	@Override
	protected void evaluateAll(EvaluationContext eval)
	{
		// get the classification scheme for the risk decomposition being used
		RiskDecompositionHolder decomp = new RiskDecompositionHolder(config.getFactorRiskModel(),config.getClassification(),config.getClassificationScheme(),config.isDefaultDecomposition(),config.getFocus());
		RiskDecompSchemeAnalytic schemeA = new RiskDecompSchemeAnalytic();

		// evaluate the analytic on all the columns
		try
		{
			// A scheme failure is caught by the outer handler, so no column is evaluated; a
			// failure in one column is tagged with that column, and the loop goes on with the
			// rest.
			classfSchemeRiskDecomp = eval.evaluate(schemeA, decomp);
			for (RiskFactorColumn rfc : config.getColumns()) {
				try 
				{
					colValues.put(rfc, eval.evaluate(rfc.getAnalytic(), decomp));
				}
				catch (EvaluationException e)
				{
					e.setColumn(rfc);
					exceptions.add(e);
				}
			}
		}
		catch (EvaluationException e)
		{
			exceptions.add(e);
		}		
	}

	@Override
	public Table.Row<ClassificationNode> getRow(ClassificationNode node)
	{
		//Build the row
		List<Object> colValues = Lists.newArrayList();
		for (RiskFactorColumn col : config.getColumns())
		{
			Double val = null;
			Map<String,Double> values = this.colValues.get(col);
			if(values!=null)
			{
				// Looks up by the node's name, so a column that has no value for that node, or
				// whose evaluation failed, yields a null cell.
				val = values.get(node.getName());
			}
			colValues.add(val);
		}
		return new DefaultRow<ClassificationNode>(node, node.getDescription(), colValues);
	}

	@Override
	public Set<ClassificationNode> getRowKeys()
	{
		if(classfSchemeRiskDecomp == null)
		{
			return Collections.emptySet();
		}
		return ClassificationUtils.getAllLeafNodes(classfSchemeRiskDecomp);
	}

	/**
	 * @return the classification scheme
	 */
	public ClassificationScheme getRiskDecompositionScheme()
	{
		return classfSchemeRiskDecomp;
	}

	@Override
	public boolean isTreeTable()
	{
		return true;
	}
}
