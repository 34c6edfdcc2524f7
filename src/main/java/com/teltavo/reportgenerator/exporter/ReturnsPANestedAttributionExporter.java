/*
 * Builds a returns-based performance attribution table with one allocation-effect column per
 * classification level, then walks the classification tree into nested report entries.
 * createAnalyticTable registers columns through the parent's addColumn and then calls
 * buildAnalyticTable, which turns the registered columns into a table with Frequency.ENTIRE.
 * createReportData later reads that table back row by row through traverseNodes, looking each
 * value up by column name. Registration and lookup share the name constants, so any column renamed
 * in one place must be renamed in the other.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.performanceattribution.AllocationEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ItfEffect;
import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TimeSeriesReturnsPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.report.PAClassifLinkedInfoReturn;
import com.teltavo.model.report.PAReportData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.List;

import org.joda.time.LocalDate;

public class ReturnsPANestedAttributionExporter extends AbstractReturnsPAExporter<ReturnBasedPAAnalytic,
TSReturnsPAColumn, TimeSeriesReturnsPATable, TSRiskFactorTablePeriodReducer, Double>
{

	/**
	 * Column names serve both as keys when columns are added and as lookups when rows are read
	 * back, so each string must match exactly in both places.
	 */
	private static final String PORTFOLIO_WEIGHT = "Portfolio Weight";
	private static final String BENCHMARK_WEIGHT = "Benchmark Weight";
	private static final String ACTIVE_WEIGHT = "Active Weight";
	private static final String PORTFOLIO_RETURN = "Portfolio Return";
	private static final String BENCHMARK_RETURN = "Benchmark Return";
	private static final String ALLOCATION_EFFECT 	= "Allocation Effect";
	private static final String SELECTION_EFFECT 	= "Selection Effect";
	private static final String INTERACTION_EFFECT 	= "Interaction Effect";
	private static final String TOTAL_EFFECT 	= "Total Effect";

	public ReturnsPANestedAttributionExporter(IDataController dataController, IEventManager eventManager)
	{
		super(dataController, eventManager);
	}

	@Override
	protected TimeSeriesReturnsPATable createAnalyticTable(ReportSettingsParameters params)
	{
		eventManager.logCreatingAnalyticTable();

		String portfolioId = params.getPortfolioName();
		String benchmarkId = params.getBenchmarkName();

		// The scaling chosen in the parameters is shared by both cumulative-return reducers below.
		ReturnScalingType returnScalingType = ReturnScalingType.fromName(params.getReturnScaling());

		PAAnalyticBuilder analyticBuilder = new PAAnalyticBuilder(dataController);

		// Only the two return columns get a cumulative-return reducer and no linker; the weight
		// columns use the shorter addColumn form.
		addColumn(PORTFOLIO_RETURN, analyticBuilder.getAssetPortfolioReturn(portfolioId), null, new TSRiskFactorTablePeriodReducer(new CumulativeReturnReducer(returnScalingType)), null);
		addColumn(BENCHMARK_RETURN, analyticBuilder.getAssetBenchmarkReturn(portfolioId, benchmarkId), null, new TSRiskFactorTablePeriodReducer(new CumulativeReturnReducer(returnScalingType)), null);
		addColumn(PORTFOLIO_WEIGHT, analyticBuilder.getPortfolioWeight(portfolioId));
		addColumn(BENCHMARK_WEIGHT, analyticBuilder.getBenchmarkWeight(portfolioId, benchmarkId));
		addColumn(ACTIVE_WEIGHT, analyticBuilder.getActiveWeight(portfolioId, benchmarkId));



		// One linker, built from the total portfolio and benchmark returns, is passed to every
		// effect column so that all effects are linked over time with the same factors.
		CarinoLinker linker = new CarinoLinker(analyticBuilder.getPortfolioReturn(params.getPortfolioName()),
				analyticBuilder.getBenchmarkReturn(params.getPortfolioName(), params.getBenchmarkName()), PortfolioType.ACTIVE);

		// The total effect always sums interaction, selection and every allocation effect,
		// whatever the interaction flag says, so the total column does not depend on which effect
		// columns are shown.
		List<ItfEffect> effectsToSum = Lists.newArrayList();
		effectsToSum.add(analyticBuilder.getInteractionEffect(portfolioId, benchmarkId));
		effectsToSum.add(analyticBuilder.getSelectionEffect(portfolioId, benchmarkId));
		
		if(params.isIncludeInteractionEffect())
		{
            addColumn(INTERACTION_EFFECT, analyticBuilder.getInteractionEffect(portfolioId, benchmarkId), null, getCarinoLinkerReducer(params, linker), linker);
            addColumn(SELECTION_EFFECT, analyticBuilder.getSelectionEffect(portfolioId, benchmarkId), null, getCarinoLinkerReducer(params, linker), linker);
		}
		else
		{
		    // With interaction excluded, the Selection Effect column holds selection plus
		    // interaction, and no Interaction Effect column is added.
		    addColumn(SELECTION_EFFECT, analyticBuilder.getSelectionPlusInteractionEffect(portfolioId, benchmarkId), null, getCarinoLinkerReducer(params, linker), linker);
		}

		// Each level gets its own column named with a suffix, for example level "Sector" gives
		// "Allocation Effect-Sector", and traverseNodes rebuilds the same name to read it back.
		for(String classifLevel : getClassifLevels())
		{
			AllocationEffectAnalytic allocEffect = analyticBuilder.getAllocationEffect(portfolioId, benchmarkId, classifLevel);
            effectsToSum.add(allocEffect);
			addColumn(ALLOCATION_EFFECT + "-" + classifLevel, allocEffect, null, getCarinoLinkerReducer(params, linker), linker);
		}

		addColumn(TOTAL_EFFECT, analyticBuilder.getTotalEffect(portfolioId, benchmarkId, effectsToSum), null, getCarinoLinkerReducer(params, linker), linker);

		return buildAnalyticTable(params);
	}

	protected TimeSeriesReturnsPATable buildAnalyticTable(final ReportSettingsParameters params)
	{
		TimeSeriesContext context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
		context.setParameter("portfolioId", params.getPortfolioName());

		// A null flag is read as false; unboxing it directly would throw a NullPointerException.
		boolean currencyEffect = (params.isReportCurrencyEffect() == null)?false:params.isReportCurrencyEffect(); 

		final ClassificationAnalytic combinedClassif = getSelectClassifLvlAnalaytic();

		PATableConfiguration config = new PATableConfiguration(combinedClassif, currencyEffect, getColumns());

		ReportTsParameters tsParameters = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);

		TimeSeriesReturnsPATable table = null;
		String errorMessage = "Error creating PA Nested Attributions table";
		try
		{

			// If the table is built, its collected exceptions are logged and the table is still
			// returned. A TimeSeriesException is rethrown as TableCreationException, with the
			// cause's message appended to errorMessage.
			table = TableFactory.createTimeSeriesReturnsPATable(config, context, tsParameters, false);

			eventManager.logTableErrors(errorMessage, table.getExceptions());
		}
		catch(TimeSeriesException e)
		{
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}

		return table;
	}

	@Override
	protected void createReportData(PAReportData reportData, TimeSeriesReturnsPATable analyticTable, ExplorerPrecomputedData precomputedData)
	{
		eventManager.logCreatingReportData();

		// Each period replaces the value set on reportData, so only the last period's tree remains
		// after the loop.
		for(SinglePeriod period: analyticTable.getTimeSeriesPeriodData().getPeriods())
		{
			PAClassifLinkedInfoReturn result = traverseNodes(analyticTable.getAttributionScheme().getRoot(), period, analyticTable, true);
			reportData.setPaClassifLinkedInfoReturn(result);
		}
	}

	public PAClassifLinkedInfoReturn traverseNodes(ClassificationNode node, SinglePeriod period,  TimeSeriesReturnsPATable table , boolean followChildren)
	{
		// A row is keyed by both period and node, so the same node yields different rows in
		// different periods.
		TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<>(period, node);
		Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);

		PAClassifLinkedInfoReturn result = new PAClassifLinkedInfoReturn();
		result.setEntryName(node.getName());

		result.setPortfolioAvgWeight(getColumnValue(PORTFOLIO_WEIGHT, row));
		result.setBenchmarkAvgWeight(getColumnValue(BENCHMARK_WEIGHT, row));
		result.setActiveAvgWeight(getColumnValue(ACTIVE_WEIGHT, row));
		
		result.setPortfolioReturn(getColumnValue(PORTFOLIO_RETURN, row));
		result.setBenchmarkReturn(getColumnValue(BENCHMARK_RETURN, row));
		result.setSelectionEffect(getColumnValue(SELECTION_EFFECT, row));
		result.setInteractionEffect(getColumnValue(INTERACTION_EFFECT, row));
		result.setTotalEffect(getColumnValue(TOTAL_EFFECT, row));

		// Levels are numbered from 1 and mapped onto numbered setters: the first level goes to
		// setAllocationEffect1 and setClassificationNode1Name, the second to the ...2 setters, and
		// so on. A missing allocation value is stored as 0.0.
		int level = 1;
		for(String classifLevel: getClassifLevels())
		{
			Double allocationEffect = getColumnValue(ALLOCATION_EFFECT + "-" + classifLevel, row);
			if(allocationEffect != null)
				invoke(result, new Object[]{allocationEffect}, "setAllocationEffect" + level, Double.class);
			else
				invoke(result, new Object[]{0.0}, "setAllocationEffect" + level, Double.class);
			
			// The level name, not the node name, is written here; the node name was set as the
			// entry name above.
			invoke(result, new Object[]{classifLevel}, "setClassificationNode" + level + "Name", String.class);
			level++;
		}

		// Children are visited recursively with the same period, so the whole subtree under the
		// root is covered. A child is attached only when its level-1 allocation effect reads back
		// as non-null.
		for(ClassificationNode child: node.getChildren())
		{
			PAClassifLinkedInfoReturn childResult = traverseNodes(child, period, table, false);
			if(childResult.getAllocationEffect1() != null)
				result.addChild(childResult);
		}

		return result;
	}

	/**
	 * Looks up a public method by exact name and parameter types and calls it on result. A missing
	 * setter (NoSuchMethodException) or a failure inside the setter (wrapped in
	 * InvocationTargetException) is rethrown unchecked, which stops report creation. An unmatched
	 * setter is therefore reached when there are more classification levels than numbered setters.
	 */
	private void invoke(PAClassifLinkedInfoReturn result, Object[] values, String methodName, Class<?>... parameterTypes)
	{
		try
		{
			Method method = result.getClass().getMethod(methodName, parameterTypes);
			method.invoke(result, values);
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wraps the name, analytic, accumulator, reducer and linker into a TSReturnsPAColumn without
	 * changing them. The accumulator and linker may be null, as in the return and weight columns
	 * added above.
	 */
	@Override
	protected TSReturnsPAColumn buildNewColumn(String name,  ReturnBasedPAAnalytic analytic, 
			TSAccumulator<Double> accumulator,TSRiskFactorTablePeriodReducer reducer, TSLinker<LocalDate, String, Double> linker)
	{
		return new TSReturnsPAColumn(name, analytic, accumulator, reducer, linker);
	}
}
