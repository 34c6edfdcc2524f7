/*
 * Each test resets the schema and takes a family DAO and a trading-dates DAO from a fresh
 * injector. The tests check how a family is saved, found by id and name, and deleted, how its
 * dates are stored and queried by range, and how dates depend on their family. The dates are
 * stored under a family name, so the family must be stored first.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.ModelFamilyDTO;
import com.teltavo.dataaccess.dto.ModelFamilyTradingDatesDTO;
import com.teltavo.dataaccess.key.ModelFamilyTradingDatesKey;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Model families and their trading dates against PostgreSQL.
 */
public class ModelFamilyDAOTest {

    private static final LocalDate MONDAY = new LocalDate(2020, 6, 1);

    private ModelFamilyDAO familyDAO;
    private ModelFamilyTradingDatesDAO tradingDatesDAO;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        Injector injector = TestDatabase.daoInjector();
        familyDAO = injector.getInstance(ModelFamilyDAO.class);
        tradingDatesDAO = injector.getInstance(ModelFamilyTradingDatesDAO.class);
    }

    private static ModelFamilyDTO family(String name, String description) {
        ModelFamilyDTO family = new ModelFamilyDTO();
        family.setModelFamilyName(name);
        family.setDescription(description);
        return family;
    }

    private static ModelFamilyTradingDatesDTO tradingDate(String familyName, LocalDate date) {
        ModelFamilyTradingDatesDTO tradingDate = new ModelFamilyTradingDatesDTO();
        tradingDate.setModelFamilyName(familyName);
        tradingDate.setDate(date);
        return tradingDate;
    }

    @Test
    public void familyIsStoredFoundAndDeletedAndAnExistingNameIsKept() throws Exception {
        // saveOrUpdate returns the DTO with its generated id set.
        Integer id = familyDAO.saveOrUpdate(family("US", "first")).getModelFamilyId();
        assertNotNull(id);
        assertEquals("US", familyDAO.findById(id).getModelFamilyName());
        assertTrue(familyDAO.nameExists("US"));

        // A second family with an existing name leaves the stored row as it was: the description
        // stays "first" and there is still one family.
        familyDAO.saveOrUpdate(family("US", "second"));
        assertEquals("first", familyDAO.findByName("US").getDescription());
        assertEquals(1, familyDAO.findAll().size());

        assertEquals(1, familyDAO.deleteByModelName("US"));
        assertFalse(familyDAO.nameExists("US"));
        assertNull(familyDAO.findByName("US"));
        // The family is already gone by name, so deleting by its id removes 0 rows.
        assertEquals(0, familyDAO.delete(id));
    }

    @Test
    public void tradingDatesAreStoredFoundInARangeAndDeleted() throws Exception {
        familyDAO.saveOrUpdate(family("US", null));
        // Five dates in a row, MONDAY through MONDAY + 4.
        for (int day = 0; day < 5; day++) {
            tradingDatesDAO.saveOrUpdate(tradingDate("US", MONDAY.plusDays(day)));
        }
        // the same date again is kept once
        tradingDatesDAO.saveOrUpdate(tradingDate("US", MONDAY));
        assertEquals(5, tradingDatesDAO.findAll().size());
        assertEquals("US", tradingDatesDAO.findById(new ModelFamilyTradingDatesKey("US", MONDAY)).getModelFamilyName());

        // Both bounds are inclusive, so days 1 to 2 give exactly those two dates in ascending
        // order.
        assertEquals(ImmutableList.of(MONDAY.plusDays(1), MONDAY.plusDays(2)),
                tradingDatesDAO.findDatesPresent("US", MONDAY.plusDays(1), MONDAY.plusDays(2)));
        // Null bounds give all five dates; an unknown family gives an empty list.
        assertEquals(5, tradingDatesDAO.findDatesPresent("US", null, null).size());
        assertTrue(tradingDatesDAO.findDatesPresent("EU", null, null).isEmpty());

        assertEquals(1, tradingDatesDAO.delete(new ModelFamilyTradingDatesKey("US", MONDAY)));
        assertNull(tradingDatesDAO.findById(new ModelFamilyTradingDatesKey("US", MONDAY)));
        // Four dates remain after one was deleted by key, and deleting the family's dates removes
        // them all.
        assertEquals(4, tradingDatesDAO.deleteModelFamily("US"));
    }

    @Test
    public void tradingDatesNeedTheirFamilyAndGoWithIt() throws Exception {
        try {
            // EU was never stored, so this save is expected to throw.
            tradingDatesDAO.saveOrUpdate(tradingDate("EU", MONDAY));
            fail("a date of an unknown family is refused");
        } catch (SQLException expected) {
            // the date refers to its family
        }
        familyDAO.saveOrUpdate(family("US", null));
        tradingDatesDAO.saveOrUpdate(tradingDate("US", MONDAY));
        // Deleting the family also removes its trading dates, as the empty list below shows.
        familyDAO.deleteByModelName("US");
        assertTrue(tradingDatesDAO.findAll().isEmpty());
    }
}
