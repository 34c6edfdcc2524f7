/*
 * Builds a fresh in-memory data set for the attribution jobs. For each of three days, create()
 * saves prices, cumulative returns, a USD exchange rate, a risk-free rate, factor returns, risk
 * model "M", its factor scheme and the "Sectors" classification. The benchmark "BM" and portfolio
 * "P" are saved only on the first two days. The parameter factories fill job settings with exactly
 * the names this data is saved under: "P", "BM", "Price", "Cumulative Return", "USD", "M",
 * "M.Common Factors" and "Sectors". Renaming one side breaks the jobs' lookups. factorModel calls
 * portfolio, so the risk analysis and factor parameters also carry the portfolio settings.
 */
package com.teltavo.attribution;

import com.teltavo.attribution.jobs.AbstractParameters;
import com.teltavo.attribution.jobs.FactorPAParameters;
import com.teltavo.attribution.jobs.RAParameters;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.CurrencyBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.joda.time.LocalDate;

/**
 * Two assets over two monthly periods, in US dollars, kept in an in-memory data controller.
 * Portfolio "P" holds A 600 and B 400 USD, the benchmark attribute "BM" is all A. Cumulative
 * returns: A 100, 110, 104.5 (+10 %, −5 %), B 100, 98, 102.9 (−2 %, +5 %). Risk model "M": one
 * factor "Market" (variance 0.04), exposures A 1.2, B 0.8, specific risks A 0.3, B 0.2; the
 * factor's cumulative return is 1, 1.05, 1.029 (+5 %, −2 %). Classification "Sectors": S1 {A},
 * S2 {B} on the first day, S1 {A, B} from the second. Cash in dollars is priced 1, return 0.
 */
public final class AttributionData {

    public static final Currency USD = new Currency("USD", "US dollar");
    public static final Asset A = new SimpleAsset("A");
    public static final Asset B = new SimpleAsset("B");
    /**
     * The cash asset's id comes from the currency asset id of USD, so it shares the dollar code
     * used by the prices.
     */
    public static final Asset CASH = AssetFactory.getCashAsset(Converter.getCurrencyAssetID(USD));
    /**
     * Three days bound two periods. Periods start on the first two days and end on the last two.
     */
    public static final LocalDate[] DAYS = {new LocalDate(2010, 12, 31), new LocalDate(2011, 1, 31), new LocalDate(2011, 2, 28)};

    private AttributionData() {}

    /**
     * Each call returns a new controller, so callers that call it once per test share no saved
     * data.
     */
    public static InMemoryDataController create() {
        InMemoryDataController dc = new InMemoryDataController();
        // Row 0 is A and row 1 is B, with one column per day. Each period return is the ratio of
        // neighbours, for example 104.5 / 110 − 1 = −5 %.
        double[][] cumulative = {{100, 110, 104.5}, {100, 98, 102.9}};
        // 1.05 / 1 − 1 = +5 %, and 1.029 / 1.05 − 1 = −2 %.
        double[] factorCumulative = {1, 1.05, 1.029};
        for (int i = 0; i < DAYS.length; i++) {
            LocalDate day = DAYS[i];
            Attribute<CurrencyValue> price = Attribute.getCurrencyValueInstance("Price", "Price", day, UnitType.CURRENCY);
            // Prices stay at 10 and 20 on every day. The changes in the data come from the
            // cumulative return attribute only.
            price.put(A, new CurrencyValue(USD, 10));
            price.put(B, new CurrencyValue(USD, 20));
            price.put(CASH, new CurrencyValue(USD, 1));
            dc.saveAttribute(price);
            Attribute<CurrencyValue> returns = Attribute.getCurrencyValueInstance("Cumulative Return", "Cumulative Return", day, UnitType.CURRENCY);
            returns.put(A, new CurrencyValue(USD, cumulative[0][i]));
            returns.put(B, new CurrencyValue(USD, cumulative[1][i]));
            returns.put(CASH, new CurrencyValue(USD, 1));
            dc.saveAttribute(returns);
            // The only rate is USD at 1.0, tagged as exchange rates, with no other currency
            // present.
            dc.saveCurrencyAttribute(new CurrencyAttribute("Exchange Rate", "", day, Collections.singletonMap(USD, 1.0), Collections.singleton(Tag.EXCHANGE_RATES)));
            dc.saveCurrencyAttribute(new CurrencyAttribute("Cumulative RFR", Collections.singletonMap(USD, 1.0), day));
            // The factor return attribute is named from the model name "M", and its key "Market"
            // is the factor that riskModel and commonFactors also use.
            dc.saveFactorAttribute(new FactorAttribute("M.Cumulative Returns", "", day, Collections.singletonMap("Market", factorCumulative[i]), null));
            dc.saveFactorRiskModel(riskModel(day), EncryptionType.NONE);
            dc.saveClassificationScheme(commonFactors(day));
            // The first day gets two sectors and every later day one, which gives the regrouping
            // between the periods.
            dc.saveClassification(sectors(day, i == 0 ? new Asset[][] {{A}, {B}} : new Asset[][] {{A, B}}));
            // The benchmark is saved only where i < DAYS.length − 1, that is on the two period
            // starts, the same days savePortfolio uses.
            if (i < DAYS.length - 1) {
                Attribute<Double> benchmark = Attribute.getDoubleInstance("BM", "BM", day, UnitType.NUMBER);
                benchmark.put(A, 1.0);
                dc.saveAttribute(benchmark);
            }
        }
        // A and B are held as 600 and 400 USD, 1000 in all.
        savePortfolio(dc, "P", new Asset[] {A, B}, new double[] {600, 400});
        return dc;
    }

    /** Monthly periods from the first to the last day, the trading days of the risk model. */
    public static TSParameters tsParameters() {
        // Trading days come from risk model "M", which is saved on all three days, sampled monthly
        // across the whole range.
        TSParameters params = new TSParameters();
        params.setTradingDayElementId("M");
        params.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        params.setStartDate(DAYS[0]);
        params.setEndDate(DAYS[2]);
        params.setSamplingFrequency(Frequency.MONTHLY);
        return params;
    }

    public static RAParameters raParameters() {
        // factorModel also applies the portfolio settings.
        return factorModel(new RAParameters());
    }

    /** As the risk analysis, without market timing. */
    public static FactorPAParameters factorPAParameters() {
        FactorPAParameters params = factorModel(new FactorPAParameters());
        // The roll-forward day count is set to 0, the only difference from the risk analysis
        // parameters.
        params.setNumberOfDataRollForwardDays(0);
        return params;
    }

    /** Sectors of the classification, long and short apart, with interaction and currency effects. */
    public static ReturnsPAParameters returnsPAParameters() {
        // Only portfolio settings are applied, with no risk model. The level "Sector" matches the
        // single level that sectors() declares.
        ReturnsPAParameters params = portfolio(new ReturnsPAParameters());
        params.setMainAssetClassificationName("Sectors");
        params.setClassificationLevels(Collections.singletonList("Sector"));
        params.setSeparateLongShort(true);
        params.setIncludeInteractionEffect(true);
        params.setReportCurrencyEffect(true);
        return params;
    }

    /**
     * The bound returns the same object with its own type, so factorPAParameters gets a
     * FactorPAParameters back.
     */
    private static <P extends RAParameters> P factorModel(P params) {
        portfolio(params);
        params.setRiskModelName("M");
        params.setMainFactorClassificationSchemeName("M.Common Factors");
        return params;
    }

    /**
     * These setters belong to AbstractParameters, so all three parameter types share them.
     */
    private static <P extends AbstractParameters> P portfolio(P params) {
        params.setPortfolioName("P");
        params.setBenchmarkName("BM");
        params.setPriceAttributeName("Price");
        params.setReturnsAttributeName("Cumulative Return");
        params.setBaseCurrencyCode("USD");
        return params;
    }

    /** A portfolio in dollars held on the first two days, the starts of the periods. */
    public static void savePortfolio(InMemoryDataController dc, String name, Asset[] assets, double[] values) {
        // The loop stops before the last day, so no holdings exist there. assets and values are
        // paired by index, so values needs at least as many entries as assets.
        for (int i = 0; i < DAYS.length - 1; i++) {
            CurrencyBasedPortfolio portfolio = new CurrencyBasedPortfolio(name, name, DAYS[i], null);
            for (int j = 0; j < assets.length; j++) {
                portfolio.addAsset(assets[j], USD, values[j]);
            }
            // One portfolio under the same name is saved per period start.
            dc.savePortfolio(portfolio);
        }
    }

    private static FactorRiskModel riskModel(LocalDate day) {
        // The exposure attribute is named after the factor and tagged EXPOSURE. Its name must
        // match the "Market" used in the factor returns.
        Attribute<Double> exposure = Attribute.getDoubleInstance("Market", "Market", day, UnitType.NUMBER, null, new HashSet<Tag>(Arrays.asList(Tag.EXPOSURE, Tag.ATTRIBUTE)));
        exposure.put(A, 1.2);
        exposure.put(B, 0.8);
        Attribute<Double> specific = Attribute.getDoubleInstance("Specific Risk", "Specific Risk", day, UnitType.NUMBER, null, new HashSet<Tag>(Arrays.asList(Tag.SPECIFIC_RISK, Tag.ATTRIBUTE)));
        specific.put(A, 0.3);
        specific.put(B, 0.2);
        // The 1×1 covariance matrix holds the factor variance, one row and column for the single
        // exposure in the list.
        return new FactorRiskModel("M", "M", day, specific, Collections.singletonList(exposure),
                new Array2DRowRealMatrix(new double[][] {{0.04}}), USD, new HashSet<Tag>());
    }

    private static ClassificationScheme commonFactors(LocalDate day) {
        // Factor tree Factors > Style > Market, each child with weight 1.0.
        ClassificationNode style = new ClassificationNode("Style", null, null, Collections.singletonMap(new ClassificationNode("Market", null, null), 1.0));
        ClassificationNode root = new ClassificationNode("Factors", null, null, Collections.singletonMap(style, 1.0));
        return new ClassificationScheme("M.Common Factors", "", day, root, Arrays.asList("Factor Groups", "Factors"), new HashSet<Tag>());
    }

    /** Sector S(i+1) holds the assets sectors[i], given by the attribute "market.S(i+1)" (a database name). */
    public static Classification sectors(LocalDate day, Asset[][] sectors) {
        Map<ClassificationNode, Double> children = new HashMap<ClassificationNode, Double>();
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<ClassificationNode, Attribute<Double>>();
        for (int i = 0; i < sectors.length; i++) {
            // Node S(i+1) gets the string i+1 as its third argument, and the root "All" gets "0".
            ClassificationNode sector = new ClassificationNode("S" + (i + 1), null, String.valueOf(i + 1));
            children.put(sector, 1.0);
            // Each sector node maps to a membership attribute named "market." plus the node name.
            constituents.put(sector, member("market." + sector.getName(), day, sectors[i]));
        }
        ClassificationScheme scheme = new ClassificationScheme("Sectors", "", day, new ClassificationNode("All", null, "0", children),
                Collections.singletonList("Sector"), new HashSet<Tag>(Collections.singleton(Tag.CLASSIFICATION_ATTRIBUTE)));
        // The scheme and the classification share the name "Sectors" and the
        // CLASSIFICATION_ATTRIBUTE tag.
        return new Classification("Sectors", "", day, scheme, constituents, new HashSet<Tag>(Collections.singleton(Tag.CLASSIFICATION_ATTRIBUTE)));
    }

    private static Attribute<Double> member(String name, LocalDate day, Asset[] assets) {
        // Each listed asset is a member with weight 1.0. An empty array gives an attribute with no
        // members.
        Attribute<Double> attribute = Attribute.getDoubleInstance(name, name, day, UnitType.NUMBER);
        for (Asset asset : assets) {
            attribute.put(asset, 1.0);
        }
        return attribute;
    }
}
