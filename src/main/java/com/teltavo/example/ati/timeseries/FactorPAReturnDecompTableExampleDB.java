package com.teltavo.example.ati.timeseries;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.DefaultCommonFactorsScheme;
import com.teltavo.ati.analytics.performanceattribution.FactorPABayesianRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAInfoRatioAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPredictedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPARealizedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPATstatAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAVarianceAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSFactorBasedPADecomConfiguration;
import com.teltavo.ati.table.timeseries.TSFactorPAColumn;
import com.teltavo.ati.table.timeseries.TimeSeriesEvaluationException;
import com.teltavo.ati.table.timeseries.TimeSeriesFactorPATable;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.LocalDate;

/**
 * This example shows how to create a PA detailed time-series table.
 *
 */
public class FactorPAReturnDecompTableExampleDB extends AbstractExample {

    /**
     * Builds a factor performance-attribution time-series table for the active holdings of
     * "Portfolio Example" against "market.Sample Benchmark". With Frequency.ENTIRE the report has
     * one period. Columns are contribution, predicted, realized and Bayesian risk, IR and t-stat.
     */
    public static void main(String[] args) throws IOException, TimeSeriesException {
        
        // Data is read from the database configured in getDataController.
        IDataController dataController = getDataController();

        //
        // This define the 'bottom line' portfolio we are computing.
        //
        String portfolioId = "Portfolio Example";
        
        //
        // This define the benchmark used for active holdings.
        //
        String benchmarkId = "market.Sample Benchmark";
        
        //
        // Create an analytics context.
        //
        TimeSeriesContext context = new TimeSeriesContext(dataController, 
                                                          "USD", 
                                                          "market.Price", 
                                                          "Exchange Rate", 
                                                          "market.Description");
        
        // Analytics that look up the portfolio by the "portfolioId" parameter get this id.
        context.setParameter("portfolioId", portfolioId);
        
        //
        // Useful portfolio analytics.
        //
        SummaryDoubleAnalytic refValue = new PortfolioReferenceValue(new PortfolioLookup("Portfolio Example"));
        
        // Plain holdings drive the portfolio return. Active holdings and the scaled benchmark are
        // built from the ids through AnalyticsUtils instead.
        PortfolioHoldings pf = new PortfolioHoldings("Portfolio Example");
        
        //
        // Define active holdings.
        //
        AssetDoubleAnalytic activeHoldings = benchmarkId == null ? pf : AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);
        
        //
        // Define asset daily return.
        //
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        
        //
        // Define scaled benchmark.
        //
        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId);
                               
        //
        // Define portfolio absolute return, weighted total value of portfolio holdings and asset daily return.
        //
        SummaryDoubleAnalytic folioBaseCurrencyReturn = new WeightedTotalValueAnalytic(pf, dailyReturn);
        
        //
        // Define benchmark absolute return, weighted total value of scaled benchmark and asset daily return.
        //
        SummaryDoubleAnalytic bhBaseCurrencykReturn = new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn);
        
        //
        // Define portfolio "normal" return.
        //
        SummaryDoubleAnalytic folioReturn = new DoubleOperator(folioBaseCurrencyReturn, refValue, "/");
        
        //
        // Define benchmark "normal" return.
        //
        SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(bhBaseCurrencykReturn, refValue, "/");
                
        //
        // Define cash contribution.
        //
        PAFactorAnalytic cashContribution = new FactorPAPortfolioContributionAnalytic(activeHoldings);
        
        //
        // Define contribution.
        //
        PAFactorScaleAnalytic contribution = new PAFactorScaleAnalytic(cashContribution, refValue);
        
        //
        // define factor risk model.
        //
        FactorRiskModelAnalytic frm = new FactorRiskModelLookup("US2TeltavoMH");

        //
        // In this example create a scheme of risk factors.
        //
        ClassificationSchemeAnalytic scheme = new DefaultCommonFactorsScheme(frm);
        
        //
        // Set true/false depending if you want to include/exclude market timing fields
        //
        boolean computeMarketTiming = true;
        
        //
        // Specify the market portfolio.
        //
        String marketPortfolio = "market.Sample Benchmark";
        
        //
        // Configure parameters for the report:
        //
        ReportTsParameters tsp = new ReportTsParameters(Frequency.ENTIRE);
        // Trading days follow the calendar of the factor risk model, so this id must equal the
        // name given to FactorRiskModelLookup below.
        tsp.setTradingDayElementId("US2TeltavoMH");
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        // With Frequency.ENTIRE the whole range between start and end forms a single report
        // period.
        tsp.setStartDate(new LocalDate("2009-05-31"));
        tsp.setEndDate(new LocalDate("2009-06-03"));
        
        //
        // Define columns:
        //
        List<TSFactorPAColumn> columns = Lists.newArrayList();
        
        //
        // Define the time series linking algorithm.
        //
        CarinoLinker linker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE);
        
        //
        // define variance.
        //
        SummaryDoubleAnalytic refSqr = new DoubleOperator(refValue, DoubleWrapper.TWO, "^");
        
        // Variance is scaled by the square of the reference value, while contribution is scaled by
        // the reference value itself. This keeps the two on the same basis. For example, a
        // reference of 2,000,000 gives a factor of 4e12.
        PAFactorAnalytic variance = new PAFactorScaleAnalytic(new FactorPAVarianceAnalytic(activeHoldings), refSqr);
        
        //
        // Calculate predicted risk.
        //
        FactorPAPredictedRiskAnalytic predictedRisk = new FactorPAPredictedRiskAnalytic(variance, RiskScalingType.ANNUALIZED);
        
        //
        // Define Bayesian half-life.
        //
        SummaryDoubleAnalytic bayesianHalfLife = new DoubleWrapper(2.0);
        
        //
        // Calculate realized risk.
        //
        FactorPARealizedRiskAnalytic realizedRisk = new FactorPARealizedRiskAnalytic(contribution, RiskScalingType.ANNUALIZED);
        
        //
        // Calculate Bayesian risk.
        //
        FactorPABayesianRiskAnalytic bayesianRisk = new FactorPABayesianRiskAnalytic(predictedRisk, realizedRisk, bayesianHalfLife);
        
        
        //
        // Calculate IR and t-Stat.
        //
        PAFactorAnalytic ir = new FactorPAInfoRatioAnalytic(contribution, new CarinoLinkerReducer(linker), bayesianRisk);
        // IR and t-stat share the contribution and the Bayesian risk. Each gets its own
        // CarinoLinkerReducer built on the same linker.
        PAFactorAnalytic tstat = new FactorPATstatAnalytic(contribution, new CarinoLinkerReducer(linker), bayesianRisk);
                
        //
        // Create column for contribution.
        //
        columns.add(new TSFactorPAColumn("Contribution", contribution, null, new CarinoLinkerReducer(linker), linker));
        
        //
        // Create column for predicted risk.
        //
        columns.add(new TSFactorPAColumn("Predicted Risk", predictedRisk));
        
        //
        // Create column for realized risk.
        //
        columns.add(new TSFactorPAColumn("Realized Risk", realizedRisk));
        
        //
        // Create column for Bayesian risk.
        //
        columns.add(new TSFactorPAColumn("Bayesian Risk", bayesianRisk));
        
        //
        // Create column for information ratio.
        //
        columns.add(new TSFactorPAColumn("IR", ir, null, null, linker));
        
        //
        // Create column for t-Stat.
        //
        columns.add(new TSFactorPAColumn("T-stat", tstat, null, null, linker));
        
        //
        // Create parameters for time series factor PA table.
        //
        TSFactorBasedPADecomConfiguration config = new TSFactorBasedPADecomConfiguration(frm, columns, portfolioId, 
                benchmarkId, scheme, computeMarketTiming, marketPortfolio);
        
        //
        // Create table:
        //
        TimeSeriesFactorPATable table = TableFactory.createTimeSeriesFactorPATable(config, context, tsp, true);
        
        //
        // Get classification scheme of risk decomposition.
        //
        ClassificationScheme schema = table.getRiskDecompositionScheme();
        
        //
        // Print header column:
        //
        System.out.print("Period");
        // The header cells print on the same line as the "Period" label.
        printSummaryRow(table.getHeaderRow());
        
        //
        // Print table:
        //
        for(SinglePeriod period : table.getTimeSeriesPeriodData().getPeriods()) {
            // For each period, walks the risk decomposition scheme from its root using the
            // traversal in TSFactorPATableExampleDB.
            TSFactorPATableExampleDB.traverseNodes(schema.getRoot(), null, period, table, "", 0);
        }
        
        //
        // Print exceptions:
        //
        for (RuntimeException exc : table.getExceptions()) {
            
            // Evaluation errors are collected on the table and printed here rather than thrown.
            System.out.println(exc);
            
            if (exc instanceof TimeSeriesEvaluationException) {
                // For evaluation failures, also prints the analytic of the failing column.
                System.out.println(((TimeSeriesEvaluationException) exc).getEvalEx().getColumn().getAnalytic());
            }
        }
    }

	/**
	 * Builds the controller from a PostgreSQL connection configuration. A ValidationException is
	 * printed and rethrown as an IllegalStateException.
	 */
	private static IDataController getDataController() {
		Configuration config = new PropertiesConfiguration();
		config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
		config.addProperty("dbDriver", "org.postgresql.Driver");
		config.addProperty("dbUser", "dbuser");
		config.addProperty("dbPass", "<DB_PASSWORD>");
		
		try {
			return DataControllerFactory.getInstance(config);
		} catch (ValidationException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
}
