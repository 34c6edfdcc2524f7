package com.teltavo.datapump.parser;

import com.teltavo.datapump.VendorFiles;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DbMasterData reads a model's master archive.
 */
public class DbMasterDataTest {

    private static final LocalDate DAY = new LocalDate(2013, 6, 28);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(expected = ConnectionFailedException.class)
    public void aDamagedMasterEntryIsNotReadAsEmpty() throws Exception {
        System.setProperty("derby.stream.error.file", folder.newFile("derby.log").getPath());
        VendorFiles.write(folder.getRoot(), DAY);
        // the first byte of the Master entry's compressed data, right after its name in the local header, becomes an
        // invalid block type
        Path jar = folder.getRoot().toPath().resolve("DbMaster-" + VendorFiles.MODEL + "-20130628.jar");
        byte[] bytes = Files.readAllBytes(jar);
        int name = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("Master");
        bytes[name + "Master".length()] = (byte) 0xFF;
        Files.write(jar, bytes);

        new DbMasterData(folder.getRoot().getPath(), VendorFiles.MODEL, DAY, true);
    }
}
