/*
 * Connects to a demo database, wraps the controller in a database-backed asset id provider, and
 * runs a multimap resolver on two target maps for 2009-06-01, printing each match result.
 * `getDataController` exits the process with status 1 on either creation exception, so `main` only
 * continues with a controller that was created.
 */
package com.teltavo.example.resolver;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.IncompatibleSchemaException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.resolver.asset.IAssetIdProvider;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.resolver.asset.MatchResult;
import com.teltavo.resolver.asset.MultimapAssetResolver;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.LocalDate;

public class ResolverExample {

    public static void main(String[] args) {

        IDataController dataController = getDataController();

        IAssetIdProvider dbProvider = new DatabaseAssetIdProvider(dataController);

        // Passed unchanged as the last argument of both `matchAsset` calls.
        int searchDays = 1; // Search at least 1 day
        IAssetResolver resolver = new MultimapAssetResolver(dbProvider);
        // Targets map field names to values. This first target pairs the id "CSH_USD__" with the
        // currency field "market.Currency".
        Map<String, String> target = Maps.newHashMap();
        target.put("id", "CSH_USD__"); 
        target.put("market.Currency", "USD");
        MatchResult result = resolver.matchAsset(target, new LocalDate("2009-06-01"), new ArrayList<String>(), searchDays);
        System.out.println("Result="+result.toString());


        // Clearing the map drops the currency entry, so the second target holds only the id "IBM".
        target.clear();
        target.put("id", "IBM") ; 
        result = resolver.matchAsset(target, new LocalDate("2009-06-01"), new ArrayList<String>(), searchDays);
        System.out.println("Result="+result.toString());

    }

    /**
     * Uses the `getInstance` overload that takes the user name and password as separate strings.
     * Both exception types print their trace and end the JVM with status 1.
     */
    private static IDataController getDataController() {

        // Passed to `getInstance` as the user name.
        String teltavo = "teltavo"; // postgres user
        DataSourceProperties dsp = new DataSourceProperties("teltavo", "<password>",
                "jdbc:postgresql://localhost:5432/axiomadb_demo", "org.postgresql.Driver");
        IDataController dc = null;
        try {
            dc = DataControllerFactory.getInstance(dsp, teltavo, "<password>");
        } catch (IncompatibleSchemaException ex) {
            ex.printStackTrace();
            System.exit(1);
        } catch (ValidationException e) {
            e.printStackTrace();
            System.exit(1);
        }
        return dc;
    }
}
