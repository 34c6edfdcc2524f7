/*
 * Each test resets the schema, builds a fresh injector and exercises one reference-data DAO:
 * store, find, update and delete, plus the uniqueness each table enforces. Saving without an id
 * inserts and writes the generated id back into the DTO; saving again with that id updates the
 * same row. rowCount reads a table directly over JDBC, outside the DAOs.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.AppUserDTO;
import com.teltavo.dataaccess.dto.BaseNameDescDTO;
import com.teltavo.dataaccess.dto.CountryDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.EntityDTO;
import com.teltavo.dataaccess.dto.TagDTO;
import com.teltavo.dataaccess.dto.UnitTypeDTO;
import com.teltavo.model.UnitType;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Unit types, currencies, countries, tags, entities, application users and the primary symbol
 * against PostgreSQL.
 */
public class ReferenceDataDAOTest {

    private Injector injector;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
    }

    @Test
    public void unitTypesOfTheModelAreSeededAndNewOnesStoredUpdatedAndDeleted() throws Exception {
        UnitTypeDAO dao = injector.getInstance(UnitTypeDAO.class);
        List<String> names = new ArrayList<String>();
        // Collects the seeded unit type names so each UnitType value can be checked against them.
        for (UnitTypeDTO dto : dao.findAll()) {
            names.add(dto.getName());
        }
        for (UnitType unitType : UnitType.values()) {
            // The message names the missing unit type if one is not seeded.
            assertTrue(unitType.getName(), names.contains(unitType.getName()));
        }
        // Data columns take their SQL type from here; currency values have no encrypted type.
        assertEquals("DOUBLE PRECISION", dao.findByName("NUMBER").getSqlDataType());
        assertNull(dao.findByName("PRICE").getSqlEncryptedDataType());

        UnitTypeDTO dto = new UnitTypeDTO();
        dto.setName("PERCENT");
        dto.setDescription("Percent");
        dto.setSqlDataType("DOUBLE PRECISION");
        dao.saveOrUpdate(dto);
        // The insert set the id, so the save with the new description updates this row rather than
        // adding one.
        assertNotNull(dto.getUnitTypeId());
        dto.setDescription("Percentage");
        dao.saveOrUpdate(dto);
        assertEquals("Percentage", dao.findById(dto.getUnitTypeId()).getDescription());
        assertEquals(1, dao.delete(dto.getUnitTypeId()));
        assertNull(dao.findByName("PERCENT"));
    }

    @Test
    public void currencyIsStoredFoundUpdatedAndDeleted() throws Exception {
        CurrencyDAO dao = injector.getInstance(CurrencyDAO.class);
        CurrencyDTO dto = new CurrencyDTO();
        dto.setIsoCode("EUR");
        dto.setDescription("Euro");
        dto.setStartDate(new LocalDate(1999, 1, 1));
        dao.saveOrUpdate(dto);
        assertNotNull(dto.getCurrencyId());
        assertEquals(new LocalDate(1999, 1, 1), dao.findByIsoCode("EUR").getStartDate());

        dto.setDescription("European euro");
        dao.saveOrUpdate(dto);
        assertEquals("European euro", dao.findById(dto.getCurrencyId()).getDescription());

        // Codes set the count; the second currency gets no start date.
        dao.insertBatch(new String[] {"GBP", "JPY"}, new LocalDate[] {new LocalDate(2000, 1, 1)}, null);
        // EUR plus GBP and JPY give 3 currencies.
        assertEquals(3, dao.findAll().size());
        assertNull(dao.findByIsoCode("JPY").getStartDate());

        assertEquals(1, dao.delete(dto.getCurrencyId()));
        assertNull(dao.findByIsoCode("EUR"));
        assertNull(dao.findById(dto.getCurrencyId()));
    }

    @Test
    public void aSecondCurrencyWithTheSameCodeIsRefused() throws Exception {
        CurrencyDAO dao = injector.getInstance(CurrencyDAO.class);
        dao.insertBatch(new String[] {"USD"}, null, null);
        try {
            // Storing USD a second time is expected to throw, and the count below shows the first
            // row is untouched.
            dao.insertBatch(new String[] {"USD"}, null, null);
            fail("duplicate ISO code stored");
        } catch (Exception expected) {
            // unique ISO code
        }
        assertEquals(1, dao.findAll().size());
    }

    @Test
    public void countryIsStoredFoundUpdatedAndDeleted() throws Exception {
        CountryDAO dao = injector.getInstance(CountryDAO.class);
        CountryDTO france = country("FR", "FRA", "France", 1.0);
        dao.saveOrUpdate(france);
        assertNotNull(france.getCountryId());
        // The same country is found by its three-letter code, its description and its id.
        assertEquals("France", dao.findByIsoCountryCode3("FRA").getDescription());
        assertEquals("FR", dao.findByDescription("France").getIsoCountryCode2());
        assertEquals(Double.valueOf(1.0), dao.findById(france.getCountryId()).getGmtOffset());

        // The batch inserts rows without an id and updates the one with an id.
        france.setGmtOffset(2.0);
        dao.saveOrUpdateBatch(Lists.newArrayList(france, country("JP", "JPN", "Japan", 9.0)));
        assertEquals(Double.valueOf(2.0), dao.findByIsoCountryCode2("FR").getGmtOffset());
        assertEquals(2, dao.findAll().size());

        // Deletes every country whose two-letter code is in the set, here only Japan.
        dao.deleteByIsoCode2sInBatch(Sets.newHashSet("JP"));
        assertNull(dao.findByIsoCountryCode2("JP"));
        assertEquals(1, dao.delete(france.getCountryId()));
        // France was the last country, so the table ends up empty.
        assertTrue(dao.findAll().isEmpty());
    }

    private static CountryDTO country(String iso2, String iso3, String description, double gmtOffset) {
        CountryDTO dto = new CountryDTO();
        dto.setIsoCountryCode2(iso2);
        dto.setIsoCountryCode3(iso3);
        dto.setDescription(description);
        dto.setGmtOffset(gmtOffset);
        return dto;
    }

    @Test
    public void tagIsStoredFoundUpdatedAndDeleted() throws Exception {
        TagDAO dao = injector.getInstance(TagDAO.class);
        TagDTO dto = new TagDTO();
        dto.setName("equity");
        dto.setDescription("Equity");
        dao.saveOrUpdate(dto);
        assertNotNull(dto.getTagId());
        dto.setDescription("Equity portfolios");
        dao.saveOrUpdate(dto);
        // Names match without regard to case, as model.Tag compares them.
        assertEquals("Equity portfolios", dao.findByName("EQUITY").getDescription());
        // The name is stored with the case it was given, even though finds ignore case.
        assertEquals("equity", dao.findById(dto.getTagId()).getName());
        assertEquals(1, dao.findAll().size());

        TagDTO sameName = new TagDTO();
        sameName.setName("Equity");
        try {
            // "Equity" differs from "equity" only in case, so this save is expected to throw.
            dao.saveOrUpdate(sameName);
            fail("tag name stored twice");
        } catch (Exception expected) {
            // unique without regard to case
        }

        // The case-insensitive match deletes the "equity" row, after which deleting by its id
        // removes 0.
        assertEquals(1, dao.deleteByTagName("Equity"));
        assertEquals(0, dao.delete(dto.getTagId()));
        assertNull(dao.findByName("equity"));
    }

    @Test
    public void entityIsStoredFoundUpdatedAndDeletedByIdOrName() throws Exception {
        EntityDAO dao = injector.getInstance(EntityDAO.class);
        EntityDTO first = entity("fund A");
        dao.saveOrUpdate(first);
        assertNotNull(first.getEntityId());
        first.setDescription("Fund A");
        dao.saveOrUpdate(first);
        assertEquals("Fund A", dao.findByName("fund A").getDescription());

        // Without an id the entity is deleted by name.
        dao.saveOrUpdate(entity("fund B"));
        assertEquals(1, dao.delete(entity("fund B")));
        assertEquals(1, dao.delete(first.getEntityId()));
        assertNull(dao.findById(first.getEntityId()));
        assertTrue(dao.findAll().isEmpty());
    }

    private static EntityDTO entity(String name) {
        EntityDTO dto = new EntityDTO();
        dto.setEntityName(name);
        return dto;
    }

    @Test
    public void appUserIsStoredFoundUpdatedAndDeleted() throws Exception {
        AppUserDAO dao = injector.getInstance(AppUserDAO.class);
        // No user exists before the first save.
        assertNull(dao.findByUsername("analyst"));
        AppUserDTO dto = new AppUserDTO();
        dto.setUsername("analyst");
        dao.saveOrUpdate(dto);
        assertNotNull(dto.getAppUserId());
        dto.setUsername("analyst2");
        dao.saveOrUpdate(dto);
        // The username changed but the id stayed, so the rename updated the existing row.
        assertEquals(dto.getAppUserId(), dao.findByUsername("analyst2").getAppUserId());
        assertEquals(1, dao.findAll().size());
        assertEquals(1, dao.delete(dto.getAppUserId()));
        assertNull(dao.findById(dto.getAppUserId()));
    }

    @Test
    public void primarySymbolIsOneRowThatASecondSaveOverwrites() throws Exception {
        PrimarySymbolDAO dao = injector.getInstance(PrimarySymbolDAO.class);
        // The table starts without a row, so find returns null.
        assertNull(dao.find());
        dao.saveOrUpdate(nameDesc("Ticker", "Exchange ticker"));
        dao.saveOrUpdate(nameDesc("ISIN", "International securities identification number"));
        assertEquals("ISIN", dao.find().getName());
        // After two saves there is still one row, holding the second name.
        assertEquals(1, rowCount("primary_symbol"));
    }

    private static BaseNameDescDTO nameDesc(String name, String description) {
        BaseNameDescDTO dto = new BaseNameDescDTO();
        dto.setName(name);
        dto.setDescription(description);
        return dto;
    }

    /**
     * The table name is placed directly into the SQL; count(*) always returns one row, so
     * rs.next() is called without a check.
     */
    static int rowCount(String table) throws SQLException {
        try (java.sql.Connection connection = java.sql.DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             java.sql.ResultSet rs = connection.createStatement().executeQuery("SELECT count(*) FROM " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
