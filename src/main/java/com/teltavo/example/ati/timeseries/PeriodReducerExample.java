/*
 * Builds and prints a weekly time-series table of risk-factor t-statistics in EUR, showing three
 * treatments of one t-stat analytic per period: the raw value, the percentage of significant days,
 * and the value from a significant-day reducer, both with threshold 2.0. main connects to a
 * PostgreSQL database and builds the context and the column list. It ties them to the model's
 * default common-factor scheme and weekly report parameters, then lets TableFactory build the
 * table. traverseNodes then walks the scheme tree for each period, printing one line per node.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.DefaultCommonFactorsScheme;
import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorTstatAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSRiskFactorColumn;
import com.teltavo.ati.table.timeseries.TSRiskFactorTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRiskFactorTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.SignificantDayPercentageAccumulator;
import com.teltavo.ati.table.timeseries.reducer.SignificantDayReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.model.classification.ClassificationNode;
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
 * In this example we demonstrate simple reducers.
 *
 */
public class PeriodReducerExample extends AbstractExample {

    /**
     * Builds a weekly t-stat table in EUR over the "RMM-EU21TeltavoMHTest" model. Each row shows
     * the raw t-stat, the percentage of significant days, and the value after the significant-day
     * reducer.
     */
    public static void main(String[] args) throws IOException, TimeSeriesException, ValidationException {

    	// Connection settings are collected in an Apache Commons Configuration and converted to
    	// DataSourceProperties before the controller is created.
    	Configuration config = new PropertiesConfiguration();
    	config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_rmm_integration_test_trunk");
    	config.addProperty("dbDriver", "org.postgresql.Driver");
    	config.addProperty("dbUser", "dbuser");
    	config.addProperty("dbPass", "<DB_PASSWORD>");
    	
    	DataSourceProperties dsp = DataSourceProperties.buildFromConfiguration(config);
    	
        // The user name and password are passed here as explicit arguments, in addition to being
        // inside dsp.
        IDataController dataController = DataControllerFactory.getInstance(dsp, "dbuser", "<DB_PASSWORD>");
        
        //
        // Create an analytics context.
        //
        TimeSeriesContext context = new TimeSeriesContext(dataController, 
                                                          "EUR", 
                                                          "market.Price", 
                                                          "Exchange Rate", 
                                                          "market.Description");
    	
        //
        // Specify the factor risk model:
        //
        String modelName = "RMM-EU21TeltavoMHTest";
        // The same modelName string feeds the model lookup, the t-stat analytic and the
        // trading-day element id, so factors, t-stats and report days all come from one model.
        FactorRiskModelAnalytic frm = new FactorRiskModelLookup(modelName);
        
        // Column order here fixes the index of each value in a row; traverseNodes prints by index,
        // so each line shows tstat, tstat-accumulator and tstat-reducer in that order.
        List<TSRiskFactorColumn> columns = Lists.newArrayList();
        
        //
        // This is t-stat center value, center value is simply analytic that calculates t-stat.
        //
        RiskFactorAnalytic tstatCD = new RiskFactorTstatAnalytic(modelName);
        
        //
        // This is simple calculation of t-stat without reduction applied.
        // 
        columns.add(new TSRiskFactorColumn("tstat", tstatCD));
        
        //
        // Create a period reducer based on significant t-stat days (threshold 2.0).
        //
        TSRiskFactorTablePeriodReducer reducer = new TSRiskFactorTablePeriodReducer(new SignificantDayReducer(2.0));
        
        //
        // Create column that accumulates the percentage of days t-stat is significant during the period.
        //
        columns.add(new TSRiskFactorColumn("tstat-accumulator", tstatCD, new SignificantDayPercentageAccumulator(2.0)));
        
        //
        // Create column that will apply this reducer.
        //
        columns.add(new TSRiskFactorColumn("tstat-reducer", tstatCD, null, reducer));
        
        //
        // In this example create a scheme of risk factors.
        //
        ClassificationSchemeAnalytic scheme = new DefaultCommonFactorsScheme(frm);
        
        //
        // Create configuration for time series risk factor table.
        //
        TSRiskFactorTableConfiguration configDecomp = new TSRiskFactorTableConfiguration(frm, columns, scheme);
        
        // WEEKLY splits the start-to-end range into weekly periods, and the print loop makes one
        // full pass over the scheme tree per period, so output size is periods times nodes.
        ReportTsParameters tsp = new ReportTsParameters(Frequency.WEEKLY);
        tsp.setStartDate(new LocalDate("2010-12-1"));
        tsp.setEndDate(new LocalDate("2010-12-31"));
        // The id and the FACTORRISKMODEL type together make the report take its trading days from
        // the named risk model.
        tsp.setTradingDayElementId(modelName);
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        
        // The header row printed next comes from this same table, so its columns line up with the
        // row values printed by traverseNodes.
        TimeSeriesRiskFactorTable table = TableFactory.createTimeSeriesRiskFactorTable(configDecomp, context, tsp, true);
        
        //
        // Print header column:
        //
        printSummaryRow(table.getHeaderRow());
        
        //
        // Print table:
        //
        for(SinglePeriod period : table.getTimeSeriesPeriodData().getPeriods()) {
            // Each period restarts the recursion at the scheme's root, so every node is printed
            // once per period.
            traverseNodes(table.getRiskDecompositionScheme().getRoot(), period, table);
        }
    }

    /**
     * Prints one node's row for one period, then recurses into its children, giving a depth-first,
     * parent-before-child order. Recursion depth equals the depth of the classification tree.
     */
    private static void traverseNodes(ClassificationNode node, SinglePeriod period, TimeSeriesRiskFactorTable table) {
        
        // Rows are addressed by the pair of period and node, so the same node has a separate row
        // in every period.
        TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, node);
        
        Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);
        
        // The printed dates come from the key's own period rather than directly from the
        // parameter.
        SinglePeriod subPeriod = rowKey.getKeyPeriod();
        
        System.out.print(subPeriod.getStartOfPeriod() + "~" + subPeriod.getEndOfPeriod() + ":" + rowKey.getKeyObject().getName());
        
        // Each value is prefixed with "|", so a three-column row prints as "start~end:name|a|b|c"
        // on one line.
        int cols = row.getColumnCount();
        
        for(int i = 0; i < cols; i++) {
            System.out.print("|" + row.getValue(i));
        }
        
        System.out.println();
        
        // Leaf nodes end the recursion; otherwise children are visited in getChildren order after
        // the parent's line has been printed.
        if (!node.isLeaf()) {
        
            for(ClassificationNode child : node.getChildren()) {
                traverseNodes(child, period, table);
            }
        }
    }
}
