/*
 * Runs a console example that builds a risk-factor decomposition table for the holdings of "pf1"
 * and prints it. It creates an analytics context on the sample data controller and defines the
 * portfolio's reference value. It looks up the factor risk model "TestModel", gets the columns
 * from the inherited defineRiskDecompColumns helper and groups rows by the "MarketCapBuckets"
 * classification. TableFactory then builds the table from the configuration and context.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.RiskFactorColumn;
import com.teltavo.ati.table.RiskFactorTable;
import com.teltavo.ati.table.RiskFactorTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;

import java.util.List;

/**
 * User-defined risk decomposition table example.
 *
 */
public class UserRiskDecompositionTableExample extends AbstractExample {

    /**
     * args is never read. The id "pf1" appears in the PortfolioHoldings, the PortfolioLookup and
     * the print call, so changing the portfolio means changing all three. The same frm instance
     * goes to both the column helper and the table configuration.
     */
    public static void main(String[] args) {
        
        // The shared sample controller supplies the data, and its DATE constant becomes the
        // context's evaluation date.
        IDataController dataController = SampleDataController.getInstance();
        
        //
        // Create the context
        //
        AnalyticsContext context = new AnalyticsContext(dataController, SampleDataController.DATE, "USD", "price", 
                                                        "exchangeRates", "desc");

        //
        // Define portfolio:
        //
        PortfolioHoldings pf = new PortfolioHoldings("pf1");

        //
        // Define the reference value,
        // this is total portfolio value.
        //
        SummaryDoubleAnalytic pfRef = new PortfolioReferenceValue(new PortfolioLookup("pf1"));
        
        //
        // Specify the factor risk model:
        //
        FactorRiskModelAnalytic frm = new FactorRiskModelLookup("TestModel");
        
        //
        // Define columns:
        //
        List<RiskFactorColumn> columns = defineRiskDecompColumns(pf, pfRef, frm);
        
        //
        // Define the scheme:
        //
        ClassificationAnalytic scheme = new ClassificationLookup("MarketCapBuckets");
        
        //
        // Define the configuration:
        //
        RiskFactorTableConfiguration config = new RiskFactorTableConfiguration(frm, columns, scheme);

        //
        // Create the table:
        //
        RiskFactorTable table = TableFactory.createRiskFactorTable(config, context);
        
        //
        // Print the table:
        //
        printRiskDecompositionTableInfo(table, pf, "pf1", context);
    }
}
