package com.teltavo.ati.table;

import com.teltavo.ati.AnalyticPricer;
import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSAssetPropertyTable;
import com.teltavo.ati.table.timeseries.TSFactorBasedPAAssetTable;
import com.teltavo.ati.table.timeseries.TSFactorBasedPADecomConfiguration;
import com.teltavo.ati.table.timeseries.TSReturnBasedPAAssetTable;
import com.teltavo.ati.table.timeseries.TSRiskFactorTableConfiguration;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesFactorPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesReturnsPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesRiskFactorTable;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.TimeSeriesException;

/**
 * Static entry points for building tables. Every method constructs the table and runs evaluateAll
 * before returning it, so callers always receive a table that has already been evaluated.
 */
public final class TableFactory {

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private TableFactory() {

	}

	/**
	 * Create a summary table for the given config
	 * 
	 * @param config
	 *            the table structures : and instance of table config should be
	 *            created by table config builders
	 * @param context
	 *            the static context of the evaluation
	 * @return the built table
	 */
	public static SummaryTable createSummaryTable(
			SummaryTableConfiguration config, AnalyticsContext context) {
		SummaryTable table = new SummaryTable(config, context);
		// Each call builds a fresh EvaluationContext from the static context, so tables built by
		// separate calls never share evaluation state.
		EvaluationContext eval = new EvaluationContext(context);
		table.evaluateAll(eval);
		return table;
	}

	/**
	 * Create an asset table for the given config
	 * 
	 * @param config
	 *            the table structures : and instance of table config should be
	 *            created by table config builders
	 * @param context
	 *            the static context of the evaluation
	 * @return the built table
	 */
	public static AssetTable createAssetTable(AssetTableConfiguration config,
			AnalyticsContext context) {
		AssetTable table = new AssetTable(config, context);
		EvaluationContext eval = new EvaluationContext(context);
		table.evaluateAll(eval);
		return table;
	}
	
	/**
	 * Create an asset tree table for the given config
	 * 
	 * @param config
	 *            the table structures : and instance of table config should be
	 *            created by table config builders
	 * @param context
	 *            the static context of the evaluation
	 * @return the built table
	 */
	public static AssetTreeTable createAssetTreeTable(AssetTableConfiguration config,
			AnalyticsContext context) {
		AssetTreeTable table = new AssetTreeTable(config, context);
		EvaluationContext eval = new EvaluationContext(context);
		table.evaluateAll(eval);
		return table;
	}
	
	/**
	 * Create a risk factor table for the given config
	 * 
	 * @param config
	 *            the table structures : and instance of table config should be
	 *            created by table config builders
	 * @param context
	 *            the static context of the evaluation
	 * @return the built table
	 */
	public static RiskFactorTable createRiskFactorTable(
			RiskFactorTableConfiguration config, AnalyticsContext context) {
		RiskFactorTable table = new RiskFactorTable(config, context);
		EvaluationContext eval = new EvaluationContext(context);
		table.evaluateAll(eval);
		return table;
	}

	/**
	 * Creates a time series summary table for the given config, time series
	 * context and parameters
	 * 
	 * @param config
	 *            the time series summary table structures
	 * @param context
	 *            the time series context on which the analytics will be
	 *            evaluated
	 * @param params
	 *            time series parameters such as frequency, start/end dates, etc
	 * @param allowDataLoading
	 *            whether we can load missing data
	 * 
	 * @return the built table
	 * 
	 * @throws TimeSeriesException
	 */
	public static TimeSeriesSummaryTable createTimeSeriesSummaryTable(
			TSSummaryTableConfiguration config, TimeSeriesContext context,
			ReportTsParameters params, boolean allowDataLoading) throws TimeSeriesException {
		// Validation runs before the price checker and the table are created, so invalid
		// parameters fail with TimeSeriesException and nothing is evaluated.
		validateTSParameters(params);
		PriceChecker priceChecker = createPriceChecker(allowDataLoading);
		TimeSeriesSummaryTable table = new TimeSeriesSummaryTable(config, context, params, priceChecker);
		table.evaluateAll();
		return table;
	}
	
	/**
	 * Create a time series risk factor table for the given config, time series context and parameters
	 * 
	 * @param config
	 *            the time series risk factor table structures : and instance of
	 *            table config should be created by table config builders
	 * @param context
	 *            the time series context on which the analytics will be
	 *            evaluated
	 * @param params
	 *            time series parameters such as frequency, start/end dates, etc
	 * @param allowDataLoading
	 *            whether we can load missing data
	 * 
	 * @return the built table
	 * 
	 */
	public static TimeSeriesRiskFactorTable createTimeSeriesRiskFactorTable(
			TSRiskFactorTableConfiguration config, TimeSeriesContext context,
			ReportTsParameters params, boolean allowDataLoading) throws TimeSeriesException {
		validateTSParameters(params);
		PriceChecker priceChecker = createPriceChecker(allowDataLoading);
		TimeSeriesRiskFactorTable table = new TimeSeriesRiskFactorTable(config, context, params, priceChecker);
		table.evaluateAll();
		return table;
	}
	
	/**
	 * Create a time series factor PA table for the given config, time series
	 * context and reporting parameters
	 * 
	 * @param config
	 *            the time series Factor PA table structures : and instance of
	 *            table config should be created by table config builders
	 * @param context
	 *            the time series context on which the analytics will be
	 *            evaluated
	 * @param params
	 *            report time series parameters such as frequency, start/end
	 *            dates, etc
	 * @param allowDataLoading
	 *            whether we can load missing data
	 * 
	 * @return the built table
	 */
	public static TimeSeriesFactorPATable createTimeSeriesFactorPATable(
			TSFactorBasedPADecomConfiguration config, TimeSeriesContext context,
			ReportTsParameters params, boolean allowDataLoading) throws TimeSeriesException {
		validateTSParameters(params);
		PriceChecker priceChecker = createPriceChecker(allowDataLoading);
		TimeSeriesFactorPATable table = new TimeSeriesFactorPATable(config, context, params, priceChecker);
		table.evaluateAll();
		return table;
	}
	
	/**
	 * Create a time series returns PA table for the given config, time series
	 * context and reporting parameters
	 * 
	 * @param config
	 *            the time series returns PA table structures : and instance of
	 *            table config should be created by table config builders
	 * @param context
	 *            the time series context on which the analytics will be
	 *            evaluated
	 * @param params
	 *            report time series parameters such as frequency, start/end
	 *            dates, etc
	 * @param allowDataLoading
	 *            whether we can load missing data
	 * 
	 * @return the built table
	 */
	public static TimeSeriesReturnsPATable createTimeSeriesReturnsPATable(
			PATableConfiguration config, TimeSeriesContext context,
			ReportTsParameters params, boolean allowDataLoading) throws TimeSeriesException {
		validateTSParameters(params);
		PriceChecker priceChecker = createPriceChecker(allowDataLoading);
		TimeSeriesReturnsPATable table = new TimeSeriesReturnsPATable(config, context, params, priceChecker);
		table.evaluateAll();
		return table;
	}
	
	/**
	 * Create a time series returns PA asset table for the given config, time series
	 * context and reporting parameters
	 * 
	 * @param config
	 *            the time series asset table structures : and instance of
	 *            table config should be created by table config builders
	 * @param context
	 *            the time series context on which the analytics will be
	 *            evaluated
	 * @param params
	 *            report time series parameters such as frequency, start/end
	 *            dates, etc
	 * @param allowDataLoading
	 *            whether we can load missing data
	 * 
	 * @return the built table
	 */
	public static TSReturnBasedPAAssetTable createTimeSeriesReturnsPAAssetTable(
			PATableConfiguration config, TimeSeriesContext context,
			ReportTsParameters params, boolean allowDataLoading) throws TimeSeriesException {
		validateTSParameters(params);
		PriceChecker priceChecker = createPriceChecker(allowDataLoading);
		TSReturnBasedPAAssetTable table = new TSReturnBasedPAAssetTable(config, context, params, priceChecker);
		table.evaluateAll();
		return table;
	}
	
	/**
	 * Create a time series factor PA asset table for the given config, time series
	 * context and reporting parameters
	 * 
	 * @param config
	 *            the time series asset table structures : and instance of
	 *            table config should be created by table config builders
	 * @param context
	 *            the time series context on which the analytics will be
	 *            evaluated
	 * @param params
	 *            report time series parameters such as frequency, start/end
	 *            dates, etc
	 * @param allowDataLoading
	 *            whether we can load missing data
	 * 
	 * @return the built table
	 */
	public static TSFactorBasedPAAssetTable createTimeSeriesFactorPAAssetTable(
			TSFactorBasedPADecomConfiguration config, TimeSeriesContext context,
			ReportTsParameters params, boolean allowDataLoading) throws TimeSeriesException {
		validateTSParameters(params);
		PriceChecker priceChecker = createPriceChecker(allowDataLoading);
		TSFactorBasedPAAssetTable table = new TSFactorBasedPAAssetTable(config, context, params, priceChecker);
		table.evaluateAll();
		return table;
	}
	
	/**
	 * Create a time series asset property table for the given config, time series
	 * context and reporting parameters
	 * 
	 * @param config
	 *            the time series asset table structures : and instance of
	 *            table config should be created by table config builders
	 * @param context
	 *            the time series context on which the analytics will be
	 *            evaluated
	 * @param params
	 *            report time series parameters such as frequency, start/end
	 *            dates, etc
	 * @param allowDataLoading
	 *            whether we can load missing data
	 * 
	 * @return the built table
	 */
	public static TSAssetPropertyTable createTimeSeriesAssetPropertyTable(
			TSAssetPropTableConfiguration config, TimeSeriesContext context,
			ReportTsParameters params, boolean allowDataLoading) throws TimeSeriesException {
		validateTSParameters(params);
		PriceChecker priceChecker = createPriceChecker(allowDataLoading);
		TSAssetPropertyTable table = new TSAssetPropertyTable(config, context, params, priceChecker);
		table.evaluateAll();
		return table;
	}
	
	/**
	 * The rules enforced here are:
	 */
	private static void validateTSParameters(TSParameters params) throws TimeSeriesException{
		// An end date or the most-recent-date flag is required, otherwise the method throws "end
		// date can't be null".
		if(params.getEndDate() != null || params.getMostRecentDate()){
			// When a dynamic period type is set, no start date checks run, and the start date may
			// be null.
			if(params.getDynamicPeriodType() == null){
				if(params.getStartDate() == null){
					throw new TimeSeriesException("start date can't be null");
				}
				// With mostRecentDate set and no end date, equals(null) is false and the ordering
				// check below is skipped, so only a non-null start date is required.
				if(params.getStartDate().equals(params.getEndDate())){
					throw new TimeSeriesException("start and end dates can not be the same ('" + params.getStartDate().toString() + "')");
				}
				// This rejects an end date earlier than the start date. Together with the equality
				// check above, a fixed range must have the start strictly before the end.
				if(params.getEndDate() != null &&  params.getEndDate().isBefore(params.getStartDate())){
					throw new TimeSeriesException("start date ('" + params.getStartDate().toString() + "') can't be before end date ('" + params.getEndDate().toString()+ "')");
				}
			}
		}else{
			throw new TimeSeriesException("end date can't be null");
		}
	}

	/**
	 * Loading is allowed: NO_COST. Loading is not allowed: LOADING_COST. The flag does nothing
	 * else to the table.
	 */
	private static PriceChecker createPriceChecker(boolean allowDataLoading) {
		return allowDataLoading ? new PriceChecker(AnalyticPricer.NO_COST) : new PriceChecker(AnalyticPricer.LOADING_COST);
	}
}
