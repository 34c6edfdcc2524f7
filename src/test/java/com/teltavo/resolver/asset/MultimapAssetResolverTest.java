/*
 * Drives MultimapAssetResolver with an in-memory IAssetIdProvider whose tickers change from day to
 * day. The provider lists assets A, B and OLD for any date. It gives ticker X to A the day before
 * D and to B the day after, and reports an asset live only on or before D, never OLD. The tests
 * vary the search date, buffer and SearchDirection to see which day's ticker wins. They also check
 * that aliases match, in any case, only between their dates.
 */
package com.teltavo.resolver.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.teltavo.model.asset.AssetFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The rules of MultimapAssetResolver: which nearby dates a search looks at and in what order, the
 * asset having to trade on the asked date, and the date ranges of aliases.
 */
public class MultimapAssetResolverTest {

    /**
     * Every provider date and every alias date is set relative to D.
     */
    private static final LocalDate D = new LocalDate(2009, 6, 10);
    private static final List<String> ALL_IDS = Collections.emptyList();

    /** Ticker "X" is asset A the day before D and asset B the day after; A and B trade until D, OLD never. */
    private final IAssetIdProvider provider = new IAssetIdProvider() {
        @Override
        public List<AssetIdInfo> getList(LocalDate date, List<String> identifierTypes) {
            // identifierTypes is ignored; each list holds all three assets with their
            // primary_symbol, and adds market.Ticker only on the two days.
            List<AssetIdInfo> list = new ArrayList<AssetIdInfo>();
            for (String symbol : new String[] {"A", "B", "OLD"}) {
                Map<String, String> ids = new HashMap<String, String>();
                ids.put("primary_symbol", symbol);
                // && binds tighter than ||, so this reads as (day before and A) or (day after and
                // B).
                if (date.equals(D.minusDays(1)) && symbol.equals("A") || date.equals(D.plusDays(1)) && symbol.equals("B")) {
                    ids.put("market.Ticker", "X");
                }
                list.add(new AssetIdInfo(AssetFactory.getSimpleAsset(symbol), ids));
            }
            return list;
        }

        @Override
        public List<AssetIdInfo> getList(LocalDate date) {
            return getList(date, null);
        }

        @Override
        public boolean isMarketAssetLive(String primarySymbol, LocalDate date) {
            // !isAfter includes D itself, so A and B still trade on D.
            return !date.isAfter(D) && !primarySymbol.equals("OLD");
        }

        @Override
        public Set<String> getDefaultFields() {
            return ImmutableSet.of("market.Ticker", "primary_symbol");
        }
    };

    private static Map<String, String> query(String id) {
        // A mutable copy of the one-entry map.
        return new HashMap<String, String>(Collections.singletonMap("id", id));
    }

    /**
     * Gives the exact match's primary symbol, or null when nothing matches.
     */
    private static String match(IAssetResolver resolver, String id, LocalDate date, int buffer, SearchDirection direction) {
        MatchResult result = resolver.matchAsset(query(id), date, buffer, ALL_IDS, direction);
        return result.containsAnyMatches() ? result.getExactMatch().getPrimarySymbol() : null;
    }

    @Test
    public void nearbyDatesAreSearchedEarlierFirstWithinTheBufferAndTheAssetMustTradeOnTheDate() {
        IAssetResolver resolver = new MultimapAssetResolver(provider);
        // On D itself no asset has X, and buffer 0 looks no further.
        assertNull(match(resolver, "X", D, 0, SearchDirection.BOTH));
        // With buffer 1 both D-1 (A) and D+1 (B) hold X; A wins because the earlier date is
        // searched first.
        assertEquals("A", match(resolver, "X", D, 1, SearchDirection.BOTH));
        assertEquals("A", match(resolver, "X", D, 1, SearchDirection.BACKWARD));
        assertEquals("B", match(resolver, "X", D, 1, SearchDirection.FORWARD));
        // two days on, B is found a day back but does not trade any more
        assertNull(match(resolver, "X", D.plusDays(2), 1, SearchDirection.BOTH));
        // OLD's primary symbol matches, but isMarketAssetLive is false for it on every date.
        assertNull(match(resolver, "OLD", D, 0, SearchDirection.BOTH));
    }

    @Test
    public void anAliasStandsForItsSymbolOnlyWithinItsDatesBothIncluded() {
        // Alpha is A from D-5 to D-1 and B from D on (null end is open); Old A is A up to D (null
        // start is open).
        IAssetResolver resolver = new MultimapAssetResolver(provider, null, ImmutableList.of(
                new AssetAlias("A", "Alpha", D.minusDays(5), D.minusDays(1)),
                new AssetAlias("B", "Alpha", D, null),
                new AssetAlias("A", "Old A", null, D)));
        // Lower case on D-1, the last day of the first range.
        assertEquals("A", match(resolver, "alpha", D.minusDays(1), 0, SearchDirection.BOTH));
        // On D, Alpha is B, since A's Alpha range ended the day before.
        assertEquals("B", match(resolver, "ALPHA", D, 0, SearchDirection.BOTH));
        assertEquals("A", match(resolver, "Old A", D, 0, SearchDirection.BOTH));
        assertEquals("Old A", resolver.matchAsset(query("Old A"), D, 0, ALL_IDS, SearchDirection.BOTH).getOriginalId());
        // outside their dates the aliases are no identifiers at all
        assertNull(match(resolver, "Alpha", D.minusDays(6), 0, SearchDirection.BOTH));
        assertNull(match(resolver, "Old A", D.plusDays(1), 0, SearchDirection.BOTH));
        // Matched by primary symbol rather than an alias, so there is no original id.
        assertNull(resolver.matchAsset(query("A"), D, 0, ALL_IDS, SearchDirection.BOTH).getOriginalId());
    }
}
