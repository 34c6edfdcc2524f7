package com.teltavo.datapump.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.PumpDatabase;
import com.teltavo.datapump.VendorFiles;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorRiskModel;

import java.util.Collections;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TeltavoDataCommandLineImporter run from its main over one day of vendor files (VendorFiles): master, asset data,
 * corporate actions, benchmark, classification, risk model with its meta data, composite and countries are stored.
 */
public class TeltavoDataCommandLineImporterTest {

    private static final LocalDate DAY = new LocalDate(2013, 6, 28);
    private static final Asset STOCK = AssetFactory.getSimpleAsset("STOCK0001");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IDataController dc;

    @Before
    public void setUp() throws Exception {
        dc = PumpDatabase.reset();
        PumpDatabase.importVendorDay(folder.getRoot(), DAY);
    }

    @Test
    public void oneDayOfVendorDataIsStored() {
        // master: identifiers and currency of the asset; asset data: price in its currency, 1.5 percent return
        assertEquals("STK1", dc.getAttribute("market.Ticker", DAY).get(STOCK));
        assertEquals("USD", dc.getAttribute("market.Currency", DAY).get(STOCK));
        assertEquals(100.0, ((CurrencyValue) dc.getAttribute("market.Price", DAY).get(STOCK)).getValue(), 0.0);
        assertEquals(0.015, ((CurrencyValue) dc.getAttribute("market.1-Day Return", DAY).get(STOCK)).getValue(), 1e-12);
        // currency data: the risk-free rate 2 percent
        assertEquals(0.02, dc.getCurrencyAttribute("Risk-Free Rate", DAY).get(dc.getCurrency("USD")), 1e-12);
        assertEquals(2, dc.getCorporateActions(Collections.singleton(STOCK), DAY, DAY).size());

        // risk model: factor covariance, exposure, specific risk; factor return 1 percent
        FactorRiskModel model = dc.getFactorRiskModel(VendorFiles.MODEL, DAY);
        assertEquals(0.01, model.getCovariance("USTESTMH.Tech", "USTESTMH.Banks"), 0.0);
        assertEquals(0.5, model.getFactorExposure("USTESTMH.Size", STOCK), 0.0);
        assertEquals(0.2, model.getSpecificRisk(STOCK), 0.0);
        assertEquals(0.01, dc.getFactorAttribute("USTESTMH.Return", DAY).get("USTESTMH.Tech"), 1e-12);

        // benchmark weight 60 percent, classification, composite constituent weight, countries
        assertEquals(0.6, (Double) dc.getAttribute("market.Test Index", DAY).get(STOCK), 1e-12);
        assertNotNull(dc.getClassification("GICS", DAY));
        assertEquals(0.5, (Double) dc.getAttribute("market.Composition of " + VendorFiles.ETF, DAY).get(STOCK), 0.0);
        assertEquals("United Kingdom", dc.getCountry("GB").getDescription());
        assertEquals("Europe", dc.getCountryAttribute("country.Region", DAY).get(dc.getCountry("GB")));
    }
}
