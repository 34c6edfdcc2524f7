/*
 * setUp resets the schema, saves the user "analyst" through the DAO, opens the controller as that
 * user and saves IBM and SAP. Each test saves one kind of reference data and reads it back, and
 * several also delete it and check what is left, such as dates, headers or schemes. saveSectors is
 * the shared classification fixture: it saves a scheme, the member attributes of its two leaves
 * and a classification over them. The bucketized and combined classifications are built from that
 * fixture and from a market-cap attribute.
 */
package com.teltavo.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.teltavo.dataaccess.dao.AppUserDAO;
import com.teltavo.dataaccess.dto.AppUserDTO;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.Account;
import com.teltavo.model.account.ReferenceValueType;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.BucketizedClassificationInput;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.classification.CombinedClassificationInput;
import com.teltavo.model.corporateaction.AdjustmentFactor;
import com.teltavo.model.corporateaction.CashDividend;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.model.corporateaction.Termination;
import com.teltavo.model.country.Country;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyFactory;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.teltavo.testutil.TestDatabase;
import com.teltavo.utils.Pair;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Assets, currencies, countries, tags, accounts, portfolios, classification schemes,
 * classifications and corporate actions through the data controller, against PostgreSQL.
 */
public class ReferenceDataControllerTest {

    private static final LocalDate D1 = new LocalDate(2020, 3, 31);
    private static final LocalDate D2 = new LocalDate(2020, 6, 30);

    private IDataController dc;
    private Asset ibm;
    private Asset sap;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        // User attributes (portfolio holdings, classification constituents) are prefixed by a
        // known user.
        AppUserDTO user = new AppUserDTO();
        user.setUsername("analyst");
        // The user row is written before the controller is opened as "analyst".
        TestDatabase.daoInjector().getInstance(AppUserDAO.class).saveOrUpdate(user);
        dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), "analyst", "secret");
        ibm = AssetFactory.getSimpleAsset("IBM");
        sap = AssetFactory.getSimpleAsset("SAP");
        // IBM and SAP are saved for every test, so each asset set starts with them.
        dc.saveAssetSet(Sets.newHashSet(ibm, sap));
    }

    @Test
    public void simpleCashAndCompositeAssetsAreSavedAndRead() {
        dc.saveAssetSet(Sets.newHashSet(AssetFactory.getCashAsset("USD"), AssetFactory.getCompositeAsset("FUND", "analyst.fund")));
        // Four symbols: the two from setUp plus the cash and composite assets saved here.
        assertEquals(Sets.newHashSet("FUND", "IBM", "SAP", "USD"), symbols(dc.getAssetSet()));
        assertEquals(Sets.newHashSet("USD"), symbols(dc.getAssetSet(AssetType.CASH)));
        assertEquals(Sets.newHashSet("FUND"), symbols(dc.getAssetSet(AssetType.COMPOSITE)));
        // A date range still returns all four assets, none of which carries dates.
        assertEquals(Sets.newHashSet("FUND", "IBM", "SAP", "USD"), symbols(dc.getAssetSet(D1, D2)));
        dc.savePrimarySymbolInfo("Ticker", "Exchange ticker");
        assertEquals("Ticker", dc.getPrimarySymbolName());
    }

    /**
     * A TreeSet keeps failure messages sorted; Set equality with the expected HashSets does not
     * depend on order.
     */
    private static Set<String> symbols(Set<? extends Asset> assets) {
        Set<String> symbols = new TreeSet<String>();
        for (Asset asset : assets) {
            symbols.add(asset.getSymbol());
        }
        return symbols;
    }

    @Test
    public void currenciesCountriesAndTagsAreSavedReadAndCountriesDeleted() {
        dc.saveCurrency(new Currency("XAU", "Gold"));
        assertEquals("Gold", dc.getCurrency("XAU").getDescription());
        // The schema was just reset, so the gold currency is the only one.
        assertEquals(1, dc.getCurrencySet().size());

        dc.saveCountrySet(Sets.newHashSet(new Country("FR", "FRA", "France", 1.0), new Country("JP", "JPN", "Japan", 9.0)));
        assertEquals("France", dc.getCountry("FR").getDescription());
        // Deleting Japan by its two-letter code leaves France alone.
        dc.deleteCountry("JP");
        assertEquals(1, dc.getCountrySet().size());

        dc.saveTagSet(Sets.newHashSet(new Tag("equity", "Equity"), new Tag("bond", "Bond")));
        assertEquals(2, dc.getTagSet().size());
        // The lookup by "EQUITY" finds the tag saved as "equity".
        assertEquals("Equity", dc.getTag("EQUITY").getDescription());
    }

    @Test
    public void accountsAreSavedWithTagsAndPortfoliosAndRead() {
        WeightBasedPortfolio growth = new WeightBasedPortfolio("Growth", "Growth", D1, null);
        growth.addAsset(ibm, 1.0);
        // The portfolio is saved before the account that names it.
        dc.savePortfolio(growth);
        Account account = new Account("Pension", "Pension fund", Sets.newHashSet(new Tag("equity", "Equity")));
        account.addPortfolio("Growth");
        dc.saveAccount(account);
        // The account is looked up through an Account that carries only its name.
        Account read = dc.getAccount(new Account("Pension", null, null));
        assertEquals(Lists.newArrayList("Growth"), Lists.newArrayList(read.getPortfolios()));
        // A tag without a description still matches the account's tag.
        assertEquals(Sets.newHashSet("Pension"), dc.getAccountNamesForTag(new Tag("equity")));
    }

    @Test
    public void shareAndWeightBasedPortfoliosAreSavedWithReferenceValuesReadAndDeleted() {
        ShareBasedPortfolio shares = new ShareBasedPortfolio("Growth", "Growth", D1, Sets.newHashSet(new Tag("equity", "Equity")));
        shares.addAsset(ibm, 100);
        shares.addAsset(sap, 50);
        shares.setSpecificReferenceValue(new CurrencyValue(CurrencyFactory.getCurrency("USD", null), 1e6));
        // The reference value type is saved with the share-based portfolio and read back below.
        shares.setReferenceValueType(ReferenceValueType.LONG_VALUE);
        dc.savePortfolio(shares);
        // Bench is a weight-based portfolio saved on both dates, with the same weights.
        for (LocalDate date : new LocalDate[] {D1, D2}) {
            WeightBasedPortfolio weights = new WeightBasedPortfolio("Bench", "Benchmark", date, null);
            weights.addAsset(ibm, 0.6);
            weights.addAsset(sap, 0.4);
            dc.savePortfolio(weights);
        }

        AbstractPortfolio read = dc.getPortfolio("Growth", D1);
        assertTrue(read instanceof ShareBasedPortfolio);
        // A share-based portfolio reads back its share counts as holdings: 50 for SAP.
        assertEquals(Double.valueOf(50), read.getHoldings().get(sap));
        assertEquals(1e6, read.getSpecificReferenceValue().getValue(), 0.0);
        assertEquals("USD", read.getSpecificReferenceValue().getCurrency().getID());
        assertEquals(ReferenceValueType.LONG_VALUE, read.getReferenceValueType());
        // The D2 Bench reads back as weight-based, with IBM at 0.6.
        assertEquals(Double.valueOf(0.6), ((WeightBasedPortfolio) dc.getPortfolio("Bench", D2)).getAssetWeight(ibm));
        assertEquals(Sets.newHashSet(D1, D2), dc.getPortfolioDates("Bench", null, null));
        assertEquals(Sets.newHashSet("Growth"), dc.getPortfolioNamesForTag(new Tag("equity")));
        // Returns of Bench are stored as time-series metadata keyed by the user-prefixed portfolio
        // name.
        AttributeTimeSeriesMetadata<Double> returns = new AttributeTimeSeriesMetadata<>("returns", "analyst.Bench", UnitType.NUMBER);
        returns.put(D1, 0.01);
        returns.put(D2, 0.02);
        dc.saveAttributeTimeSeriesMetadata(returns);

        // The header goes once its last date is deleted; the portfolio's returns stay while a date is left.
        dc.deletePortfolio("Bench", D1);
        assertEquals(Sets.newHashSet(D2), dc.getPortfolioDates("Bench", null, null));
        // With D2 still present, Bench's returns can still be read.
        assertEquals(0.02, (Double) dc.getAttributeTimeSeriesMetadata("returns", "analyst.Bench").getValue(D2), 0.0);
        dc.deletePortfolio("Bench", D2);
        // Deleting the last date removes Bench's name, leaving only Growth.
        assertEquals(Sets.newHashSet("Growth"), dc.getPortfolioNames());
        assertFalse(dc.portfolioExists("Bench"));
    }

    /** The scheme GICS on D1: All -> {Tech, Energy}; leaf members are attributes of the analyst. */
    private void saveSectors() {
        Map<ClassificationNode, Double> children = Maps.newHashMap();
        ClassificationNode tech = new ClassificationNode("Tech", "Technology", "T");
        ClassificationNode energy = new ClassificationNode("Energy", "Energy", "E");
        // Both children get weight 1.0 under the root.
        children.put(tech, 1.0);
        children.put(energy, 1.0);
        ClassificationScheme scheme = new ClassificationScheme("GICS", "GICS sectors", D1,
                new ClassificationNode("All", "All", "A", children), Lists.newArrayList("Sector"), null);
        dc.saveClassificationScheme(scheme);
        // Member attributes carry the analyst prefix and are saved before the classification that
        // refers to them.
        Attribute<Double> techMembers = Attribute.getDoubleInstance("analyst.tech", "Tech members", D1, UnitType.NUMBER);
        techMembers.put(ibm, 1.0);
        Attribute<Double> energyMembers = Attribute.getDoubleInstance("analyst.energy", "Energy members", D1, UnitType.NUMBER);
        energyMembers.put(sap, 1.0);
        dc.saveAttribute(techMembers);
        dc.saveAttribute(energyMembers);
        Map<ClassificationNode, Attribute<Double>> constituents = Maps.newHashMap();
        constituents.put(tech, techMembers);
        constituents.put(energy, energyMembers);
        // The equity tag lets the tag-based lookup in the tests find this classification.
        dc.saveClassification(new Classification("Sectors", "Sectors", D1, scheme, constituents, Sets.newHashSet(new Tag("equity"))));
    }

    /** Leaf node name to the symbols of its members. */
    private static Map<String, Set<String>> members(Classification classification) {
        Map<String, Set<String>> members = Maps.newTreeMap();
        for (ClassificationNode leaf : ClassificationUtils.getAllLeafNodes(classification.getClassificationScheme())) {
            Attribute<Double> constituents = classification.getConstituents(leaf);
            // A leaf without constituents maps to null rather than being left out, so a missing
            // member list shows in the comparison.
            members.put(leaf.getName(), constituents == null ? null : symbols(constituents.keySet()));
        }
        return members;
    }

    @Test
    public void classificationSchemeAndSimpleClassificationAreSavedReadAndDeleted() {
        saveSectors();
        ClassificationScheme scheme = dc.getClassificationScheme("GICS", D1);
        // Only "Sector" was given, yet the levels read back start with "All".
        assertEquals(Lists.newArrayList("All", "Sector"), scheme.getLevels());
        assertEquals(2, scheme.getRoot().getChildren().size());

        Classification sectors = dc.getClassification("Sectors", D1);
        Map<String, Set<String>> expected = Maps.newTreeMap();
        expected.put("Energy", Sets.newHashSet("SAP"));
        expected.put("Tech", Sets.newHashSet("IBM"));
        assertEquals(expected, members(sectors));
        assertEquals(Sets.newHashSet(D1), dc.getClassificationDates("Sectors", null, null));
        // The tag lookup counts only classifications active within the given range, here D1 to D1.
        assertEquals(Sets.newHashSet("Sectors"), dc.getActiveClassificationNamesForTag(new Tag("equity"), D1, D1));

        // Deleting the last date removes the classification and the scheme of that date.
        dc.deleteClassification("Sectors", D1);
        // No classification is left once its only date is gone.
        assertTrue(dc.getClassificationNames().isEmpty());
        assertTrue(dc.getClassificationSchemeNames().isEmpty());
    }

    @Test
    public void bucketizedAndCombinedClassificationsAreBuiltFromTheirSources() {
        saveSectors();
        Attribute<Double> cap = Attribute.getDoubleInstance("analyst.cap", "Market cap", D1, UnitType.NUMBER);
        cap.put(ibm, 10.0);
        cap.put(sap, 20.0);
        dc.saveAttribute(cap);
        // One cut-off value splits two buckets; the trailing options are left null.
        dc.saveBucketizedClassificationInput(BucketizedClassificationInput.getBucketizedClassificationInputCutOffBuckets(
                "Size", "Size", "analyst.cap", Lists.newArrayList(15.0), Lists.newArrayList("Small", "Large"), null, null, null));
        BucketizedClassificationInput input = dc.getBucketizedClassificationInput("Size");
        assertEquals(Lists.newArrayList("Small", "Large"), input.getBucketNames());
        assertEquals(Lists.newArrayList(15.0), input.getCutOffValues());
        // Cut-off 15 puts IBM (10) in Small and SAP (20) in Large.
        Classification size = dc.getClassification("Size", D1);
        Map<String, Set<String>> expected = Maps.newTreeMap();
        expected.put("Large", Sets.newHashSet("SAP"));
        expected.put("Small", Sets.newHashSet("IBM"));
        assertEquals(expected, members(size));

        // The size level is taken from the built scheme instead of being spelled out.
        String sizeLevel = size.getClassificationScheme().getNonRootLevels().get(0);
        // The combined input crosses Sectors at its Sector level with Size at its first non-root
        // level.
        dc.saveCombinedClassificationInput(new CombinedClassificationInput("Sector by size", "Combined", Lists.newArrayList(
                new Pair<String, String>("Sectors", "Sector"), new Pair<String, String>("Size", sizeLevel)), null));
        assertEquals(2, dc.getCombinedClassificationInput("Sector by size").getClassificationNamesAndLevels().size());
        Classification combined = dc.getClassification("Sector by size", D1);
        // Every asset that has both a sector and a size appears in the combined classification.
        assertEquals(Sets.newHashSet("IBM", "SAP"), symbols(combined.getAllAssets()));
        assertEquals(Sets.newHashSet(D1), dc.getClassificationDates("Sector by size", null, null));

        dc.deleteClassification("Sector by size");
        dc.deleteClassification("Size");
        // Deleting the two derived classifications leaves only Sectors.
        assertEquals(Sets.newHashSet("Sectors"), dc.getClassificationNames());
    }

    @Test
    public void corporateActionsAreSavedReadReplacedAndDeleted() {
        // The dividend pays in this cash asset, which setUp does not save.
        CashAsset usd = AssetFactory.getCashAsset("USD");
        Set<CorporateAction> actions = Sets.<CorporateAction>newHashSet(new AdjustmentFactor(ibm, D1, "SPLIT", 1, 2.0),
                new CashDividend(ibm, D1, "REGULAR", 2, 0.5, usd));
        dc.saveCorporateActions(ibm, D1, actions, false);
        // Null bounds return every action of IBM, the split and the dividend alike.
        assertEquals(actions, dc.getCorporateActions(Sets.newHashSet(ibm), null, null));
        // USD was never saved as an asset here, yet it reads back once the dividend paying in it
        // is saved.
        assertEquals(usd, dc.getAsset("USD"));

        // A second save for the asset and date replaces what was stored, this time encrypted.
        Set<CorporateAction> termination = Sets.<CorporateAction>newHashSet(new Termination(ibm, D1, 1));
        dc.saveCorporateActions(ibm, D1, termination, true);
        // Only the termination is left, and asking for SAP as well adds nothing.
        assertEquals(termination, dc.getCorporateActions(Sets.newHashSet(ibm, sap), D1, D2));
        // The range from D2 onward excludes the D1 action.
        assertTrue(dc.getCorporateActions(Sets.newHashSet(ibm), D2, null).isEmpty());

        dc.deleteCorporateActions(ibm, D1, null);
        // With a null third argument the delete removes IBM's actions on D1, leaving none.
        assertTrue(dc.getCorporateActions(Sets.newHashSet(ibm), null, null).isEmpty());
    }
}
