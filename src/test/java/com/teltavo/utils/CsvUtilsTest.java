/*
 * Reads one small CSV text twice through CsvUtils: once with cells converted to numbers where they
 * parse, once with every cell kept as text.
 */
package com.teltavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class CsvUtilsTest {

    /**
     * The comment line, the blank line, the spaces around Shares, the quoted name holding a comma
     * and the cells 1. and 007 each probe one parsing rule.
     */
    private static final String CSV = "# assets\n"
            + "Id, Shares ,Price,Name\n"
            + "\n"
            + "IBM,100,208.65,\"International Business Machines, Corp.\"\n"
            + "X1,-7,1.,007\n";

    @Test
    public void rowsAreReadWithNumbersConvertedAndCommentAndBlankLinesSkipped() throws Exception {
        // Of the 5 lines, the comment and the blank drop out, leaving 3 rows. The header cells are
        // trimmed, 100 and -7 become Integer, 208.65 and 1. become Double, and 007 becomes the
        // Integer 7.
        List<Object[]> rows = CsvUtils.readCsvAsListOfObjectArrays(new StringReader(CSV), ',', '"', '#', true);

        assertEquals(3, rows.size());
        assertArrayEquals(new Object[] {"Id", "Shares", "Price", "Name"}, rows.get(0));
        assertArrayEquals(new Object[] {"IBM", 100, 208.65, "International Business Machines, Corp."}, rows.get(1));
        assertArrayEquals(new Object[] {"X1", -7, 1.0, 7}, rows.get(2));
    }

    @Test
    public void withoutConversionEveryCellStaysText() throws Exception {
        List<Object[]> rows = CsvUtils.readCsvAsListOfStringArrays(new StringReader(CSV));

        // Without conversion the cells stay exactly as written, leading zero and trailing dot
        // included.
        assertArrayEquals(new Object[] {"X1", "-7", "1.", "007"}, rows.get(2));
    }
}
