package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetIdAnalytic;
import com.teltavo.ati.analytics.asset.CurrencyValueAttributeLookup;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.asset.StringAttributeLookup;
import com.teltavo.ati.analytics.classification.ClassificationLevelAttribute;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.holdings.AttributeFilteredHoldings;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.AssetAnalyticColumn;
import com.teltavo.ati.table.AssetTable;
import com.teltavo.ati.table.AssetTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * An example that presents portfolio information in a tabular form.
 * <b> This example uses the sample data controller.</b>
 * 
 * It is easy to change the analysis to use other
 * ids like portfolios, benchmarks, or risk models as long as matching data is available. 
 */
public class AnalyticsUtilsAssetTableExample {
	
	// identifiers should match those in the sample data
	private static final String PORTFOLIO_ID ="longShortHoldings";
	private static final String BENCHMARK_ID ="S&P5";
	private static final String RISKMODEL_ID ="TestModel";
	private static final String PRICES_ID="nonTrivialPrices";
	private static final String ASSET_IDENTIFIER ="ticker";
	private static final String HARD2SELL_ID="hardToSell";
	
		
	//run
	public static void main(String[] args){
	  // The context below names the price set as a literal rather than through PRICES_ID; changing
	  // one leaves the other as it is.
	  IDataController controller = SampleDataController.getInstance();
		// create analytics context
		AnalyticsContext context=new AnalyticsContext(controller,SampleDataController.DATE,"USD", "nonTrivialPrices", "exchangeRates", "desc"); 
	
		//get an asset universe
		AssetAnalytic<?> universe=new AssetIdAnalytic();

		//create asset columns
		List<AssetAnalyticColumn<?>> columns=defineColumns();
		
		//create the table
		AssetTableConfiguration config=new AssetTableConfiguration(universe, columns);
		// The universe is AssetIdAnalytic, not a named set like
		// AbstractExample.defineAssetUniverse.
		AssetTable table=TableFactory.createAssetTable(config, context);
		//print the table in tabular form
		//print header
		System.out.print("\nAID|Desc");
		// The header starts with AID|Desc to match printAssetRow, which prints each asset's symbol
		// and description before the value cells.
		AbstractExample.printSummaryRow(table.getHeaderRow());
		//loop over all the assets in the table
		for(Asset a:table.getRowKeys()){
      // Rows print in the order given by table.getRowKeys.
      AbstractExample.printAssetRow(table.getRow(a));
		}
	}
	
	private static List<AssetAnalyticColumn<?>> defineColumns() {
		List<AssetAnalyticColumn<?>> columns=Lists.newArrayList();
		//simple columns showing basic asset characteristics
		columns.add(new AssetAnalyticColumn("Ticker",new StringAttributeLookup(ASSET_IDENTIFIER)));
		columns.add(new AssetAnalyticColumn("Price",new CurrencyValueAttributeLookup(PRICES_ID)));
		// One analytic serves as the Hard2Sell column and as the filter for the Filtered column,
		// so both read the same attribute.
		AssetDoubleAnalytic hardToSell = new DoubleAttributeLookup(HARD2SELL_ID);        
        //use hard to sell as DoubleAnalytic in this column
		columns.add(new AssetAnalyticColumn(HARD2SELL_ID,hardToSell));
		//two columns with risk info for the portfolio
    columns.add(new AssetAnalyticColumn("MCTR",AnalyticsUtils.getMctr(RISKMODEL_ID, PORTFOLIO_ID)));
    // MCAR also needs the benchmark id; MCTR uses only the risk model and the portfolio.
    columns.add(new AssetAnalyticColumn("MCAR",AnalyticsUtils.getMcar(RISKMODEL_ID, PORTFOLIO_ID, BENCHMARK_ID)));

    // column with portfolio holdings
    PortfolioHoldings holdings=new PortfolioHoldings(new PortfolioLookup(PORTFOLIO_ID));
    // Holdings shown as currency values; the Shares column below also takes PRICES_ID.
    columns.add(new AssetAnalyticColumn("Portfolio Currency",holdings));
    //again - same with shares
    columns.add(new AssetAnalyticColumn("Shares",AnalyticsUtils.getPortfolioShares(PORTFOLIO_ID,PRICES_ID)));
    //weights
    columns.add(new AssetAnalyticColumn("Weights",AnalyticsUtils.getPortfolioWeights(PORTFOLIO_ID)));
    // portfolio filtered by Hard to sell
    columns.add(new AssetAnalyticColumn("Filtered",new AttributeFilteredHoldings(holdings, hardToSell)));
 
    //example of using classification
    columns.add(new AssetAnalyticColumn("Size",new ClassificationLevelAttribute("MarketCapBuckets", "level 1")));

		return columns;
  }

}
