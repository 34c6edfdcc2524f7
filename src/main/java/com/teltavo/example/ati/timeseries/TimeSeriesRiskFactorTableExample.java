/*
 * Loads market data from one flat CSV file, builds a monthly risk-factor table for portfolio
 * market.ShareFolio against factor risk model AXUS, and prints it. main sets up the loader,
 * controller and context, then assembles the columns, classification scheme and period parameters
 * and passes them to TableFactory. traverseNodes then walks the scheme's classification tree once
 * per period, printing one line per node.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.DefaultCommonFactorsScheme;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSRiskFactorColumn;
import com.teltavo.ati.table.timeseries.TSRiskFactorTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRiskFactorTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.SingleFileDataLoader;
import com.teltavo.datacontroller.SingleFlatFileImportParameters;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;

import java.io.IOException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * This example shows how to create a time series risk factor table for portfolio 
 * market.ShareFolio using a flat file. The table is created monthly from 2004-10-31 to 2004-12-31.
 */
public class TimeSeriesRiskFactorTableExample extends AbstractExample
{
	public static void main( String[] args) throws IOException, TimeSeriesException
	{
		// using single file
		SingleFlatFileImportParameters ffip = new SingleFlatFileImportParameters();
		// The base currency matches the "USD" later given to TimeSeriesContext, and the risk model
		// id is the same "AXUS" string used by the lookup and by the trading-day element id.
		ffip.setBaseCurrency("USD");
		ffip.setBasepath("src/test/resources/");
		ffip.setSingleFileName("data.csv");
		ffip.setRiskModelId("AXUS");
		
		SingleFileDataLoader loader = new SingleFileDataLoader(ffip);
		IDataController controller = loader.getDataController();
		TimeSeriesContext context = new TimeSeriesContext(controller, "USD", "market.Price", "Exchange Rate", "market.Description");
		//set the portfolio value path
		PortfolioHoldings pf = new PortfolioHoldings("market.ShareFolio");
		
		
		//look up the factor risk model
		FactorRiskModelAnalytic frm = new FactorRiskModelLookup("AXUS");

		
		// Reference value of the same portfolio; together with the holdings and the model it goes
		// to defineTSRiskDecompColumns, which returns the table's column list.
		SummaryDoubleAnalytic pfRef = new PortfolioReferenceValue(new PortfolioLookup("market.ShareFolio"));
		List<TSRiskFactorColumn> columns = defineTSRiskDecompColumns(pf, pfRef, frm);
		// Rows come from the model's default common-factors scheme, and its root is where
		// traverseNodes starts for each period.
		ClassificationSchemeAnalytic scheme = new DefaultCommonFactorsScheme(frm);
		TSRiskFactorTableConfiguration config = new TSRiskFactorTableConfiguration(frm, columns, scheme);
		
		// Monthly periods from 2004-10-31 to 2004-12-31, with trading days taken from factor risk
		// model AXUS.
		ReportTsParameters tsp = new ReportTsParameters(Frequency.MONTHLY);
		tsp.setStartDate(new LocalDate("2004-10-31"));
		tsp.setEndDate(new LocalDate("2004-12-31"));
		tsp.setTradingDayElementId("AXUS");
		tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
		TimeSeriesRiskFactorTable table = TableFactory.createTimeSeriesRiskFactorTable(config, context, tsp, true);
		
		// "Period" is printed before the header so the header labels the period:node text that
		// starts each data line.
		System.out.print("Period");
    	printSummaryRow(table.getHeaderRow());
		// The whole tree is printed from the root for every period, so each node appears once per
		// period.
		for(SinglePeriod period: table.getTimeSeriesPeriodData().getPeriods()){
			traverseNodes(table.getRiskDecompositionScheme().getRoot(), period, table);
		}
	}

	/**
	 * Prints the row for node in period, then recurses into its children, giving a pre-order
	 * depth-first walk: a root with children A and B, where A has child A1, prints root, A, A1, B.
	 */
	public static void traverseNodes(ClassificationNode node, SinglePeriod period, TimeSeriesRiskFactorTable table)
	{
		TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, node);
		Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);
		// The label is the period's start date and the node name joined by a colon, followed by
		// each column value after a bar.
		System.out.print(rowKey.getKeyPeriod().getStartOfPeriod().toString() + ":" + rowKey.getKeyObject().getName());
		int cols = row.getColumnCount();
		for (int i=0; i < cols; i++) {
			System.out.print("|" + row.getValue(i));
		}
		System.out.println();
		// Leaf nodes end the recursion.
		if (!node.isLeaf()){
			for (ClassificationNode child: node.getChildren()){
				traverseNodes(child, period, table);
			}
		}
	}
}
