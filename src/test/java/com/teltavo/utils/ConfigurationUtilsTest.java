/*
 * Checks the conversions between an Apache Commons Configuration and a Guava Multimap of strings.
 * The first test loads a properties file through CommandLineHelper with lower-cased keys and
 * converts it. The second sends a multimap into a Configuration and back.
 */
package com.teltavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltavo.datapump.cli.util.CommandLineHelper;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anImporterConfigurationFileBecomesAMultimapWithLowerCaseKeys() throws Exception {
        File file = tmp.newFile("importer.properties");
        // The file is written as ISO-8859-1, the encoding properties files are read in. The comma
        // in AssetIdentifierTypes splits that value in two, while the lone semicolon stays one
        // value.
        Files.write(file.toPath(), ("FilePath = /data/attributes.csv\n"
                + "AssetIdentifierTypes = CUSIP, SEDOL\n"
                + "TagSeparator = ;\n").getBytes(StandardCharsets.ISO_8859_1));

        // as the command line importers read their settings
        Configuration config = CommandLineHelper.loadConfigOrExitWithLowerCaseKeys(Logger.getLogger(getClass()), file.getPath());
        Multimap<String, String> map = ConfigurationUtils.convertToMultimap(config);

        // Each key maps to a list of values: a list-valued property gives one entry per element,
        // in file order.
        assertEquals(Arrays.asList("/data/attributes.csv"), map.get("filepath"));
        assertEquals(Arrays.asList("CUSIP", "SEDOL"), map.get("assetidentifiertypes"));
        assertEquals(Arrays.asList(";"), map.get("tagseparator"));
        assertEquals("/data/attributes.csv", config.getString("filepath"));
        // The mixed-case key is gone after loading, so lookups must use the lower-case form.
        assertNull(config.getString("FilePath"));
    }

    @Test
    public void aMultimapSurvivesTheTripThroughAConfiguration() {
        // as RMMRunCommand hands its parameters on
        Multimap<String, String> map = LinkedListMultimap.create();
        // A value holding a comma must come back as one value, and the two puts under one key must
        // stay two values in order. The assertion compares whole multimaps, so any split, merge or
        // reorder fails it.
        map.put("modelName", "Equity, Global");
        map.put("factors", "Size");
        map.put("factors", "Value");

        assertEquals(map, ConfigurationUtils.convertToMultimap(ConfigurationUtils.convertFromMultiMap(map)));
    }
}
