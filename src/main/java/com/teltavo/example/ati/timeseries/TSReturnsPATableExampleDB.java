/*
 * Builds and prints a daily performance-attribution report that compares a portfolio of holdings
 * with a benchmark scaled to the portfolio's size, broken down by a three-level classification.
 * main connects a database-backed data controller to a time-series context and builds attribution,
 * weight and contribution columns. Several of these columns are linked across periods by Carino
 * linkers, which are driven by the portfolio and benchmark daily returns. main passes the columns
 * and the combined classification to the table factory, then prints a header and one row per
 * period through traverseNodes. getDataController supplies the controller and throws an unchecked
 * exception if the factory rejects the settings.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.classification.CombineClassifications;
import com.teltavo.ati.analytics.classification.SelectClassificationLevel;
import com.teltavo.ati.analytics.performanceattribution.AllocationEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.InteractionEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.PortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.PortfolioWeightAnalytic;
import com.teltavo.ati.analytics.performanceattribution.SelectionEffectAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TimeSeriesReturnsPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.CumulativeReturnAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.SumAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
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
 * performance attribution analytics report
 */
public class TSReturnsPATableExampleDB extends AbstractExample {

    public static void main(String[] args) throws IOException, TimeSeriesException {

        //get a data controller
        IDataController controller = getDataController();
 
        //create a timeSeriesContext using the datacontroller
        TimeSeriesContext context = new TimeSeriesContext(controller, "USD", "market.Price", "Exchange Rate", "market.Description");
        
		//expected parameters for ASSETS
		context.setParameter("portfolioId", "Portfolio Example");
		// Holds the same name just set as the context's portfolioId parameter. The holdings, the
		// benchmark scaling and the reference value below are all keyed by this variable, while
		// the context parameter uses its own literal.
		String portfolioID="Portfolio Example";
		String benchmarkID="market.Sample Benchmark";
		
		// create the "portfolio" (in this case a "portofolio" of holdings)
		PortfolioHoldings pf = new PortfolioHoldings(portfolioID);		
	
		//create Benchmark Holdings scaled by the pf size so that weights represent contributions
  		AssetDoubleAnalytic scaledBenchmark=AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
		
  		//portfolio and benchmark returns relative to the portfolio reference value
  		AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn(); 
  		// Both return analytics below divide by this one reference value. Because the benchmark is
  		// already scaled to the portfolio, the two returns share a denominator and can be linked
  		// against each other.
  		SummaryDoubleAnalytic ref=new PortfolioReferenceValue(new PortfolioLookup(portfolioID));
  		// The weighted total of holdings times base-currency daily returns is divided by the
  		// reference value. For example, a weighted total of 1,500 over a reference value of
  		// 100,000 gives a daily return of 0.015.
  		SummaryDoubleAnalytic folioReturn = new DoubleOperator(new WeightedTotalValueAnalytic(pf,dailyReturn),ref,"/");
  		// Uses the scaled benchmark with the same asset return and the same reference value, so
  		// the benchmark return is on the portfolio's scale.
  		SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(new WeightedTotalValueAnalytic(scaledBenchmark,dailyReturn),ref,"/");
  		
		// create hierarchical analytics for each attribution effect column		
		List<TSReturnsPAColumn> columns = Lists.newArrayList();
		
		//these are the levels defined in gics in the example database
		String sectorLevel="Sectors";
		// These level names serve twice: the allocation columns use them, and so do the
		// classification-level selections further down. Renaming a level here changes both the
		// computed effect and the hierarchy it is reported against.
		String indgLevel="Industry Groups";
		String indLevel="Industries";
		
		
		// The five-argument constructor takes, in order: a label, the per-period analytic, an
		// accumulator, a reducer (null here) and a linker. Each column builds its own CarinoLinker
		// from the same portfolio and benchmark returns with the ACTIVE portfolio type.
		columns.add(new TSReturnsPAColumn("Allocation Effect(sum) - "+sectorLevel,
				new AllocationEffectAnalytic(pf,scaledBenchmark,sectorLevel),
				new SumAccumulator(),
				null,
				new CarinoLinker(folioReturn,benchmarkReturn,PortfolioType.ACTIVE)));
		
		// Same allocation column one level deeper in the hierarchy. Only the level string differs
		// from the sector column.
		columns.add(new TSReturnsPAColumn("Allocation Effect(sum) - "+indgLevel,
			new AllocationEffectAnalytic(pf,scaledBenchmark,indgLevel),
			new SumAccumulator(),null,
			new CarinoLinker(folioReturn,benchmarkReturn,PortfolioType.ACTIVE)));
		
		columns.add(new TSReturnsPAColumn("Allocation Effect(sum) - "+indLevel,
				new AllocationEffectAnalytic(pf,scaledBenchmark,indLevel),
				new SumAccumulator(),null,
				new CarinoLinker(folioReturn,benchmarkReturn,PortfolioType.ACTIVE)));
		
		// add same interaction analytic with multiple linkers
		
		columns.add(new TSReturnsPAColumn("Interaction Effect (Daily)", 
				new InteractionEffectAnalytic(pf, scaledBenchmark), null, null, null));
		
		//Carino Link
		columns.add(new TSReturnsPAColumn("Interaction Effect(Link)", 
				new InteractionEffectAnalytic(pf, scaledBenchmark), null, null, 
				new CarinoLinker(folioReturn,benchmarkReturn,PortfolioType.ACTIVE)));
		
		// The interaction analytic appears in three columns: daily with no accumulator or linker,
		// linked only, and summed plus linked. This lets the outputs be compared side by side.
		columns.add(new TSReturnsPAColumn("Interaction Effect (sum)", 
				new InteractionEffectAnalytic(pf, scaledBenchmark), 
				new SumAccumulator(),
				null,
				new CarinoLinker(folioReturn,benchmarkReturn,PortfolioType.ACTIVE)));
		
		// selection effect summed over the period
		columns.add(new TSReturnsPAColumn("Selection Effect(sum)", 
				new SelectionEffectAnalytic(pf, scaledBenchmark), 
				new SumAccumulator(),
				null,
				new CarinoLinker(folioReturn,benchmarkReturn,PortfolioType.ACTIVE)));
		
		//this reveals that we calculate each analytic every day over the whole period
		columns.add(new TSReturnsPAColumn("Selection Effect(Daily)", 
				new SelectionEffectAnalytic(pf, scaledBenchmark), 
				null, 
				null, 
				null));

		//now speed that up by supplying  link parameters - we should only really be calculating this analytic
		//over subperiods and then closed form the cummulative effect by linking the subperiod effects
		CarinoLinker linker=new CarinoLinker(folioReturn,benchmarkReturn,PortfolioType.ACTIVE);
		// The reducer wraps the same linker instance that is passed as this column's linker, so
		// both work from one linking object.
		CarinoLinkerReducer reducer=new CarinoLinkerReducer(linker);
		// This is the only column given a non-null reducer. It is the sub-period variant of the
		// selection effect, shown next to the daily and summed ones.
		columns.add(new TSReturnsPAColumn("Selection Effect-(sub-period)", 
				new SelectionEffectAnalytic(pf, scaledBenchmark), 
				null, 
				reducer, 
				linker));

		// The weight and contribution columns use the two-argument constructor, which passes only
		// a label and an analytic.
		columns.add(new TSReturnsPAColumn("Portfolio Weight", 
				new PortfolioWeightAnalytic(pf)));
		
		// The weight is taken from the scaled benchmark, so it is measured against the portfolio's
		// size rather than the benchmark's own.
		columns.add(new TSReturnsPAColumn("Benchmark Weight", 
				new PortfolioWeightAnalytic(scaledBenchmark)));
		
		columns.add(new TSReturnsPAColumn("Portfolio Contribution", 
				new PortfolioContributionAnalytic(pf)));

		//adding cummulative period logic instead of carino linker
		columns.add(new TSReturnsPAColumn("Portfolio Contribution (cumulativ)", 
				new PortfolioContributionAnalytic(pf), 
				new CumulativeReturnAccumulator(), 
				null, 
				null));
		
		// The benchmark contribution also uses the scaled benchmark, matching the benchmark weight
		// column.
		columns.add(new TSReturnsPAColumn("Benchmark Contribution", 
				new PortfolioContributionAnalytic(scaledBenchmark)));
		
		// extract classifications
		ClassificationAnalytic clsf=new ClassificationLookup("GICS");
		ClassificationAnalytic sectors=new SelectClassificationLevel(clsf,sectorLevel);
		ClassificationAnalytic indgrp=new SelectClassificationLevel(clsf,indgLevel);
		ClassificationAnalytic ind=new SelectClassificationLevel(clsf,indLevel);
		// Nests two CombineClassifications to join sectors, industry groups and industries in that
		// order. The reassignment replaces the raw GICS lookup, which is needed only as the source
		// of the three selections above.
		clsf=new CombineClassifications(new CombineClassifications(sectors,indgrp),ind);
		
		//create the table configuration
		PATableConfiguration config= new PATableConfiguration(clsf,true, columns);
		
		//create the report parameters
		ReportTsParameters tsp=new ReportTsParameters(Frequency.DAILY);
		// Trading days come from the element with this id. The next line marks that element as a
		// factor risk model.
		tsp.setTradingDayElementId("US2TeltavoMH");
		tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
		tsp.setStartDate(new LocalDate("2009-05-31"));
		tsp.setEndDate(new LocalDate("2009-06-30"));
		
		//create the table
		TimeSeriesReturnsPATable table=TableFactory.createTimeSeriesReturnsPATable(config,context,tsp,true);
		
		// Uses print rather than println, so the header cells continue on the same line after this
		// label.
		System.out.print("Period");
		//print the headers
		printSummaryRow(table.getHeaderRow());

		// For each period of the table, the root of the attribution scheme is passed in.
		// traverseNodes prints that node's row only.
		for (SinglePeriod period:table.getTimeSeriesPeriodData().getPeriods()) {
			
			//for every period
			traverseNodes(table.getAttributionScheme().getRoot(),period,table);

		}

	}
	
	/**
	 * Builds a row key from the period and node, fetches that row, and prints it as start-end:name
	 * followed by each column value after a "|". A row with three columns prints
	 * start-end:name|v1|v2|v3. Child nodes are not visited.
	 */
	public static void traverseNodes(ClassificationNode node,SinglePeriod period,TimeSeriesReturnsPATable table)
	{
		//create the row key
		TimeSeriesRowKey<ClassificationNode> rowKey=new TimeSeriesRowKey<ClassificationNode>(period,node);
		//get the row
		Table.Row<TimeSeriesRowKey<ClassificationNode>> row=table.getRow(rowKey);

		//print it
		System.out.print(rowKey.getKeyPeriod().getStartOfPeriod().toString()+"-"+rowKey.getKeyPeriod().getEndOfPeriod().toString()+":"+rowKey.getKeyObject().getName());
		// The column count is read from the row itself, so the loop follows whatever number of
		// columns the table produced.
		int cols = row.getColumnCount();
		for (int i = 0; i < cols; i++) {
			System.out.print("|"+row.getValue(i));
		}
		System.out.println();
	}

    /**
     * Fills a PropertiesConfiguration with the dbUrl, dbDriver, dbUser and dbPass keys and asks
     * DataControllerFactory for a controller.
     */
    private static IDataController getDataController()
    {
        //init datacontroller
        Configuration config = new PropertiesConfiguration();
        // set your database credentials if it's different.  This is just an example
        config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
        // The PostgreSQL JDBC driver class, matching the jdbc:postgresql URL above.
        config.addProperty("dbDriver", "org.postgresql.Driver");
        config.addProperty("dbUser", "teltavo");
        config.addProperty("dbPass", "<db-password>");

        try
        {
            return DataControllerFactory.getInstance(config);
        }
        catch (ValidationException e)
        {
            // Wrapping the ValidationException keeps it as the cause. main then stops with an
            // unchecked exception instead of going on without a controller.
            throw new IllegalStateException("Could not create the data controller from the database settings", e);
        }
    }

}
