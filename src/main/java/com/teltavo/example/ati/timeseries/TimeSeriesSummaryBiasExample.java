/*
 * Builds and prints a weekly summary table for portfolio "Portfolio Example" over June 2009 using
 * risk model US2TeltavoMH, read through a database-backed data controller. main composes analytics
 * from DoubleOperator nodes over total variance, reference value and base-currency return, wraps
 * five of them as columns, and creates the table through TableFactory. It then prints the rows
 * sorted by period start, followed by any exceptions the table recorded. getDataController
 * supplies the controller and returns null on a validation failure, which main turns into an
 * IllegalStateException.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesEvaluationException;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.reducer.StandardDeviationReducer;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.LocalDate;

public class TimeSeriesSummaryBiasExample 
{	
	public static void main( String[] args) throws TimeSeriesException
	{
		// A null here means getDataController caught a ValidationException, so nothing below could
		// run.
		IDataController controller = getDataController();
		if (controller == null)
		{
			throw new IllegalStateException("Could not create the data controller");
		}
		
        TimeSeriesContext context = new TimeSeriesContext(controller, "USD", "market.Price",  "Exchange Rate", "market.Description");
		// The portfolioId parameter holds the same name used by the holdings and the portfolio
		// lookup.
		context.setParameter("portfolioId", "Portfolio Example");
		
		List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
		
		//calculate the Bias ratio of the portfolio returns to the portfolio risk
		PortfolioHoldings pf = new PortfolioHoldings("Portfolio Example");
		FactorRiskModelAnalytic frmAnalytic = new FactorRiskModelLookup("US2TeltavoMH");
		SummaryDoubleAnalytic pf3ref = new PortfolioReferenceValue(
				new PortfolioLookup("Portfolio Example"));
		
		SummaryDoubleAnalytic pfTotalVariance = new TotalVarianceAnalytic(frmAnalytic, pf);
		// Total risk is the square root of the variance divided by the reference value: a variance
		// of 400 and a reference value of 1000 give 20 / 1000 = 0.02.
		SummaryDoubleAnalytic pfTotalRisk = new DoubleOperator(new DoubleOperator(pfTotalVariance, new DoubleWrapper(0.5), "^"), pf3ref, "/");
		TSSummaryAnalyticColumn<Double> pf3TotalRiskCol = new TSSummaryAnalyticColumn<Double> ("total risk %", pfTotalRisk);
		columns.add(pf3TotalRiskCol);
		
		TSSummaryAnalyticColumn<Double> pf3RefvalueCol = new TSSummaryAnalyticColumn<Double> ("Ref value", pf3ref);
		columns.add(pf3RefvalueCol);
		
		AssetDoubleAnalytic ret2 = new AssetBaseCurrencyReturn();
		// Combines the portfolio holdings with each asset's base-currency return into one
		// portfolio figure. dailyReturn below reuses it as its numerator.
		SummaryDoubleAnalytic  pfBaseCurrencyReturn = new WeightedTotalValueAnalytic(pf, ret2);
		TSSummaryAnalyticColumn<Double> pf3CurrencyReturnCol = new TSSummaryAnalyticColumn<Double> ("CurrencyReturn", pfBaseCurrencyReturn);
		columns.add(pf3CurrencyReturnCol);
		
		//compute daily return as the sum of daily base currency return divided by the portfolio reference value
		SummaryDoubleAnalytic	dailyReturn = new DoubleOperator(pfBaseCurrencyReturn, pf3ref, "/");
		
		//convert annual risk to daily risk
		SummaryDoubleAnalytic	dailyRisk = new DoubleOperator(pfTotalRisk, new DoubleWrapper(Math.sqrt(252)), "/"); 
		
		// The Return column shows dailyReturn, which is the same analytic used as the bias
		// numerator.
		TSSummaryAnalyticColumn<Double> pf3ReturnCol = new TSSummaryAnalyticColumn<Double> ("Return", dailyReturn);
		columns.add(pf3ReturnCol);
		
		// Bias ratio is daily return over daily risk. Dividing by sqrt(252) ≈ 15.87 turns a total
		// risk of 0.02 into about 0.00126, so a daily return of 0.001 gives a ratio of about 0.79.
		SummaryDoubleAnalytic biasRatio = new DoubleOperator(dailyReturn, dailyRisk, "/");
		
		// Call the standard deviation reducer
		TSSummaryAnalyticColumn<Double> biasCol = new TSSummaryAnalyticColumn<Double> ("Bias", biasRatio, null, new StandardDeviationReducer());

		// List order sets the printed column order: total risk %, Ref value, CurrencyReturn,
		// Return, Bias.
		columns.add(biasCol);
		TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);
		
		// Weekly periods across June 2009, with trading days taken from the same risk model that
		// frmAnalytic looks up.
		ReportTsParameters tsp = new ReportTsParameters(Frequency.WEEKLY);
		tsp.setTradingDayElementId("US2TeltavoMH");
		tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
		tsp.setStartDate(new LocalDate("2009-06-01"));
		tsp.setEndDate(new LocalDate("2009-06-30"));
		
		//Now create a customized table
		TimeSeriesSummaryTable table = TableFactory.createTimeSeriesSummaryTable(config, context, tsp, true);
				
		System.out.print("Period");
	    AbstractExample.printSummaryRow(table.getHeaderRow());
	    	    
	    // Row keys are copied into a list and sorted by period start date, so rows print in date
	    // order whatever order getRowKeys yields.
	    List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(table.getRowKeys());
	    Collections.sort(keys, TimeSeriesSummaryTable.PERIOD_START_DATE_COMPARATOR);
	    for(TimeSeriesRowKey<Object> key : keys)
    	{
    		Table.Row<TimeSeriesRowKey<Object>> row = table.getRow(key);
    	    int cols = row.getColumnCount();
    	    SinglePeriod period = key.getKeyPeriod();
    	    // Each line starts with the period's start and end joined by a tilde, followed by the
    	    // column values separated by bars.
    	    System.out.print(period.getStartOfPeriod() + "~" + period.getEndOfPeriod());
    	    for (int i=0; i < cols; i++)
    	    {
    	        System.out.print("|" + row.getValue(i));   
    	    }
    	    System.out.println();
    	}
	    // Exceptions held by the table are printed after the rows; for a
	    // TimeSeriesEvaluationException the analytic of the failing column is printed as well,
	    // which shows which computation failed.
	    for(RuntimeException exc : table.getExceptions()){
			System.out.println(exc);
			if(exc instanceof TimeSeriesEvaluationException) {
				System.out.println(((TimeSeriesEvaluationException)exc).getEvalEx().getColumn().getAnalytic());
			}
		}
	}

	/**
	 * Puts the JDBC URL, driver, user and password into a properties Configuration and asks
	 * DataControllerFactory for a controller. A ValidationException is printed and leads to a null
	 * return.
	 */
	private static IDataController getDataController()
	{
		Configuration config = new PropertiesConfiguration();
        config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
        config.addProperty("dbDriver", "org.postgresql.Driver");
        config.addProperty("dbUser", "<DB_USER>");
        config.addProperty("dbPass", "<DB_PASSWORD>");
        
        try
        {
			return DataControllerFactory.getInstance(config);
		} catch (ValidationException e)
		{
			e.printStackTrace();
		}
        // Reached only after a ValidationException was caught.
        return null;
	}
}
