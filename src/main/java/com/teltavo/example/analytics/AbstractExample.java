/*
 * Builds a shared set of sample data in static fields for the example programs: five assets, a
 * four-factor risk model, two factor classification schemes, a market-cap classification,
 * holdings, prices, exchange rates, a share portfolio, a benchmark and factor returns. setUp must
 * run before any field is read or any builder is called, because every per-asset attribute is
 * filled through getAttribute, which writes to the asset fields that setUp assigns. The builders
 * are public so subclasses can make extra attributes on the same assets, as one example does with
 * a replacement factor.
 */
package com.teltavo.example.analytics;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.SimpleAsset;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.joda.time.LocalDate;

public class AbstractExample 
    {
    private static final String NAME = "TestFRM"; 
    
    private static final String DESC = "Test Factor Risk Model";
    
    /**
     * The five asset fields stay null until setUp assigns them, and getAttribute, getPrices and
     * createClassification key their values by these objects, so calling those builders earlier
     * would pass null as every asset.
     */
    private static Asset dell = null;

    private static Asset msft = null;
    
    private static Asset ibm = null;
    
    private static Asset orcl = null;
    
    private static Asset sap = null;
    
    public static Attribute<Double> holdings;
    
    public static Attribute<Double> marketPortfolio;
    
    public static FactorRiskModel frm;
    
    public static ClassificationScheme scheme;
    
    public static ClassificationScheme simpleScheme;
    
    public static Classification mcapClassification;
    
    public static Attribute<CurrencyValue> prices;
    
    public static CurrencyAttribute exchangeRates;
    
    public static ShareBasedPortfolio folio;
    
    public static Attribute<Double> benchmark;
    
    /**
     * eTags goes on the four factor exposure attributes and is reused by examples for extra
     * exposures, while sTags marks the specific-risk attribute; both must be filled before
     * createFactorRiskModel reads them.
     */
    public static Set<Tag> eTags;
    
    public static Set<Tag> sTags;
    
    public static FactorAttribute factorReturns;

    public static void setUp() {
        // Lets create some assets
        LocalDate date = new LocalDate(2008, 11, 30);
        // The tag sets are built first because createFactorRiskModel below reads eTags and sTags;
        // reversing the order would tag those attributes with null.
        eTags = new HashSet<Tag>();
        eTags.add(Tag.EXPOSURE);
        eTags.add(Tag.ATTRIBUTE);
        sTags = new HashSet<Tag>();
        sTags.add(Tag.SPECIFIC_RISK);
        sTags.add(Tag.ATTRIBUTE);
        
        // Assets are created before any attribute builder runs, since getAttribute maps its array
        // positions onto these five objects.
        dell = new SimpleAsset("DELL");
        msft = new SimpleAsset("MSFT");
        ibm = new SimpleAsset("IBM");
        orcl = new SimpleAsset("ORCL");
        sap = new SimpleAsset("SAP");
        // Lets create a FactorRiskModel
        // Lets create a factorRiskModel and populate with attributes                    
        frm = createFactorRiskModel(date);
        // Lets create classification
        scheme = createClassificationScheme(date);
        simpleScheme = createSingleCountryClassificationScheme(date);

        mcapClassification = createClassification(date);
        // Lets create an Attribute to be used as currencyHoldings
        holdings = getAttribute("holdings", "curreny holdings", date, new double[] {1100, 1300, 700, 0, 600}, null);
        // Holdings above total 1100+1300+700+0+600 = 3700 with ORCL at zero, and this total is
        // also 3700, spread as 700 to each of the first three assets and 800 to ORCL and SAP.
        marketPortfolio = getAttribute("holdings", "curreny holdings", date, new double[] {700, 700, 700, 800, 800}, null);
        // Lets create the prices and a shares portfolio from the holdings
        prices = getPrices("Price", "Price", date, new double[] {1, 1, 1, 1, 1}, null);
        // A single USD rate of 1.0 goes with the USD prices of 1 that getPrices builds for every
        // asset.
        exchangeRates = getExchangeRates("Exchange Rates", date);
        folio = new ShareBasedPortfolio("shares portfolio", "example shares portfolio", date, null);
        // Every holdings entry becomes a share count in the portfolio, ORCL's zero included,
        // because the loop adds entries without filtering.
        for (Map.Entry<Asset,Double> e: holdings.entrySet()) {
            folio.addAsset(e.getKey(), e.getValue());
        }
        //Lets create a bechmark
        benchmark = getAttribute("bm", "bm", date, new double[] {0.1, 0.2, 0.3, 0.1, 0.3}, null);
        //Lets create the factorReturns.
        factorReturns = getFactorReturns(frm, new double[] {0.1, 0.2, 0.3, 0.4});

    }
    
    /**
     * Pairs the values in d with frm's factor exposures in the order getFactorExposures yields
     * them, keyed by factor name. d needs at least one value per factor (four for the model from
     * createFactorRiskModel) or the indexing throws ArrayIndexOutOfBoundsException, and extra
     * values are ignored. With setUp's {0.1, 0.2, 0.3, 0.4} the first factor gets 0.1; two factors
     * sharing a name would keep only the later value.
     */
    public static FactorAttribute getFactorReturns(FactorRiskModel frm, double[] d) {
        Map<String, Double> children = new HashMap<String, Double>();
        int i = 0;
        for (Attribute<Double> factor: frm.getFactorExposures()) {
            children.put(factor.getName(), d[i++]);
        }
        return new FactorAttribute("factor returns", "", null, children, null);
    }
    
    /**
     * Maps d[0] to d[4] onto DELL, MSFT, IBM, ORCL and SAP in that fixed order, so d needs at
     * least five values and anything after the fifth is ignored. For example, setUp's benchmark
     * {0.1, 0.2, 0.3, 0.1, 0.3} gives DELL 0.1 and SAP 0.3, weights that sum to 1.0. Each call
     * makes a new attribute, so exposures, holdings and weights built on the same assets stay
     * separate.
     */
    public static Attribute<Double> getAttribute(String name, String desc, LocalDate date, double[] d, Set<Tag> tags) {
        Attribute<Double> factor = Attribute.getDoubleInstance(name, 
                desc, date, UnitType.NUMBER, null, tags);
        factor.put(dell, d[0]);
        factor.put(msft, d[1]);
        factor.put(ibm, d[2]);
        factor.put(orcl, d[3]);
        factor.put(sap, d[4]);
        return factor;
    }
    
    /**
     * Uses the same position-to-asset mapping as getAttribute, but wraps each number as a
     * CurrencyValue in one USD currency created per call.
     */
    public static Attribute<CurrencyValue> getPrices(String name, String desc, LocalDate date, double[] d, Set<Tag> tags) {
        Attribute<CurrencyValue> priceAtt = Attribute.getCurrencyValueInstance(
                name, desc, date, UnitType.CURRENCY, null, tags);
        Currency cur = new Currency("USD", "US dollar");
        priceAtt.put(dell, new CurrencyValue(cur, d[0]));
        priceAtt.put(msft, new CurrencyValue(cur, d[1]));
        priceAtt.put(ibm, new CurrencyValue(cur, d[2]));
        priceAtt.put(orcl, new CurrencyValue(cur, d[3]));
        priceAtt.put(sap, new CurrencyValue(cur, d[4]));
        return priceAtt;
    }
    
    public static CurrencyAttribute getExchangeRates(String name, LocalDate date) {
        CurrencyAttribute exch = new CurrencyAttribute(name, null, date);
        exch.put(new Currency("USD", "US dollar"), 1.0);
        return exch;
    }

    
    /**
     * The four exposure attributes named factor1 to factor4 are tagged with eTags and the
     * specific-risk attribute with sTags. The symmetric 4x4 covariance matrix and the four factor
     * returns passed to getFactorReturns in setUp are both sized to these four factors.
     */
    public static FactorRiskModel createFactorRiskModel(LocalDate date) {
        List<Attribute<Double>> factors = Lists.newArrayList();
        
        Attribute<Double> factor1Exp = getAttribute("factor1", "factor1", 
                date, new double[] {1.0, 0.8, 0.1, 0.0, 0.76}, eTags);
        Attribute<Double> factor2Exp = getAttribute("factor2", "factor2", 
                date, new double[] {0.0, 0.2, 0.9, 1.0, 0.98}, eTags);
        Attribute<Double> factor3Exp = getAttribute("factor3", "factor3", 
                date, new double[] {0.9, 1.0, 0.0, 0.2, 0.98}, eTags);
        Attribute<Double> factor4Exp = getAttribute("factor4", "factor4", 
                date, new double[] {0.0, 1.0, 0.98, 0.2, 0.9}, eTags);
        factors.add(factor1Exp);
        factors.add(factor2Exp);
        factors.add(factor3Exp);
        factors.add(factor4Exp);
        
        return new FactorRiskModel(NAME, DESC, date, 
                getAttribute("Specific risk", "Specific risk", 
                        date, new double[] {0.42, 0.23, 0.2, 0.13, 0.14}, sTags), factors, 
                        new Array2DRowRealMatrix(new double[][] {  {0.024, 0.00011, 0.00099, 0.00099},
            {0.00011, 0.099, 0.0012, 0.0024 },
            {0.00099, 0.0012, 0.011, 0.0024 },
            {0.00099, 0.0024, 0.0024, 0.011} }), 
            new Currency("USD", "US Dollar"), new HashSet<Tag>());
    }
    
    
    /**
     * Builds a two-level tree: root Factor over the groups Market (factor1), Industry (factor2,
     * factor3) and Country (factor4), with every edge weighted 1.0. Leaf names equal the exposure
     * names from createFactorRiskModel, and the levels list holds one name for each level below
     * the root.
     */
    public static ClassificationScheme createClassificationScheme(LocalDate date) {
        List<String> levels = Lists.newArrayList();
        levels.add("factors groups");
        levels.add("factors");
        
        ClassificationNode child1 = new ClassificationNode("factor1", null, null, null);
        ClassificationNode child2 = new ClassificationNode("factor2", null, null, null);
        ClassificationNode child3 = new ClassificationNode("factor3", null, null, null);
        ClassificationNode child4 = new ClassificationNode("factor4", null, null, null);
        
        Map<ClassificationNode, Double> childMap = new HashMap<ClassificationNode, Double>();
        childMap.put(child1, 1.0);
        ClassificationNode market = new ClassificationNode("Market", null, null, childMap);
        
        childMap = new HashMap<ClassificationNode, Double>();
        childMap.put(child2, 1.0);
        childMap.put(child3, 1.0);
        ClassificationNode industry = new ClassificationNode("Industry", null, null, childMap);
        
        childMap = new HashMap<ClassificationNode, Double>();
        childMap.put(child4, 1.0);
        ClassificationNode country = new ClassificationNode("Country", null, null, childMap);
        
        
        childMap = new HashMap<ClassificationNode, Double>();
        childMap.put(market, 1.0);
        childMap.put(industry, 1.0);
        childMap.put(country, 1.0);
        ClassificationNode rootNode = new ClassificationNode("Factor","root node",  null, childMap);
        
        Set<Tag> classificationTags = new HashSet<Tag>();
        classificationTags.add(new Tag("MyCustomClassification", "My custom classification"));
        
        return new ClassificationScheme("Scheme", "Classification scheme", 
                date, rootNode, levels, classificationTags);
    }

    
    
    /**
     * Has the same shape as createClassificationScheme but no Country group: Style holds factor1
     * and factor2, and Industry holds factor3 and factor4.
     */
    public static ClassificationScheme createSingleCountryClassificationScheme(LocalDate date) {
        List<String> levels = Lists.newArrayList();
        levels.add("factors groups");
        levels.add("factors");
        
        ClassificationNode child1 = new ClassificationNode("factor1", null, null, null);
        ClassificationNode child2 = new ClassificationNode("factor2", null, null, null);
        ClassificationNode child3 = new ClassificationNode("factor3", null, null, null);
        ClassificationNode child4 = new ClassificationNode("factor4", null, null, null);
        
        Map<ClassificationNode, Double> childMap = new HashMap<ClassificationNode, Double>();
        childMap.put(child1, 1.0);
        childMap.put(child2, 1.0);
        ClassificationNode style = new ClassificationNode("Style", null, null, childMap);

        childMap = new HashMap<ClassificationNode, Double>();
        childMap.put(child3, 1.0);
        childMap.put(child4, 1.0);
        ClassificationNode industry = new ClassificationNode("Industry", null, null, childMap);
                
        childMap = new HashMap<ClassificationNode, Double>();
        childMap.put(style, 1.0);
        childMap.put(industry, 1.0);
        ClassificationNode rootNode = new ClassificationNode("Factor","root node",  null, childMap);
        
        Set<Tag> classificationTags = new HashSet<Tag>();
        classificationTags.add(new Tag("Industry/Style", "My custom classification"));
        
        return new ClassificationScheme("Scheme", "Classification scheme", 
                date, rootNode, levels, classificationTags);
    }
    
    /**
     * Each asset sits in exactly one bucket with value 1.0: DELL in small cap, MSFT and IBM in mid
     * cap, ORCL and SAP in large cap. The constituents map ties each bucket node to its attribute,
     * while the single-level scheme built from the same nodes gives the tree under
     * MarketCapBuckets; the same ctags set goes on both.
     */
    public static Classification createClassification(LocalDate date) {
        
        Set<Tag> ctags = new HashSet<Tag>();
        ctags.add(Tag.CLASSIFICATION_ATTRIBUTE);
        Attribute<Double> scap = Attribute.getInstance("smallCap", "Small Cap", 
                date, UnitType.NUMBER, Double.class);
        scap.put(dell, 1.0);
        Attribute<Double> mcap = Attribute.getInstance("midCap", "Mid Cap", date, UnitType.NUMBER, Double.class);
        mcap.put(msft, 1.0);
        mcap.put(ibm, 1.0); 
        Attribute<Double> lcap = Attribute.getInstance("largeCap", "Large Cap", date, UnitType.NUMBER, Double.class);
        lcap.put(orcl, 1.0);
        lcap.put(sap, 1.0);
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<ClassificationNode, Attribute<Double>>();
        ClassificationNode smallCapNode = new ClassificationNode("smallCap", "Small Cap", "1");
        constituents.put(smallCapNode, scap);
        ClassificationNode midCapNode = new ClassificationNode("midCap", "Mid Cap", "2");
        constituents.put(midCapNode, mcap);
        ClassificationNode largeCapNode = new ClassificationNode("largeCap", "Large Cap", "3");
        constituents.put(largeCapNode, lcap);
        // Lets create a classificationScheme.
        Map<ClassificationNode, Double> rootNodeChildren = new HashMap<ClassificationNode, Double>();
        rootNodeChildren.put(smallCapNode, 1.0);
        rootNodeChildren.put(midCapNode, 1.0);
        rootNodeChildren.put(largeCapNode, 1.0);
        ClassificationNode rootNode = new ClassificationNode("MarketCapBuckets", "Buckets", "0", rootNodeChildren);
        List<String> levels = Lists.newArrayList();
        levels.add("level 1");
        ClassificationScheme scheme = new ClassificationScheme("MarketCapBuckets", "mcapbuck", date, rootNode, levels, ctags);
        return new Classification("MarketCapBuckets", "mcapbuck",
                date, scheme, constituents, ctags);
    }

    
    
    
}
