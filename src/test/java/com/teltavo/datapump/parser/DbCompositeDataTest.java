/*
 * Writes a full day of vendor files, then rewrites the composite region jar. The new jar keeps its
 * version and Master entries but gets a Derby database with a constituent row for a composite,
 * ETF000009, that the master lacks. It then checks that DbCompositeData still builds the known
 * composite's composition attribute.
 */
package com.teltavo.datapump.parser;

import static org.junit.Assert.assertEquals;

import com.teltavo.datapump.VendorFiles;
import com.teltavo.model.asset.AssetFactory;

import java.io.File;
import java.util.zip.ZipFile;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DbCompositeData reads a composite region file: its master entries, ASSET table and constituents.
 */
public class DbCompositeDataTest {

    private static final LocalDate DAY = new LocalDate(2013, 6, 28);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void constituentsOfACompositeOutsideTheMasterAreSkipped() throws Exception {
        System.setProperty("derby.stream.error.file", folder.newFile("derby.log").getPath());
        // The full vendor set for DAY includes the composite jar whose two entries are reused
        // below.
        VendorFiles.write(folder.getRoot(), DAY);
        byte[][] masterEntries = new byte[2][];
        // The ZipFile is closed when this block ends, before derbyJar writes a new file under the
        // same name.
        try (ZipFile zip = new ZipFile(new File(folder.getRoot(), "DbComposite-" + VendorFiles.ETF_REGION + "-20130628.jar"))) {
            masterEntries[0] = zip.getInputStream(zip.getEntry("version")).readAllBytes();
            masterEntries[1] = zip.getInputStream(zip.getEntry("Master")).readAllBytes();
        }
        // The composite has one ASSET row priced at 20.0 and two constituent rows, each with
        // weight 0.5; only the first belongs to the composite in the master.
        VendorFiles.derbyJar(folder.getRoot(), "DbComposite-" + VendorFiles.ETF_REGION, "20130628", masterEntries,
                "CREATE TABLE ASSET (TELTAVO_ID VARCHAR(16), PRICE_UCP DOUBLE)",
                "INSERT INTO ASSET VALUES ('" + VendorFiles.ETF + "', 20.0)",
                "CREATE TABLE composite_constituents (composite_teltavo_id VARCHAR(16), constituent_teltavo_id VARCHAR(16),"
                        + " value DOUBLE)",
                "INSERT INTO composite_constituents VALUES ('" + VendorFiles.ETF + "', 'STOCK0001', 0.5),"
                        + " ('ETF000009', 'STOCK0002', 0.5)");

        DbCompositeData data = new DbCompositeData(folder.getRoot().getPath(), VendorFiles.ETF_REGION, DAY, true);

        // The composition attribute is named "market.Composition of <composite id>" and maps each
        // constituent to its weight.
        assertEquals(0.5, data.getCompositionAttributes().get("market.Composition of " + VendorFiles.ETF)
                .get(AssetFactory.getSimpleAsset("STOCK0001")), 0.0);
    }
}
