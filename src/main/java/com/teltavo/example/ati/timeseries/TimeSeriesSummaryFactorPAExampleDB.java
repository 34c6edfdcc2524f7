/*
 * Builds a factor-based performance attribution of one portfolio against a benchmark and prints it
 * twice: first as a daily time series, then as a single summary row for the whole period. Holdings
 * and daily asset returns are combined into summary analytics. Dividing those by the portfolio
 * reference value turns them into fractional returns, and each is wrapped in a table column. The
 * daily table attaches accumulators and a Carino linker so cumulative columns build up row by row.
 * The summary table attaches reducers that collapse the daily samples into one value. Both tables
 * share the same context, risk model and analytic instances, so changing an analytic here changes
 * both outputs.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.BayesianRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.FactorPAMarketTimingContributionAnalytic;
import com.teltavo.ati.analytics.summary.FactorReturnAnalytic;
import com.teltavo.ati.analytics.summary.NullValueAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.PredictedRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.RealizedRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.RiskFreeRateLookup;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.analytics.summary.TradingEffectAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.accumulator.CumulativeReturnAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.SumAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.AnnualizedReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.SummaryCarinoLinkerReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class TimeSeriesSummaryFactorPAExampleDB {
	private static final Logger LOG = Logger.getLogger(TimeSeriesSummaryFactorPAExampleDB.class);

	/**
	 * All analytics are built as object graphs first. The same instances (refValue, folioReturn,
	 * benchmarkReturn, activeReturn and the trading-effect analytics) are reused by the daily
	 * table and the summary table, which keeps the two outputs consistent with each other.
	 */
	public static void main(String[] args)  throws TimeSeriesException {
		LOG.info("run example");
		// The data controller and the table printer come from TimeSeriesSummaryTableExampleDB, so
		// both examples read the same data source and print in the same format.
		IDataController controller = TimeSeriesSummaryTableExampleDB.getDataController();
		TimeSeriesContext context = new TimeSeriesContext(
				controller,
				"USD",
				"market.Price",
				"Exchange Rate",
				"market.Description");
		String folio = "Portfolio Example";
		// The portfolio id is also stored in the context under "portfolioId", in addition to being
		// passed directly to the analytics below.
		context.setParameter("portfolioId", folio);
		String benchmarkId = "market.Sample Benchmark";
		String modelID = "US2TeltavoMH";
		// This one risk model instance drives the market timing, factor contribution and variance
		// analytics. Its id also selects the trading-day calendar for both tables.
		FactorRiskModelAnalytic factorModel = new FactorRiskModelLookup(modelID);
		
		PortfolioHoldings pf = new PortfolioHoldings(folio);
		AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
		
		// The benchmark is rescaled to the portfolio. The active holdings on the next line are
		// derived from folio and benchmarkId, and fall back to the plain portfolio holdings when
		// benchmarkId is null.
		AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(folio, benchmarkId); 
				
		//Active holding of folio W.R.T Benchmark
		AssetDoubleAnalytic activeHoldings = (benchmarkId != null)? AnalyticsUtils.getActiveHoldings(folio, benchmarkId):pf; 				
		
		SummaryDoubleAnalytic refValue = new PortfolioReferenceValue(new PortfolioLookup(folio));
		
		// The scaled benchmark also serves as the market portfolio for the market timing
		// contribution.
		AssetDoubleAnalytic marketPortfolio = scaledBenchmark; 
		
		// These three totals are base-currency amounts combining holdings with daily asset
		// returns. They become fractional returns only after division by refValue below.
		SummaryDoubleAnalytic folioBaseCurrencyReturn = new WeightedTotalValueAnalytic(pf, dailyReturn);
		SummaryDoubleAnalytic bhBaseCurrencykReturn = new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn);
		SummaryDoubleAnalytic activeBaseCurrencyReturn = new WeightedTotalValueAnalytic(activeHoldings, dailyReturn);
		
		SummaryDoubleAnalytic activRetn = new DoubleOperator(folioBaseCurrencyReturn, bhBaseCurrencykReturn, "-"); 
		
		// Dividing by the reference value converts an amount into a fractional return: a gain of
		// 1,500 on a reference value of 100,000 gives 0.015.
		SummaryDoubleAnalytic folioReturn = new DoubleOperator(folioBaseCurrencyReturn, refValue, "/");
		SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(bhBaseCurrencykReturn, refValue, "/");
		SummaryDoubleAnalytic activeReturn = 	new DoubleOperator(activeBaseCurrencyReturn, refValue, "/");
		
		
		//Trading Effect of folio
		SummaryDoubleAnalytic folioTradingEffect =	new DoubleOperator(new NullValueAnalytic(new TradingEffectAnalytic(folio), 
		            	DoubleWrapper.ZERO), refValue, "/");
		
		//Trading Effect of benchmark
		SummaryDoubleAnalytic benchmarkTradingEffect =	new DoubleOperator(new NullValueAnalytic(new TradingEffectAnalytic(benchmarkId), 
				DoubleWrapper.ZERO), refValue, "/");
		
		
		//Active Trading Effect
		SummaryDoubleAnalytic activeTradingEffect =	new DoubleOperator(folioTradingEffect, 
					                                                                             benchmarkTradingEffect, "-");
		
		// The trading effects above are wrapped in NullValueAnalytic with ZERO as the fallback
		// before being divided by refValue. Adding a trading effect to the plain return gives the
		// trading-adjusted return used by the "Teltavo" columns.
		SummaryDoubleAnalytic teltavoFolioReturn =new DoubleOperator(folioReturn, folioTradingEffect, "+");
		
		SummaryDoubleAnalytic teltavoBenchmarkReturn = new DoubleOperator(benchmarkReturn, benchmarkTradingEffect, "+");
		
		// The adjusted active return is the adjusted portfolio return minus the adjusted benchmark
		// return: for example, 0.012 minus 0.009 gives 0.003.
		SummaryDoubleAnalytic teltavoActiveReturn = new DoubleOperator(teltavoFolioReturn, teltavoBenchmarkReturn, "-");
		
		List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
		
		boolean useMarketTiming = true;
		// Columns built from only a name and an analytic get no accumulator and no linker, unlike
		// the cumulative columns below.
		columns.add(new TSSummaryAnalyticColumn("RISK_FREE_RATE", new RiskFreeRateLookup("USD")));
		
		columns.add(new TSSummaryAnalyticColumn("Portfolio Return", folioReturn));
		
		columns.add(new TSSummaryAnalyticColumn("Teltavo Portfolio Return", teltavoFolioReturn));
		
		// The last two arguments are null here, so the cumulative portfolio return relies on
		// CumulativeReturnAccumulator alone, with no linker.
		columns.add(new TSSummaryAnalyticColumn("Portfolio Return (cum)", folioReturn, new CumulativeReturnAccumulator(), null, null));
		
		columns.add(new TSSummaryAnalyticColumn("Benchmark Return", benchmarkReturn));
		
		columns.add(new TSSummaryAnalyticColumn("Teltavo Benchmark Return", teltavoBenchmarkReturn));
		
		columns.add(new TSSummaryAnalyticColumn("Active Return", activeReturn));
		
		columns.add(new TSSummaryAnalyticColumn("Active Trading Effect", activeTradingEffect));
		
		// Active return is summed across rows. The Carino linker is fed the same portfolio and
		// benchmark returns the active return came from, and it adjusts each day's term so the
		// running sum agrees with the difference of the compounded returns, which plain addition
		// would not.
		CarinoLinker retlinker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE);
		columns.add(new TSSummaryAnalyticColumn("Active Return(cum)", activeReturn, new SumAccumulator(), null, retlinker));
		
		
		// With the flag set, the active base-currency return is split into three parts: market
		// timing, factor contribution on residue holdings, and the remainder as specific
		// contribution. The else branch splits it into two parts: factor contribution on the full
		// active holdings, and the remainder.
		if(useMarketTiming){
			// Market timing is measured on the active holdings against the scaled benchmark. It
			// stays in base currency here. It is divided by refValue only inside its column, while
			// the undivided amount feeds the specific contribution below.
			SummaryDoubleAnalytic marketTimingContribution = new FactorPAMarketTimingContributionAnalytic(factorModel, activeHoldings, marketPortfolio); 
			   
			columns.add(new TSSummaryAnalyticColumn(
								"MarketTimingContribution", 
								new DoubleOperator(marketTimingContribution, refValue, "/")));
			
			// In this branch the factor contribution uses residue holdings built from the model
			// id, the active holdings, refValue and the benchmark, not the active holdings
			// themselves.
			AssetDoubleAnalytic residueHolding = 
				AnalyticsUtils.getResidueHoldings(modelID, activeHoldings, refValue, benchmarkId);
				   
			SummaryDoubleAnalytic factorContribution = new FactorReturnAnalytic(factorModel, residueHolding);
			
			columns.add(new TSSummaryAnalyticColumn(
								"factorContribution", 
								new DoubleOperator(factorContribution, refValue, "/")));
			
			 // Specific contribution is what is left, so the three parts add back to the active
			 // amount. An active amount of 1,000 with factor 600 and timing 150 leaves 250. Each
			 // part is then divided by the same refValue, which keeps the sum intact.
			 SummaryDoubleAnalytic stockSelectionContribution = new DoubleOperator(
					 							new DoubleOperator(activeBaseCurrencyReturn, factorContribution, "-"), 
					                            marketTimingContribution, "-");
			   
			 columns.add(new TSSummaryAnalyticColumn(
					 			"specificContribution", 
						 		 new DoubleOperator(stockSelectionContribution, refValue,"/")));
		   
		   }else{
				// Without market timing, the factor contribution is taken on the full active
				// holdings and the specific part is the remainder: an active amount of 1,000 minus
				// a factor contribution of 600 leaves 400.
				SummaryDoubleAnalytic factorContribution = new FactorReturnAnalytic(factorModel, activeHoldings);
				
				columns.add(new TSSummaryAnalyticColumn(
									"factorContribution", 
									new DoubleOperator(factorContribution, refValue, "/")));
				
				 SummaryDoubleAnalytic stockSelectionContribution = new DoubleOperator(
						 							activeBaseCurrencyReturn, factorContribution, "-"); 
						                           
				   
				 columns.add(new TSSummaryAnalyticColumn(
						 			"specificContribution", 
							 		 new DoubleOperator(stockSelectionContribution, refValue,"/")));   	
		   }
		
		
		// Both variance columns stay in squared base-currency units. Unlike the predicted risk in
		// the summary table, they are not divided by the squared reference value.
		columns.add(new TSSummaryAnalyticColumn("Pf  Variance",
				new TotalVarianceAnalytic(factorModel, pf)));
		
		columns.add(new TSSummaryAnalyticColumn("bh  Variance",
				new TotalVarianceAnalytic(factorModel, scaledBenchmark)));
		
		
		TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);
		
		// The daily report samples daily, and its trading days come from the factor risk model's
		// calendar rather than an exchange calendar.
		ReportTsParameters tsp = new ReportTsParameters(Frequency.DAILY);
		tsp.setTradingDayElementId(modelID);
		tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
		tsp.setStartDate(new LocalDate("2009-05-31"));
		tsp.setEndDate(new LocalDate("2009-06-03"));
		Frequency samplingFrequency = Frequency.DAILY;
		tsp.setSamplingFrequency(samplingFrequency);
		TimeSeriesSummaryTable table1 = TableFactory.createTimeSeriesSummaryTable(config, context, tsp, true);
		TimeSeriesSummaryTableExampleDB.printTable(table1);
		
		
		// Separates the daily table from the single whole-period row printed next.
		System.out.println("*********************Cummulation over entire period ************************************************");    		
		
		
		//********************************************************************************************
		//************************************ Total Level of the Summary table **********************
	    //********************************************************************************************
		
		
		columns = Lists.newArrayList();
		
		// Summary columns pass null for the accumulator and supply a reducer that collapses every
		// daily sample into one value. The risk-free rate is annualized with cumulative return
		// scaling at the daily sampling frequency.
		columns.add(new TSSummaryAnalyticColumn("RISK_FREE_RATE(cum)", new RiskFreeRateLookup("USD"), null, 
				new AnnualizedReturnReducer(samplingFrequency, ReturnScalingType.CUMULATIVE)));
		
		columns.add(new TSSummaryAnalyticColumn("Portfolio Return(cum)", folioReturn, null, new CumulativeReturnReducer()));
		
		columns.add(new TSSummaryAnalyticColumn("Benchmark Return(cum)", benchmarkReturn, null, new CumulativeReturnReducer()));
		
		CarinoLinker linker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE);
		
		// The same CarinoLinker instance is handed to the reducer and to the column, so the linked
		// total uses the portfolio and benchmark returns the active return was computed from.
		columns.add(new TSSummaryAnalyticColumn("Active Return Return(cum)", activeReturn, null, 
				new SummaryCarinoLinkerReducer(linker), linker)
		);
		
		// Trading effect is linked on activeReturn against teltavoActiveReturn, not on portfolio
		// against benchmark.
		CarinoLinker tradingEffectLinker = new CarinoLinker(activeReturn, teltavoActiveReturn, PortfolioType.ACTIVE);
		
		columns.add(new TSSummaryAnalyticColumn("Active Trading Effect", activeTradingEffect, null,
				new SummaryCarinoLinkerReducer(tradingEffectLinker),tradingEffectLinker));
		
		columns.add(new TSSummaryAnalyticColumn("Teltavo Portfolio Return(cum)", teltavoFolioReturn, null, new CumulativeReturnReducer()));
		
		columns.add(new TSSummaryAnalyticColumn("Teltavo Benchmark Return(cum)", teltavoBenchmarkReturn, null, new CumulativeReturnReducer()));
		
		// The adjusted active return is linked in the same way, from the adjusted portfolio and
		// benchmark returns it is the difference of.
		CarinoLinker teltavoLinker = new CarinoLinker(teltavoFolioReturn, teltavoBenchmarkReturn, PortfolioType.ACTIVE);
		
		columns.add(new TSSummaryAnalyticColumn("Teltavo Active Return Return(cum)", teltavoActiveReturn, null, 
				new SummaryCarinoLinkerReducer(teltavoLinker), teltavoLinker)
		);

		
		// Variance scales with the square of position value, so it is divided by refValue squared.
		// A variance of 40,000,000 on a reference value of 100,000 becomes 40,000,000 /
		// 10,000,000,000 = 0.004.
		SummaryDoubleAnalytic refSqr = new DoubleOperator(refValue, DoubleWrapper.TWO, "^");
		
		SummaryDoubleAnalytic variance = new DoubleOperator(new TotalVarianceAnalytic(factorModel, pf), refSqr, "/");
		

		// Predicted risk from the scaled variance and realized risk from the daily portfolio
		// returns are both annualized, which puts them on the same scale for the Bayesian blend
		// below.
		PredictedRiskSummaryAnalytic predictedRisk = new PredictedRiskSummaryAnalytic(variance, RiskScalingType.ANNUALIZED);
		
		RealizedRiskSummaryAnalytic realizedRisk = new RealizedRiskSummaryAnalytic(folioReturn, RiskScalingType.ANNUALIZED);
		
		columns.add(new TSSummaryAnalyticColumn("Pf Predicted Risk", predictedRisk));
	
		columns.add(new TSSummaryAnalyticColumn("Pf Realized Risk", realizedRisk));
		
		//test the combination of analytics
		DoubleWrapper bayesianHalfLife = DoubleWrapper.TWO;
		// The Bayesian column reuses the two risk analytics that already have their own columns,
		// with a half-life of TWO.
		columns.add(new TSSummaryAnalyticColumn("Pf Baysian Risk", new BayesianRiskSummaryAnalytic(predictedRisk, realizedRisk, bayesianHalfLife)));
		
		// ENTIRE frequency yields one row for the whole window, while sampling stays daily so the
		// reducers receive a value for each day. This window starts earlier than the daily
		// table's.
		ReportTsParameters reportTs = new ReportTsParameters(Frequency.ENTIRE);
		
		reportTs.setTradingDayElementId(modelID);
		reportTs.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
		reportTs.setStartDate(new LocalDate("2009-05-29"));
		reportTs.setEndDate(new LocalDate("2009-06-03"));
		reportTs.setSamplingFrequency(Frequency.DAILY);
		
		config = new TSSummaryTableConfiguration(columns);

		TimeSeriesSummaryTable table2 =	TableFactory.createTimeSeriesSummaryTable(config, context, reportTs, false);
		// printSummaryRow reads only the first row, which with ENTIRE frequency is the only one.
		printSummaryRow(table2);
		
	}

	/**
	 * Prints the header, then the values of the first row from getRowKeys, each prefixed with "|"
	 * and with no trailing newline. Any further rows are ignored, and an empty table makes
	 * iterator().next() throw NoSuchElementException.
	 */
	public static void printSummaryRow(TimeSeriesSummaryTable table){
		//for entire frequency, only one row must be there in the table
		TimeSeriesRowKey<Object> key = table.getRowKeys().iterator().next();
		Table.Row<TimeSeriesRowKey<Object>> row = table.getRow(key);
	
		int cols = row.getColumnCount();
	
		AbstractExample.printSummaryRow(table.getHeaderRow());
	
		for(int i=0;i<cols;i++){
			Object value = row.getValue(i);
			System.out.print("|" + value);
		}
	}
}
