/*
 * Builds a returns-based performance attribution table grouped by classification and turns it into
 * a tree of PAGroupingResultsReturn entries for the report. createAnalyticTable registers return,
 * weight, contribution and effect columns under the string constants below, then
 * buildAnalyticTable creates the table; traverseNodes later reads the same column names back for
 * each classification node. Contribution and effect columns are linked with Carino linkers built
 * from portfolio and benchmark returns, of managed, benchmark or active type. Per-level allocation
 * effects are written through setters looked up by name with reflection, so each classification
 * level needs a matching numbered setter on PAGroupingResultsReturn, or invoke throws.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.PortfolioType;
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
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.report.PAGroupingResultsReturn;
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

public class ReturnsPAGroupContribExporter extends
		AbstractReturnsPAExporter<ReturnBasedPAAnalytic, TSReturnsPAColumn, TimeSeriesReturnsPATable, TSRiskFactorTablePeriodReducer, Double> {

	/**
	 * Column names; each is used once when its column is added and again when traverseNodes reads
	 * it, so both uses must share the constant.
	 */
	private static final String PORTFOLIO_WEIGHT = "Portfolio Weight";
	private static final String BENCHMARK_WEIGHT = "Benchmark Weight";
	private static final String ACTIVE_WEIGHT = "Active Weight";

	private static final String PORTFOLIO_RETURN = "Portfolio Return";
	private static final String BENCHMARK_RETURN = "Benchmark Return";

	private static final String PORTFOLIO_CONTRIB = "Portfolio Contribution";
	private static final String BENCHMARK_CONRIB = "Benchmark Contribution";
	/**
	 * Not a column name on its own: there is one column per classification level, named with "-"
	 * and the level appended, e.g. "Allocation Effect-Sector".
	 */
	private static final String ALLOCATION_EFFECT = "Allocation Effect";
	private static final String SELECTION_EFFECT = "Selection Effect";
	private static final String INTERACTION_EFFECT = "Interaction Effect";
	private static final String TOTAL_EFFECT = "Total Effect";

	public ReturnsPAGroupContribExporter(final IDataController dataController, final IEventManager eventManager) {
		super(dataController, eventManager);
	}

	@Override
	protected TimeSeriesReturnsPATable createAnalyticTable(final ReportSettingsParameters params) {
		eventManager.logCreatingAnalyticTable();

		final String portfolioId = params.getPortfolioName();
		final String benchmarkId = params.getBenchmarkName();
		final PAAnalyticBuilder analyticBuilder = new PAAnalyticBuilder(dataController);

		// Add columns to the table
		// add portfolio and benchmark returns
		addColumn(PORTFOLIO_RETURN, analyticBuilder.getAssetPortfolioReturn(portfolioId), null, getWrappedCumulativeReturnReducer(params, false), null);
		addColumn(BENCHMARK_RETURN, analyticBuilder.getAssetBenchmarkReturn(portfolioId, benchmarkId), null, getWrappedCumulativeReturnReducer(params, false),
				null);

		// add portfolio, benchmark and active weight columns
		addColumn(PORTFOLIO_WEIGHT, analyticBuilder.getPortfolioWeight(portfolioId));
		addColumn(BENCHMARK_WEIGHT, analyticBuilder.getBenchmarkWeight(portfolioId, benchmarkId));
		addColumn(ACTIVE_WEIGHT, analyticBuilder.getActiveWeight(portfolioId, benchmarkId));

		// add portfolio and benchmark contributions
		CarinoLinker pflinker = new CarinoLinker(analyticBuilder.getPortfolioReturn(portfolioId), analyticBuilder.getBenchmarkReturn(portfolioId, benchmarkId),
				PortfolioType.MANAGED);

		CarinoLinker bhlinker = new CarinoLinker(analyticBuilder.getPortfolioReturn(portfolioId), analyticBuilder.getBenchmarkReturn(portfolioId, benchmarkId),
				PortfolioType.BENCHMARK);

		addColumn(PORTFOLIO_CONTRIB, analyticBuilder.getPortfolioContribution(portfolioId), null, getCarinoLinkerReducer(params, pflinker), pflinker);
		addColumn(BENCHMARK_CONRIB, analyticBuilder.getBenchmarkContribution(portfolioId, benchmarkId), null, getCarinoLinkerReducer(params, bhlinker), bhlinker);

		// Effect columns must be added before buildAnalyticTable, which takes getColumns to build
		// the configuration.
		addEffectsColumns(params);

		return buildAnalyticTable(params);
	}

	/**
	 * Creates its own PAAnalyticBuilder and a single ACTIVE Carino linker that is shared by every
	 * effect column added here.
	 */
	protected void addEffectsColumns(final ReportSettingsParameters params) {
		final PAAnalyticBuilder analyticBuilder = new PAAnalyticBuilder(dataController);
		final String portfolioId = params.getPortfolioName();
		final String benchmarkId = params.getBenchmarkName();
		final CarinoLinker linker = new CarinoLinker(analyticBuilder.getPortfolioReturn(portfolioId), analyticBuilder.getBenchmarkReturn(portfolioId, benchmarkId),
				PortfolioType.ACTIVE);

		// add selection and interaction effects if requested by user
		if (params.isIncludeInteractionEffect()) {
			addColumn(SELECTION_EFFECT, analyticBuilder.getSelectionEffect(portfolioId, benchmarkId), null, getCarinoLinkerReducer(params, linker), linker);
			addColumn(INTERACTION_EFFECT, analyticBuilder.getInteractionEffect(portfolioId, benchmarkId), null, getCarinoLinkerReducer(params, linker), linker);
		} else {
			// add selection effect containing interaction effect in it.
			addColumn(SELECTION_EFFECT, analyticBuilder.getSelectionPlusInteractionEffect(portfolioId, benchmarkId), null, getCarinoLinkerReducer(params, linker), linker);
		}

		// add allocation effects
		final List<ItfEffect> effectsToSum = Lists.newArrayList();
		effectsToSum.add(analyticBuilder.getSelectionEffect(portfolioId, benchmarkId));
		effectsToSum.add(analyticBuilder.getInteractionEffect(portfolioId, benchmarkId));

		// Allocation columns are added in getClassifLevels order, and traverseNodes numbers them
		// 1, 2 and so on in that same order.
		for (final String classifLevel : getClassifLevels()) {
			final AllocationEffectAnalytic allocEffect = analyticBuilder.getAllocationEffect(portfolioId, benchmarkId, classifLevel);
			effectsToSum.add(allocEffect);

			addColumn(ALLOCATION_EFFECT + "-" + classifLevel, allocEffect, null, getCarinoLinkerReducer(params, linker), linker);
		}

		// add total effect to the table
		addColumn(TOTAL_EFFECT, analyticBuilder.getTotalEffect(portfolioId, benchmarkId, effectsToSum), null, getCarinoLinkerReducer(params, linker), linker);
	}

	protected TimeSeriesReturnsPATable buildAnalyticTable(final ReportSettingsParameters params) {
		// Build table configuration
		final TimeSeriesContext tsContext = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(),
				"Exchange Rate", "market.Description");
		tsContext.setParameter("portfolioId", params.getPortfolioName());

		// A null currency-effect flag counts as false.
		final boolean currencyEffect = params.isReportCurrencyEffect() == null ? false : params.isReportCurrencyEffect().booleanValue();
		final ClassificationAnalytic combinedClassif = getSelectClassifLvlAnalaytic();
		final PATableConfiguration config = new PATableConfiguration(combinedClassif, currencyEffect, getColumns());
		final ReportTsParameters tsParameters = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);

		TimeSeriesReturnsPATable table = null;
		String errorMessage = "Error creating PA Group Contribution table";

		try {
			// Errors the table collects are only logged; only a TimeSeriesException aborts,
			// rethrown as TableCreationException with its message appended.
			table = TableFactory.createTimeSeriesReturnsPATable(config, tsContext, tsParameters, false);
			eventManager.logTableErrors(errorMessage, table.getExceptions());
		} catch (final TimeSeriesException e) {
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}

		return table;
	}

	@Override
	protected void createReportData(final PAReportData reportData, final TimeSeriesReturnsPATable analyticTable, final ExplorerPrecomputedData precomputedData) {
		eventManager.logCreatingReportData();
		PAGroupingResultsReturn result = null;

		// Each period's tree replaces the previous one in reportData, so only the last period's
		// result remains; with no periods nothing is set.
		for (final SinglePeriod period : analyticTable.getTimeSeriesPeriodData().getPeriods()) {
			// Starts at the attribution scheme's root with followChildren true, which gives the
			// root plus its direct children.
			result = traverseNodes(analyticTable.getAttributionScheme().getRoot(), period, analyticTable, true);
			reportData.setPaGroupingResultsReturn(result);
		}

	}

	public PAGroupingResultsReturn traverseNodes(final ClassificationNode node, final SinglePeriod period, final TimeSeriesReturnsPATable table,
			final boolean followChildren) {
		// Rows are keyed by period and classification node together.
		final TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, node);
		final Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);
		final PAGroupingResultsReturn result = new PAGroupingResultsReturn();

		result.setEntryName(node.getName());
		result.setPortfolioWeight(getColumnValue(PORTFOLIO_WEIGHT, row));
		result.setBenchmarkWeight(getColumnValue(BENCHMARK_WEIGHT, row));
		result.setActiveWeight(getColumnValue(ACTIVE_WEIGHT, row));
		result.setPortfolioReturn(getColumnValue(PORTFOLIO_RETURN, row));
		result.setBenchmarkReturn(getColumnValue(BENCHMARK_RETURN, row));
		result.setPortfolioContrib(getColumnValue(PORTFOLIO_CONTRIB, row));
		result.setBenchmarkContrib(getColumnValue(BENCHMARK_CONRIB, row));

		result.setSelectionEffect(getColumnValue(SELECTION_EFFECT, row));
		result.setInteractionEffect(getColumnValue(INTERACTION_EFFECT, row));
		result.setTotalEffect(getColumnValue(TOTAL_EFFECT, row));

		// Levels are numbered from 1 in getClassifLevels order: with levels Sector and Industry,
		// this calls setAllocationEffect1 with the "Allocation Effect-Sector" value and
		// setClassificationNode1Name with "Sector", then does the same with 2 and Industry.
		int level = 1;
		for (final String classifLevel : getClassifLevels()) {
			Double allocationEffect = getColumnValue(ALLOCATION_EFFECT + "-" + classifLevel, row);
			// A missing allocation value is written as 0 rather than left null.
			if (allocationEffect != null) {
				invoke(result, new Object[] {allocationEffect}, "setAllocationEffect" + level, Double.class);
			} else {
				invoke(result, new Object[] {0d}, "setAllocationEffect" + level, Double.class);
			}

			// The name written is the classification level, not the node's own name, which goes to
			// entryName.
			invoke(result, new Object[] {classifLevel}, "setClassificationNode" + level + "Name", String.class);

			level++;
		}

		// Children are visited with followChildren false, so recursion stops one level below the
		// node first passed in; a child is kept only when its first allocation effect is non-null.
		if (!node.isLeaf() && followChildren) {
			for (final ClassificationNode child : node.getChildren()) {
				PAGroupingResultsReturn childResult = traverseNodes(child, period, table, false);
				if (childResult.getAllocationEffect1() != null) result.addChild(childResult);
			}
		}
		return result;
	}

	/**
	 * getMethod finds only public methods whose name and parameter types match exactly; a missing
	 * setter or a failing call comes out as a RuntimeException wrapping the cause.
	 */
	private void invoke(final PAGroupingResultsReturn result, final Object[] values, final String methodName, final Class<?>... parameterTypes) {
		try {
			Method method = result.getClass().getMethod(methodName, parameterTypes);
			method.invoke(result, values);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected TSReturnsPAColumn buildNewColumn(final String name, final ReturnBasedPAAnalytic analytic, final TSAccumulator<Double> accumulator,
			final TSRiskFactorTablePeriodReducer reducer, final TSLinker<LocalDate, String, Double> linker) {
		// This column also takes the linker, so the Carino linker given to addColumn reaches the
		// table.
		return new TSReturnsPAColumn(name, analytic, accumulator, reducer, linker);
	}
}
