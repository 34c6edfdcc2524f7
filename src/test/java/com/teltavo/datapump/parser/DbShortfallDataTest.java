/*
 * Builds DbShortfall-US1-20130628 jars holding a SHORTFALL table or view and reads them with
 * DbShortfallData for a given universe. One test expects only universe assets in the Shortfall
 * attribute, with values kept as text. The other expects a query that fails while reading rows to
 * raise ConnectionFailedException.
 */
package com.teltavo.datapump.parser;

import static org.junit.Assert.assertEquals;

import com.teltavo.datapump.VendorFiles;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;

import java.util.SortedMap;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DbShortfallData reads the SHORTFALL table of a vendor file as a text attribute of the assets of the universe.
 */
public class DbShortfallDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void shortfallsOfTheUniverseAreRead() throws Exception {
        System.setProperty("derby.stream.error.file", folder.newFile("derby.log").getPath());
        // Two rows, but only STOCK0001 is in the universe built below.
        VendorFiles.derbyJar(folder.getRoot(), "DbShortfall-US1", "20130628", null,
                "CREATE TABLE SHORTFALL (TELTAVO_ID VARCHAR(16), SHORTFALL VARCHAR(16))",
                "INSERT INTO SHORTFALL VALUES ('STOCK0001', '0.25'), ('OTHER0001', '0.5')");
        Asset stock = AssetFactory.getSimpleAsset("STOCK0001");
        SortedMap<String, Asset> universe = new TreeMap<>();
        // OTHER0001 is left out, so its row must not reach the attribute.
        universe.put("STOCK0001", stock);

        DbShortfallData data = new DbShortfallData(folder.getRoot().getPath(), "US1", new LocalDate(2013, 6, 28), universe);

        // A size of 1 shows that the OTHER0001 row was dropped; the value stays the string "0.25".
        assertEquals(1, data.getAttribute("Shortfall").size());
        assertEquals("0.25", data.getAttribute("Shortfall").get(stock));
    }

    @Test(expected = ConnectionFailedException.class)
    public void aShortfallQueryThatFailsIsNotReadAsEmpty() throws Exception {
        // Derby writes its log to the file named by this property, inside the temporary folder.
        System.setProperty("derby.stream.error.file", folder.newFile("derby.log").getPath());
        // reading the row divides by zero
        VendorFiles.derbyJar(folder.getRoot(), "DbShortfall-US1", "20130628", null,
                "CREATE TABLE DAYS (TELTAVO_ID VARCHAR(16), N INT)",
                "INSERT INTO DAYS VALUES ('STOCK0001', 0)",
                "CREATE VIEW SHORTFALL (TELTAVO_ID, SHORTFALL) AS SELECT TELTAVO_ID, 1 / N FROM DAYS");

        // The view divides 1 by N = 0 in its only row, so the error comes while rows are read, not
        // when the connection is opened.
        new DbShortfallData(folder.getRoot().getPath(), "US1", new LocalDate(2013, 6, 28), new TreeMap<String, Asset>());
    }
}
