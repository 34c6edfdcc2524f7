package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.SummaryRsquareAnalytic;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRiskFactorTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.accumulator.TrailingAverageAccumulator;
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
import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.LocalDate;

/**
 * Demonstrates how to create a TimeSeries Summary Table
 *
 */
public class RmmSummaryTableExample extends AbstractExample
{
    public static void main(String[] args) throws IOException, TimeSeriesException, ValidationException
    {        
        Configuration config = new PropertiesConfiguration();
        ///// Change these parameters to connect to your database /////
        config.addProperty("dbUrl","jdbc:postgresql://localhost:5432/axiomadb_rmm_integration_test_trunk");
        config.addProperty("dbDriver","org.postgresql.Driver");
        config.addProperty("dbUser", "teltavo");
        config.addProperty("dbPass", "DB_PASSWORD");
        DataSourceProperties props = DataSourceProperties.buildFromConfiguration(config);
        IDataController controller = DataControllerFactory.getInstance(props, "teltavo", "DB_PASSWORD");
        //Create time series context for currency EUR, market price QT name, exchange rate name and holding description QT name
        TimeSeriesContext context = new TimeSeriesContext(controller, "EUR", "market.Price", "Exchange Rate",
        "market.Description"); //refer the Data Importer Guide for the QT id's

        String modelName = "RMM-EU21TeltavoMHTest";

        //Study the accumulators available with the TableFactory like TrailingAverageAccumulator, CumulativeReturnsAccumulator etc.
        SummaryDoubleAnalytic summaryR2 = new SummaryRsquareAnalytic(modelName);
        // The wildcard type lets the list hold columns of different value types.
        List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
        // The raw per-period value, with no accumulator.
        TSSummaryAnalyticColumn<Double> summaryR2Column = new TSSummaryAnalyticColumn<Double>("R-square", summaryR2);
        columns.add(summaryR2Column);
        // The same analytic feeds this column through a trailing average with a window of 2. For
        // example, R-square values of 0.30 and 0.40 average to 0.35.
        TSSummaryAnalyticColumn<Double> avgR2Column = new TSSummaryAnalyticColumn<Double>("R-square (avg)", summaryR2, new TrailingAverageAccumulator(2));
        columns.add(avgR2Column);
        
        
        // Creating the table configuration
        TSSummaryTableConfiguration config2 = new TSSummaryTableConfiguration(columns);
        
        // Creating the time series reporting parameters
        ReportTsParameters tsp = new ReportTsParameters(Frequency.DAILY);

        ///// Change these parameters to suit your needs /////
        tsp.setStartDate(new LocalDate("2010-12-1"));
        tsp.setEndDate(new LocalDate("2010-12-5"));
        // The trading-day calendar is taken from the risk model named above.
        tsp.setTradingDayElementId(modelName);
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);

        // Create the timeseries summary table
        TimeSeriesSummaryTable table = TableFactory.createTimeSeriesSummaryTable(config2, context, tsp, true);
        
        // Print the table headers
        AbstractExample.printSummaryRow(table.getHeaderRow());

        // to print rows in forwards chronological order, we'll use the table itself to get its key set:
        List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(table.getRowKeys());
        // Copies the keys into a mutable list and sorts them by period start, so the output is
        // chronological whatever order getRowKeys returns.
        Collections.sort(keys, TimeSeriesSummaryTable.PERIOD_START_DATE_COMPARATOR);
        
        for (TimeSeriesRowKey<Object> key : keys)
        {
            // just print out the period start date of the rows and their values, for simplicity.
            Table.Row<TimeSeriesRowKey<Object>> row = table.getRow(key);
            int cols = row.getColumnCount();
            // The start date comes first, then each value prefixed by "|", in header order.
            System.out.print(key.getKeyPeriod().getStartOfPeriod().toString());
        
            for (int i = 0; i < cols; i++) 
            {
                System.out.print("|" + row.getValue(i));
            }
            System.out.println();

        }
        
        
    }
    
    /**
    * EXAMPLE: how to read the data from the TimeSeriesRiskFactorTable.
    * 
    * You can find out what values belong to which columns by looking in
    * the table's header row.
    */
   public static void traverseNodes(ClassificationNode node, SinglePeriod period, TimeSeriesRiskFactorTable table) 
   {
       // Prints only the node it is given as "periodStart:name|values", in header column order.
       TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, node);
       Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);
       System.out.print(rowKey.getKeyPeriod().getStartOfPeriod().toString() + ":" + rowKey.getKeyObject().getName());
       int cols = row.getColumnCount();
       for (int i = 0; i < cols; i++) 
       {
           System.out.print("|" + row.getValue(i));
       }
       System.out.println();
       
       if (!node.isLeaf())
       {
           for (ClassificationNode child:node.getChildren())
           {
               // Children are handled by TimeSeriesRiskFactorTableExample.traverseNodes, not by
               // recursing into this method.
               TimeSeriesRiskFactorTableExample.traverseNodes(child, period, table);
           }
       }
   }
}
