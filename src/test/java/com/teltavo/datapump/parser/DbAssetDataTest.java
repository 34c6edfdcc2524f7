/*
 * Builds an asset jar named DbAsset-US1-20130628 whose Derby database holds only a table OTHER.
 * The DbAssetData constructor is then expected to throw ConnectionFailedException instead of
 * producing empty data.
 */
package com.teltavo.datapump.parser;

import com.teltavo.datapump.VendorFiles;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.currency.Currency;

import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DbAssetData reads the ASSET table of a model's asset file.
 */
public class DbAssetDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(expected = ConnectionFailedException.class)
    public void anAssetFileWithoutItsTableIsNotReadAsEmpty() throws Exception {
        // Derby writes its log to the file named by this property, here inside the temporary
        // folder.
        System.setProperty("derby.stream.error.file", folder.newFile("derby.log").getPath());
        VendorFiles.derbyJar(folder.getRoot(), "DbAsset-US1", "20130628", null, "CREATE TABLE OTHER (ID INT)");

        new DbAssetData(folder.getRoot().getPath(), "US1", new LocalDate(2013, 6, 28), new TreeMap<String, Asset>(),
                new TreeMap<Asset, Currency>());
    }
}
