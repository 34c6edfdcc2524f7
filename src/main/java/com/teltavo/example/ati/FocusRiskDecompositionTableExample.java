/*
 * Builds and prints a risk decomposition table for portfolio "pf1" under the "TestModel" factor
 * risk model, with factors grouped by a classification scheme in market focus. main has to run its
 * steps in order: an analytics context over the sample data comes first. Next come the holdings,
 * reference value and model analytics, which the inherited defineRiskDecompColumns turns into
 * columns. A configuration then joins model, columns, scheme and focus, and TableFactory binds
 * that configuration to the context to produce the table.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeLookup;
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
import com.teltavo.model.riskmodel.FactorRiskModelUtils;

import java.util.List;

public class FocusRiskDecompositionTableExample extends AbstractExample {


    public static void main(String args[]) {

        IDataController controller = SampleDataController.getInstance();

        AnalyticsContext context = new AnalyticsContext(controller, SampleDataController.DATE, "USD",
                "price", "exchangeRates", "desc");

        // The portfolio id appears in the holdings, the reference-value lookup and the print call,
        // so changing it means changing all three together.
        PortfolioHoldings pf = new PortfolioHoldings("pf1");

        SummaryDoubleAnalytic pfRef = new PortfolioReferenceValue(new PortfolioLookup("pf1"));

        FactorRiskModelAnalytic frm = new FactorRiskModelLookup("TestModel");

        // Columns are built from the same holdings, reference value and model that the
        // configuration below uses, so they must exist before the configuration.
        List<RiskFactorColumn> columns = defineRiskDecompColumns(pf, pfRef, frm);

        ClassificationSchemeAnalytic scheme = new ClassificationSchemeLookup("MktIndCountryScheme");

        RiskFactorTableConfiguration config = new RiskFactorTableConfiguration(frm, columns, scheme,
                FactorRiskModelUtils.FactorRiskModelFocus.MARKET_FOCUS);

        // Only here is the configuration tied to actual data, through the context's controller,
        // date, USD base currency and price and exchange rate groups.
        RiskFactorTable table = TableFactory.createRiskFactorTable(config, context);

        printRiskDecompositionTableInfo(table, pf, "pf1", context);
    }
}
