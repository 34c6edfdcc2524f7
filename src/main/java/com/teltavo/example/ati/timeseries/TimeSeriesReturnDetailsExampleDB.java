/*
 * Prints a daily summary table that breaks a portfolio's return into total, benchmark, active,
 * long, short, factor, specific, overweight, underweight and factor-group parts. Every column
 * except the asset count divides an amount by one shared portfolio reference value, so these
 * values are fractions of that value. Specific returns are computed by subtracting a factor return
 * from the matching undivided total, and the result is divided by the reference value afterwards.
 * The data controller and the printing come from TimeSeriesSummaryTableExampleDB's static methods.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.FactorGroupReturnAnalytic;
import com.teltavo.ati.analytics.summary.FactorReturnAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * time series return details report
 */
public class TimeSeriesReturnDetailsExampleDB {

	
    public static void main(String[] args) throws TimeSeriesException {
	    //get a data controller
	    IDataController controller = TimeSeriesSummaryTableExampleDB.getDataController();
	    
	    //create a timeSeriesContext using the datacontroller
	    TimeSeriesContext context = new TimeSeriesContext(controller, "USD", "market.Price", "Exchange Rate", "market.Description");
	    
	    String folio="Portfolio Example";
		String benchmark="market.Sample Benchmark";
		context.setParameter("portfolioId", "Portfolio Example");
		
		// set up columns
		List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
		 
		// create the "portfolio" (in this case a "portofolio" of holdings)
		PortfolioHoldings pf= new PortfolioHoldings("Portfolio Example");
		// The active holdings come from the same portfolio and benchmark names. They feed the
		// active return, active factor return, overweight, underweight and style-group columns.
		AssetDoubleAnalytic activeHolding=AnalyticsUtils.getActiveHoldings("Portfolio Example", "market.Sample Benchmark");
		// The shared denominator for every return column below.
		SummaryDoubleAnalytic ref=new PortfolioReferenceValue(new PortfolioLookup("Portfolio Example"));
		
		// number of assets without returns
		SummaryDoubleAnalytic numAssetNoReturn = AnalyticsUtils.getNumAssetsWithoutReturns(folio);
		// Built with the analytic alone, this is the only column that is not divided by the
		// reference value.
		TSSummaryAnalyticColumn<Double> numAssetNoReturnCol=new TSSummaryAnalyticColumn<Double>("#AssetsNoReturn",numAssetNoReturn);
		columns.add(numAssetNoReturnCol);
		
		// base currency asset returns
		AssetDoubleAnalytic return2=new AssetBaseCurrencyReturn();
		
		//add portfolio return => contibutions should add up to this
		SummaryDoubleAnalytic pfReturn=new WeightedTotalValueAnalytic(pf, return2);
		// Divides the portfolio's weighted return total by the reference value. Here pfReturn
		// stays undivided because the specific return below subtracts from it.
		TSSummaryAnalyticColumn<Double> pf3ReturnCol=new TSSummaryAnalyticColumn<Double>("return",
				new DoubleOperator(pfReturn,ref,"/"));
		columns.add(pf3ReturnCol);
		
		// add benchmark return
		SummaryDoubleAnalytic bhReturn=new WeightedTotalValueAnalytic(AnalyticsUtils.getBenchmarkScaledToPortfolio("Portfolio Example", "market.Sample Benchmark"), return2);
		TSSummaryAnalyticColumn<Double> pf3BmkReturnCol=new TSSummaryAnalyticColumn<Double>("bmk-return",
				new DoubleOperator(bhReturn,ref,"/"));
		columns.add(pf3BmkReturnCol);
		
		// add active return
		SummaryDoubleAnalytic activeReturn=new WeightedTotalValueAnalytic(activeHolding, return2);
		TSSummaryAnalyticColumn<Double> pf3ActiveReturnCol=new TSSummaryAnalyticColumn<Double>("active-return",
				new DoubleOperator(activeReturn,ref,"/"));
		columns.add(pf3ActiveReturnCol);
		
		
		// Restricts the portfolio to its long holdings before weighting. The short-return column
		// does the same with the short holdings.
		SummaryDoubleAnalytic longReturns=new WeightedTotalValueAnalytic(AnalyticsUtils.getLongHoldings(pf), return2);
		TSSummaryAnalyticColumn<Double> pfLongReturnCol=new TSSummaryAnalyticColumn<Double>("long return",
				new DoubleOperator(longReturns,ref,"/"));
		columns.add(pfLongReturnCol);
		
		// add short position return  
		SummaryDoubleAnalytic shortReturns=new WeightedTotalValueAnalytic(AnalyticsUtils.getShortHoldings(pf), return2);
		TSSummaryAnalyticColumn<Double> pfShortReturnCol=new TSSummaryAnalyticColumn<Double>("short return",
				new DoubleOperator(shortReturns,ref,"/"));
		columns.add(pfShortReturnCol);

		// get a r/m
		FactorRiskModelAnalytic frmAnalytic=new FactorRiskModelLookup("US2TeltavoMH");
		
		// add factor return
		SummaryDoubleAnalytic factorReturn=new FactorReturnAnalytic(frmAnalytic,pf);
		TSSummaryAnalyticColumn<Double> factorReturnCol=new TSSummaryAnalyticColumn<Double>("factor Return",
				new DoubleOperator(factorReturn,ref,"/"));
		columns.add(factorReturnCol);
		
		// add specific return => portfolio return minus factor return
		SummaryDoubleAnalytic specificReturn=new DoubleOperator(pfReturn,factorReturn,"-");
		TSSummaryAnalyticColumn<Double> specificReturnCol=new TSSummaryAnalyticColumn<Double>("specific Return",
				new DoubleOperator(specificReturn,ref,"/"));
		columns.add(specificReturnCol);

		 

		SummaryDoubleAnalytic activeFactorReturn=new FactorReturnAnalytic(frmAnalytic,activeHolding);
		TSSummaryAnalyticColumn<Double> activeFactorReturnCol=new TSSummaryAnalyticColumn<Double>("active factor Return",
				new DoubleOperator(activeFactorReturn,ref,"/"));
		columns.add(activeFactorReturnCol);

		// Same split for the active side: the undivided active return minus the active factor
		// return, divided by the reference value in the column.
		SummaryDoubleAnalytic activeSpecificReturn=new DoubleOperator(activeReturn,activeFactorReturn,"-");
		TSSummaryAnalyticColumn<Double> activeSpecificReturnCol=new TSSummaryAnalyticColumn<Double>("active specific Return",
				new DoubleOperator(activeSpecificReturn,ref,"/"));
		columns.add(activeSpecificReturnCol);

		 
		// add over weight position return  
		SummaryDoubleAnalytic overWeightReturns=new WeightedTotalValueAnalytic(AnalyticsUtils.getLongHoldings(activeHolding), return2);
		TSSummaryAnalyticColumn<Double> overWeightReturnCol=new TSSummaryAnalyticColumn<Double>("overWeightReturn",
				new DoubleOperator(overWeightReturns,ref,"/"));
		columns.add(overWeightReturnCol);
		

		// add under weight position return  
		SummaryDoubleAnalytic underWeightReturns=new WeightedTotalValueAnalytic(AnalyticsUtils.getShortHoldings(activeHolding), return2);
		TSSummaryAnalyticColumn<Double> underWeightReturnCol=new TSSummaryAnalyticColumn<Double>("underWeightReturn",
				new DoubleOperator(underWeightReturns,ref,"/"));
		columns.add(underWeightReturnCol);
	
		// create the aggregate factor returns - first industries
		SummaryDoubleAnalytic indReturns = new FactorGroupReturnAnalytic(frmAnalytic,pf,new StringWrapper("Industry"));
		TSSummaryAnalyticColumn<Double> indFactorRetCol=new TSSummaryAnalyticColumn<Double>("Industry Factor Ret",
				new DoubleOperator(indReturns,ref,"/"));
		columns.add(indFactorRetCol);
		
		// create the aggregate factor returns - style
		SummaryDoubleAnalytic activeStyleReturns = new FactorGroupReturnAnalytic(frmAnalytic,activeHolding,new StringWrapper("Style"));
		TSSummaryAnalyticColumn<Double> activeStyleFactorRetCol=new TSSummaryAnalyticColumn<Double>("Active Style Factor Ret",
				new DoubleOperator(activeStyleReturns,ref,"/"));
		columns.add(activeStyleFactorRetCol);
 
        // Create the configuration 
        TSSummaryTableConfiguration config= new TSSummaryTableConfiguration(columns);
        
        // The constructor already receives DAILY, and the sampling frequency is set to DAILY again
        // further down.
        ReportTsParameters tsp=new ReportTsParameters(Frequency.DAILY);
        tsp.setTradingDayElementId("US2TeltavoMH");
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL); 
        tsp.setStartDate(new LocalDate("2009-05-31"));
        tsp.setEndDate(new LocalDate("2009-06-30"));
        tsp.setSamplingFrequency(Frequency.DAILY);

         TimeSeriesSummaryTable table = TableFactory.createTimeSeriesSummaryTable(config, context, tsp,true);
         // The finished table is printed by TimeSeriesSummaryTableExampleDB.printTable.
         TimeSeriesSummaryTableExampleDB.printTable(table);
    }

}
