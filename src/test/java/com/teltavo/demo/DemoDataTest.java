/*
 * Resets the test schema, adds the user teltavo, and runs the demo load script with bash, passing
 * the database name and the test classpath. It then opens a data controller on the same database
 * and checks that the loaded figures agree with each other: prices and cumulative return,
 * portfolio value and holdings, benchmark weights, a covariance, classification leaves,
 * identifiers and tags.
 */
package com.teltavo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.testutil.TestDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The demo data of the example programs (resources demo/): its load script runs the importer programs into the test
 * database, and what the data controller reads back agrees with itself.
 */
public class DemoDataTest {

    /**
     * The model name also prefixes its factor and classification names.
     */
    private static final String MODEL = "US2TeltavoMH";
    private static final LocalDate FIRST = new LocalDate(2009, 5, 29);
    private static final LocalDate LAST = new LocalDate(2009, 6, 30);
    /**
     * The ticker check below expects IBM for this id.
     */
    private static final Asset IBM = AssetFactory.getSimpleAsset("DEMOUS001");

    @Test
    public void loadScriptStoresAgreeingFigures() throws Exception {
        TestDatabase.resetSchema();
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement()) {
            // The row's username matches the user name passed to getInstance below.
            statement.execute("INSERT INTO app_user (username) VALUES ('teltavo')");
        }
        File script = new File(DemoDataTest.class.getResource("/demo/load.sh").toURI());
        // The database name is the part of the URL after its last slash.
        ProcessBuilder load = new ProcessBuilder("bash", script.getPath(),
                TestDatabase.URL.substring(TestDatabase.URL.lastIndexOf('/') + 1)).inheritIO();
        // The script gets the test's own classpath through the CP variable.
        load.environment().put("CP", System.getProperty("java.class.path"));
        // waitFor returns the script's exit code, which must be 0.
        assertEquals(0, load.start().waitFor());
        IDataController dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), "teltavo", "teltavo");

        // prices and cumulative returns agree: 111.58 / 106.28
        assertEquals(106.28, price(dc, FIRST, IBM), 0.0);
        // The cumulative return on LAST is the price ratio 111.58 / 106.28 ≈ 1.0499.
        assertEquals(111.58 / 106.28, ((CurrencyValue) dc.getAttribute("market.Cumulative Return", LAST).get(IBM)).getValue(), 1e-8);

        // the share portfolio's reference value is its net value: 2000·111.58 + 6000·25.87 + 3000·39.80 + 2500·70.27 + 43000
        AbstractPortfolio portfolio = dc.getPortfolio("Portfolio Example", LAST);
        // Sums shares times price over every holding on LAST.
        double netValue = 0;
        for (Map.Entry<Asset, ?> holding : portfolio.getHoldings().entrySet()) {
            netValue += (Double) holding.getValue() * price(dc, LAST, holding.getKey());
        }
        // 223160 + 155220 + 119400 + 175675 = 673455, and adding 43000 gives 716455. The stored
        // value must match exactly; the floating-point sum needs a tolerance.
        assertEquals(716455.0, portfolio.getSpecificReferenceValue().getValue(), 0.0);
        assertEquals(716455.0, netValue, 1e-6);

        // benchmark weights 30 + 15 + 20 + 15 + 20 percent
        double weights = 0;
        // The five weights must add up to 1 within 1e-12.
        for (Object weight : dc.getAttribute("market.Sample Benchmark", LAST).values()) {
            weights += (Double) weight;
        }
        assertEquals(1.0, weights, 1e-12);

        // covariance of Technology and Financials 0.22·0.28·0.5; the sector classification's leaves are the
        // industry factors
        FactorRiskModel model = dc.getFactorRiskModel(MODEL, LAST);
        // 0.22 · 0.28 = 0.0616, and 0.0616 · 0.5 = 0.0308.
        assertEquals(0.0308, model.getCovariance(MODEL + ".Technology", MODEL + ".Financials"), 1e-12);
        TreeSet<String> leaves = new TreeSet<>();
        // A TreeSet sorts the names, so its toString can be compared as one fixed string.
        for (ClassificationNode leaf : ClassificationUtils.getAllLeafNodes(
                dc.getClassification(MODEL + ".Industry Classification", LAST).getClassificationScheme())) {
            leaves.add(leaf.getName());
        }
        assertEquals("[US2TeltavoMH.Energy, US2TeltavoMH.Financials, US2TeltavoMH.Technology]", leaves.toString());

        // identifiers also on 2007-01-03; exchange rates tagged as such
        assertEquals("IBM", dc.getAttribute("market.Ticker", new LocalDate(2007, 1, 3)).get(IBM));
        assertTrue(dc.getAttributeNamesForTag(Tag.ASSET_IDENTIFIER).contains("market.CUSIP"));
        assertTrue(dc.getCurrencyAttribute("Exchange Rate", LAST).getTags().contains(Tag.EXCHANGE_RATES));
    }

    private static double price(IDataController dc, LocalDate date, Asset asset) {
        // The price is stored as a CurrencyValue; only its number is returned.
        Attribute<?> prices = dc.getAttribute("market.Price", date);
        return ((CurrencyValue) prices.get(asset)).getValue();
    }
}
