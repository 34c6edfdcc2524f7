/*
 * Builds a table of per-asset string values for each reporting sub-period. evaluateAll walks the
 * sub-periods in order. For each one it collects that period's sampling dates and gathers
 * portfolio holdings, plus benchmark holdings when set, between the first and last of those dates.
 * It then feeds each column's daily analytic result into that column's evaluator, reduces the
 * results, and writes one row per period and asset into colValues. Evaluation failures are added
 * to the inherited exceptions collection instead of being thrown, so one bad column or day does
 * not stop the rest.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.TSAssetPropTableConfiguration;
import com.teltavo.ati.table.TSAssetStringColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.model.asset.Asset;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class TSAssetPropertyTable extends AbstractTable<TimeSeriesRowKey<Asset>, TSAssetStringColumn> {

	private static final Logger LOG = Logger.getLogger(TSAssetPropertyTable.class);

	/**
	 * Linked map keeps rows in insertion order, so getRowKeys yields rows grouped by sub-period in
	 * evaluation order.
	 */
	private final Map<TimeSeriesRowKey<Asset>, Map<TSAssetStringColumn, String>> colValues = Maps.newLinkedHashMap();
	private final TimeSeriesContext context;
	private final String portfolioId;
	private final String benchmarkId;
	/**
	 * Filled per period by evaluateSubPeriod and extended in setAssetMapping with any asset that
	 * appears only in column results.
	 */
	private final Map<SinglePeriod, Set<Asset>> assetsByPeriod = Maps.newHashMap();
	/**
	 * Union of portfolio holdings over every evaluated sub-period; the shown methods only add to
	 * this set and its benchmark counterpart.
	 */
	private final Set<Asset> portfolioAssetInWholePeriod = Sets.newHashSet();
	private final TimeSeriesTableHelper tableHelper;
	private final Set<Asset> benchmarkAssetInWholePeriod = Sets.newHashSet();

	public TSAssetPropertyTable(TSAssetPropTableConfiguration config, TimeSeriesContext context, ReportTsParameters tsReportParams, PriceChecker priceChecker)
			throws TimeSeriesException {
		super(config.getColumns());

		this.tableHelper = new TimeSeriesTableHelper(context, tsReportParams, priceChecker);
		Preconditions.checkNotNull(context, "Context cannot be null");
		this.context = context;
		this.portfolioId = config.getPortfolioId();
		this.benchmarkId = config.getBenchmarkId();
	}

	@Override
	public Table.Row<TimeSeriesRowKey<Asset>> getRow(TimeSeriesRowKey<Asset> key) {
		List<Object> colValues1 = Lists.newArrayList();

		Map<TSAssetStringColumn, String> columnValues = colValues.get(key);
		for (TSAssetStringColumn col : getColumns()) {
			String val = null;
			if (columnValues != null) {
				val = columnValues.get(col);
			}
			colValues1.add(val);
		}

		Asset node = key.getKeyObject();
		return new DefaultRow<>(key, node.getSymbol(), colValues1);
	}

	@Override
	public Set<TimeSeriesRowKey<Asset>> getRowKeys() {
		return colValues.keySet();
	}

	@Override
	public boolean isTreeTable() {
		return false;
	}

	public Set<Asset> getAssets(SinglePeriod pd) {
		// Returns a read-only view for an evaluated period, otherwise a new empty mutable set.
		return assetsByPeriod.containsKey(pd) ? Collections.unmodifiableSet(assetsByPeriod.get(pd)) : new HashSet<Asset>();
	}

	public TimeSeriesPeriodData getTimeSeriesPeriodData() {
		return tableHelper.getReportPeriods();
	}

	@Override
	protected void evaluateAll(EvaluationContext ec) {
		// With no sub-periods nothing is evaluated and the table stays empty.
		if (tableHelper.getNoOfReportSubPeriods() == 0) {
			return;
		}
		LOG.info("start evaluating table");

		ResultDictionary resultDictionary = buildResultDictionary();
		List<TSAssetPropertyEvaluator> columnEvaluators = buildColumnEvaluators();

		// dayIndex carries over between iterations so each sub-period continues from where the
		// previous one stopped in the sampling days.
		int dayIndex = 0;
		// Shared across sub-periods so a column evaluator can write into an earlier period's
		// column map as well as the current one.
		Map<SinglePeriod, Map<TSAssetStringColumn, Map<Asset, String>>> periodValues = Maps.newHashMap();
		for (SinglePeriod period : tableHelper.getReportSubPeriods()) {
			List<LocalDate> datesInCurrentPeriod = Lists.newArrayList();
			dayIndex = tableHelper.getSamplingPeriodPrevTradingDays(dayIndex, period, datesInCurrentPeriod);
			evaluateSubPeriod(period, datesInCurrentPeriod, periodValues, columnEvaluators, resultDictionary);

		}

		LOG.info("done evaluating table");
	}

	private void evaluateSubPeriod(SinglePeriod period, List<LocalDate> datesInCurrentPeriod,
			Map<SinglePeriod, Map<TSAssetStringColumn, Map<Asset, String>>> periodValues, List<TSAssetPropertyEvaluator> columnEvaluators,
			ResultDictionary resultDictionary) {

		EvaluationContext eval;
		// Hold all assets for this period
		Set<Asset> assetSet = Sets.newHashSet();

		Map<TSAssetStringColumn , Map<Asset, String>> columnValues = Maps.newHashMap();
		// Registered before reduction so the current period's map is reachable through
		// periodValues during finalReduceAndAccumlate.
		periodValues.put(period, columnValues);
		// Reducers start clean with this period's dates; without this, values from the previous
		// sub-period would leak in.
		for (TSAssetPropertyEvaluator col : columnEvaluators) 
			col.resetReducer(datesInCurrentPeriod);

		// The asset set is fixed before the day loop, so every date in the period is evaluated
		// against the same assets.
		takeAssetsInPeriod(datesInCurrentPeriod, assetSet);

		for (LocalDate date : datesInCurrentPeriod) {
			eval = updatePeriodContext(date, period, resultDictionary);
			
			for (TSAssetPropertyEvaluator col : columnEvaluators) {
				
				TSAssetStringColumn column = col.getColumn();
				AssetStringAnalytic analytic = column.getAnalytic();
				Map<Asset,String> dayValue = null;
				try{
				// A failure is recorded for this column and date and the loop moves on; that day's
				// value is then not passed to the reducer.
				dayValue = eval.evaluate(analytic, assetSet);
				col.setValueToReducer(date, dayValue);
				}catch(EvaluationException e){
					e.setColumn(col.getColumn());
					exceptions.add(new TimeSeriesEvaluationException(e, context, period, col.getColumn()));
				}catch (Exception e) {
					exceptions.add(new TimeSeriesEvaluationException(e, context, date, period, column));
				}
			}
		}

		// Period length in years, derived from the sample frequency and the number of dates, used
		// to scale the reduced values.
		double scale = TimeSeriesPeriodData.getTimeWindowInYears(tableHelper.getSampleFrequency(), datesInCurrentPeriod.size());
		assetsByPeriod.put(period, assetSet);

		for (TSAssetPropertyEvaluator col : columnEvaluators) {
			try{
			col.finalReduceAndAccumlate(period, periodValues, columnValues, scale);
			}catch(EvaluationException e){
				e.setColumn(col.getColumn());
				exceptions.add(new TimeSeriesEvaluationException(e, context, period, col.getColumn()));
			}catch (Exception e) {
				exceptions.add(new TimeSeriesEvaluationException(e, context, period.getPreviousTradingDay(), period, col.getColumn()));
			}
		}

		// Rows are written only after all columns are reduced, so each row sees every column's
		// final value for the period.
		setAssetMapping(period, columnValues);
	}

	/**
	 * Gets all asset in the full time series period.
	 *
	 * @return set of assets
	 */
	public Set<Asset> getAssetsInEntirePeriod() {
		// Fresh set merged over every evaluated period; an asset held in several periods appears
		// once.
		Set<Asset> assets = Sets.newHashSet();
		for (Set<Asset> periodAsset : assetsByPeriod.values())
			assets.addAll(periodAsset);
		return assets;
	}

	private EvaluationContext updatePeriodContext(LocalDate date, SinglePeriod period, ResultDictionary resultDictionary) {

		EvaluationContext eval = new EvaluationContext(context.getPointInTimeContext(date), tableHelper.getPriceChecker());

		// Copies this date's entries from the precomputed result dictionary into the new context.
		resultDictionary.populateEvaluationContext(eval, date, true);
		return eval;
	}

	private ResultDictionary buildResultDictionary() {

		// Only the analytics the columns request are matched, which limits what the dictionary
		// gathers over the sample periods.
		Set<Analytic<?, ?>> requestedAnalytics = ResultDictionary.buildSetOfRequestedAnalytics(getColumns());

		ResultDictionary.Builder resultDictBuilder = new ResultDictionary.Builder(context, tableHelper.getTsReportParams(), tableHelper.getSamplePeriods());
		resultDictBuilder.findMatches(requestedAnalytics);
		return resultDictBuilder.build();
	}

	public void evaluateAll() {
		// Passes a null context; evaluateAll does not read its argument.
		evaluateAll(null);
	}

	public Set<Asset> getPortfolioAssetInWholePeriod() {
		// Snapshot copy, so later evaluation does not change a set already handed out.
		return ImmutableSet.copyOf(this.portfolioAssetInWholePeriod);
	}

	public Set<Asset> getBenchmarkAssetInWholePeriod() {
		return ImmutableSet.copyOf(this.benchmarkAssetInWholePeriod);
	}

	private void setAssetMapping(SinglePeriod period, Map<TSAssetStringColumn, Map<Asset, String>> columnValues) {
		// If no column produced a value map, no rows are written for this period.
		if (columnValues.isEmpty())
			return;

		Set<Asset> assetInPeriod = assetsByPeriod.get(period);
		if (assetInPeriod == null) {
			assetInPeriod = Sets.newHashSet();
			assetsByPeriod.put(period, assetInPeriod);
		}

		for (Map.Entry<TSAssetStringColumn, Map<Asset, String>> entry : columnValues.entrySet()) {
			for (Asset s : entry.getValue().keySet())
				assetInPeriod.add(s);
		}

		// Every asset in the period gets a row, even without a value: assets A and B with one
		// column returning {A:"x"} give rows (period,A)→"x" and (period,B)→null.
		for (Asset asset : this.assetsByPeriod.get(period)) {

			TimeSeriesRowKey<Asset> rowKey = new TimeSeriesRowKey<Asset>(period, asset);
			Map<TSAssetStringColumn, String> values = Maps.newHashMap();
			for (Map.Entry<TSAssetStringColumn, Map<Asset, String>> entry : columnValues.entrySet()) {
				values.put(entry.getKey(), entry.getValue().get(asset));
			}

			this.colValues.put(rowKey, values);

		}
	}

	private List<TSAssetPropertyEvaluator> buildColumnEvaluators() {
		List<TSAssetPropertyEvaluator> evaluators = Lists.newArrayListWithCapacity(getColumnCount());
		for (TSAssetStringColumn col : getColumns())
			evaluators.add(new TSAssetPropertyEvaluator(col));
		return evaluators;
	}

	private void takeAssetsInPeriod(List<LocalDate> datesInCurrentPeriod, Set<Asset> assetSet) {
		// No dates means no holdings lookup and an empty asset set for the period.
		if(datesInCurrentPeriod.isEmpty()) {
			return;
		}

		// The first and last sampling dates bound the holdings lookup for the whole sub-period.
		LocalDate prevTradDay = datesInCurrentPeriod.get(0);
		LocalDate lastTradDay = datesInCurrentPeriod.get(datesInCurrentPeriod.size() - 1);
		assetSet.addAll(getAssets(prevTradDay, lastTradDay, portfolioId, portfolioAssetInWholePeriod));
		// The benchmark is optional; without it only portfolio holdings are evaluated.
		if (benchmarkId != null)
			assetSet.addAll(getAssets(prevTradDay, lastTradDay, benchmarkId, this.benchmarkAssetInWholePeriod));
	}

	private Set<Asset> getAssets(LocalDate startDate, LocalDate endDate, String holdingsId, Set<Asset> assetToMerge) {
		Set<Asset> assetSet = TSFactorBasedPAAssetTable.getMergedAsset(context.getController(), holdingsId, startDate, endDate, context.getController()
				.getCurrency(context.getBaseCurrencyName()));
		// Side effect: the lookup result is also merged into the whole-period set passed in.
		assetToMerge.addAll(assetSet);

		return assetSet;
	}
}
