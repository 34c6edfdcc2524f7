/*
 * Exercises the portfolio, account, tag and link DAOs with JUnit against a database schema that is
 * reset before every test, so each test sees only the seeded portfolio types and reference value
 * types. Each DAO is taken from a Guice injector built by TestDatabase. Small helpers build DTOs
 * and keys that refer to other rows by name, not by id. Parent rows such as portfolios, tags,
 * accounts and currencies are saved before the rows that name them. The tests check that a second
 * save with the same natural key updates the row or adds nothing, that deletes return their row
 * counts, and that deleting a parent also removes its dependent rows.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.AccountDTO;
import com.teltavo.dataaccess.dto.AccountPortfolioDTO;
import com.teltavo.dataaccess.dto.AccountTagDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.PortfolioDTO;
import com.teltavo.dataaccess.dto.PortfolioDataDTO;
import com.teltavo.dataaccess.dto.PortfolioDefaultsDTO;
import com.teltavo.dataaccess.dto.PortfolioRefValueTypeDTO;
import com.teltavo.dataaccess.dto.PortfolioTagDTO;
import com.teltavo.dataaccess.dto.PortfolioTypeDTO;
import com.teltavo.dataaccess.dto.TagDTO;
import com.teltavo.dataaccess.key.AccountPortfolioKey;
import com.teltavo.dataaccess.key.AccountTagKey;
import com.teltavo.dataaccess.key.PortfolioDataKey;
import com.teltavo.dataaccess.key.PortfolioTagKey;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.ReferenceValueType;
import com.teltavo.testutil.TestDatabase;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Accounts, portfolios, their dated data, defaults, tags and types against PostgreSQL.
 */
public class AccountPortfolioDAOTest {

    /**
     * The two portfolio data dates; D1 sorts before D2, and the ordered date lists and range
     * bounds asserted below depend on that.
     */
    private static final LocalDate D1 = new LocalDate(2020, 3, 31);
    private static final LocalDate D2 = new LocalDate(2020, 6, 30);

    /**
     * Kept as a field so tests can fetch further DAOs besides the three cached below.
     */
    private Injector injector;
    private PortfolioDAO portfolioDAO;
    private PortfolioDataDAO portfolioDataDAO;
    private TagDAO tagDAO;

    @Before
    public void setUp() throws Exception {
        // Runs before the injector is built, so counts such as the three remaining portfolio types
        // or an empty findAll hold in every test, whatever order the tests run in.
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        portfolioDAO = injector.getInstance(PortfolioDAO.class);
        portfolioDataDAO = injector.getInstance(PortfolioDataDAO.class);
        tagDAO = injector.getInstance(TagDAO.class);
    }

    /**
     * The type is passed by name and must be one of the seeded types (NUMBER, SHARES, CURRENCY).
     * The description built here, for example "Growth portfolio", is asserted in the link test.
     * The DTO returned by saveOrUpdate carries the generated id that later tests delete by.
     */
    private PortfolioDTO savePortfolio(String name, String type) throws Exception {
        PortfolioDTO dto = new PortfolioDTO();
        dto.setName(name);
        dto.setDescription(name + " portfolio");
        dto.setPortfolioTypeName(type);
        dto.setHoldingsColumnDisplayName("analyst." + name);
        return portfolioDAO.saveOrUpdate(dto);
    }

    /**
     * The description is the name plus " tag", so "equity" gives "equity tag", the value the link
     * lookups assert.
     */
    private void saveTag(String name) throws Exception {
        TagDTO tag = new TagDTO();
        tag.setName(name);
        tag.setDescription(name + " tag");
        tagDAO.saveOrUpdate(tag);
    }

    /**
     * Sets only the portfolio name and the date, the two fields that together identify a data row.
     */
    private static PortfolioDataDTO data(String portfolioName, LocalDate date) {
        PortfolioDataDTO dto = new PortfolioDataDTO();
        dto.setPortfolioName(portfolioName);
        dto.setPortfolioDate(date);
        return dto;
    }

    /**
     * A null date is allowed here; delete treats such a key as covering every date of the
     * portfolio.
     */
    private static PortfolioDataKey dataKey(String portfolioName, LocalDate date) {
        PortfolioDataKey key = new PortfolioDataKey();
        key.setPortfolioName(portfolioName);
        key.setPortfolioDate(date);
        return key;
    }

    @Test
    public void portfolioTypesAndReferenceValueTypesOfTheModelAreSeeded() throws Exception {
        PortfolioTypeDAO typeDAO = injector.getInstance(PortfolioTypeDAO.class);
        // Checks only the three unit types that the tests use as portfolio type names.
        for (UnitType unitType : new UnitType[] {UnitType.NUMBER, UnitType.SHARES, UnitType.CURRENCY}) {
            assertNotNull(unitType.getName(), typeDAO.findByName(unitType.getName()));
        }
        PortfolioRefValueTypeDAO refDAO = injector.getInstance(PortfolioRefValueTypeDAO.class);
        for (ReferenceValueType type : ReferenceValueType.values()) {
            // Each enum constant must be stored under its name with the same description.
            assertEquals(type.getDescription(), refDAO.findByName(type.getName()).getDescription());
        }
        // Comparing counts shows that no reference value types are stored beyond the enum's
        // constants.
        assertEquals(ReferenceValueType.values().length, refDAO.findAll().size());
    }

    @Test
    public void portfolioTypeAndReferenceValueTypeAreStoredUpdatedAndDeletedButNotWhileUsed() throws Exception {
        PortfolioTypeDAO typeDAO = injector.getInstance(PortfolioTypeDAO.class);
        PortfolioTypeDTO type = new PortfolioTypeDTO();
        type.setName("PRICE");
        typeDAO.saveOrUpdate(type);
        // saveOrUpdate writes the generated id back into the DTO that was passed in.
        assertNotNull(type.getPortfolioTypeId());
        type.setDescription("Price-based portfolio");
        // The id is now set, so this second save updates the row instead of inserting another.
        typeDAO.saveOrUpdate(type);
        assertEquals("Price-based portfolio", typeDAO.findById(type.getPortfolioTypeId()).getDescription());
        assertEquals(1, typeDAO.delete(type.getPortfolioTypeId()));
        // After PRICE is removed, only the three seeded types are left.
        assertEquals(3, typeDAO.findAll().size());

        PortfolioRefValueTypeDAO refDAO = injector.getInstance(PortfolioRefValueTypeDAO.class);
        PortfolioRefValueTypeDTO ref = new PortfolioRefValueTypeDTO();
        ref.setName("Gross Value");
        refDAO.saveOrUpdate(ref);
        ref.setDescription("Gross value of the holdings");
        refDAO.saveOrUpdate(ref);
        assertEquals("Gross value of the holdings", refDAO.findById(ref.getPortfolioRefValueTypeId()).getDescription());
        assertEquals(1, refDAO.delete(ref.getPortfolioRefValueTypeId()));
        // findByName returns null, not an exception, when no row matches.
        assertNull(refDAO.findByName("Gross Value"));

        // Growth now refers to SHARES, so deleting SHARES has to fail; the test accepts any
        // exception.
        savePortfolio("Growth", "SHARES");
        try {
            typeDAO.delete(typeDAO.findByName("SHARES").getPortfolioTypeId());
            fail("portfolio type in use deleted");
        } catch (Exception expected) {
            // a portfolio still has this type
        }
    }

    @Test
    public void portfolioIsStoredFoundUpdatedAndDeleted() throws Exception {
        PortfolioDTO dto = savePortfolio("Growth", "SHARES");
        assertNotNull(dto.getPortfolioId());
        PortfolioDTO found = portfolioDAO.findByPortfolioName("Growth");
        assertEquals("SHARES", found.getPortfolioTypeName());
        // The reference value type is optional and comes back null when it was never set.
        assertNull(found.getPortfolioRefValueTypeName());
        assertEquals("analyst.Growth", found.getHoldingsColumnDisplayName());

        // The reference value type is also given by name; it is read back as "Net Value", the name
        // of NET_VALUE.
        dto.setPortfolioRefValueTypeName(ReferenceValueType.NET_VALUE.getName());
        portfolioDAO.saveOrUpdate(dto);
        assertEquals("Net Value", portfolioDAO.findById(dto.getPortfolioId()).getPortfolioRefValueTypeName());
        assertEquals(1, portfolioDAO.findByType("SHARES").size());
        // NUMBER exists as a type, but no portfolio uses it, so the result is an empty list.
        assertTrue(portfolioDAO.findByType("NUMBER").isEmpty());

        assertEquals(1, portfolioDAO.delete(dto.getPortfolioId()));
        assertNull(portfolioDAO.findByPortfolioName("Growth"));
        assertTrue(portfolioDAO.findAll().isEmpty());
    }

    @Test
    public void portfolioDataIsStoredPerDateFoundUpdatedAndDeleted() throws Exception {
        // The USD currency row is saved before the data row so that the currency the data row
        // names already exists.
        savePortfolio("Growth", "CURRENCY");
        CurrencyDTO usd = new CurrencyDTO();
        usd.setIsoCode("USD");
        injector.getInstance(CurrencyDAO.class).saveOrUpdate(usd);
        // exists is false while the portfolio has no data rows, even though the portfolio itself
        // is stored.
        assertFalse(portfolioDataDAO.exists("Growth"));

        PortfolioDataDTO first = data("Growth", D1);
        first.setPortfolioRefSizeValue(1000000.0);
        first.setPortfolioRefSizeCurrency("USD");
        portfolioDataDAO.saveOrUpdate(first);
        // A second date with no size fields set, so the portfolio has two data rows.
        portfolioDataDAO.saveOrUpdate(data("Growth", D2));
        assertTrue(portfolioDataDAO.exists("Growth"));
        PortfolioDataDTO found = portfolioDataDAO.findById(dataKey("Growth", D1));
        assertEquals("USD", found.getPortfolioRefSizeCurrency());
        assertEquals(Double.valueOf(1000000.0), found.getPortfolioRefSizeValue());
        // The type name was never set on the data DTO; it is filled in from the portfolio when the
        // row is read.
        assertEquals("CURRENCY", found.getPortfolioTypeName());

        // Name and date identify the row, so this updates it.
        first.setPortfolioRefSizeValue(2000000.0);
        // Saving with the same name and date overwrites the value; no new row is added, as the
        // count of two further down shows.
        portfolioDataDAO.saveOrUpdate(first);
        assertEquals(Double.valueOf(2000000.0), portfolioDataDAO.findById(dataKey("Growth", D1)).getPortfolioRefSizeValue());

        // With no bounds, every date comes back in ascending order.
        assertEquals(Lists.newArrayList(D1, D2), portfolioDataDAO.findDatesPresent("Growth", null, null));
        // A lower bound of D2 keeps D2, so the bound is inclusive.
        assertEquals(Lists.newArrayList(D2), portfolioDataDAO.findDatesPresent("Growth", D2, null));
        // With no start and an end of D1, only the D1 row matches, so the end bound is inclusive
        // as well.
        assertEquals(1, portfolioDataDAO.findAllDynamic("Growth", null, D1).size());
        // findAllByDate looks across all portfolios for one date.
        assertEquals(1, portfolioDataDAO.findAllByDate(D2).size());
        assertEquals(2, portfolioDataDAO.findAll().size());
        // An unknown portfolio name gives an empty list, not null.
        assertTrue(portfolioDataDAO.findDatesPresent("Value", null, null).isEmpty());

        assertEquals(1, portfolioDataDAO.delete(dataKey("Growth", D1)));
        assertNull(portfolioDataDAO.findById(dataKey("Growth", D1)));
        // A key without a date removes every date.
        portfolioDataDAO.saveOrUpdate(data("Growth", D1));
        // D1 was saved again, so two rows (D1 and D2) exist and the date-less key deletes and
        // counts both.
        assertEquals(2, portfolioDataDAO.delete(dataKey("Growth", null)));
        assertFalse(portfolioDataDAO.exists("Growth"));
    }

    @Test
    public void portfolioDefaultsAreStoredFoundAndDeletedPerPortfolio() throws Exception {
        savePortfolio("Growth", "NUMBER");
        PortfolioDefaultsDAO dao = injector.getInstance(PortfolioDefaultsDAO.class);
        // Two defaults share the parameter name "benchmark" with different values, and both are
        // kept, so three rows are stored.
        dao.save(defaults("Growth", "riskModel", "model1"));
        dao.saveBatch(Lists.newArrayList(defaults("Growth", "benchmark", "b1"), defaults("Growth", "benchmark", "b2")));
        assertEquals(3, dao.findByPortfolio("Growth").size());
        // deleteByPortfolio returns the number of rows it removed.
        assertEquals(3, dao.deleteByPortfolio("Growth"));
        assertTrue(dao.findByPortfolio("Growth").isEmpty());
    }

    private static PortfolioDefaultsDTO defaults(String portfolioName, String name, String value) {
        PortfolioDefaultsDTO dto = new PortfolioDefaultsDTO();
        dto.setPortfolioName(portfolioName);
        dto.setParamName(name);
        dto.setParamValue(value);
        return dto;
    }

    @Test
    public void portfolioTagIsStoredOnceFoundBothWaysAndDeleted() throws Exception {
        savePortfolio("Growth", "NUMBER");
        saveTag("equity");
        PortfolioTagDAO dao = injector.getInstance(PortfolioTagDAO.class);
        PortfolioTagDTO link = new PortfolioTagDTO();
        link.setPortfolioName("Growth");
        // The link names the tag "Equity" while the tag was saved as "equity"; the lookups below
        // by "equity" still find this link.
        link.setTagName("Equity");
        dao.saveOrUpdate(link);
        // Saving the same link twice leaves one row.
        dao.saveOrUpdate(link);
        assertEquals(1, dao.findAll().size());
        // The tag description is filled in from the tag row, so the link DTO carries "equity tag".
        assertEquals("equity tag", dao.findAllTagsPresent("Growth").get(0).getTagDescription());
        assertEquals("Growth", dao.findAllByTag("equity").get(0).getPortfolioName());

        PortfolioTagKey key = new PortfolioTagKey();
        key.setPortfolioName("Growth");
        key.setTagName("equity");
        assertNotNull(dao.findById(key));
        assertEquals(1, dao.delete(key));
        assertNull(dao.findById(key));
    }

    @Test
    public void deletingAPortfolioOrATagTakesTheirLinksAndDataAlong() throws Exception {
        PortfolioDTO growth = savePortfolio("Growth", "NUMBER");
        savePortfolio("Value", "NUMBER");
        saveTag("equity");
        PortfolioTagDAO portfolioTagDAO = injector.getInstance(PortfolioTagDAO.class);
        // Both portfolios are linked to the same tag, so after Growth goes, exactly one link must
        // remain.
        for (String name : new String[] {"Growth", "Value"}) {
            PortfolioTagDTO link = new PortfolioTagDTO();
            link.setPortfolioName(name);
            link.setTagName("equity");
            portfolioTagDAO.saveOrUpdate(link);
        }
        portfolioDataDAO.saveOrUpdate(data("Growth", D1));
        injector.getInstance(PortfolioDefaultsDAO.class).save(defaults("Growth", "riskModel", "model1"));
        AccountDTO account = account("Pension");
        // The account is saved before the link, since the link refers to it by name.
        injector.getInstance(AccountDAO.class).saveOrUpdate(account);
        injector.getInstance(AccountPortfolioDAO.class).saveOrUpdate(accountPortfolio("Pension", "Growth"));

        // Deleting the portfolio also removes its data rows, defaults, account links and tag link;
        // Value's tag link is left in place.
        portfolioDAO.delete(growth.getPortfolioId());
        assertFalse(portfolioDataDAO.exists("Growth"));
        assertTrue(injector.getInstance(PortfolioDefaultsDAO.class).findByPortfolio("Growth").isEmpty());
        assertTrue(injector.getInstance(AccountPortfolioDAO.class).findAllByAccount("Pension").isEmpty());
        assertEquals(1, portfolioTagDAO.findAll().size());

        // Deleting the tag removes Value's link, but the portfolio itself stays.
        tagDAO.deleteByTagName("equity");
        assertTrue(portfolioTagDAO.findAllTagsPresent("Value").isEmpty());
        assertNotNull(portfolioDAO.findByPortfolioName("Value"));
    }

    private static AccountDTO account(String name) {
        AccountDTO dto = new AccountDTO();
        dto.setName(name);
        dto.setDescription(name + " account");
        return dto;
    }

    private static AccountPortfolioDTO accountPortfolio(String accountName, String portfolioName) {
        AccountPortfolioDTO dto = new AccountPortfolioDTO();
        dto.setAccountName(accountName);
        dto.setPortfolioName(portfolioName);
        return dto;
    }

    @Test
    public void accountIsStoredFoundUpdatedAndDeleted() throws Exception {
        AccountDAO dao = injector.getInstance(AccountDAO.class);
        // saveOrUpdate returns a DTO that carries the generated id.
        AccountDTO dto = dao.saveOrUpdate(account("Pension"));
        assertNotNull(dto.getAccountId());
        dto.setDescription("Pension fund");
        dao.saveOrUpdate(dto);
        assertEquals("Pension fund", dao.findByName("Pension").getDescription());
        assertEquals("Pension", dao.findById(dto.getAccountId()).getName());
        assertEquals(1, dao.findAll().size());
        assertEquals(1, dao.delete(dto.getAccountId()));
        assertNull(dao.findByName("Pension"));
    }

    @Test
    public void accountPortfoliosAndTagsAreLinkedOnceFoundBothWaysAndUnlinked() throws Exception {
        injector.getInstance(AccountDAO.class).saveOrUpdate(account("Pension"));
        savePortfolio("Growth", "NUMBER");
        saveTag("equity");

        AccountPortfolioDAO linkDAO = injector.getInstance(AccountPortfolioDAO.class);
        linkDAO.saveOrUpdate(accountPortfolio("Pension", "Growth"));
        // Saving the same pair a second time adds no second row.
        linkDAO.saveOrUpdate(accountPortfolio("Pension", "Growth"));
        assertEquals(1, linkDAO.findAll().size());
        AccountPortfolioDTO link = linkDAO.findAllByAccount("Pension").get(0);
        // The portfolio and account descriptions are filled in on the link from the rows it refers
        // to.
        assertEquals("Growth portfolio", link.getPortfolioDescription());
        assertEquals("Pension account", linkDAO.findAllByPortfolio("Growth").get(0).getAccountDescription());
        AccountPortfolioKey linkKey = new AccountPortfolioKey();
        linkKey.setAccountName("Pension");
        linkKey.setPortfolioName("Growth");
        // The key holds both names; delete returns the number of links removed.
        assertEquals(1, linkDAO.delete(linkKey));
        assertNull(linkDAO.findById(linkKey));

        AccountTagDAO tagLinkDAO = injector.getInstance(AccountTagDAO.class);
        AccountTagDTO tagLink = new AccountTagDTO();
        tagLink.setAccountName("Pension");
        tagLink.setTagName("equity");
        tagLinkDAO.saveOrUpdate(tagLink);
        // As with portfolio links, a repeated save of the same account and tag leaves one row.
        tagLinkDAO.saveOrUpdate(tagLink);
        assertEquals(1, tagLinkDAO.findAll().size());
        assertEquals("equity tag", tagLinkDAO.findAllTagsPresent("Pension").get(0).getTagDescription());
        assertEquals("Pension", tagLinkDAO.findAllByTag("equity").get(0).getAccountName());
        AccountTagKey tagKey = new AccountTagKey();
        tagKey.setAccountName("Pension");
        tagKey.setTagName("equity");
        assertEquals(1, tagLinkDAO.delete(tagKey));
        assertNull(tagLinkDAO.findById(tagKey));
    }
}
