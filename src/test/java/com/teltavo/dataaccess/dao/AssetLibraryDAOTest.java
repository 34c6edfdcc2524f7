/*
 * Tests FutureAssetDAO and LastKnownIdentifierDAO against a database schema that is reset before
 * every test, with the assets ESU0 and IBM already present. The test checks that a future asset
 * row exists only while its asset exists, and that a future's benchmark is read from a
 * MARKET_ASSET data table built during the test. For last known dates, it checks that a list save
 * only moves each asset's date forward, while a single save overwrites the date. A raw SQL helper
 * reads the stored date so the check does not depend on the DAO under test.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.FutureAssetDTO;
import com.teltavo.dataaccess.dto.LastKnownIdentifierDTO;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Future assets and last known identifiers of assets against PostgreSQL.
 */
public class AssetLibraryDAOTest {

    /**
     * Base date for every test; the other dates are offsets from it, e.g. DAY.minusDays(5) is
     * 2020-06-25 and DAY.plusDays(1) is 2020-07-01.
     */
    private static final LocalDate DAY = new LocalDate(2020, 6, 30);

    private Injector injector;
    private FutureAssetDAO futureAssetDAO;
    private LastKnownIdentifierDAO lastKnownIdentifierDAO;
    /**
     * Id that LibraryFixtures.asset returned for ESU0; it is used as asset_id in the raw DELETE
     * and INSERT statements.
     */
    private Integer futureId;

    @Before
    public void setUp() throws Exception {
        // The schema is reset before the injector and fixtures are built, so each test starts with
        // empty tables and sees no rows from another test.
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        futureAssetDAO = injector.getInstance(FutureAssetDAO.class);
        lastKnownIdentifierDAO = injector.getInstance(LastKnownIdentifierDAO.class);
        futureId = LibraryFixtures.asset("ESU0");
        LibraryFixtures.asset("IBM");
    }

    /**
     * The composite value is fixed, so only the benchmark differs between calls; this lets a later
     * save be told apart from the first.
     */
    private static FutureAssetDTO future(String symbol, String benchmark) {
        FutureAssetDTO future = new FutureAssetDTO();
        future.setPrimarySymbol(symbol);
        future.setBenchmarkRepresentingFutures(benchmark);
        future.setCompositeAssetRepresentingFutures("SPX_COMPOSITE");
        return future;
    }

    private static LastKnownIdentifierDTO known(String symbol, LocalDate date) {
        LastKnownIdentifierDTO known = new LastKnownIdentifierDTO();
        known.setPrimarySymbol(symbol);
        known.setDate(date);
        return known;
    }

    /**
     * Joins through asset so the date is looked up by symbol; the tests expect null once the row
     * is gone.
     */
    private static LocalDate lastKnownDate(String symbol) throws SQLException {
        return LibraryFixtures.date("SELECT l.dt FROM last_known_identifier l JOIN asset a ON a.asset_id = l.asset_id"
                + " WHERE a.primary_symbol = '" + symbol + "'");
    }

    @Test
    public void futureAssetIsStoredFoundUpdatedAndDeleted() throws Exception {
        futureAssetDAO.saveOrUpdate(future("ESU0", "SP500"));
        FutureAssetDTO found = futureAssetDAO.findById("ESU0");
        assertEquals("SP500", found.getBenchmarkRepresentingFutures());
        assertEquals("SPX_COMPOSITE", found.getCompositeAssetRepresentingFutures());

        // insertBatch on a symbol that is already stored is expected to replace its benchmark
        // without adding a second row, so findAll still has 1.
        futureAssetDAO.insertBatch(ImmutableList.of(future("ESU0", "SP100")));
        assertEquals("SP100", futureAssetDAO.findById("ESU0").getBenchmarkRepresentingFutures());
        assertEquals(1, futureAssetDAO.findAll().size());

        // delete returns the number of rows removed.
        assertEquals(1, futureAssetDAO.delete("ESU0"));
        assertNull(futureAssetDAO.findById("ESU0"));
    }

    @Test
    public void futureAssetNeedsItsAssetAndGoesWithIt() throws Exception {
        try {
            // NOSUCH has no asset row, so the save is expected to fail with SQLException rather
            // than store an orphan future.
            futureAssetDAO.saveOrUpdate(future("NOSUCH", "SP500"));
            fail("a future of an unknown asset is refused");
        } catch (SQLException expected) {
            // the future refers to its asset
        }
        futureAssetDAO.saveOrUpdate(future("ESU0", "SP500"));
        // The asset row is deleted directly, not through the DAO, and its future is expected to
        // disappear with it.
        LibraryFixtures.sql("DELETE FROM asset WHERE asset_id = " + futureId);
        assertTrue(futureAssetDAO.findAll().isEmpty());
    }

    @Test
    public void underlyingBenchmarkIsReadFromTheTableOfItsColumn() throws Exception {
        try {
            futureAssetDAO.getUnderlyingBenchmarkSymbol("ESU0", DAY);
            fail("without the column there is no table to read");
        } catch (SQLException expected) {
            // no column market_distributed_index yet
        }
        // The table and its column are created only after the failing call, so the first lookup
        // has nothing to read.
        String table = LibraryFixtures.dataTable(injector, DataTableType.MARKET_ASSET, "market_asset_futures");
        LibraryFixtures.dataColumn(injector, "market_asset_futures", "market_distributed_index", "TEXT");
        // Only DAY gets a row for ESU0 with the value SP500.
        LibraryFixtures.sql("INSERT INTO " + table + " (dt, asset_id, market_distributed_index) VALUES ('" + DAY + "', "
                + futureId + ", 'SP500')");

        assertEquals("SP500", futureAssetDAO.getUnderlyingBenchmarkSymbol("ESU0", DAY));
        // There is no row for the next day, so the lookup is expected to give null, not an error.
        assertNull(futureAssetDAO.getUnderlyingBenchmarkSymbol("ESU0", DAY.plusDays(1)));
    }

    @Test
    public void lastKnownDatesAreStoredMovedOnlyForwardAndDeleted() throws Exception {
        // Trace: both assets start at DAY; IBM's earlier date DAY-5 is ignored and its date stays
        // DAY, while ESU0 moves forward to DAY+1.
        lastKnownIdentifierDAO.saveOrUpdate(ImmutableList.of(known("IBM", DAY), known("ESU0", DAY)));
        lastKnownIdentifierDAO.saveOrUpdate(ImmutableList.of(known("IBM", DAY.minusDays(5))));
        lastKnownIdentifierDAO.saveOrUpdate(ImmutableList.of(known("ESU0", DAY.plusDays(1))));
        assertEquals(DAY, lastKnownDate("IBM"));
        assertEquals(DAY.plusDays(1), lastKnownDate("ESU0"));

        // a single identifier takes the given date whatever it is
        lastKnownIdentifierDAO.saveOrUpdate(known("IBM", DAY.minusDays(5)));
        assertEquals(DAY.minusDays(5), lastKnownDate("IBM"));

        // deleteAll takes symbols; after it the raw lookup finds no row.
        lastKnownIdentifierDAO.deleteAll(ImmutableSet.of("IBM", "ESU0"));
        assertNull(lastKnownDate("IBM"));
    }

    @Test
    public void eachListedAssetMovesToItsOwnDate() throws Exception {
        lastKnownIdentifierDAO.saveOrUpdate(ImmutableList.of(known("IBM", DAY), known("ESU0", DAY)));
        // A single batch that gives each asset a different later date must move each asset to its
        // own date and not to one shared value.
        lastKnownIdentifierDAO.saveOrUpdate(ImmutableList.of(known("IBM", DAY.plusDays(1)), known("ESU0", DAY.plusDays(3))));
        assertEquals(DAY.plusDays(1), lastKnownDate("IBM"));
        assertEquals(DAY.plusDays(3), lastKnownDate("ESU0"));
    }

    @Test
    public void identifiersAreReadAtTheLastKnownDate() throws Exception {
        String table = LibraryFixtures.dataTable(injector, DataTableType.IDENTIFIER_ASSET, "identifier_asset_ids");
        DataColumnDirectoryDTO cusip = LibraryFixtures.dataColumn(injector, "identifier_asset_ids", "CUSIP", "TEXT");
        // INSERT ... SELECT gives every asset a CUSIP of 'C-' plus its symbol, so IBM gets C-IBM
        // and ESU0 gets C-ESU0.
        LibraryFixtures.sql("INSERT INTO " + table + " (dt, asset_id, cusip) SELECT '" + DAY + "', asset_id, 'C-' || primary_symbol"
                + " FROM asset");
        // Only IBM has a last-known row, so get is expected to return IBM alone even though ESU0
        // also has a CUSIP.
        lastKnownIdentifierDAO.saveOrUpdate(known("IBM", DAY));

        Set<LastKnownIdentifierDTO> found = lastKnownIdentifierDAO.get(ImmutableSet.of(cusip));
        assertEquals(1, found.size());
        LastKnownIdentifierDTO ibm = found.iterator().next();
        assertEquals("IBM", ibm.getPrimarySymbol());
        assertEquals(DAY, ibm.getDate());
        // The map is keyed by the column's display name CUSIP and holds the value found at IBM's
        // last known date.
        assertEquals(ImmutableMap.of("CUSIP", "C-IBM"), ibm.getIdentifiersMap());
    }
}
