/*
 * Loads the asset id records for 2009-06-01 from a demo database and flattens them into a list of
 * identifier strings. Two extra ids are appended and the list size is printed. A multimap resolver
 * over the same provider is then handed to `runResolver`, which matches one fixed target on that
 * date and prints how many matches were found and not found.
 */
package com.teltavo.example.resolver;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.IncompatibleSchemaException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.resolver.asset.AssetIdInfo;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.resolver.asset.IAssetIdProvider;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.resolver.asset.MatchResult;
import com.teltavo.resolver.asset.MultimapAssetResolver;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ResolverMainExample {

    public static void main(String[] args) throws Exception {

        // DataController to get the provider
        String teltavo = "teltavo"; // postgres user
        DataSourceProperties dsp = new DataSourceProperties("teltavo", "<password>",
                "jdbc:postgresql://localhost:5432/axiomadb_demo", "org.postgresql.Driver");
        IDataController dc = null;
        try {
            dc = DataControllerFactory.getInstance(dsp, "teltavo", "<password>");
        } catch (IncompatibleSchemaException ex) {
            ex.printStackTrace();
            System.exit(1);
        } catch (ValidationException e) {
            e.printStackTrace();
            System.exit(1);
        }

        // Collect the Ticker, CUSIP, SEDOL and primary symbol ids for 2009 June 1
        IAssetIdProvider dbProvider = new DatabaseAssetIdProvider(dc);
        // One record per asset. Each record's identifier map is what `buildIdList` reads.
        List<AssetIdInfo> dbList = dbProvider.getList(new LocalDate("2009-06-01"));

        List<AssetIdInfo> inputList = dbList;
        List<String> idList = buildIdList(inputList);
        // The two ids are appended after the database ids, so the printed count is the
        // database-derived count plus 2.
        idList.add("NONESUCH");
        idList.add("JUNE2");
        System.out.println("Number of unique ids: " + idList.size());

        List<String> fields = new ArrayList<String>();
        fields.add("market.Ticker");
        fields.add("market.CUSIP");
        fields.add("market.SEDOL");
        fields.add("primary_symbol");

        System.out.println("\n\nMultimap Resolver\n");
      int searchDays = 1; // Search at least 1 day
        IAssetResolver resolver = new MultimapAssetResolver(dbProvider);
        // The date matches the one used to load the provider list, and the search window is 1 day.
        runResolver(idList, resolver, new LocalDate("2009-06-01"), 1);

    }

    /**
     * A match counts as found when its result details are non-empty. Since a single target is
     * matched, the two printed counts always come out as 1 and 0, or 0 and 1.
     */
    private static void runResolver(List<String> idList, IAssetResolver resolver, LocalDate date, int searchDays) throws Exception {

        int foundMatches = 0;
        int notFoundMatches = 0;

        // The target is built here from fixed values, with an id and a currency.
        Map<String, String> target = Maps.newHashMap();
        target.put("id", "CSH_USD__");
        target.put("market.Currency", "USD");

        MatchResult result = resolver.matchAsset(target, date, new ArrayList<String>(), searchDays);
        System.out.println("Target: " + target);
        System.out.println("DETAILS: " + result);
        if (result.getDetails().size() > 0) {
            foundMatches++;
        } else {
            notFoundMatches++;
        }

        System.out.println(foundMatches + " # foundMatches");
        System.out.println(notFoundMatches + " # notfoundMatches");
    }

    /**
     * Collects the CUSIP, SEDOL, ticker and primary symbol of each asset into
     * one list of individual IDs.
     * 
     * @param list asset id infos to read the identifiers from
     * @return the collected IDs
     */
    public static List<String> buildIdList(List<AssetIdInfo> list) {
        // Goes through the assets in list order, adding each asset's CUSIP, SEDOL, ticker and
        // primary symbol in that order and skipping any key whose value is null. For example, an
        // asset with only a CUSIP and a ticker adds two entries, CUSIP first. The same id from two
        // assets is added twice, and an empty input gives an empty list.
        List<String> idList = new ArrayList<String>();
        for (AssetIdInfo ai : list) {
            Map<String, String> m = ai.getIdentifiers();
            // The map is read twice per key: once to test for null and once to add the value.
            if (m.get("market.CUSIP") != null)
                idList.add(m.get("market.CUSIP"));
            if (m.get("market.SEDOL") != null)
                idList.add(m.get("market.SEDOL"));
            if (m.get("market.Ticker") != null)
                idList.add(m.get("market.Ticker"));
            if (m.get("primary_symbol") != null)
                idList.add(m.get("primary_symbol"));
        }

        return idList;
    }

}
