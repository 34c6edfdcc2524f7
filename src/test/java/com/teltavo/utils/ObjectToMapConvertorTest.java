/*
 * Checks how importer parameters are filled from a multimap of strings. This happens both through
 * ObjectToMapConvertor.fromStringMultimap on a new AttributeImporterBaseParameters and through its
 * getInstance factory. Each value is parsed into the type of the property its key names: text,
 * char, LocalDate, boolean, int or list of strings. The second test also writes the parameters
 * back with toStringMultimap and rebuilds them from that output.
 */
package com.teltavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.Arrays;

import org.joda.time.LocalDate;
import org.junit.Test;

public class ObjectToMapConvertorTest {

    @Test
    public void importerParametersAreFilledFromAStringMultimap() {
        Multimap<String, String> map = LinkedListMultimap.create();
        // keys arrive lower-cased from the importer configuration
        map.put("filepath", "/data/attributes.csv");
        map.put("columndelimiter", ";");
        map.put("date", "2012-03-30");
        // The boolean is read from upper-case TRUE, so this parse ignores case.
        map.put("dividevaluesby100", "TRUE");
        map.put("numberofassetidentifierextendedavailabilitydays", "5");
        // Two values under one key fill a list property in insertion order.
        map.put("assetidentifiertypes", "CUSIP");
        map.put("assetidentifiertypes", "SEDOL");
        // A key that matches no property is skipped rather than failing the fill.
        map.put("nosuchsetting", "ignored");

        AttributeImporterBaseParameters params = (AttributeImporterBaseParameters) ObjectToMapConvertor.fromStringMultimap(
                new AttributeImporterBaseParameters(), map);

        assertEquals("/data/attributes.csv", params.getFilePath());
        assertEquals(';', params.getColumnDelimiter());
        assertEquals(new LocalDate(2012, 3, 30), params.getDate());
        assertTrue(params.isDivideValuesBy100());
        assertEquals(5, params.getNumberOfAssetIdentifierExtendedAvailabilityDays());
        assertEquals(Arrays.asList("CUSIP", "SEDOL"), params.getAssetIdentifierTypes());
    }

    @Test
    public void badOrEmptyValuesLeaveTheDefaultsAndParametersSurviveARoundTrip() {
        Multimap<String, String> map = LinkedListMultimap.create();
        // Mixed-case keys are accepted here, as well as the lower-case ones of the first test.
        map.put("numberOfAssetIdentifierExtendedAvailabilityDays", "five");
        map.put("date", "");
        map.put("tagNames", "Sector|Region");

        AttributeImporterBaseParameters params = AttributeImporterBaseParameters.getInstance(map);

        // The word five does not parse as a number, so the property keeps its default of 1. The
        // empty date likewise leaves the date null.
        assertEquals(1, params.getNumberOfAssetIdentifierExtendedAvailabilityDays());
        assertNull(params.getDate());

        // as a task stores parameters and a later run rebuilds them
        params.setDate(new LocalDate(2012, 3, 30));
        params.setAssetIdentifierTypes(Arrays.asList("CUSIP", "SEDOL"));
        Multimap<String, String> stored = params.toStringMultimap();
        AttributeImporterBaseParameters rebuilt = AttributeImporterBaseParameters.getInstance(stored);
        // Comparing the two multimaps, rather than the objects, checks that every stored field
        // survives one write and read unchanged, including the date and both identifier types.
        assertEquals(stored, rebuilt.toStringMultimap());
        // The pipe inside the tag names is kept as part of one value, not split.
        assertEquals("Sector|Region", rebuilt.getTagNames());
    }
}
