/*
 * Exercises the currency and country data DAOs on a reset schema, with the currencies USD, EUR and
 * GBP saved before each test. Each test first registers a table of the given data table type and a
 * NUMBER column in it through createTableAndColumn. The currency test creates one row per currency
 * and date, then fills exchange rates into the column by batch update, batch replace, single save,
 * clear and delete; the country test writes values per country and date through batch replace
 * calls. Both check the counts and values read back by key, date, range and currency.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.CountryDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataCountryColumnDTO;
import com.teltavo.dataaccess.dto.DataCurrencyColumnDTO;
import com.teltavo.dataaccess.dto.DataCurrencyDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.key.DataCountryColumnKey;
import com.teltavo.dataaccess.key.DataCurrencyColumnKey;
import com.teltavo.dataaccess.key.DataCurrencyKey;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Currency attributes (exchange rates per currency and date) and country attributes.
 */
public class CurrencyCountryDataDAOTest {

    private static final LocalDate D1 = new LocalDate(2013, 6, 28);
    private static final LocalDate D2 = new LocalDate(2013, 7, 31);
    /**
     * Currency codes saved in setUp and reused as the row and rate batches.
     */
    private static final String[] CURRENCIES = {"USD", "EUR", "GBP"};

    private Injector injector;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        // Saves each code as a currency before any test refers to it.
        for (String isoCode : CURRENCIES) {
            CurrencyDTO currency = new CurrencyDTO();
            currency.setIsoCode(isoCode);
            injector.getInstance(CurrencyDAO.class).saveOrUpdate(currency);
        }
    }

    /**
     * Registers the table under its type name and adds a NUMBER column to it by display name; the
     * rate and value DAOs address that column.
     */
    private void createTableAndColumn(DataTableType type, String table, String column) throws SQLException {
        DataTableDirectoryDTO tableDTO = new DataTableDirectoryDTO();
        tableDTO.setDataTableTypeName(type.name());
        tableDTO.setTableDisplayName(table);
        injector.getInstance(DataTableDirectoryDAO.class).saveOrUpdate(tableDTO);
        DataColumnDirectoryDTO columnDTO = new DataColumnDirectoryDTO();
        columnDTO.setDataTableDisplayName(table);
        columnDTO.setColumnDisplayName(column);
        columnDTO.setUnitTypeName("NUMBER");
        injector.getInstance(DataColumnDirectoryDAO.class).saveOrUpdate(columnDTO);
    }

    /**
     * Maps each currency code to its value; a later entry for the same code would overwrite an
     * earlier one, so callers pass rows of a single date.
     */
    private static Map<String, Object> ratesByCurrency(List<DataCurrencyColumnDTO<?>> dtos) {
        Map<String, Object> rates = new HashMap<>();
        for (DataCurrencyColumnDTO<?> dto : dtos) {
            rates.put(dto.getIsoCode(), dto.getCurrencyValue());
        }
        return rates;
    }

    @Test
    public void exchangeRatesAreSavedAndReadBackByDate() throws Exception {
        createTableAndColumn(DataTableType.MARKET_CURRENCY, "market_currency_1", "FX.USD");
        DataCurrencyDAO rowDAO = injector.getInstance(DataCurrencyDAO.class);
        DataCurrencyColumnDAO rateDAO = injector.getInstance(DataCurrencyColumnDAO.class);
        // Rows for all three currencies on both dates, six in all, before any rate is set.
        rowDAO.insertBatch("market_currency_1", CURRENCIES, D1);
        rowDAO.insertBatch("market_currency_1", CURRENCIES, D2);
        rateDAO.updateBatch("FX.USD", D1, CURRENCIES, new Double[] {1.0, 1.30, 1.52});
        // D2 gets rates for USD and EUR only, so GBP on D2 has no rate yet.
        rateDAO.replaceBatch("FX.USD", D2, new String[] {"USD", "EUR"}, new Double[] {1.0, 1.31});

        Map<String, Object> ratesD1 = ratesByCurrency(rateDAO.findAllByDate("FX.USD", D1));
        assertEquals(3, ratesD1.size());
        assertEquals(1.52, (Double) ratesD1.get("GBP"), 0.0);
        // D2 has two rates, and with the three of D1 the column holds five.
        assertEquals(2, rateDAO.findAllByDate("FX.USD", D2).size());
        assertEquals(5, rateDAO.findAll("FX.USD").size());
        // The rate key is column, currency and date; EUR on D2 was set to 1.31 by the replace
        // above.
        assertEquals(1.31, (Double) rateDAO.findByKey(new DataCurrencyColumnKey("FX.USD", "EUR", D2)).getCurrencyValue(), 0.0);
        // GBP rows come back with D1 first.
        assertEquals(ImmutableList.of(D1, D2),
                ImmutableList.of(rowDAO.findAllByIsoCode("market_currency_1", "GBP").get(0).getDate(),
                        rowDAO.findAllByIsoCode("market_currency_1", "GBP").get(1).getDate()));
        // The row lookup still counts three currencies on D2 although GBP has no rate there.
        assertEquals(3, rowDAO.findAllByDate("market_currency_1", D2).size());

        // save-or-update of an existing currency/date, then clearing and deleting
        DataCurrencyColumnDTO<Double> gbp = new DataCurrencyColumnDTO<>();
        gbp.setColumnDisplayName("FX.USD");
        gbp.setIsoCode("GBP");
        gbp.setDate(D2);
        gbp.setValue(1.55);
        // GBP on D2 had no rate; this save gives it 1.55.
        rateDAO.saveOrUpdate(gbp);
        assertEquals(1.55, (Double) ratesByCurrency(rateDAO.findAllByDate("FX.USD", D2)).get("GBP"), 0.0);
        assertEquals(1, rateDAO.delete(new DataCurrencyColumnKey("FX.USD", "EUR", D2)));
        // clearForDate empties the rates of D1 while its currency rows remain, as the row lookups
        // below show.
        rateDAO.clearForDate("FX.USD", D1);
        assertTrue(rateDAO.findAllByDate("FX.USD", D1).isEmpty());
        // Deleting the USD row on D1 leaves the GBP row of that date.
        assertEquals(1, rowDAO.delete(new DataCurrencyKey("market_currency_1", "USD", D1)));
        assertNull(rowDAO.findByKey(new DataCurrencyKey("market_currency_1", "USD", D1)));
        assertEquals("GBP", rowDAO.findByKey(new DataCurrencyKey("market_currency_1", "GBP", D1)).getIsoCode());
    }

    @Test
    public void countryValuesAreSavedReplacedAndReadBack() throws Exception {
        // Saves US and DE as countries before any value refers to them.
        for (String code : new String[] {"US", "DE"}) {
            CountryDTO country = new CountryDTO();
            country.setIsoCountryCode2(code);
            injector.getInstance(CountryDAO.class).saveOrUpdate(country);
        }
        createTableAndColumn(DataTableType.MARKET_COUNTRY, "market_country_1", "GDP Growth");
        DataCountryColumnDAO countryDAO = injector.getInstance(DataCountryColumnDAO.class);

        // D1 gets US 2.1 and DE 0.4, D2 gets US 2.3.
        countryDAO.saveOrReplaceColumnBatch("GDP Growth", D1, ImmutableList.of(country("US", D1, 2.1), country("DE", D1, 0.4)));
        countryDAO.saveOrReplaceColumnBatch("GDP Growth", D2, ImmutableList.of(country("US", D2, 2.3)));
        // D1 saved again: the row of DE is updated, and US, left out, is cleared
        countryDAO.saveOrReplaceColumnBatch("GDP Growth", D1, ImmutableList.of(country("DE", D1, 0.5)));

        // Null bounds read all dates: DE on D1 at 0.5 and US on D2 at 2.3, with DE first; the
        // cleared US value of D1 is not counted.
        List<DataCountryColumnDTO<?>> values = countryDAO.findAllByDateRange("GDP Growth", null, null);
        assertEquals(2, values.size());
        assertEquals("DE", values.get(0).getIsoCountryCode2());
        assertEquals(0.5, (Double) values.get(0).getCountryValue(), 0.0);
        assertEquals(2.3, (Double) countryDAO.findByKey(new DataCountryColumnKey("US", D2, "GDP Growth")).getCountryValue(), 0.0);
        // The test expects two entries for D1 alone from findColumnByKey with a null second
        // argument.
        assertEquals(2, countryDAO.findColumnByKey("GDP Growth", null, D1, D1).size());
        // Results are keyed by column display name; for US the column has one entry, on D2.
        Map<String, List<DataCountryColumnDTO<?>>> columns =
                countryDAO.findMultipleColumnsByKey("market_country_1", ImmutableList.of("GDP Growth"), "US", null, null);
        assertEquals(1, columns.get("GDP Growth").size());

        // Each DTO names its own column, here GDP Growth; US on D1 now holds 1.9.
        countryDAO.saveOrReplaceMultipleColumns(ImmutableList.of(country("US", D1, 1.9)));
        assertEquals(1.9, (Double) countryDAO.findByKey(new DataCountryColumnKey("US", D1, "GDP Growth")).getCountryValue(), 0.0);
        assertEquals(1, countryDAO.deleteByKey(new DataCountryColumnKey("US", D2, "GDP Growth")));
        // Removes the two D1 rows, US and DE, leaving no values in the column.
        assertEquals(2, countryDAO.delete("market_country_1", null, D1, D1));
        assertTrue(countryDAO.findAllByDateRange("GDP Growth", null, null).isEmpty());
    }

    /**
     * Every value built here goes into the column GDP Growth.
     */
    private static DataCountryColumnDTO<Double> country(String code, LocalDate date, double value) {
        DataCountryColumnDTO<Double> dto = new DataCountryColumnDTO<>();
        dto.setIsoCountryCode2(code);
        dto.setColumnDisplayName("GDP Growth");
        dto.setDate(date);
        dto.setValue(value);
        return dto;
    }
}
