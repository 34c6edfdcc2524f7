/*
 * Loads prices, holdings and the risk model from one CSV file, then prints a monthly table of a
 * portfolio's total value together with its total, specific and factor risk as fractions of its
 * reference value. Each risk column takes a variance from the risk model, raises it to the power
 * 0.5 and divides by the reference value. The risk model id set in the import parameters is used
 * again for the lookup and for the trading-day calendar, so all three must match.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.FactorVarianceAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SpecificVarianceAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.SingleFileDataLoader;
import com.teltavo.datacontroller.SingleFlatFileImportParameters;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class TimeSeriesSummaryTableExample {
	public static void main(String[] args) throws IOException, TimeSeriesException {
		SingleFlatFileImportParameters ffip = new SingleFlatFileImportParameters();
		ffip.setBaseCurrency("USD");
		// The base path is relative, so it resolves against the working directory and the example
		// must be started from the project root.
		ffip.setBasepath("src/test/resources/");
		ffip.setSingleFileName("data.csv");
		ffip.setRiskModelId("AXUS");

		SingleFileDataLoader loader = new SingleFileDataLoader(ffip);
		IDataController controller = loader.getDataController();
		TimeSeriesContext context = new TimeSeriesContext(
				controller,
				"USD",
				"market.Price",
				"Exchange Rate",
				"market.Description");
		List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();

		PortfolioHoldings pf = new PortfolioHoldings("market.ShareFolio");

		// The total value column is left in base currency; only the risk columns are divided by
		// the reference value.
		SummaryDoubleAnalytic pf3value = new TotalValueAnalytic(pf);
		TSSummaryAnalyticColumn<Double> pf3valueCol = new TSSummaryAnalyticColumn<Double>("total value", pf3value);
		columns.add(pf3valueCol);

		FactorRiskModelAnalytic frmAnalytic = new FactorRiskModelLookup("AXUS");

		SummaryDoubleAnalytic pf3ref = new PortfolioReferenceValue(new PortfolioLookup("market.ShareFolio"));

		SummaryDoubleAnalytic pfTotalVariance = new TotalVarianceAnalytic(frmAnalytic, pf);	
		// Raising to 0.5 turns variance into standard deviation before dividing: a variance of
		// 25,000,000 gives 5,000, which on a reference value of 100,000 is 0.05.
		SummaryDoubleAnalytic pfTotalRisk = new DoubleOperator(new DoubleOperator(pfTotalVariance, new DoubleWrapper(0.5), "^"), pf3ref, "/");
		TSSummaryAnalyticColumn<Double> pf3TotalRiskCol = new TSSummaryAnalyticColumn<Double>("total risk %", pfTotalRisk);
		columns.add(pf3TotalRiskCol);

		SummaryDoubleAnalytic pfSpecificVariance = new SpecificVarianceAnalytic(frmAnalytic, pf);
		// Specific and factor risk follow the same pattern. Their square roots do not add up to
		// total risk even when the variances do: variances of 9 and 16 give 3 + 4 = 7, against 5
		// for a total of 25.
		SummaryDoubleAnalytic pfSpecificRisk = new DoubleOperator(new DoubleOperator(pfSpecificVariance, new DoubleWrapper(0.5), "^"), pf3ref, "/");
		TSSummaryAnalyticColumn<Double> pf3SpecificRiskCol = new TSSummaryAnalyticColumn<Double>("specific risk %", pfSpecificRisk);
		columns.add(pf3SpecificRiskCol);

		SummaryDoubleAnalytic pfFactorVariance = new FactorVarianceAnalytic(frmAnalytic, pf);
		SummaryDoubleAnalytic pfFactorRisk = new DoubleOperator(new DoubleOperator(pfFactorVariance, new DoubleWrapper(0.5), "^"), pf3ref, "/");
		TSSummaryAnalyticColumn<Double> pf3FactorRiskCol = new TSSummaryAnalyticColumn<Double>("factor risk %", pfFactorRisk);
		columns.add(pf3FactorRiskCol);

		TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);

		// Monthly rows use the risk model's trading-day calendar. Unlike the other example, no
		// sampling frequency is set here.
		ReportTsParameters tsp = new ReportTsParameters(Frequency.MONTHLY);
		tsp.setStartDate(new LocalDate("2004-10-31"));
		tsp.setEndDate(new LocalDate("2004-12-31"));
		tsp.setTradingDayElementId("AXUS");
		tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        		
		TimeSeriesSummaryTable table = TableFactory.createTimeSeriesSummaryTable(config, context, tsp, true);
		printSummaryTable(table);

	}

	/**
	 * Prints "Period" followed by the header, then one line per row, labelled with the previous
	 * trading day of its key period. The keys are copied into a list so they can be sorted with
	 * PERIOD_START_DATE_COMPARATOR, which prints the rows in order of period start.
	 */
	public static void printSummaryTable(TimeSeriesSummaryTable table){

		System.out.print("Period");

		AbstractExample.printSummaryRow(table.getHeaderRow());

		List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(table.getRowKeys());
		Collections.sort(keys, TimeSeriesSummaryTable.PERIOD_START_DATE_COMPARATOR);

		for(TimeSeriesRowKey<Object> key : keys){
			Table.Row<TimeSeriesRowKey<Object>> row = table.getRow(key);

			int cols = row.getColumnCount();
			System.out.print(key.getKeyPeriod().getPreviousTradingDay().toString());

			for(int i=0;i<cols;i++){
				System.out.print("|" + row.getValue(i));
			}

			System.out.println();
		}
	}


}
