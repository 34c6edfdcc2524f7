/*
 * Saves identifiers and currencies into a freshly reset test database, then resolves them through
 * MultimapAssetResolver fed by DatabaseAssetIdProvider, and through CurrencyResolver. setUp resets
 * the schema before each test, so saved data does not carry over between tests. The asset test
 * covers matching by ticker and currency on a date, a day buffer that widens the search, the need
 * for the asset to have market data on the asked date, and aliases in any case. The currency test
 * covers lookup by id in any case, with unknown or null ids giving null.
 */
package com.teltavo.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.resolver.asset.AssetAlias;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.resolver.asset.MatchResult;
import com.teltavo.resolver.asset.MultimapAssetResolver;
import com.teltavo.testutil.TestDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * The resolvers over the identifiers and currencies the database holds.
 */
public class ResolverDatabaseTest {

    private static final LocalDate D1 = new LocalDate(2009, 6, 1);
    /**
     * The day after D1, on which no tickers are saved.
     */
    private static final LocalDate D2 = D1.plusDays(1);
    private static final Asset AS1 = AssetFactory.getSimpleAsset("AS1");
    private static final Asset AS2 = AssetFactory.getSimpleAsset("AS2");
    /**
     * Passed as the identifier-type list of every match.
     */
    private static final List<String> ALL_IDS = Collections.emptyList();

    private IDataController dc;

    @Before
    public void setUp() throws Exception {
        // The schema is reset before the controller is made, so each test starts empty.
        TestDatabase.resetSchema();
        dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), "tester", "tester");
    }

    /**
     * Builds a text attribute for AS1 and, when as2 is not null, AS2; a null leaves AS2 without a
     * value on that date.
     */
    private static Attribute<String> texts(String name, LocalDate date, String as1, String as2) {
        Attribute<String> attribute = Attribute.getStringInstance(name, name, date, UnitType.TEXT);
        attribute.put(AS1, as1);
        if (as2 != null) {
            attribute.put(AS2, as2);
        }
        return attribute;
    }

    /**
     * "id" holds the searched text; "market.Currency" is added only when one is given, and it
     * narrows the match.
     */
    private static Map<String, String> query(String id, String currency) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("id", id);
        if (currency != null) {
            query.put("market.Currency", currency);
        }
        return query;
    }

    @Test
    public void assetIsMatchedByTickerOnADateWithBufferDaysAndAliases() {
        // tickers on D1 only; only AS1 has market data on D2, so only AS1 trades there
        Attribute<String> ticker = texts("market.Ticker", D1, "IBM", "SAP");
        // Only the ticker is tagged as an asset identifier; the exact match below names
        // market.Ticker as the matched id.
        ticker.addTag(Tag.ASSET_IDENTIFIER);
        dc.saveAttributeSet(ImmutableSet.of(ticker, texts("market.Currency", D1, "USD", "EUR")));
        // AS1 alone gets a currency on D2, which is the market data that makes only AS1 trade
        // there.
        dc.saveAttribute(texts("market.Currency", D2, "USD", null));
        // The alias "Big Blue" stands for AS1 from D1 to D1.
        IAssetResolver resolver = new MultimapAssetResolver(new DatabaseAssetIdProvider(dc), null,
                ImmutableList.of(new AssetAlias("AS1", "Big Blue", D1, D1)));

        MatchResult exact = resolver.matchAsset(query("IBM", "USD"), D1, ALL_IDS, 0);
        assertTrue(exact.hasUniqueExactMatch());
        assertEquals("AS1", exact.getExactMatch().getPrimarySymbol());
        assertEquals("market.Ticker", exact.getExactMatch().getMatchedIdName());

        // With buffer 0 on D2 there are no tickers that day, so nothing matches; buffer 1 reaches
        // back to D1, where IBM is AS1, and AS1 trades on D2.
        assertFalse(resolver.matchAsset(query("IBM", null), D2, ALL_IDS, 0).containsAnyMatches());
        assertEquals("AS1", resolver.matchAsset(query("IBM", null), D2, ALL_IDS, 1).getExactMatch().getPrimarySymbol());
        // SAP on D1 is AS2, which has no data on D2, so the match is dropped.
        assertFalse(resolver.matchAsset(query("SAP", null), D2, ALL_IDS, 1).containsAnyMatches());

        // The lower-case "big blue" still hits the alias, and getOriginalId returns the text as it
        // was queried.
        MatchResult aliased = resolver.matchAsset(query("big blue", null), D1, ALL_IDS, 0);
        assertEquals("AS1", aliased.getExactMatch().getPrimarySymbol());
        assertEquals("big blue", aliased.getOriginalId());
    }

    @Test
    public void currenciesAreResolvedByTheirIdInAnyCase() {
        // Both ids are saved in upper case and looked up in lower case.
        dc.saveCurrency(new Currency("USD", "US Dollar"));
        dc.saveCurrency(new Currency("EUR", "Euro"));
        CurrencyResolver resolver = new CurrencyResolver(dc);
        assertEquals("US Dollar", resolver.getCurrencyFor("usd").getDescription());
        // The result keeps input positions: XXX is unknown and null stays null. The expected EUR
        // has a null description.
        assertEquals(Arrays.asList(new Currency("EUR", null), null, null), resolver.getCurrenciesFor(new String[] {"EUR", "XXX", null}));
    }
}
