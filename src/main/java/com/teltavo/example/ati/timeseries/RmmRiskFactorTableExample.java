/*
 * Builds a daily risk factor table for one named factor risk model and prints it, with one row per
 * factor node per period. The columns show VIF, t-stat, the share of significant t-stat days,
 * factor return, cumulative factor return, predicted volatility and realized 20-day volatility
 * scaled by the square root of 252. Rows come from the model's default common-factors scheme.
 * After the header is printed, traverseNodes walks the scheme tree depth-first for each period and
 * prints each node's values in column order.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.DefaultCommonFactorsScheme;
import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorReturnAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorTstatAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVIFAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVolatilityAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSRiskFactorColumn;
import com.teltavo.ati.table.timeseries.TSRiskFactorTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRiskFactorTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.CumulativeReturnAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.LeadingStandardDeviationAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.SignificantDayPercentageAccumulator;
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
 * Demonstrates how to create a TimeSeries Risk Model Factor Table
 *
 */
public class RmmRiskFactorTableExample extends AbstractExample
{
	/**
	 * Unlike the helper in the summary example, a rejected data source configuration propagates
	 * here as a ValidationException.
	 */
	public static void main(String[] args) throws IOException, TimeSeriesException, ValidationException
	{				
	    Configuration config = new PropertiesConfiguration();
	    ///// Change these parameters to connect to your database /////
	    config.addProperty("dbUrl","jdbc:postgresql://localhost:5432/axiomadb_rmm_integration_test_trunk");
	    config.addProperty("dbDriver","org.postgresql.Driver");
	    config.addProperty("dbUser", "teltavo");
	    config.addProperty("dbPass", "DB_PASSWORD");
	    // The connection keys are turned into data source properties, and the user and password
	    // are also passed to the factory directly.
	    DataSourceProperties props = DataSourceProperties.buildFromConfiguration(config);
	    IDataController controller = DataControllerFactory.getInstance(props, "teltavo", "DB_PASSWORD");
	    //Create time series context for currency EUR, market price QT name, exchange rate name and holding description QT name
	    TimeSeriesContext context = new TimeSeriesContext(controller, "EUR", "market.Price", "Exchange Rate",
	            "market.Description"); //refer the Data Importer Guide for the QT id's
	
	    // The model name drives the factor analytics, the model lookup and the trading-day
	    // calendar, so changing it changes all three.
	    String modelName = "RMM-EU21TeltavoMHTest";
	 	
	 	FactorRiskModelAnalytic frm = new FactorRiskModelLookup(modelName);
	 	
	 	List<TSRiskFactorColumn> columns = Lists.newArrayList();

	    // add VIF
	 	RiskFactorVIFAnalytic vifCD = new RiskFactorVIFAnalytic(modelName);
	 	// Columns are printed in the order they are added, which is also the order of the header
	 	// row.
	 	columns.add(new TSRiskFactorColumn("VIF", vifCD));
	         
	 	// tstat
	 	RiskFactorAnalytic tstatCD = new RiskFactorTstatAnalytic(modelName);
	 	columns.add(new TSRiskFactorColumn("tstat", tstatCD));
	 	
	 	// Reuses the t-stat analytic and changes only the accumulator, which receives 2.0 as its
	 	// argument.
	 	columns.add(new TSRiskFactorColumn("tstat-sig", tstatCD, new SignificantDayPercentageAccumulator(2.0)));
	 	
	 	//factor return
	 	RiskFactorReturnAnalytic factReturnCD = new RiskFactorReturnAnalytic(modelName);
	 	// The factor return analytic is shared with the cumulative and realized volatility columns
	 	// below.
	 	columns.add(new TSRiskFactorColumn("factor-return", factReturnCD));
	 	
	 	// a column with cumulative returns:
	 	columns.add(new TSRiskFactorColumn("cumulative factor-return", factReturnCD, new CumulativeReturnAccumulator()));
	 	
	         
	    // predicted volatility
	 	columns.add(new TSRiskFactorColumn("predicted factor volatility", new RiskFactorVolatilityAnalytic(frm)));
	 	
	    // realized volatility
	 	// NOTE: we multiply by sqrt(252) to annualize the 20-day volatility
	 	columns.add(new TSRiskFactorColumn("realized factor volatility", factReturnCD, new LeadingStandardDeviationAccumulator(20, Math.sqrt(252))));

	    // The row tree is derived from the risk model's common factors, not from a holdings
	    // classification.
	    ClassificationSchemeAnalytic scheme = new DefaultCommonFactorsScheme(frm);
	    // Named config2 because config already holds the connection settings.
	    TSRiskFactorTableConfiguration config2 = new TSRiskFactorTableConfiguration(frm, columns, scheme);

	    ReportTsParameters tsp = new ReportTsParameters(Frequency.DAILY);
	
	    ///// Change these parameters to suit your needs /////
	    tsp.setStartDate(new LocalDate("2010-12-1"));
	    tsp.setEndDate(new LocalDate("2010-12-31"));
	    // Sampling and reporting are both daily, so each row covers one sampled day.
	    tsp.setSamplingFrequency(Frequency.DAILY);
	    // Trading days follow the model's own calendar.
	    tsp.setTradingDayElementId(modelName);
	    tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
	        
	    TimeSeriesRiskFactorTable table = TableFactory.createTimeSeriesRiskFactorTable(config2, context, tsp, true);
	    AbstractExample.printSummaryRow(table.getHeaderRow());
	    for (SinglePeriod period: table.getTimeSeriesPeriodData().getPeriods())
	    {
	        // Starts at the scheme root once per period, so periods print in the order getPeriods
	        // returns them.
	        traverseNodes(table.getRiskDecompositionScheme().getRoot(), period, table);
	    }	    	 	
	}
	
	/**
	 * EXAMPLE: how to read the data from the TimeSeriesRiskFactorTable.
	 * 
	 * You can find out what values belong to which columns by looking in
	 * the table's header row.
	 */
	private static void traverseNodes(ClassificationNode node, SinglePeriod period, TimeSeriesRiskFactorTable table) 
	{
		// A row is addressed by the pair of period and classification node.
		TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, node);
	    Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);
	    // Prefixes the row with the period start date and the node name.
	    System.out.print(rowKey.getKeyPeriod().getStartOfPeriod().toString() + ":" + rowKey.getKeyObject().getName());
	    int cols = row.getColumnCount();
	    for (int i = 0; i < cols; i++) 
	    {
	        // Values are pipe-separated in header-row order.
	        System.out.print("|" + row.getValue(i));
	    }
	    System.out.println();
	    
	    // Pre-order walk: a node prints before its children, and leaves end the recursion.
	    if (!node.isLeaf())
	    {
	        for (ClassificationNode child:node.getChildren())
	        {
	            traverseNodes(child, period, table);
	        }
	    }
	}
}
