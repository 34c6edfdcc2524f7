/*
 * Reads delimited text with ParsedFile, from a file or a string, under different
 * ParsedFileParameters. The settings tried are a fixed count of header rows, header lines marked
 * by a prefix, space separation with indentation, and header rows ended by a blank line. Each test
 * sets the parameters before calling getInstance. It then asks the result for headers, rows,
 * columns by index, values converted to Double, and the source line kept with each data row.
 */
package com.teltavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParsedFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aCsvFileWithOneHeaderRowIsReadIntoColumns() throws Exception {
        File file = tmp.newFile("prices.csv");
        Files.write(file.toPath(), ("# vendor prices\n"
                + "Id,Date,Price\n"
                + "IBM,2012-03-30,208.65\n"
                + "\n"
                + "MSFT, 2012-03-30 ,32.26\n"
                + "\n\n").getBytes(StandardCharsets.UTF_8));
        // as SingleFileDataLoader reads its file
        ParsedFileParameters params = new ParsedFileParameters();
        // With the comment skipped, one header row means the Id,Date,Price line gives the column
        // headers and every later non-blank line is data.
        params.setHeaderRowsQty(1);

        ParsedFile pf = ParsedFile.getInstance(file, params);

        assertEquals("prices.csv", pf.getFilename());
        assertArrayEquals(new String[] {"Id", "Date", "Price"}, pf.getColumnHeaders());
        assertEquals(2, pf.getNumDataRows());
        // Data rows count from 0, so index 1 is the second row, with its padded date trimmed.
        assertArrayEquals(new String[] {"MSFT", "2012-03-30", "32.26"}, pf.getDataRow(1));
        // the comment and the blank line still count in the file's line numbers
        assertEquals(Integer.valueOf(5), pf.getDataRowOriginalLineNumber(1));
        assertArrayEquals(new Double[] {208.65, 32.26}, pf.getDataColumnAsDouble(2));
        try {
            pf.getDataColumnAsDouble(0);
            fail("IBM was read as a number");
        } catch (ParserException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("In file 'prices.csv' line 3, column 0 contained value 'IBM'"));
        }
        try {
            // Text whose only lines are a comment and a blank gives no rows, which getInstance
            // reports as an IOException.
            ParsedFile.getInstance("# only a comment\n\n", params);
            fail("a file without rows was read");
        } catch (IOException expected) {
            // no rows
        }
    }

    @Test
    public void prefixedHeaderLinesGiveFileHeadersAndColumnNames() throws Exception {
        // as the IDM attribute importer reads its files
        ParsedFileParameters params = new ParsedFileParameters();
        params.setSep('|');
        // The first test shows that lines starting with # are skipped by default. Clearing the
        // comment character keeps the prefixed header lines from being dropped.
        params.setCommentCharacter(null);
        params.setHeaderPrefix("#");

        // Of the two prefixed lines, #Version: 3 becomes a file header with a name and a value.
        // The pipe-separated one becomes the column headers stored under the name Columns, and
        // both count as header rows.
        ParsedFile pf = ParsedFile.getInstance("#Version: 3\n#Id|Beta|Yield\nA1|1.2|0.04\nA2|0.8|0.03\n", params);

        assertEquals("3", pf.getFileHeader("Version"));
        assertArrayEquals(new String[] {"Id", "Beta", "Yield"}, pf.getColumnHeaders("Columns"));
        assertEquals(2, pf.getNumHeaderRows());
        assertArrayEquals(new String[] {"A1", "A2"}, pf.getDataColumn(0));
    }

    @Test
    public void indentedSpaceSeparatedLinesKeepTheirColumns() throws Exception {
        ParsedFileParameters params = new ParsedFileParameters();
        params.setSep(' ');
        params.setHeaderRowsQty(1);

        // Leading spaces and runs of spaces create no empty columns: each line splits into exactly
        // two fields.
        ParsedFile pf = ParsedFile.getInstance("  Id   Price\n IBM  208.65\n  MSFT 32.26\n", params);

        assertArrayEquals(new String[] {"IBM", "MSFT"}, pf.getDataColumn(0));
        assertArrayEquals(new Double[] {208.65, 32.26}, pf.getDataColumnAsDouble(1));
    }

    @Test
    public void aBlankLineEndsHeaderRowsKeyedByTheirFirstField() throws Exception {
        // as the multi-date attribute importer reads its files
        ParsedFileParameters params = new ParsedFileParameters();
        params.setHeaderSeparatedByBlankLine(true);
        params.setUseFirstFieldInHeaderAsRecordType(true);

        // The line of only commas counts as the blank line that ends the header. Each header row
        // is stored under its first field, so NAME and UNIT name the two rows, in file order.
        ParsedFile pf = ParsedFile.getInstance("NAME,Beta,Yield\nUNIT,NUMBER,PERCENT\n,,\nA1,1.2,0.04\nA2,0.8,0.03\n", params);

        assertEquals(Arrays.asList("NAME", "UNIT"), new ArrayList<String>(pf.getColumnHeaderNames()));
        // The headers under UNIT leave out the first field, since it became the key.
        assertArrayEquals(new String[] {"NUMBER", "PERCENT"}, pf.getColumnHeaders("UNIT"));
        // column 0 holds the record type, so Yield is column 2
        assertEquals(2, pf.findColumn("NAME", "Yield"));
        assertEquals(2, pf.getNumDataRows());
        // Data rows still hold all three fields, identifier included.
        assertArrayEquals(new String[] {"A2", "0.8", "0.03"}, pf.getDataRow(1));
    }
}
