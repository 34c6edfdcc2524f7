/*
 * Exercises the asset, composite asset and corporate action DAOs with JUnit against a schema that
 * is reset before each test. Assets are created one at a time or in batches, either as a DTO list
 * or as parallel arrays. Composite assets and corporate actions refer to an asset by its primary
 * symbol, so each test inserts the assets first. The tests check lookups by symbol, type and date
 * range, that a repeated key updates the row, that an unknown asset type is refused, and that
 * deleting an asset removes its dependent rows.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.CompositeAssetDTO;
import com.teltavo.dataaccess.dto.CorporateActionDTO;
import com.teltavo.dataaccess.key.CorporateActionKey;
import com.teltavo.testutil.TestDatabase;

import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Assets, composite assets and corporate actions against PostgreSQL.
 */
public class AssetDAOTest {

    /**
     * Quarter-end dates used as asset end dates and as corporate action dates; D1 comes before D2.
     */
    private static final LocalDate D1 = new LocalDate(2020, 3, 31);
    private static final LocalDate D2 = new LocalDate(2020, 6, 30);

    private AssetDAO assetDAO;
    private CompositeAssetDAO compositeAssetDAO;
    private CorporateActionDAO corporateActionDAO;

    /**
     * Each test starts from a freshly reset schema, so findAll counts include only the rows the
     * test itself inserts.
     */
    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        Injector injector = TestDatabase.daoInjector();
        assetDAO = injector.getInstance(AssetDAO.class);
        compositeAssetDAO = injector.getInstance(CompositeAssetDAO.class);
        corporateActionDAO = injector.getInstance(CorporateActionDAO.class);
    }

    /**
     * The type is given by name; SIMPLE, CASH and COMPOSITE are stored without error, while BOND
     * is refused below.
     */
    private static AssetDTO asset(String symbol, String type) {
        AssetDTO dto = new AssetDTO();
        dto.setPrimarySymbol(symbol);
        dto.setAssetType(type);
        return dto;
    }

    @Test
    public void assetIsStoredFoundUpdatedAndDeleted() throws Exception {
        AssetDTO dto = asset("IBM", "SIMPLE");
        assetDAO.saveOrUpdate(dto);
        assertNotNull(dto.getAssetId());
        assertEquals("SIMPLE", assetDAO.findById(dto.getAssetId()).getAssetType());

        // Changing the type and adding an end date, then saving the same DTO, updates the existing
        // row through its id.
        dto.setAssetType("CASH");
        dto.setEndDate(D2);
        assetDAO.saveOrUpdate(dto);
        AssetDTO found = assetDAO.findByPrimarySymbol("IBM");
        assertEquals("CASH", found.getAssetType());
        assertEquals(D2, found.getEndDate());
        assertEquals(1, assetDAO.findAllByType("CASH").size());
        assertTrue(assetDAO.findAllByType("SIMPLE").isEmpty());
        // findAllAsMap is keyed by primary symbol.
        assertEquals(dto.getAssetId(), assetDAO.findAllAsMap().get("IBM").getAssetId());

        assertEquals(1, assetDAO.delete(dto.getAssetId()));
        assertNull(assetDAO.findByPrimarySymbol("IBM"));
        assertTrue(assetDAO.findAll().isEmpty());
    }

    @Test
    public void assetsOfABatchAreFoundByTheRangeTheyAreAliveIn() throws Exception {
        // A lives in the first half of 2020, B from July 2020 on, C has no dates at all.
        assetDAO.insertBatch(new String[] {"A", "B", "C"}, new String[] {"SIMPLE", "SIMPLE", "CASH"},
                new LocalDate[] {new LocalDate(2020, 1, 1), new LocalDate(2020, 7, 1)},
                new LocalDate[] {D2});
        // All three assets are stored even though the date arrays are shorter than the symbol
        // array; assets past the end of an array get no date of that kind.
        assertEquals(3, assetDAO.findAll().size());
        // The range D1 to D1 falls inside A's dates and before B's start; C, with no dates,
        // matches any range. The list order is part of the assertion.
        assertEquals(Lists.newArrayList("A", "C"), symbols(assetDAO.findByDateRange(D1, D1)));
        // An open end from 2021 on excludes A, which ended at D2, and keeps B, which has no end,
        // and C.
        assertEquals(Lists.newArrayList("B", "C"), symbols(assetDAO.findByDateRange(new LocalDate(2021, 1, 1), null)));
        // With both bounds null, every asset matches.
        assertEquals(Lists.newArrayList("A", "B", "C"), symbols(assetDAO.findByDateRange(null, null)));
    }

    private static List<String> symbols(List<AssetDTO> dtos) {
        List<String> symbols = Lists.newArrayList();
        for (AssetDTO dto : dtos) {
            symbols.add(dto.getPrimarySymbol());
        }
        return symbols;
    }

    @Test
    public void anAssetOfAnUnknownTypeIsRefused() throws Exception {
        try {
            assetDAO.saveOrUpdate(asset("X", "BOND"));
            fail("asset stored without a known type");
        } catch (Exception expected) {
            // the type is looked up by name and must exist
        }
        // The failed save leaves no row behind.
        assertTrue(assetDAO.findAll().isEmpty());
    }

    @Test
    public void compositeAssetIsStoredUpdatedAndGoesWithItsAsset() throws Exception {
        AssetDTO fund = asset("FUND", "COMPOSITE");
        // The assets are inserted first, since composite rows refer to them by symbol.
        assetDAO.insertBatch(Lists.newArrayList(fund, asset("FUND2", "COMPOSITE")));
        compositeAssetDAO.saveOrUpdate(composite("FUND", "fund.constituents"));
        compositeAssetDAO.insertBatch(Lists.newArrayList(composite("FUND2", "fund2.constituents")));
        // A second save of the symbol updates its row.
        compositeAssetDAO.saveOrUpdate(composite("FUND", "fund.members"));
        // findById takes the primary symbol, not a numeric id.
        assertEquals("fund.members", compositeAssetDAO.findById("FUND").getConstituentsColumnDisplayName());
        assertEquals(2, compositeAssetDAO.findAll().size());

        assertEquals(1, compositeAssetDAO.delete("FUND2"));
        assertNull(compositeAssetDAO.findById("FUND2"));
        // Deleting the composite row leaves its asset in place.
        assertNotNull(assetDAO.findByPrimarySymbol("FUND2"));

        assetDAO.delete(assetDAO.findByPrimarySymbol("FUND").getAssetId());
        // Deleting the asset also removes its composite row.
        assertTrue(compositeAssetDAO.findAll().isEmpty());
    }

    private static CompositeAssetDTO composite(String symbol, String attributeName) {
        CompositeAssetDTO dto = new CompositeAssetDTO();
        dto.setPrimarySymbol(symbol);
        dto.setConstituentsColumnDisplayName(attributeName);
        return dto;
    }

    /**
     * The action data and the encrypted flag are fixed here; tests change the flag when they need
     * to.
     */
    private static CorporateActionDTO action(String symbol, LocalDate date, int sequence, String type) {
        CorporateActionDTO dto = new CorporateActionDTO();
        dto.setPrimarySymbol(symbol);
        dto.setDate(date);
        dto.setSequenceNumber(sequence);
        dto.setCorporateActionType(type);
        dto.setCorporateActionData("2.0");
        dto.setEncrypted(false);
        return dto;
    }

    /**
     * The sequence number may be null, which makes a delete cover every action of the asset on
     * that date.
     */
    private static CorporateActionKey key(String symbol, LocalDate date, Integer sequence) {
        CorporateActionKey key = new CorporateActionKey();
        key.setPrimarySymbol(symbol);
        key.setDate(date);
        key.setSequenceNumber(sequence);
        return key;
    }

    @Test
    public void corporateActionIsStoredFoundUpdatedAndDeleted() throws Exception {
        assetDAO.insertBatch(Lists.newArrayList(asset("IBM", "SIMPLE")));
        corporateActionDAO.saveOrUpdate(action("IBM", D1, 1, "SPLIT"));
        CorporateActionDTO found = corporateActionDAO.findById(key("IBM", D1, 1));
        assertEquals("SPLIT", found.getCorporateActionType());
        // The encrypted flag round-trips as false here and as true after the update below.
        assertFalse(found.isEncrypted());

        // The same key updates the row.
        CorporateActionDTO update = action("IBM", D1, 1, "CASH_DIVIDEND");
        update.setEncrypted(true);
        corporateActionDAO.saveOrUpdate(update);
        // The key (symbol, date, sequence) matches an existing row, so the save replaces it and
        // the count stays at one.
        assertEquals(1, corporateActionDAO.findAll().size());
        assertTrue(corporateActionDAO.findById(key("IBM", D1, 1)).isEncrypted());

        assertEquals(1, corporateActionDAO.delete(key("IBM", D1, 1)));
        assertNull(corporateActionDAO.findById(key("IBM", D1, 1)));
    }

    @Test
    public void corporateActionsAreFoundByDateSymbolAndRangeAndDeletedPerAssetAndDate() throws Exception {
        assetDAO.insertBatch(Lists.newArrayList(asset("IBM", "SIMPLE"), asset("SAP", "SIMPLE")));
        // Four actions: IBM on D1 with sequences 1 and 2, IBM on D2, and SAP on D2.
        corporateActionDAO.saveBatch(Lists.newArrayList(action("IBM", D1, 1, "SPLIT"), action("IBM", D1, 2, "SPLIT"),
                action("IBM", D2, 1, "SPLIT"), action("SAP", D2, 1, "SPLIT")));

        // Two actions fall on D2, one from IBM and one from SAP.
        assertEquals(2, corporateActionDAO.findAllByDate(D2).size());
        // All three IBM actions, across both dates.
        assertEquals(3, corporateActionDAO.findAllDynamic("IBM", null, null).size());
        // With no symbol and D2 as the only argument, the two D2 actions match.
        assertEquals(2, corporateActionDAO.findAllDynamic(null, D2, null).size());
        // The range D1 to D1 returns both IBM actions on D1, so both bounds are inclusive.
        assertEquals(2, corporateActionDAO.findAllByAssetsAndDateRange(Sets.newHashSet("IBM"), D1, D1).size());
        assertEquals(4, corporateActionDAO.findAllByAssetsAndDateRange(Sets.newHashSet("IBM", "SAP"), null, null).size());
        // An empty symbol set gives an empty list, not an error.
        assertTrue(corporateActionDAO.findAllByAssetsAndDateRange(Collections.<String>emptySet(), null, null).isEmpty());

        // A key without a sequence number takes every action of the asset on the date.
        assertEquals(2, corporateActionDAO.delete(key("IBM", D1, null)));
        // Only IBM's D2 action is left.
        assertEquals(1, corporateActionDAO.findAllDynamic("IBM", null, null).size());

        // An asset's actions go with it.
        assetDAO.delete(assetDAO.findByPrimarySymbol("SAP").getAssetId());
        // Deleting SAP also removed its only corporate action.
        assertTrue(corporateActionDAO.findAllDynamic("SAP", null, null).isEmpty());
    }
}
