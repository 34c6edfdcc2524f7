/*
 * Builds three SIMPLE assets, the currencies USD and EUR, one MARKET_ASSET table and three
 * columns: Beta (NUMBER), Sector (TEXT) and Close (PRICE, currency aware). It then tests
 * DataAssetDAO rows, DataAssetColumnDAO values, occurrences and tags, scrambled values, and
 * currency values. saveSet writes one date of Beta and Sector in a fixed order: asset rows first,
 * then the value batches, then one occurrence per column. Reads address columns by display name,
 * and results are grouped by symbol or date so the assertions can pick out single values.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataColumnOccurrenceDTO;
import com.teltavo.dataaccess.dto.DataColumnTagDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.TagDTO;
import com.teltavo.dataaccess.key.DataAssetColumnKey;
import com.teltavo.dataaccess.key.DataColumnOccurrenceKey;
import com.teltavo.dataaccess.key.DataColumnTagKey;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;
import com.teltavo.utils.encrypt.DigestUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * An attribute set (several asset columns of one table) saved for several dates and read back by
 * name and date, with its occurrences and tags, hidden values and currency values.
 */
public class AttributeDataDAOTest {

    /**
     * Display name by which the table and its columns are registered, and the name passed to the
     * row and occurrence methods.
     */
    private static final String TABLE = "market_asset_1";
    /**
     * D1 is before D2, so results ordered by date list D1 first.
     */
    private static final LocalDate D1 = new LocalDate(2013, 6, 28);
    private static final LocalDate D2 = new LocalDate(2013, 7, 31);
    /**
     * The value arrays passed to the batch methods are parallel to this order: index 0 is IBM, 1
     * is MSFT, 2 is SAP.
     */
    private static final String[] SYMBOLS = {"IBM", "MSFT", "SAP"};

    private Injector injector;
    private DataColumnDirectoryDAO columnDAO;
    private DataAssetDAO dataAssetDAO;
    private DataAssetColumnDAO valueDAO;
    private DataColumnOccurrenceDAO occurrenceDAO;
    private DataColumnTagDAO columnTagDAO;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        columnDAO = injector.getInstance(DataColumnDirectoryDAO.class);
        dataAssetDAO = injector.getInstance(DataAssetDAO.class);
        valueDAO = injector.getInstance(DataAssetColumnDAO.class);
        occurrenceDAO = injector.getInstance(DataColumnOccurrenceDAO.class);
        columnTagDAO = injector.getInstance(DataColumnTagDAO.class);

        List<AssetDTO> assets = new ArrayList<>();
        for (String symbol : SYMBOLS) {
            AssetDTO asset = new AssetDTO();
            asset.setPrimarySymbol(symbol);
            asset.setAssetType("SIMPLE");
            assets.add(asset);
        }
        // Assets and currencies are created before any row or value refers to them by symbol or
        // ISO code.
        injector.getInstance(AssetDAO.class).insertBatch(assets);
        for (String isoCode : new String[] {"USD", "EUR"}) {
            CurrencyDTO currency = new CurrencyDTO();
            currency.setIsoCode(isoCode);
            // The description is read back later ("EUR currency") by the currency test.
            currency.setDescription(isoCode + " currency");
            injector.getInstance(CurrencyDAO.class).saveOrUpdate(currency);
        }
        DataTableDirectoryDTO table = new DataTableDirectoryDTO();
        table.setDataTableTypeName(DataTableType.MARKET_ASSET.name());
        table.setTableDisplayName(TABLE);
        injector.getInstance(DataTableDirectoryDAO.class).saveOrUpdate(table);
        createColumn("Beta", "NUMBER", null, false);
        createColumn("Sector", "TEXT", null, false);
        // Close is the only currency-aware column, so only its values carry a currency.
        createColumn("Close", "PRICE", null, true);
    }

    /**
     * encryption is null for plain columns; the hidden-value test passes names such as "Hide
     * Value".
     */
    private void createColumn(String name, String unitType, String encryption, boolean currencyAware) throws SQLException {
        DataColumnDirectoryDTO column = new DataColumnDirectoryDTO();
        column.setDataTableDisplayName(TABLE);
        column.setColumnDisplayName(name);
        column.setUnitTypeName(unitType);
        column.setEncryptionTypeName(encryption);
        column.setCurrencyAware(currencyAware);
        columnDAO.saveOrUpdate(column);
    }

    /** Saves the set for one date the way AttributeManager does without COPY: rows, values, occurrences. */
    private void saveSet(LocalDate date, Double[] betas, String[] sectors) throws SQLException {
        // The table rows for all three symbols on the date are inserted before the value batches
        // write into them.
        dataAssetDAO.insertBatch(TABLE, SYMBOLS, date);
        valueDAO.replaceBatch("Beta", date, SYMBOLS, betas);
        valueDAO.replaceBatch("Sector", date, SYMBOLS, sectors);
        for (String name : new String[] {"Beta", "Sector"}) {
            DataColumnOccurrenceDTO occurrence = new DataColumnOccurrenceDTO();
            occurrence.setColumnDisplayName(name);
            occurrence.setDate(date);
            occurrenceDAO.saveOrUpdate(occurrence);
        }
    }

    /**
     * Keyed by symbol, so if a symbol appeared twice the later value would win; the tests rely on
     * one value per symbol and date.
     */
    private static Map<String, Object> valuesBySymbol(List<DataAssetColumnDTO<?>> dtos) {
        Map<String, Object> values = new HashMap<>();
        for (DataAssetColumnDTO<?> dto : dtos) {
            values.put(dto.getPrimarySymbol(), dto.getValue());
        }
        return values;
    }

    @Test
    public void attributeSetForSeveralDatesIsReadBackByNameAndDate() throws Exception {
        // SAP has a null Beta on D1, and the apostrophe in "Software's" checks that quoted text
        // survives the round trip.
        saveSet(D1, new Double[] {1.1, 0.9, null}, new String[] {"Tech", "Tech", "Software's"});
        saveSet(D2, new Double[] {1.2, 0.8, 1.0}, new String[] {"Tech", "Tech", "Software"});

        Map<String, Object> betasD1 = valuesBySymbol(valueDAO.findAllByDate("Beta", D1));
        // Only 2 of 3, because SAP's null Beta on D1 is expected not to be returned.
        assertEquals(2, betasD1.size());
        assertEquals(0.9, (Double) betasD1.get("MSFT"), 0.0);
        assertEquals("Software's", valuesBySymbol(valueDAO.findAllByDate("Sector", D1)).get("SAP"));
        assertEquals(1.0, (Double) valuesBySymbol(valueDAO.findAllByDate("Beta", D2)).get("SAP"), 0.0);
        List<DataAssetColumnDTO<?>> ibm = valueDAO.findAllByPrimarySymbol("Beta", "IBM");
        assertEquals(ImmutableList.of(D1, D2), ImmutableList.of(ibm.get(0).getDate(), ibm.get(1).getDate()));
        assertEquals("SIMPLE", ibm.get(0).getAssetType());
        // 5 = 2 Betas on D1 plus 3 on D2; null bounds leave the range open.
        assertEquals(5, valueDAO.findAllByDateRange("Beta", null, null).size());
        assertEquals(3, valueDAO.findAssetsInColumnByDateRange("Beta", D2, D2).size());
        assertEquals(1.2, (Double) valueDAO.findByKey(new DataAssetColumnKey("Beta", "IBM", D2)).getValue(), 0.0);
        // 6 = 3 symbols times 2 dates; a row exists even where its Beta is null.
        assertEquals(6, dataAssetDAO.findAll(TABLE).size());

        // several columns of the table on one date, as rows of the asset
        Map<String, List<DataAssetColumnDTO<?>>> columns =
                valueDAO.findAllMultipleColumnsByDate(TABLE, ImmutableList.of("Beta", "Sector"), D1);
        assertEquals(2, columns.get("Beta").size());
        // Sector has all three values on D1, while Beta lacks SAP's null value.
        assertEquals(3, columns.get("Sector").size());

        assertEquals(ImmutableList.of(D1, D2), occurrenceDAO.findDatesPresentByColumnDisplayName("Beta", null, null));
        // With D2 as the lower bound and no upper bound, only D2 remains.
        assertEquals(ImmutableList.of(D2), occurrenceDAO.findDatesPresentByTableType(DataTableType.MARKET_ASSET, D2, null));
        assertEquals(ImmutableList.of("Beta", "Sector"), occurrenceDAO.findAllColumnDisplayNamesByDate(D1));
        Integer betaId = columnDAO.findByColumnDisplayName("Beta").getDataColumnId();
        assertTrue(occurrenceDAO.isDatePresentByColumnId(betaId, D2));
        assertEquals(ImmutableList.of(betaId), occurrenceDAO.getOccurrencesByColumnIdsAndDate(ImmutableList.of(betaId), D1));
        // Both dates fall within the inclusive range D1 to D2.
        assertEquals(ImmutableList.of(D1, D2), occurrenceDAO.findDatesPresentByColumnId(betaId, D1, D2));
    }

    @Test
    public void replacingADateClearsTheAssetsLeftOutAndAbsentKeysFindNothing() throws Exception {
        saveSet(D1, new Double[] {1.1, 0.9, 1.3}, new String[] {"Tech", "Tech", "Software"});
        // replaceBatch with only IBM is expected to clear the D1 Betas of MSFT and SAP, which
        // leaves a single value.
        valueDAO.replaceBatch("Beta", D1, new String[] {"IBM"}, new Double[] {2.0});
        assertEquals(1, valueDAO.findAllByDate("Beta", D1).size());

        DataAssetColumnDTO<Double> msft = new DataAssetColumnDTO<>();
        msft.setColumnDisplayName("Beta");
        msft.setPrimarySymbol("MSFT");
        msft.setDate(D1);
        msft.setValue(0.7);
        // A single value is written for MSFT, whose Beta was cleared by the replace.
        valueDAO.saveOrUpdate(msft);
        assertEquals(0.7, (Double) valueDAO.findByKey(new DataAssetColumnKey("Beta", "MSFT", D1)).getValue(), 0.0);
        assertEquals(1, valueDAO.delete(new DataAssetColumnKey("Beta", "MSFT", D1)));
        valueDAO.clearForDate("Sector", D1);
        assertTrue(valueDAO.findAllByDate("Sector", D1).isEmpty());

        // D2 was never saved, so lookups by date give an empty list and lookups by key give null.
        assertTrue(valueDAO.findAllByDate("Beta", D2).isEmpty());
        assertNull(valueDAO.findByKey(new DataAssetColumnKey("Beta", "IBM", D2)));
        assertNull(occurrenceDAO.findById(new DataColumnOccurrenceKey("Beta", D2)));
        assertEquals(1, occurrenceDAO.delete(new DataColumnOccurrenceKey("Beta", D1)));
        // After Beta's D1 occurrence is deleted, only Sector's D1 occurrence remains, so the
        // delete with a null date removes 1 and leaves none.
        assertEquals(1, occurrenceDAO.deleteByTableDisplayNameAndDateDynamic(TABLE, null));
        assertTrue(occurrenceDAO.findAll().isEmpty());
        // One row per symbol on D1 gives 3.
        assertEquals(3, dataAssetDAO.deleteByTableDisplayNameAndDate(TABLE, D1));
    }

    @Test
    public void columnsAreFoundWithAndWithoutTags() throws Exception {
        saveSet(D1, new Double[] {1.1, 0.9, 1.3}, new String[] {"Tech", "Tech", "Software"});
        TagDTO tag = new TagDTO();
        tag.setName("Risk");
        tag.setDescription("risk measures");
        injector.getInstance(TagDAO.class).saveOrUpdate(tag);
        DataColumnTagDTO betaTag = new DataColumnTagDTO();
        betaTag.setColumnDisplayName("Beta");
        betaTag.setTagName("Risk");
        columnTagDAO.saveOrUpdate(betaTag);
        // Saving the same tag link twice must not make a second link: a single delete later
        // returns 1 and leaves findAll empty.
        columnTagDAO.saveOrUpdate(betaTag);

        List<DataTableType> marketAssets = ImmutableList.of(DataTableType.MARKET_ASSET);
        assertEquals("risk measures", columnTagDAO.findAllTagsPresent("Beta").get(0).getTagDescription());
        assertEquals("Beta", columnTagDAO.findAllByTagAndTableType("Risk", marketAssets).get(0).getColumnDisplayName());
        // The tag is on a MARKET_ASSET column, so a USER_ASSET filter finds nothing.
        assertTrue(columnTagDAO.findAllByTagAndTableType("Risk", ImmutableList.of(DataTableType.USER_ASSET)).isEmpty());
        // Active means the column has an occurrence in the range; Beta has one on D1 but none from
        // D2 onward.
        assertEquals(1, columnTagDAO.findAllActiveByTagAndTableType("Risk", marketAssets, D1, D1).size());
        assertTrue(columnTagDAO.findAllActiveByTagAndTableType("Risk", marketAssets, D2, null).isEmpty());
        assertNotNull(columnTagDAO.findById(new DataColumnTagKey("Beta", "Risk")));

        // without tags: all columns of the table type, or those with data in the range
        assertEquals(3, columnDAO.findAllByTableTypeList(marketAssets).size());
        assertEquals(2, columnDAO.findAllActiveByTableTypeList(marketAssets, D1, D1).size());
        assertTrue(columnDAO.findAllActiveByTableTypeList(marketAssets, D2, null).isEmpty());

        assertEquals(1, columnTagDAO.delete(new DataColumnTagKey("Beta", "Risk")));
        assertTrue(columnTagDAO.findAll().isEmpty());
    }

    @Test
    public void hiddenValuesAreStoredScrambled() throws Exception {
        createColumn("Hidden Beta", "NUMBER", "Hide Value", false);
        createColumn("Hidden Sector", "TEXT", "Hide Value and Membership", false);
        // Values are scrambled with the symbol, date and column name, and are read back by
        // unscrambling with the same three values.
        DigestUtil digest = new DigestUtil();
        dataAssetDAO.insertBatch(TABLE, SYMBOLS, D1);
        // updateBatch writes into the rows just inserted; a hidden number is passed as a Long and
        // hidden text as bytes.
        valueDAO.updateBatch("Hidden Beta", D1, new String[] {"IBM"},
                new Long[] {digest.scrambleDouble(1.25, "IBM", D1, "Hidden Beta")});
        valueDAO.updateBatch("Hidden Sector", D1, new String[] {"IBM"},
                new byte[][] {digest.scrambleString("Tech", 8, "IBM", D1, "Hidden Sector")});

        // The DAO returns the stored scrambled form, which the test unscrambles to compare with
        // the original.
        Object beta = valueDAO.findAllByDate("Hidden Beta", D1).get(0).getValue();
        assertEquals(1.25, digest.unscrambleDouble((Long) beta, "IBM", D1, "Hidden Beta"), 0.0);
        Object sector = valueDAO.findAllByDate("Hidden Sector", D1).get(0).getValue();
        assertEquals("Tech", digest.unscrambleString((byte[]) sector, "IBM", D1, "Hidden Sector"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void currencyValuesCarryTheirCurrency() throws Exception {
        dataAssetDAO.insertBatch(TABLE, SYMBOLS, D1);
        // Only IBM and SAP get a Close; the currency array is parallel to the values, so IBM is
        // USD and SAP is EUR.
        valueDAO.updateBatch("Close", D1, new String[] {"IBM", "SAP"}, new Double[] {190.5, 95.0}, new String[] {"USD", "EUR"});

        Map<String, DataAssetColumnDTO<?>> closes = new HashMap<>();
        for (DataAssetColumnDTO<?> dto : valueDAO.findAllByDate("Close", D1)) {
            closes.put(dto.getPrimarySymbol(), dto);
        }
        // MSFT has no Close on D1, so only 2 values are found.
        assertEquals(2, closes.size());
        assertEquals("EUR", closes.get("SAP").getCurrencyValue());
        // The currency's description comes back with the value, as saved in setUp.
        assertEquals("EUR currency", closes.get("SAP").getCurrencyDescription());
        assertTrue(closes.get("SAP").getIncludesCurrency());
        assertEquals(190.5, (Double) closes.get("IBM").getValue(), 0.0);

        // values read back with their currency are written back with it
        DataAssetColumnDTO<?> sap = valueDAO.findByKey(new DataAssetColumnKey("Close", "SAP", D1));
        assertEquals("EUR", sap.getCurrencyValue());
        // The value read back is written back unchanged; the cast fits the DTO<Object> list that
        // updateBatch takes, and both Closes must still be found afterward.
        valueDAO.updateBatch(ImmutableList.of((DataAssetColumnDTO<Object>) sap));
        Map<String, List<DataAssetColumnDTO<?>>> columns = valueDAO.findAllMultipleColumnsByDate(TABLE, ImmutableList.of("Close"), D1);
        assertEquals(2, columns.get("Close").size());
        // Replacing with only MSFT clears the D1 Closes of IBM and SAP, so the D1 range yields
        // MSFT alone, with its USD currency.
        valueDAO.replaceBatch("Close", D1, new String[] {"MSFT"}, new Double[] {30.0}, new String[] {"USD"});
        DataAssetColumnDTO<?> msft = valueDAO.findAllByDateRange("Close", D1, D1).get(0);
        assertEquals("MSFT", msft.getPrimarySymbol());
        assertEquals("USD", msft.getCurrencyValue());
    }
}
