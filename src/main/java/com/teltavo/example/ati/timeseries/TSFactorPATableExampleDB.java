/*
 * Builds a daily factor performance-attribution table for the portfolio's active holdings and
 * prints every row, period by period, down the risk-decomposition tree. Holdings, reference value
 * and returns feed contribution, exposure, variance and risk analytics, which become columns.
 * Cumulative columns are also added, and which form they take depends on whether the report and
 * sampling frequencies match. The columns, risk model and scheme form the configuration; the table
 * is then created, and a recursive walk over the table's classification scheme prints one line per
 * node for each period.
 */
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
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioExposureAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPredictedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPARealizedRiskAnalytic;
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
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSFactorBasedPADecomConfiguration;
import com.teltavo.ati.table.timeseries.TSFactorPAColumn;
import com.teltavo.ati.table.timeseries.TimeSeriesFactorPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.RiskAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.SumAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.model.classification.ClassificationNode;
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
 * Example illustrates how to build a {@link TimeSeriesFactorPATable}
 */
public class TSFactorPATableExampleDB extends AbstractExample {
    /**
     * The data controller is created before the context because the context is built around it.
     * The columns must all be added before the configuration is built from the list.
     */
    public static void main(String[] args) throws IOException, TimeSeriesException {

        /**
         * First open a Data Controller. The data controller is the entity that provides data from the database to the
         * ATI.
         */
        IDataController controller = getDataController();
        String portfolioId = "Portfolio Example";
        String benchmarkId = "market.Sample Benchmark";
        /**
         * The Context defines the environment that the analytics will be computed in.
         */
        TimeSeriesContext context = new TimeSeriesContext(controller,
                "USD",  "market.Price", "Exchange Rate", "market.Description");
        context.setParameter("portfolioId", portfolioId);
        List<TSFactorPAColumn> columns = Lists.newArrayList();
        /**
         * First step in creating a Buy & Hold portfolio , scaled holdings of benchmark to equal portfolio reference
         * value
         */
        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId);
        /**
         * Second step: create the portfolio reference value, the portfolio holdings and the active holdings (the
         * portfolio itself when there is no benchmark).
         * 
         */
        SummaryDoubleAnalytic refValue = new PortfolioReferenceValue(new PortfolioLookup("Portfolio Example"));

        PortfolioHoldings pf = new PortfolioHoldings("Portfolio Example");
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        // With a null benchmark id the plain portfolio holdings are used. Here the id is set, so
        // the active holdings of portfolio against benchmark drive contribution, exposure and
        // variance.
        AssetDoubleAnalytic activeHoldings = (benchmarkId == null) ? pf :AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);
        SummaryDoubleAnalytic folioBaseCurrencyReturn = new WeightedTotalValueAnalytic(pf, dailyReturn);
        SummaryDoubleAnalytic bhBaseCurrencykReturn = new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn);
        // Both returns divide by the portfolio reference value and feed only the Carino linker of
        // the cumulative contribution column.
        SummaryDoubleAnalytic folioReturn = new DoubleOperator(folioBaseCurrencyReturn, refValue, "/");
        SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(bhBaseCurrencykReturn, refValue, "/");
        /**
         * Create Factor Analytics
         */
        PAFactorAnalytic contribution = new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(
                activeHoldings), refValue);
        // Exposure is scaled by the reference value in the same way as contribution.
        PAFactorScaleAnalytic exposure = new PAFactorScaleAnalytic(new FactorPAPortfolioExposureAnalytic(
                activeHoldings), refValue);
        // The variance is given the reference value raised to the power two as its scale, while
        // contribution and exposure get the value itself. For example, a reference value of
        // 100,000 gives a scale of 10,000,000,000.
        SummaryDoubleAnalytic refSqr = new DoubleOperator(refValue, DoubleWrapper.TWO, "^");
        PAFactorAnalytic variance = new PAFactorScaleAnalytic(new FactorPAVarianceAnalytic(activeHoldings), refSqr);
        // Predicted risk comes from the scaled variance and realized risk from the scaled
        // contribution, both annualized. The Bayesian risk then combines the two with a half-life
        // of 2.0.
        FactorPAPredictedRiskAnalytic predictedRisk = new FactorPAPredictedRiskAnalytic(variance,
                RiskScalingType.ANNUALIZED);
        SummaryDoubleAnalytic bayesianHalfLife = new DoubleWrapper(2.0);
        FactorPARealizedRiskAnalytic realizedRisk = new FactorPARealizedRiskAnalytic(contribution,
                RiskScalingType.ANNUALIZED);
        /* Bayesian risk creation */
        PAFactorAnalytic bayesianRisk = new FactorPABayesianRiskAnalytic(predictedRisk, realizedRisk, bayesianHalfLife);
        /* table columns */
        columns.add(new TSFactorPAColumn("Contribution", contribution));
        // Unlike the plain contribution column, this one sums contributions through a
        // SumAccumulator and links them with the active Carino linker. The reducer argument is
        // null.
        columns.add(new TSFactorPAColumn("Contribution(cum)", contribution, new SumAccumulator(), null,
                new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE)));
        columns.add(new TSFactorPAColumn("Exposure", exposure));
        columns.add(new TSFactorPAColumn("Predicted Risk", predictedRisk));
        columns.add(new TSFactorPAColumn("Realized Risk", realizedRisk));
        // These two frequencies only choose which form of cumulative risk columns is added below.
        // The report itself uses the frequency given to the report parameters.
        Frequency reportFrequency = Frequency.DAILY;
        Frequency samplingFrequency = Frequency.DAILY;
        columns.add(new TSFactorPAColumn("Bayesian Risk", bayesianRisk));
        /*
         * Adding Cumulative Columns to Risk
         */
        FactorPARealizedRiskAnalytic cumulativeRealizedRisk = new FactorPARealizedRiskAnalytic(contribution,
                RiskScalingType.ANNUALIZED, Boolean.valueOf(true));
        // The cumulative variants pass true as a third argument, and the cumulative Bayesian risk
        // is built from those cumulative inputs with the same half-life.
        FactorPAPredictedRiskAnalytic cumulativePredictedRisk = new FactorPAPredictedRiskAnalytic(variance,
                RiskScalingType.ANNUALIZED, Boolean.valueOf(true));
        PAFactorAnalytic cumulativeBayesianRisk = new FactorPABayesianRiskAnalytic(cumulativePredictedRisk,
                cumulativeRealizedRisk, bayesianHalfLife);
        // Both frequencies are DAILY, so this branch adds the three analytics built as cumulative.
        // The other branch accumulates the per-period realized and Bayesian risk with
        // RiskAccumulator and has no predicted column.
        if (reportFrequency.equals(samplingFrequency)) {
            columns.add(new TSFactorPAColumn("Realized Risk(cum)", cumulativeRealizedRisk));
            columns.add(new TSFactorPAColumn("Predicted Risk(cum)", cumulativePredictedRisk));
            columns.add(new TSFactorPAColumn("Bayesian Risk(cum)", cumulativeBayesianRisk));
        } else {
            columns.add(new TSFactorPAColumn("Realized Risk(cum)", realizedRisk, new RiskAccumulator()));
            columns.add(new TSFactorPAColumn("Bayesian Risk(cum)", bayesianRisk, new RiskAccumulator()));
        }
        // The same risk-model lookup supplies the common-factor scheme and goes into the
        // configuration.
        FactorRiskModelAnalytic frm = new FactorRiskModelLookup("US2TeltavoMH");
        ClassificationSchemeAnalytic scheme = new DefaultCommonFactorsScheme(frm);
        boolean computeMarketTiming = true ;
            String marketPortfolio = "market.Sample Benchmark";

            TSFactorBasedPADecomConfiguration config = new TSFactorBasedPADecomConfiguration(frm, columns, portfolioId, benchmarkId,
                scheme ,computeMarketTiming, marketPortfolio);

        // DAILY reporting splits the range into daily periods, using trading days taken from the
        // named factor risk model.
        ReportTsParameters tsp = new ReportTsParameters(Frequency.DAILY);
        tsp.setTradingDayElementId("US2TeltavoMH");
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        tsp.setStartDate(new LocalDate("2009-05-31"));
        tsp.setEndDate(new LocalDate("2009-06-06"));
        TimeSeriesFactorPATable table = TableFactory.createTimeSeriesFactorPATable(config, context, tsp, true);
        // The decomposition scheme comes from the built table and gives the node tree whose rows
        // are printed.
        ClassificationScheme schema = table.getRiskDecompositionScheme();
        /*
         * loop over the tables rows based on the sector decomposition
         */
        System.out.print("Period");

        // "Period" is printed without a newline, then the header row follows.
        AbstractExample.printSummaryRow(table.getHeaderRow());

        
        // For each period the whole tree is walked from the root, so output is grouped by period,
        // with every node of the scheme under each period.
        for (SinglePeriod period : table.getTimeSeriesPeriodData().getPeriods()) {
            traverseNodes(schema.getRoot(), null, period, table, "",0);
        }

    }
    /*
     * Prints the row of the given node for the period, then recurses into its children with a longer prefix.
     */
    public static void traverseNodes(ClassificationNode node, ClassificationNode parentNode, SinglePeriod period,
            TimeSeriesFactorPATable table, String levelPrefix, int level) {
        // A row is addressed by the pair of period and classification node, and that pair is used
        // to look up the row in the table.
        TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, node);
        Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);

        // Each line starts with period start, a dash, period end, a colon, then the level prefix
        // and the node name, e.g. a grandchild named Value gets the prefix "--" before its name.
        System.out.print(rowKey.getKeyPeriod().getStartOfPeriod().toString()+ "-" +rowKey.getKeyPeriod().getEndOfPeriod().toString()+":"+levelPrefix + rowKey.getKeyObject().getName());

        // Every cell value follows, each preceded by a vertical bar, and a newline ends the row.
        int cols = row.getColumnCount();
        for (int i = 0; i < cols; ++i) {
            System.out.print("|"+ row.getValue(i));
        }
        System.out.println();

        // Children are visited after their parent in pre-order, each with one more dash in the
        // prefix and the level raised by one.
        for (ClassificationNode child : node.getChildren()) {
            traverseNodes(child, node, period, table, levelPrefix + '-', level + 1);
        }
    }

    /**
     * If DataControllerFactory throws ValidationException, the stack trace is printed and an
     * IllegalStateException is thrown instead of returning a controller.
     */
    private static IDataController getDataController() {
        // The connection settings are the same four keys as in the other factor example, and the
        // factory validates them when building the controller.
        Configuration config = new PropertiesConfiguration();
        config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
        config.addProperty("dbDriver", "org.postgresql.Driver");
        config.addProperty("dbUser", "teltavo");
        config.addProperty("dbPass", "<db-password>");
        IDataController dataController;
        try {
            dataController = DataControllerFactory.getInstance(config);
            return dataController;
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("Could not create the data controller");
    }
}
