package com.teltavo.datapump;

import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.cli.TeltavoDataCommandLineImporter;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.testutil.TestDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * The database of the data pump tests: a fresh schema with the user "teltavo" the command-line programs log in as,
 * the data controller the programs build, market data making assets live, and properties files for the programs.
 */
public final class PumpDatabase {

    /** The user every command-line program of the data pump uses. */
    public static final String USER = "teltavo";

    private PumpDatabase() {}

    /** Applies the schema and adds the programs' user. */
    public static IDataController reset() throws Exception {
        TestDatabase.resetSchema();
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement()) {
            statement.execute("INSERT INTO app_user (username) VALUES ('" + USER + "')");
        }
        return DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), USER, USER);
    }

    /**
     * Market data of the assets on the date (which makes them live): a price and the ticker identifier, "T" plus the
     * symbol.
     */
    public static void marketData(IDataController dc, LocalDate date, String... symbols) {
        Attribute<Double> price = Attribute.getDoubleInstance("market.Price", "Price", date, UnitType.NUMBER);
        Attribute<String> ticker = Attribute.getStringInstance("market.Ticker", "Ticker", date, UnitType.TEXT);
        ticker.addTag(Tag.ASSET_IDENTIFIER);
        for (String symbol : symbols) {
            price.put(AssetFactory.getSimpleAsset(symbol), 10.0);
            ticker.put(AssetFactory.getSimpleAsset(symbol), "T" + symbol);
        }
        dc.saveAttribute(price);
        dc.saveAttribute(ticker);
    }

    /** Writes a properties file with the database settings and the given lines; gives its path. */
    public static String properties(File dir, String name, String... lines) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("dbUrl=" + TestDatabase.URL, "dbUser=" + TestDatabase.USER,
                "dbPass=" + TestDatabase.PASS, "dbDriver=" + TestDatabase.DRIVER));
        all.addAll(Arrays.asList(lines));
        File file = new File(dir, name);
        Files.write(file.toPath(), all, StandardCharsets.UTF_8);
        return file.getPath();
    }

    /** Writes the vendor files of the day into dir and imports them the way the README says. */
    public static void importVendorDay(File dir, LocalDate day) throws Exception {
        System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
        VendorFiles.write(dir, day);
        TeltavoDataCommandLineImporter.main(new String[] {properties(dir, "vendor.properties", "datesToProcess=" + day,
                "riskModelNames=" + VendorFiles.MODEL, "masterDataPath=" + dir, "riskModelDataPath=" + dir,
                "benchmarkFamilyNames=" + VendorFiles.INDEX, "benchmarkDataPath=" + dir, "classificationNames=GICS",
                "classificationDataPath=" + dir, "compositeRegionNames=" + VendorFiles.ETF_REGION,
                "compositeRegionDataPath=" + dir, "countryDataPath=" + dir)});
    }

    /** Writes a text file; gives its path. */
    public static String file(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
