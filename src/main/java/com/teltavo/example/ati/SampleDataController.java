/*
 * Builds one in-memory IDataController filled with a fixed sample dataset, all dated DATE: assets,
 * currencies, an exchange-rate table, per-asset attributes, portfolios, market-cap and factor
 * classifications, and two factor risk models. getInstance saves the plain data first, then calls
 * the private builders in a set order. createRiskModelWithReturnsScheme and
 * createGlobalRiskModelWithReturnsScheme return their exposure lists, and those lists feed the
 * factor classification builders. The Asset instances are static and reused by every call. The
 * attributes, portfolios and schemes are built fresh for each controller. The controller overrides
 * getFactorExposure so that CUSTOM_GLOBAL_RISKMODEL_ID is answered from generated attributes
 * rather than from the store.
 */
package com.teltavo.example.ati;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.CurrencyBasedPortfolio;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;
import org.joda.time.LocalDate;

/**
 * This is the in memory instance of Data Controller implementation for dataset used in ATI samples.
 *
 */
public final class SampleDataController {

    /**
     * Every attribute, portfolio, classification, scheme and risk model in the dataset is stamped
     * with this one date, so lookups for any other date find none of this data.
     */
    public static final LocalDate DATE = new LocalDate("2009-01-01");

    /**
     * Ids of the two risk models saved by getInstance; CUSTOM_GLOBAL_RISKMODEL_ID below is not
     * saved as a model and is answered only by the getFactorExposure override and named in its
     * custom classification.
     */
    public static final String SIMPLE_RISKMODEL_ID = "TestModel";
    public static final String GLOBAL_RISKMODEL_ID = "GlobalRiskModel";
    public static final String CUSTOM_GLOBAL_RISKMODEL_ID = "Custom GlobalRiskModel";

    /**
     * Composite ids name the attributes that hold each composite asset's components, and each
     * CompositeAsset below refers to one of them.
     */
    public static final String DOW_COMPOSITE_ID = "DowComposite";
    /**
     * Same string as SPDR_ETF_ID, so the spdrETF asset's composite id is also the id of the SandP5
     * quantities attribute saved in getInstance.
     */
    public static final String SPDR_COMPOSITE_ID = "S&P5";
    public static final String CUBES_COMPOSITE_ID = "CubesComposite";

    /**
     * Portfolio and benchmark attribute ids; COMPOSITE_BENCHMARK_ID names an attribute, the others
     * name saved portfolios or an attribute of prices.
     */
    public static final String COMPOSITE_ACCOUNT_ID = "CompositeAccount";
    public static final String NON_TRIVIAL_PRICES_ID = "nonTrivialPrices";
    public static final String RESOLVED_COMPOSITE_ACCOUNT_ID = "ResolvedCompositeAccount";
    public static final String COMPOSITE_BENCHMARK_ID = "DowAndSPDR_ETFsBenchmark";
    public static final String LONG_SHORT_PORTFOLIO_ID = "longShortHoldings";
    public static final String LSC_PORTFOLIO_ID = "lscHoldings";


    public static final String HISTORICAL_BETA_ID = "Beta";
    public static final String BENCHMARK_ID = "Benchmark";

    /**
     * Asset ids of the composite assets built further down.
     */
    public static final String DOW_ETF_ID = "DIA";
    public static final String SPDR_ETF_ID = "S&P5";
    public static final String CUBES_ETF_ID = "QQQQ";
    public static final String LONG_SHORT_ID = "LONGSHORT";
    /**
     * Equals LONG_SHORT_ID, so the longShortETF asset and its component attribute share one id
     * string.
     */
    public static final String LONG_SHORT_COMPOSIT_ID = "LONGSHORT";

    public static final String ALPHAS_ID = "Alphas";
    public static final String TICKER_ID = "ticker";

    /**
     * Names and level labels reused by several classification schemes; the two-level schemes label
     * level one FACTOR_CLASSIFICATION and level two FACTORS.
     */
    public static final String ROOT = "Root";
    public static final String ROOT_NODE = "root node";
    public static final String FACTOR_CLASSIFICATION = "factor classification";
    public static final String FACTORS = "factors";

    public static final String CUSTOM = "Custom";
    public static final String CUSTOM_CLS = "TestModelClassification";
    public static final String CUSTOM_CLSCH = "MarketCapBucketsScheme";

    public static final String TEST_MODEL_CLSCH = "TestModelClassificationScheme";

    /**
     * Shared currency instances; the same objects serve as keys in the rate map and inside
     * CurrencyValue entries.
     */
    public static final Currency USD = new Currency("USD", "US Dollar");
    public static final Currency EUR = new Currency("EUR", "Euro");
    public static final Currency GBP = new Currency("GBP", "Pound Sterling");
    /** Deutschmark - not contained in the exchange rate attribute. */
    public static final Currency DEM = new Currency("DEM", "Deutsche Mark");

    /**
     * Factor ids double as exposure attribute names, factor-return node names and leaf node names
     * in the classifications, so a rename here changes all of them together.
     */
    private static final String FACTOR1 = "factor1";
    private static final String FACTOR2 = "factor2";
    private static final String FACTOR3 = "factor3";
    private static final String FACTOR4 = "factor4";

    private static final String FACTOR_RETURNS = "factor returns";

    /**
     * Name and description of the tag put on both factor-return schemes.
     */
    private static final String TSET_MODEL_FACTOR_RETURNS_TAGS = "TestModelFactorReturnTags";
    
    /**
     * Static utility holder; instances are never needed.
     */
    private SampleDataController() {
    }

    /**
     * Six plain assets; a6 is missing from several attributes below (price, ticker, beta,
     * exposures), which leaves gaps to exercise.
     */
    private static final Asset a1 = AssetFactory.getSimpleAsset("A1");
    private static final Asset a2 = AssetFactory.getSimpleAsset("A2");
    private static final Asset a3 = AssetFactory.getSimpleAsset("A3");
    private static final Asset a4 = AssetFactory.getSimpleAsset("A4");
    private static final Asset a5 = AssetFactory.getSimpleAsset("A5");
    private static final Asset a6 = AssetFactory.getSimpleAsset("A6");

    /**
     * Cash asset, held with a negative share count in the composite account and benchmark.
     */
    private static final Asset cash = new CashAsset("Cash");

    /**
     * Each composite asset pairs its own asset id with the id of the attribute that lists its
     * components and their amounts.
     */
    private static final Asset cubesETF = new CompositeAsset(CUBES_ETF_ID, CUBES_COMPOSITE_ID);
    private static final Asset dowETF = new CompositeAsset(DOW_ETF_ID, DOW_COMPOSITE_ID);
    private static final Asset spdrETF = new CompositeAsset(SPDR_ETF_ID, SPDR_COMPOSITE_ID);
    private static final Asset longShortETF = new CompositeAsset(LONG_SHORT_ID, LONG_SHORT_COMPOSIT_ID);

    /**
     * Builds and returns a new controller on each call: it saves assets and currencies first, then
     * the attributes and portfolios that use them, then the classifications and risk models
     * through the helper methods.
     */
    public static IDataController getInstance() {

        // Anonymous subclass so that one risk model id can be answered without a stored model.
        IDataController dc = new InMemoryDataController() {
            @Override
            public Attribute<Double> getFactorExposure(String frmName, String factorName, LocalDate date) {
                // For the custom model the date is ignored and any factor name yields
                // getDummyAttribute's fixed values; every other model falls through to the stored
                // data.
                if (CUSTOM_GLOBAL_RISKMODEL_ID.equals(frmName) ) return  getDummyAttribute(factorName);
                return super.getFactorExposure(frmName, factorName, date);
            }
        };

        // longShortETF is saved as an asset even though no price attribute gives it a value.
        Set<Asset> assets = Sets.newHashSet(a1, a2, a3, a4, a5, a6, cubesETF, dowETF, spdrETF, longShortETF, cash);
        dc.saveAssetSet(assets);

        Set<com.teltavo.model.currency.Currency> currencies = Sets.newHashSet(USD, EUR, GBP, DEM);
        dc.saveCurrencySet(currencies);

        // Exchange rates for the attribute's date; DEM is intentionally left out
        Map<Currency, Double> rates = new HashMap<>();
        // Rates are quoted relative to USD at 1.0; for example a EUR 10.0 value at 1.3 corresponds
        // to 13.0 in USD if a caller multiplies by the rate.
        rates.put(USD, 1.0);
        rates.put(EUR, 1.3);
        rates.put(GBP, 1.6);
        dc.saveCurrencyAttribute(new CurrencyAttribute("exchangeRates", rates , DATE));



        // Create SharePrices
        Attribute<CurrencyValue> price = Attribute.getInstance("price", "Price", DATE, UnitType.PRICE, CurrencyValue.class);

        // Unit prices for most assets; a6 and longShortETF have no entry in this attribute.
        price.put(cash, new CurrencyValue(USD, 1.0));
        price.put(a1, new CurrencyValue(USD, 1.0));
        price.put(a2, new CurrencyValue(USD, 1.0));
        price.put(a3, new CurrencyValue(USD, 1.0));
        price.put(a4, new CurrencyValue(USD, 1.0));
        price.put(a5, new CurrencyValue(USD, 1.0));
        price.put(cubesETF, new CurrencyValue(USD, 1.0));
        price.put(spdrETF, new CurrencyValue(USD, 1.0));
        price.put(dowETF, new CurrencyValue(USD, 1.0));

        dc.saveAttribute(price);

        // Create Prices
        Attribute<CurrencyValue> nonTrivialPrices = Attribute.getInstance(NON_TRIVIAL_PRICES_ID, "Price", DATE, UnitType.PRICE, CurrencyValue.class);
        // Distinct prices make value-based results visible: for example compositeAcnt's 100 dowETF
        // + 10 spdrETF − 10 cash comes to 100×60 + 10×70 − 10×1 = 6690 USD at these prices.
        nonTrivialPrices.put(cash, new CurrencyValue(USD, 1.0));
        nonTrivialPrices.put(a1, new CurrencyValue(USD, 10.0));
        nonTrivialPrices.put(a2, new CurrencyValue(USD, 20.0));
        nonTrivialPrices.put(a3, new CurrencyValue(USD, 30.0));
        nonTrivialPrices.put(a4, new CurrencyValue(USD, 40.0));
        nonTrivialPrices.put(a5, new CurrencyValue(USD, 50.0));
        nonTrivialPrices.put(a6, new CurrencyValue(USD, 59.0));

        nonTrivialPrices.put(dowETF, new CurrencyValue(USD, 60.0));
        nonTrivialPrices.put(cubesETF, new CurrencyValue(USD, 10.0));
        nonTrivialPrices.put(spdrETF, new CurrencyValue(USD, 70.0));

        dc.saveAttribute(nonTrivialPrices);

        // Create and save "Messed up" prices with a DEM in the mix, for demo purposes
        Attribute<CurrencyValue> messedUpPrices = Attribute.getInstance("messedUpPrices", "Price", DATE, UnitType.PRICE, CurrencyValue.class);
        // a4 and a5 have no price here, so this attribute mixes missing values with the DEM-quoted
        // a6.
        messedUpPrices.put(cash, new CurrencyValue(USD, 1.0));
        messedUpPrices.put(a1, new CurrencyValue(USD, 1.0));
        messedUpPrices.put(a2, new CurrencyValue(USD, 2.0));
        messedUpPrices.put(a3, new CurrencyValue(USD, 3.0));

       messedUpPrices.put(a6, new CurrencyValue(DEM, 5.0));

        dc.saveAttribute(messedUpPrices);

        // Create and save a price attribute with all prices in DEM
        Attribute<CurrencyValue> messedUpPrices2 = Attribute.getInstance("messedUpPrices2", "Prices all in DEM", DATE, UnitType.PRICE, CurrencyValue.class);
        messedUpPrices2.put(cash, new CurrencyValue(DEM, 1.0));
        messedUpPrices2.put(a1, new CurrencyValue(DEM, 1.0));
        messedUpPrices2.put(a2, new CurrencyValue(DEM, 2.0));
        messedUpPrices2.put(a3, new CurrencyValue(DEM, 3.0));
        messedUpPrices2.put(a4, new CurrencyValue(DEM, 1.0));
        messedUpPrices2.put(a5, new CurrencyValue(DEM, 4.0));
        messedUpPrices2.put(a6, new CurrencyValue(DEM, 5.0));

        dc.saveAttribute(messedUpPrices2);

        // Create AlphaAttribute
        Attribute<Double> alphas = Attribute.getInstance(ALPHAS_ID, "Expected Returns", DATE, UnitType.NUMBER, Double.class);
        // Expected returns for every saved asset except longShortETF, including negative values
        // for a2, a6 and dowETF.
        alphas.put(a1, 0.18);
        alphas.put(a2, -0.05);
        alphas.put(a3, 0.08);
        alphas.put(a4, 0.105);
        alphas.put(a5, 0.056);
        alphas.put(a6, -0.003);
        alphas.put(cubesETF, 0.1);
        alphas.put(dowETF, -0.011);
        alphas.put(spdrETF, 0.076);
        alphas.put(cash, 0.003);
        dc.saveAttribute(alphas);

        // Create BMAttribute
        Attribute<Double> benchmark = Attribute.getInstance(BENCHMARK_ID, "Benchmark", DATE, UnitType.NUMBER, Double.class);
        // Benchmark weights over a1..a6 that sum to 1.0 (0.1+0.2+0.3+0.25+0.1+0.05).
        benchmark.put(a1, 0.1);
        benchmark.put(a2, 0.2);
        benchmark.put(a3, 0.3);
        benchmark.put(a4, 0.25);
        benchmark.put(a5, 0.1);
        benchmark.put(a6, 0.05);

        dc.saveAttribute(benchmark);

        // Create Quantities Attribute
        Attribute<Double> SandP5 = Attribute.getInstance(SPDR_ETF_ID, "S and P 5", DATE, UnitType.SHARES, Double.class);
        // Share quantities of the S&P5 composite, saved under SPDR_ETF_ID, which is also spdrETF's
        // composite id; unlike the other composite attributes these are share counts, including
        // 1.0 of cash.
        SandP5.put(cash, 1.0);
        SandP5.put(a1, 10.0);
        SandP5.put(a2, 20.0);
        SandP5.put(a3, 30.0);
        SandP5.put(a4, 40.0);
        SandP5.put(a5, 50.0);

        dc.saveAttribute(SandP5);

        // Create HistoricBeta
        Attribute<Double> beta = Attribute.getInstance(HISTORICAL_BETA_ID, "Historical Beta", DATE, UnitType.NUMBER, Double.class);
        // Beta values for a1..a5 only; a6 is absent.
        beta.put(a1, 1.1);
        beta.put(a2, 1.2);
        beta.put(a3, 1.3);
        beta.put(a4, 1.4);
        beta.put(a5, 1.5);

        dc.saveAttribute(beta);

        // Create CompositeAttribute of String Assets
        Attribute<Double> cubesComposite = Attribute.getInstance(CUBES_COMPOSITE_ID, "Cubes Components", DATE, UnitType.NUMBER, Double.class);

        // Cubes components as weights that sum to 1.0 (0.8 + 0.2).
        cubesComposite.put(a1, 0.8);
        cubesComposite.put(a2, 0.2);

        dc.saveAttribute(cubesComposite);

        Attribute<Double> dowComposite = Attribute.getInstance(DOW_COMPOSITE_ID, "Dow Components", DATE, UnitType.NUMBER, Double.class);

        // Dow components as weights summing to 1.0; a1 is listed with an explicit 0.0 rather than
        // left out.
        dowComposite.put(a1, 0.0);
        dowComposite.put(a2, 0.1);
        dowComposite.put(a3, 0.2);
        dowComposite.put(a4, 0.3);
        dowComposite.put(a5, 0.4);

        dc.saveAttribute(dowComposite);

        // Same holdings as compositeAcnt, expressed as an attribute in shares: 100 dowETF, 10
        // spdrETF and −10 cash.
        Attribute<Double> compositeBM = Attribute.getInstance(COMPOSITE_BENCHMARK_ID, "Benchmark of ETFs in Shares", DATE, UnitType.SHARES, Double.class);

        compositeBM.put(dowETF, 100.0);
        compositeBM.put(spdrETF, 10.0);
        compositeBM.put(cash, -10.0);

        dc.saveAttribute(compositeBM);

        // Net-zero component weights (−0.3 + 0.3 + 0.0), giving the long-short composite a short
        // leg.
        Attribute<Double> longshortComposite = Attribute.getInstance(LONG_SHORT_COMPOSIT_ID, "LONG SHORT COMPOSIT", DATE, UnitType.NUMBER, Double.class);

        longshortComposite.put(a1, -0.3);
        longshortComposite.put(a2, 0.3);
        longshortComposite.put(a3, 0.0);

        dc.saveAttribute(longshortComposite);

        // Each value is the resolved account's share count divided by its total 1600; for a2, 210
        // / 1600 = 0.13125, and all five values sum to 1.0.
        Attribute<Double> resolvedCompositeBM = Attribute.getInstance("ResolvedNormalizedCompositeBM", "Benchmark of Resolved ETFs in Number", DATE, UnitType.SHARES, Double.class);

        resolvedCompositeBM.put(a1, 0.0625);
        resolvedCompositeBM.put(a2, 0.13125);
        resolvedCompositeBM.put(a3, 0.2);
        resolvedCompositeBM.put(a4, 0.26875);
        resolvedCompositeBM.put(a5, 0.3375);

        dc.saveAttribute(resolvedCompositeBM);

        // Benchmark in share counts that skips a3 and a6.
        Attribute<Double> sharesBM = Attribute.getInstance("sharesBM", "Benchmark in Shares", DATE, UnitType.SHARES, Double.class);

        sharesBM.put(a1, 100.0);
        sharesBM.put(a2, 500.0);
        sharesBM.put(a4, 100.0);
        sharesBM.put(a5, 300.0);

        dc.saveAttribute(sharesBM);

        // Text attribute; a6 has no ticker.
        Attribute<String> ticker = Attribute.getInstance(TICKER_ID, "Ticker", DATE, UnitType.TEXT, String.class);
        ticker.put(cash, "^CASH");
        ticker.put(a1, "ABC");
        ticker.put(a2, "DEF");
        ticker.put(a3, "GHI");
        ticker.put(a4, "JKL");
        ticker.put(a5, "MNO");

        dc.saveAttribute(ticker);

        Attribute<String> desc = Attribute.getInstance("desc", "Asset Description", DATE, UnitType.TEXT, String.class);
        desc.put(cash, "Cash Asset");
        desc.put(a1, "Asset 1");
        desc.put(a2, "Asset 2");
        desc.put(a3, "Asset 3");
        desc.put(a4, "Asset 4");
        desc.put(a5, "Asset 5");

        dc.saveAttribute(desc);

        // Flags a2, a3 and a4 with 1.0; other assets have no entry.
        Attribute<Double> hardToSell = Attribute.getInstance("hardToSell", "Hard To Sell", DATE, UnitType.NUMBER, Double.class);
        hardToSell.put(a2, 1.0);
        hardToSell.put(a3, 1.0);
        hardToSell.put(a4, 1.0);

        dc.saveAttribute(hardToSell);

        // Create Portfolios and save them to the Data Controller

        Set<Tag> atags = new HashSet<>();
        // One tag set instance is passed to every portfolio below.
        atags.add(Tag.HOLDINGS);

        // Holds two composite assets plus a short cash position, so its components come from the
        // composite attributes.
        ShareBasedPortfolio compositeAcnt = new ShareBasedPortfolio(COMPOSITE_ACCOUNT_ID, "Composite Account", DATE, atags);
        compositeAcnt.addAsset(dowETF, 100.0);
        compositeAcnt.addAsset(spdrETF, 10.0);
        compositeAcnt.addAsset(cash, -10.0);

        dc.savePortfolio(compositeAcnt);

        // Share counts equal 100 dowETF times the Dow weights plus 10 spdrETF times the S&P5
        // quantities; for a2, 100×0.1 + 10×20 = 210, and for a1, 100×0.0 + 10×10 = 100; the −10
        // cash has no counterpart here.
        ShareBasedPortfolio resolvedCompositeAcnt = new ShareBasedPortfolio(RESOLVED_COMPOSITE_ACCOUNT_ID, "Composite Account", DATE, atags);
        resolvedCompositeAcnt.addAsset(a1, 100.0);
        resolvedCompositeAcnt.addAsset(a2, 210.0);
        resolvedCompositeAcnt.addAsset(a3, 320.0);
        resolvedCompositeAcnt.addAsset(a4, 430.0);
        resolvedCompositeAcnt.addAsset(a5, 540.0);

        dc.savePortfolio(resolvedCompositeAcnt);
        
        // Long-short holdings in USD amounts: net −100+300+600−500+700 = 1000, gross 2200.
        CurrencyBasedPortfolio lsPort = new CurrencyBasedPortfolio(LONG_SHORT_PORTFOLIO_ID, "longShort", DATE, atags);
        lsPort.addAsset(a1, USD, -100.0);
        lsPort.addAsset(a2, USD, 300.0);
        lsPort.addAsset(a3, USD, 600.0);
        lsPort.addAsset(a4, USD, -500.0);
        lsPort.addAsset(a5, USD, 700.0);

        dc.savePortfolio(lsPort);

        // Like lsPort but with a cubesETF composite position of 1000; net
        // −200+300+600−400+700+1000 = 2000.
        CurrencyBasedPortfolio lscPort = new CurrencyBasedPortfolio(LSC_PORTFOLIO_ID, "longShortComposite", DATE, atags);
        lscPort.addAsset(a1, USD, -200.0);
        lscPort.addAsset(a2, USD, 300.0);
        lscPort.addAsset(a3, USD, 600.0);
        lscPort.addAsset(a4, USD, -400.0);
        lscPort.addAsset(a5, USD, 700.0);
        lscPort.addAsset(cubesETF, USD, 1000.0);

        dc.savePortfolio(lscPort);
        
        // Share-based; the same holdings reappear in pf1-as-attribute and pf1Equivalent.
        ShareBasedPortfolio pf1 = new ShareBasedPortfolio("pf1", "Pf1", DATE, atags);
        pf1.addAsset(a1, 1100.0);
        pf1.addAsset(a2, 1300.0);
        pf1.addAsset(a3, 700.0);
        pf1.addAsset(a5, 600.0);
        dc.savePortfolio(pf1);

        ShareBasedPortfolio pf2 = new ShareBasedPortfolio("pf2", "Pf2", DATE, atags);
        pf2.addAsset(a1, 1700.0);
        pf2.addAsset(a3, 1900.0);
        pf2.addAsset(a4, 2300.0);
        dc.savePortfolio(pf2);

        ShareBasedPortfolio pf3 = new ShareBasedPortfolio("pf3", "Pf3", DATE, atags);
        pf3.addAsset(cash, 100.0);
        pf3.addAsset(a1, 1300.0);
        pf3.addAsset(a3, 1400.0);
        pf3.addAsset(a4, 2000.0);
        dc.savePortfolio(pf3);

        // Weights sum to 0.22+0.25+0.15+0.28 = 0.90 rather than 1.0, and the reference value is
        // set explicitly to 1.0 USD.
        WeightBasedPortfolio pf4 = new WeightBasedPortfolio("pf4", "Pf4", DATE, atags);
        pf4.addAsset(a1, 0.22);
        pf4.addAsset(a2, 0.25);
        pf4.addAsset(a3, 0.15);
        pf4.addAsset(a4, 0.28);
        pf4.setSpecificReferenceValue(new CurrencyValue(USD, 1.0));
        dc.savePortfolio(pf4);

        CurrencyBasedPortfolio pf5 = new CurrencyBasedPortfolio("pf5", "Pf5", DATE, atags);
        pf5.addAsset(cash, USD, 100.0);
        pf5.addAsset(a1, USD, 1300.0);
        pf5.addAsset(a3, USD, 1400.0);
        pf5.addAsset(a4, USD, 2000.0);
        dc.savePortfolio(pf5);

        // Saved with a null name, as are pf7 and pf8.
        CurrencyBasedPortfolio pf6 = new CurrencyBasedPortfolio("SimpleAccount", null, DATE, atags);
        pf6.addAsset(a4, USD, 1400.0);
        pf6.addAsset(a5, USD, 2600.0);
        dc.savePortfolio(pf6);

        ShareBasedPortfolio pf7 = new ShareBasedPortfolio("pf7", null, DATE, atags);
        pf7.addAsset(a1, 100.0);
        pf7.addAsset(a3, 200.0);
        pf7.addAsset(a4, 200.0);
        dc.savePortfolio(pf7);

        // Includes a6, which only nonTrivialPrices and the two messed-up price attributes price,
        // and sets an explicit 1234 USD reference value.
        ShareBasedPortfolio pf8 = new ShareBasedPortfolio("pf8", null, DATE, atags);
        pf8.addAsset(a1, 100.0);
        pf8.addAsset(a3, 200.0);
        pf8.addAsset(a6, 300.0);
        pf8.setSpecificReferenceValue(new CurrencyValue(USD, 1234.0));
        dc.savePortfolio(pf8);

        // The helpers below save more data into the same controller; the returned factor lists
        // must come from the risk model builders before the classifications that read them.
        createPortfoliosAsAttributes(dc);

        createMarketCapClassification(dc);

        // The classification builders read factor1..factor4 from indexes 0 to 3 of this list, so
        // its order matters.
        List<Attribute<Double>> factors = createRiskModelWithReturnsScheme(dc);

        createIndustryStyleClassification(factors, dc);

        createMarketIndustryCountryClassification(factors, dc);

        // Returns a separate six-entry list; only its first four entries feed the common-factors
        // classification.
        List<Attribute<Double>> globalFactors = createGlobalRiskModelWithReturnsScheme(dc);

        createCommonFactorsClassification(GLOBAL_RISKMODEL_ID, globalFactors, dc);

        // Builds its own generated factor attributes instead of taking a list from a risk model.
        createCustomCommonFactorsClassification(CUSTOM_GLOBAL_RISKMODEL_ID, dc);

        return dc;
    }

    /**
     * Saves attribute copies of the holdings of pf1, pf4 and pf5, using SHARES, NUMBER and
     * CURRENCY units to match each portfolio's basis.
     */
    private static void createPortfoliosAsAttributes(IDataController dc) {

        Map<Asset, Double> pf1 = Maps.newHashMap();
        pf1.put(a1, 1100.0);
        pf1.put(a2, 1300.0);
        pf1.put(a3, 700.0);
        pf1.put(a5, 600.0);
        dc.saveAttribute(Attribute.getDoubleInstance("pf1-as-attribute", "pf1-as-attribute", DATE, UnitType.SHARES, pf1.entrySet(), null, false));

        Map<Asset, Double> pf4 = Maps.newHashMap();
        pf4.put(a1, 0.22);
        pf4.put(a2, 0.25);
        pf4.put(a3, 0.15);
        pf4.put(a4, 0.28);
        dc.saveAttribute(Attribute.getDoubleInstance("pf4-as-attribute", "pf4-as-attribute", DATE, UnitType.NUMBER, pf4.entrySet(), null, false));

        Map<Asset, CurrencyValue> pf5 = Maps.newHashMap();
        pf5.put(cash, new CurrencyValue(USD, 100.0));
        pf5.put(a1, new CurrencyValue(USD, 1300.0));
        pf5.put(a3, new CurrencyValue(USD, 1400.0));
        pf5.put(a4, new CurrencyValue(USD, 2000.0));
        dc.saveAttribute(Attribute.getCurrencyValueInstance("pf5-as-attribute", "pf5-as-attribute", DATE, UnitType.CURRENCY, pf5.entrySet(), null, false));
    }

    /**
     * Builds a one-level scheme that splits a1..a5 into three cap buckets, each bucket node backed
     * by an attribute flagging its assets with 1.0; a6 belongs to no bucket.
     */
    private static void createMarketCapClassification(IDataController dc) {
        Tag tag = Tag.CLASSIFICATION_ATTRIBUTE;
        Set<Tag> ctags = new HashSet<>();
        ctags.add(tag);

        // These bucket attributes carry no classification tag themselves; the tag set ctags goes
        // on the scheme and the classification.
        Attribute<Double> scap = Attribute.getInstance("smallCap", "Small Cap", DATE, UnitType.NUMBER, Double.class);
        scap.put(a1, 1.0);

        Attribute<Double> mcap = Attribute.getInstance("midCap", "Mid Cap", DATE, UnitType.NUMBER, Double.class);
        mcap.put(a2, 1.0);
        mcap.put(a3, 1.0);

        Attribute<Double> lcap = Attribute.getInstance("largeCap", "Large Cap", DATE, UnitType.NUMBER, Double.class);
        lcap.put(a4, 1.0);
        lcap.put(a5, 1.0);

        Attribute<Double> pf1Equivalent = Attribute.getInstance("pf1Equivalent", "pf1 Benchmark Equivalent", DATE, UnitType.NUMBER, Double.class);
        pf1Equivalent.put(a1, 1100.0);
        pf1Equivalent.put(a2, 1300.0);
        pf1Equivalent.put(a3, 700.0);
        pf1Equivalent.put(a5, 600.0);

        Set<Attribute<Double>> attrs = Sets.newHashSet(pf1Equivalent, scap, mcap, lcap);
        dc.saveAttributeSet(attrs);

        // Maps each leaf node to the attribute listing its member assets; the root has no entry
        // here.
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<>();
        ClassificationNode smallCapNode = new ClassificationNode("smallCap", "Small Cap", "1");
        constituents.put(smallCapNode, scap);

        ClassificationNode midCapNode = new ClassificationNode("midCap", "Mid Cap", "2");
        constituents.put(midCapNode, mcap);

        ClassificationNode largeCapNode = new ClassificationNode("largeCap", "Large Cap", "3");
        constituents.put(largeCapNode, lcap);

        Map<ClassificationNode, Double> rootNodeChildren = new HashMap<>();
        rootNodeChildren.put(smallCapNode, 1.0);
        rootNodeChildren.put(midCapNode, 1.0);
        rootNodeChildren.put(largeCapNode, 1.0);
        // Root node of the buckets, with each bucket child at weight 1.0.
        ClassificationNode rootNode = new ClassificationNode("MarketCapBuckets", "Buckets", "0", rootNodeChildren);

        List<String> levels = Lists.newArrayList();
        levels.add("level 1");
        // The scheme is saved before the classification that refers to it.
        ClassificationScheme scheme = new ClassificationScheme(CUSTOM_CLSCH, "mcapbuck", DATE, rootNode, levels, ctags);
        dc.saveClassificationScheme(scheme);

        // Reuses the same scheme object and the constituents map of leaf nodes to attributes.
        Classification classf = new Classification("MarketCapBuckets", "mcapbuck", DATE, scheme, constituents, ctags);
        dc.saveClassification(classf);

    }

    /**
     * Saves the TestModel factor risk model with four factors, a factor-returns scheme and a
     * factor-returns attribute, then returns the exposures for the classification builders.
     */
    private static List<Attribute<Double>> createRiskModelWithReturnsScheme(IDataController dc) {
        String modelName = SIMPLE_RISKMODEL_ID;

        // Symmetric 4×4 factor covariance matrix, one row and column per exposure in the list
        // returned by getExposures, in the same order.
        RealMatrix covs = new Array2DRowRealMatrix(new double[][] {
                { 0.024, 0.00011, 0.00099, 0.00099 },
                { 0.00011, 0.099, 0.0012, 0.0024 },
                { 0.00099, 0.0012, 0.011, 0.0024 },
                { 0.00099, 0.0024, 0.0024, 0.011 } });

        List<Attribute<Double>> exposures = getExposures();
        // Combines specific risks, exposures and covariances; the base currency is a new USD
        // instance with a null name rather than the shared USD constant.
        FactorRiskModel frm = new FactorRiskModel(modelName, "description",
                DATE, getSpecificRisks(modelName), exposures, covs, new Currency("USD", null), null);

        dc.saveFactorRiskModel(frm, EncryptionType.NONE);

        // Weights of each factor node under the factor-returns root.
        Map<ClassificationNode, Double> factorReturnsNodeChildren = new HashMap<>();
        factorReturnsNodeChildren.put(new ClassificationNode(FACTOR1, "", null), 0.1);
        factorReturnsNodeChildren.put(new ClassificationNode(FACTOR2, "", null), 0.2);
        factorReturnsNodeChildren.put(new ClassificationNode(FACTOR3, "", null), 0.3);
        factorReturnsNodeChildren.put(new ClassificationNode(FACTOR4, "", null), 0.4);

        ClassificationNode factorReturnsRootNode = new ClassificationNode(FACTOR_RETURNS, FACTOR_RETURNS, null, factorReturnsNodeChildren);

        List<String> levels = Lists.newArrayList();
        levels.add(FACTOR_RETURNS);
        Set<Tag> classificationTags = new HashSet<>();
        classificationTags.add(new Tag(TSET_MODEL_FACTOR_RETURNS_TAGS,TSET_MODEL_FACTOR_RETURNS_TAGS));
        ClassificationScheme scheme = new ClassificationScheme("TestModelFactorReturns", "returns", DATE,
                factorReturnsRootNode, levels, classificationTags);
        dc.saveClassificationScheme(scheme);

        Set<Tag> factorRetTags = new HashSet<>();
        factorRetTags.add(Tag.FACTOR_RETURNS);

        // Stored factor returns keyed by factor id, separately from the node weights above (0.2
        // here against 0.1 in the scheme for factor1).
        Map<String, Double> factorValues = Maps.newHashMap();
        factorValues.put(FACTOR1, 0.2);
        factorValues.put(FACTOR2, 0.4);
        factorValues.put(FACTOR3, 0.6);
        factorValues.put(FACTOR4, 0.8);

        FactorAttribute factorReturns = new FactorAttribute(FACTOR_RETURNS, "returns", DATE, factorValues, factorRetTags);

        dc.saveFactorAttribute(factorReturns);

        return exposures;
    }

    /**
     * Builds a specific-risk attribute named after the model plus ".sprisk" for a1..a5 only, so
     * each model receives its own instance.
     */
    private static Attribute<Double> getSpecificRisks(String modelName) {
        Attribute<Double> specificRisk = Attribute.getInstance(modelName + ".sprisk", "desc spr", DATE, UnitType.NUMBER, Double.class);
        specificRisk.addTag(Tag.SPECIFIC_RISK);
        specificRisk.put(a1, 0.42);
        specificRisk.put(a2, 0.23);
        specificRisk.put(a3, 0.2);
        specificRisk.put(a4, 0.13);
        specificRisk.put(a5, 0.14);

        return specificRisk;
    }

    /**
     * Creates four new exposure attributes on each call, so callers can add to the returned list
     * without affecting another model's list.
     */
    private static List<Attribute<Double>> getExposures() {

        // Each factor leaves out at least one asset: factor1 has no a4, factor2 no a1, factor3 no
        // a3, factor4 no a1.
        Attribute<Double> factor1 = Attribute.getInstance(FACTOR1, "desc f1", DATE, UnitType.NUMBER, Double.class);
        factor1.addTag(Tag.EXPOSURE);
        factor1.put(a1, 1.0);
        factor1.put(a2, 0.8);
        factor1.put(a3, 0.1);
        factor1.put(a5, 0.76);

        Attribute<Double> factor2 = Attribute.getInstance(FACTOR2, "desc f2", DATE, UnitType.NUMBER, Double.class);
        factor2.addTag(Tag.EXPOSURE);
        factor2.put(a2, 0.2);
        factor2.put(a3, 0.9);
        factor2.put(a4, 1.0);
        factor2.put(a5, 0.98);

        Attribute<Double> factor3 = Attribute.getInstance(FACTOR3, "desc f3", DATE, UnitType.NUMBER, Double.class);
        factor3.addTag(Tag.EXPOSURE);
        factor3.put(a1, 0.9);
        factor3.put(a2, 1.0);
        factor3.put(a4, 0.2);
        factor3.put(a5, 0.98);

        Attribute<Double> factor4 = Attribute.getInstance(FACTOR4, "desc f4", DATE, UnitType.NUMBER, Double.class);
        factor4.addTag(Tag.EXPOSURE);
        factor4.put(a2, 1.0);
        factor4.put(a3, 0.98);
        factor4.put(a4, 0.2);
        factor4.put(a5, 0.9);
        
        

        // List order factor1..factor4 is the order the covariance rows and the index-based
        // classification lookups assume.
        List<Attribute<Double>> exposures = Lists.newArrayList();
        exposures.add(factor1);
        exposures.add(factor2);
        exposures.add(factor3);
        exposures.add(factor4);

        return exposures;

    }

    /**
     * Extends the four exposures with USD and EUR currency exposures, saves the six-factor global
     * model and its factor-returns scheme, and returns the six-entry list.
     */
    private  static List<Attribute<Double>> createGlobalRiskModelWithReturnsScheme(IDataController dc) {
        
        
        List<Attribute<Double>> exposures = getExposures();
        
        
        // Currency exposure attributes take the currency id as their name, and those names are
        // reused below for the factor-return nodes.
        Attribute<Double> usdCurrency = Attribute.getInstance(USD.getID(), "US Dollar Exposure", DATE, UnitType.NUMBER, Double.class);
        usdCurrency.put(a1, 1.0);
        usdCurrency.put(a2, 0.5);
        usdCurrency.put(a3, 1.0);
        usdCurrency.put(a4, 1.0);
        usdCurrency.put(a5, 1.0);
        Attribute<Double> euroCurrency = Attribute.getInstance(EUR.getID(), "Euro Exposure", DATE, UnitType.NUMBER, Double.class);
        euroCurrency.put(a1, 1.0);
        euroCurrency.put(a2, 0.5);
        
        
        
        exposures.add(usdCurrency);
        exposures.add(euroCurrency);
        
        // Six-by-six covariance: the top-left four-by-four block repeats the simple model's, and
        // the two currency factors have variance 1.0 and zero covariance with every other factor.
        RealMatrix covs = new Array2DRowRealMatrix(new double[][] {
                { 0.024, 0.00011, 0.00099, 0.00099 ,0.0,0.0},
                { 0.00011, 0.099, 0.0012, 0.0024,0.0,0.0 },
                { 0.00099, 0.0012, 0.011, 0.0024,0.0,0.0 },
                { 0.00099, 0.0024, 0.0024, 0.011,0.0,0.0 },
                { 0.0, 0.0, 0.0, 0.0,1.0,0.0 },
                { 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 },
                });
        
        
        // Gets its own specific-risk attribute, named after GLOBAL_RISKMODEL_ID.
        FactorRiskModel frm = new FactorRiskModel(GLOBAL_RISKMODEL_ID, "description",
                DATE, getSpecificRisks(GLOBAL_RISKMODEL_ID), exposures, covs, new Currency("USD", null), null);

        dc.saveFactorRiskModel(frm, EncryptionType.NONE);
        
 
        Map<ClassificationNode, Double> factorReturnsNodeChildren = new HashMap<>();
        factorReturnsNodeChildren.put(new ClassificationNode(FACTOR1, "", null), 0.1);
        factorReturnsNodeChildren.put(new ClassificationNode(FACTOR2, "", null), 0.2);
        factorReturnsNodeChildren.put(new ClassificationNode(FACTOR3, "", null), 0.3);
        factorReturnsNodeChildren.put(new ClassificationNode(FACTOR4, "", null), 0.4);
        // Currency nodes are named after the exposure attributes, so their ids line up with the
        // factor names.
        factorReturnsNodeChildren.put(new ClassificationNode(usdCurrency.getName(), usdCurrency.getDescription(), null), 0.1);
        factorReturnsNodeChildren.put(new ClassificationNode(euroCurrency.getName(), euroCurrency.getDescription(), null), 0.1);
        
        ClassificationNode factorReturnsRootNode = new ClassificationNode(FACTOR_RETURNS, FACTOR_RETURNS, null, factorReturnsNodeChildren);

        List<String> levels = Lists.newArrayList();
        levels.add(FACTOR_RETURNS);
        Set<Tag> classificationTags = new HashSet<>();
        classificationTags.add(new Tag(TSET_MODEL_FACTOR_RETURNS_TAGS,TSET_MODEL_FACTOR_RETURNS_TAGS));
        // Uses the same scheme id "TestModelFactorReturns" as the scheme saved earlier by
        // createRiskModelWithReturnsScheme; how a second save under one id is handled is up to the
        // IDataController implementation.
        ClassificationScheme scheme = new ClassificationScheme("TestModelFactorReturns", "returns", DATE,
                factorReturnsRootNode, levels, classificationTags);
        dc.saveClassificationScheme(scheme);
        
        
        
        return exposures;
    }

    // Hierarchical
    private static void createCommonFactorsClassification(String rmID, List<Attribute<Double>> factors, IDataController dc) {
        // Tree: Root → Style (factor1, factor2), Industry (factor3, factor4) and rmID.Currency
        // (USD, EUR); the helper adds the four factor leaves to constituents, and the currency
        // leaves are added further down.
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<>();
        Set<ClassificationNode> styleIndustries = getIndustryStylesClassificationNodes(factors, constituents);

        

        Map<ClassificationNode, Double> childMap = new HashMap<>();
        ClassificationNode usd = new ClassificationNode(USD.getID(), null, null, null);
        ClassificationNode euro = new ClassificationNode(EUR.getID(), null, null, null);
        childMap = new HashMap<>();
        childMap.put(usd, 1.0);
        childMap.put(euro, 1.0);
        // Prefixing the currency group with rmID ties its node name to the risk model it
        // describes.
        ClassificationNode currency = new ClassificationNode(rmID + ".Currency", null, null, childMap);
        
        childMap = new HashMap<>();

        for (ClassificationNode node : styleIndustries) {
            childMap.put(node, 1.0);
        }
        childMap.put(currency, 1.0);
        
        // Root literal matches the ROOT constant used by the other schemes.
        ClassificationNode rootNode = new ClassificationNode("Root", "root node", null, childMap);

        Set<Tag> classificationTags = new HashSet<>();
        classificationTags.add(new Tag("MyRMCustomClassification", "My custom classification"));

        List<String> levels = Lists.newArrayList();
        levels.add("factor classification");
        levels.add("factors");
        // Scheme id is the risk model id plus ".Common Factors", and the scheme has two levels:
        // groups then factors.
        ClassificationScheme scheme = new ClassificationScheme(rmID + ".Common Factors", "Common Factors scheme", DATE, rootNode, levels, classificationTags);
        dc.saveClassificationScheme(scheme);
     
        // Rebuilt with the same values as the global model's USD exposure rather than taken from
        // the factors list, which only reads indexes 0 to 3.
        Attribute<Double> usdCurrencyExposure = Attribute.getInstance(USD.getID(), "US Dollar Exposure", DATE, UnitType.NUMBER, Double.class);
        usdCurrencyExposure.put(a1, 1.0);
        usdCurrencyExposure.put(a2, 0.5);
        usdCurrencyExposure.put(a3, 1.0);
        usdCurrencyExposure.put(a4, 1.0);
        usdCurrencyExposure.put(a5, 1.0);
        constituents.put(usd, usdCurrencyExposure);
        Attribute<Double> euroCurrencyExposure = Attribute.getInstance(EUR.getID(), "Euro Exposure", DATE, UnitType.NUMBER, Double.class);
        euroCurrencyExposure.put(a1, 1.0);
        euroCurrencyExposure.put(a2, 0.5);
        constituents.put(euro, euroCurrencyExposure);
        
        // Same classification id as the one saved by createCustomCommonFactorsClassification.
        Classification cl = new Classification("RMTestModelClassification", null, DATE, scheme, constituents, null);

        dc.saveClassification(cl);
    }

    /**
     * Builds the two-level Style/Industry scheme over the simple model's four factors and saves a
     * classification whose leaves map to those exposure attributes.
     */
    private static void createIndustryStyleClassification(List<Attribute<Double>> factors, IDataController dc) {
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<>();
        Set<ClassificationNode> styleIndustries = getIndustryStylesClassificationNodes(factors, constituents);

        Map<ClassificationNode, Double> childMap = new HashMap<>();

        for (ClassificationNode node : styleIndustries) {
            childMap.put(node, 1.0);
        }

        ClassificationNode rootNode = new ClassificationNode(ROOT, ROOT_NODE, null, childMap);

        Set<Tag> classificationTags = new HashSet<>();
        classificationTags.add(new Tag("MyCustomClassification", "My custom classification"));

        List<String> levels = Lists.newArrayList();
        levels.add(FACTOR_CLASSIFICATION);
        levels.add(FACTORS);
        ClassificationScheme scheme = new ClassificationScheme(TEST_MODEL_CLSCH, "scheme", DATE, rootNode, levels, classificationTags);
        dc.saveClassificationScheme(scheme);

        // Constituents were filled by getIndustryStylesClassificationNodes before the scheme was
        // built, so every leaf is already mapped to its attribute.
        Classification cl = new Classification(CUSTOM_CLS, null, DATE, scheme, constituents, null);

        dc.saveClassification(cl);

    }

    /**
     * Creates Style (factor1, factor2) and Industry (factor3, factor4) group nodes, puts each
     * leaf's attribute into the caller's constituents map, and returns the two group nodes for the
     * caller to hang under its root.
     */
    private static Set<ClassificationNode> getIndustryStylesClassificationNodes(List<Attribute<Double>> factors,
            Map<ClassificationNode, Attribute<Double>> constituents) {
        ClassificationNode f1 = new ClassificationNode(FACTOR1, null, null, null);
        ClassificationNode f2 = new ClassificationNode(FACTOR2, null, null, null);
        Map<ClassificationNode, Double> childMap = new HashMap<>();
        childMap.put(f1, 1.0);
        childMap.put(f2, 1.0);
        ClassificationNode style = new ClassificationNode("Style", null, null, childMap);

        ClassificationNode f3 = new ClassificationNode(FACTOR3, null, null, null);
        ClassificationNode f4 = new ClassificationNode(FACTOR4, null, null, null);
        childMap = new HashMap<>();
        childMap.put(f3, 1.0);
        childMap.put(f4, 1.0);
        ClassificationNode industries = new ClassificationNode("Industry", null, null, childMap);

        // Requires at least four factors in factor1..factor4 order; a shorter list throws
        // IndexOutOfBoundsException.
        constituents.put(f1, factors.get(0));
        constituents.put(f2, factors.get(1));
        constituents.put(f3, factors.get(2));
        constituents.put(f4, factors.get(3));

        return Sets.newHashSet(new ClassificationNode[] { style, industries });
    }

    /**
     * Groups the four factors as Market (factor1), Industry (factor2, factor3) and Country
     * (factor4), which differs from the Style/Industry split in
     * getIndustryStylesClassificationNodes.
     */
    @SuppressWarnings("boxing")
    private static void createMarketIndustryCountryClassification(List<Attribute<Double>> factors, IDataController dc) {
        Attribute<Double> factor1 = factors.get(0);
        Attribute<Double> factor2 = factors.get(1);
        Attribute<Double> factor3 = factors.get(2);
        Attribute<Double> factor4 = factors.get(3);

        Tag tag = Tag.CLASSIFICATION_ATTRIBUTE;

        Set<Tag> ctags = new HashSet<>();
        ctags.add(tag);

        // Leaf nodes get new instances here rather than coming from the helper, and the
        // constituents below are keyed by these same instances.
        ClassificationNode f1 = new ClassificationNode(FACTOR1, null, null, null);
        Map<ClassificationNode, Double> childMap = new HashMap<>();
        childMap.put(f1, 1.0);
        ClassificationNode market = new ClassificationNode("Market", null, null, childMap);

        ClassificationNode f2 = new ClassificationNode(FACTOR2, null, null, null);
        ClassificationNode f3 = new ClassificationNode(FACTOR3, null, null, null);
        childMap = new HashMap<>();
        childMap.put(f2, 1.0);
        childMap.put(f3, 1.0);
        ClassificationNode industry = new ClassificationNode("Industry", null, null, childMap);

        ClassificationNode f4 = new ClassificationNode(FACTOR4, null, null, null);
        childMap = new HashMap<>();
        childMap.put(f4, 1.0);
        ClassificationNode country = new ClassificationNode("Country", null, null, childMap);

        childMap = new HashMap<>();
        childMap.put(country, 1.0);
        childMap.put(industry, 1.0);
        childMap.put(market, 1.0);
        // Root of the three groups, each at weight 1.0.
        ClassificationNode rootNode = new ClassificationNode(ROOT, ROOT_NODE, null, childMap);

        Set<Tag> classificationTags = new HashSet<>();
        classificationTags.add(new Tag("MyCustomClassification", "My custom classification"));

        List<String> levels = Lists.newArrayList();
        levels.add(FACTOR_CLASSIFICATION);
        levels.add(FACTORS);
        ClassificationScheme scheme = new ClassificationScheme("MktIndCountryScheme", "scheme", DATE, rootNode, levels, classificationTags);
        dc.saveClassificationScheme(scheme);

        // Every leaf maps to its exposure attribute; group and root nodes have no constituent.
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<>();
        constituents.put(f1, factor1);
        constituents.put(f2, factor2);
        constituents.put(f3, factor3);
        constituents.put(f4, factor4);

        Classification cl = new Classification("MktIndCountryClassificiation", null, DATE, scheme, constituents, null);

        dc.saveClassification(cl);
    }

    /**
     * Returns a new attribute with the given name and fixed values (a1 1.0, a2 0.5, a3..a5 1.0),
     * for any factor name; the override in getInstance uses it to answer the custom model.
     */
    private static Attribute<Double> getDummyAttribute(String factorName) {
        Attribute<Double> attr = Attribute.getDoubleInstance(factorName, "" , DATE, UnitType.NUMBER);
        attr.put(a1, 1.0);
        attr.put(a2, 0.5);
        attr.put(a3, 1.0);
        attr.put(a4, 1.0);
        attr.put(a5, 1.0);
        return attr;
    }
    
    // Hierarchical
    private static void createCustomCommonFactorsClassification(String rmID, IDataController dc) {
        // Same tree shape as createCommonFactorsClassification but with leaves
        // Customfactor1..Customfactor4 and the currency nodes, all backed by generated dummy
        // attributes.
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<>();
        List<Attribute<Double>> factors = Lists.newArrayList();
        factors.add(getDummyAttribute("Customfactor1"));
        factors.add(getDummyAttribute("Customfactor2"));
        factors.add(getDummyAttribute("Customfactor3"));
        factors.add(getDummyAttribute("Customfactor4"));
        // Entries 4 and 5 are never read by getCustomIndustryStylesClassificationNodes, which
        // reads only indexes 0 to 3.
        factors.add(getDummyAttribute(EUR.toString()));
        factors.add(getDummyAttribute(USD.toString()));
        Set<ClassificationNode> styleIndustries = getCustomIndustryStylesClassificationNodes(factors, constituents);


        Map<ClassificationNode, Double> nodeMap = new HashMap<>();
        ClassificationNode usd = new ClassificationNode(USD.getID(), null, null, null);
        ClassificationNode euro = new ClassificationNode(EUR.getID(), null, null, null);
        nodeMap = new HashMap<>();
        nodeMap.put(usd, 1.0);
        nodeMap.put(euro, 1.0);
        // Currency group named after rmID, with USD and EUR children at weight 1.0.
        ClassificationNode currency = new ClassificationNode(rmID + ".Currency", null, null, nodeMap);
        
        nodeMap = new HashMap<>();

        for (ClassificationNode node : styleIndustries) {
            nodeMap.put(node, 1.0);
        }
        nodeMap.put(currency, 1.0);
        
        ClassificationNode rootNode = new ClassificationNode(ROOT, ROOT_NODE, null, nodeMap);

        Set<Tag> classificationTags = new HashSet<>();
        classificationTags.add(new Tag("MyRMCustomClassification1", "My custom classification1"));

        List<String> levels = Lists.newArrayList();
        levels.add(FACTOR_CLASSIFICATION);
        levels.add(FACTORS);
        // Scheme id is rmID plus ".Custom Common Factors", so it stays apart from the ".Common
        // Factors" scheme.
        ClassificationScheme scheme = new ClassificationScheme(rmID + ".Custom Common Factors", "Custom Common Factors scheme", DATE, rootNode, levels, classificationTags);
        dc.saveClassificationScheme(scheme);
     
        // The constituent is the dummy attribute; the getInstance result on the next line is not
        // stored.
        Attribute<Double> usdCurrencyExposure = getDummyAttribute(USD.getID());
        Attribute.getInstance(USD.getID(), "US Dollar Exposure", DATE, UnitType.NUMBER, Double.class);
       
        constituents.put(usd, usdCurrencyExposure);
        Attribute<Double> euroCurrencyExposure = getDummyAttribute(EUR.getID());
        Attribute.getInstance(EUR.getID(), "Euro Exposure", DATE, UnitType.NUMBER, Double.class);
        
        constituents.put(euro, euroCurrencyExposure);
        
        // Uses the classification id already used by createCommonFactorsClassification, with this
        // scheme and these constituents.
        Classification cl = new Classification("RMTestModelClassification", null, DATE, scheme, constituents, null);
  
        dc.saveClassification(cl);
    }

    
    
    /**
     * Custom-name version of getIndustryStylesClassificationNodes: it groups Customfactor1/2 under
     * Style and Customfactor3/4 under Industry, fills constituents from indexes 0 to 3, and
     * returns the two group nodes.
     */
    private static Set<ClassificationNode> getCustomIndustryStylesClassificationNodes(List<Attribute<Double>> factors,
            Map<ClassificationNode, Attribute<Double>> constituents) {
        ClassificationNode f1 = new ClassificationNode("Customfactor1", null, null, null);
        ClassificationNode f2 = new ClassificationNode("Customfactor2", null, null, null);
        Map<ClassificationNode, Double> childMap = new HashMap<>();
        childMap.put(f1, 1.0);
        childMap.put(f2, 1.0);
        ClassificationNode style = new ClassificationNode("Style", null, null, childMap);

        ClassificationNode f3 = new ClassificationNode("Customfactor3", null, null, null);
        ClassificationNode f4 = new ClassificationNode("Customfactor4", null, null, null);
        childMap = new HashMap<>();
        childMap.put(f3, 1.0);
        childMap.put(f4, 1.0);
        ClassificationNode industries = new ClassificationNode("Industry", null, null, childMap);

        // Node names are literals here, so each leaf depends on the caller putting the matching
        // dummy attribute at the same index.
        constituents.put(f1, factors.get(0));
        constituents.put(f2, factors.get(1));
        constituents.put(f3, factors.get(2));
        constituents.put(f4, factors.get(3));

        return Sets.newHashSet(new ClassificationNode[] { style, industries });
    }
    
}
