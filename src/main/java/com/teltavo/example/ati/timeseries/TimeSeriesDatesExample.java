/*
 * Prints a summary table that is sampled daily and reported monthly, with one column that
 * accumulates the constant one using a SumAccumulator. main builds the context, that column and
 * the report parameters, then has TableFactory create the table. printTable sorts the row keys by
 * period start and prints each period's previous trading day followed by the column values.
 * getDataController returns null when the factory rejects the settings, and main exits with status
 * 1 in that case.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.accumulator.SumAccumulator;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.LocalDate;

/**
 * show a simple example of a TS report
 */
public class TimeSeriesDatesExample {
	
    /**
     * Id of the trading-day element, which main marks as a factor risk model.
     */
    private static final String RISK_MODEL = "US2TeltavoMH";
    
	public static void main(String[] args) throws TimeSeriesException {
		
	    //get a data controller
	     IDataController controller = getDataController();
	     // Pairs with getDataController, which prints the stack trace and returns null on a
	     // validation failure. The process exits with status 1 before any context is built.
	     if (controller == null) {
	         System.exit(1);
	     }
	 
	    //create a timeSeriesContext using the datacontroller
	     TimeSeriesContext context = new TimeSeriesContext(controller, "USD", "market.Price", "Exchange Rate", "market.Description");
	     
		// set up columns
		List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
		// DoubleWrapper.ONE supplies the value one for each sample, and the SumAccumulator adds
		// these values up across samples.
		columns.add(new TSSummaryAnalyticColumn<Double>("period index",
				DoubleWrapper.ONE,new SumAccumulator()));
		
	    //create the report parameters
	    ReportTsParameters tsp=new ReportTsParameters(null);
	    tsp.setSamplingFrequency(Frequency.DAILY);    
	    tsp.setReportingFrequency(Frequency.MONTHLY);
	    tsp.setTradingDayElementId(RISK_MODEL);
	    tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL); 
	    tsp.setStartDate(new LocalDate("2009-05-31"));
	    tsp.setEndDate(new LocalDate("2010-07-31")); 
	    
        TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);

         TimeSeriesSummaryTable table =TableFactory.createTimeSeriesSummaryTable(config,context,tsp,false);
         printTable(table);
		}
	
	 public static void printTable(TimeSeriesSummaryTable table)
	    {

	        int cols;

	        System.out.print("Period prev trading day");
	        
	        //print the headers
	        AbstractExample.printSummaryRow(table.getHeaderRow());

	        // Copies the row keys into a new list, which is then sorted for printing.
	        List<TimeSeriesRowKey<Object>> keys=Lists.newArrayList(table.getRowKeys());
	        // Sorting by period start date makes the rows print in chronological order.
	        Collections.sort(keys,TimeSeriesSummaryTable.PERIOD_START_DATE_COMPARATOR);
	        	
	        for (TimeSeriesRowKey<Object> k:keys)
	        {
	        	Table.Row<TimeSeriesRowKey<Object>> row = table.getRow(k);

	            cols = row.getColumnCount();
	            //previous trading day of the period
	            System.out.print(k.getKeyPeriod().getPreviousTradingDay().toString());
	            for (int i = 0; i < cols; i++) {
	                Object value = row.getValue(i);
	                System.out.print("|" + value);
	            } 
	            System.out.println(); 
	            }

	        }
	
	    public static IDataController getDataController()
	    {
	        //init datacontroller
	        Configuration config = new PropertiesConfiguration();
	        // set your database credentials if it's different.  This is just an example
	        config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/support_masterdb_trunk");
	        config.addProperty("dbDriver", "org.postgresql.Driver");
	        config.addProperty("dbUser", "teltavo");
	        config.addProperty("dbPass", "<db-password>");

	        try
	        {
	            return DataControllerFactory.getInstance(config);
	        }
	        catch (ValidationException e)
	        {
	            // The failure is only printed here. The null returned after it is what lets main
	            // decide to exit.
	            e.printStackTrace();
	        }

	        return null;
	    }


}
