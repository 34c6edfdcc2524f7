package com.teltavo.utils;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CsvUtils {
  
  /* Matchers used to parse numbers. */
  static final Matcher INTEGER_MATCHER = Pattern.compile("(-)?(\\d)+").matcher("");
  /**
   * Digits, a dot, then optional digits, with no sign or exponent. "1." becomes 1.0, while "-1.5"
   * and ".5" stay Strings.
   */
  static final Matcher DOUBLE_MATCHER = Pattern.compile("(\\d)+\\.(\\d)*").matcher("");
  
  
  private CsvUtils() {};
  
  /**
   * Reads the input as a CSV, splits each row by the given separator character, and converts
   * any Integer or Double to the correct type.  Empty lines and comment lines are skipped.
   * 
   * @param inputReader Reader defining a CSV to process
   * @param separatorChar Character used to separate each field in a row
   * @param quoteChar Character used to quote fields
   * @param commentChar Character marking a comment line
   * @param doTypeConversions whether or not to convert values in each row to Integer or Double where possible
   * 
   * @return All data contained in the CSV, in List of Object[] format.
   * @throws IOException 
   */
  public static List<Object[]> readCsvAsListOfObjectArrays(final Reader inputReader, final char separatorChar, 
                                                           final char quoteChar, char commentChar,
      final boolean doTypeConversions) throws IOException {
    
    List<Object[]> rows = new ArrayList<Object[]>(); 
    List<Object> rowData = new ArrayList<Object>();
    // No lines are skipped before the first row.
    CSVReader reader = new CSVReader(inputReader, separatorChar, quoteChar, 0);
    String[] currentLine = null;
    
    while ((currentLine = reader.readNext()) != null) {
      // Rows are skipped when they have no fields, a single blank field, or a first field starting
      // with commentChar before trimming. A row like ",," has three fields and is kept as three
      // empty strings.
      if (currentLine.length == 0 || currentLine.length == 1 && currentLine[0].trim().isEmpty() ||
            currentLine[0].length() > 0 && currentLine[0].charAt(0) == commentChar)
      {
        continue;
      }
      rowData.clear();
      for (int i = 0; i < currentLine.length; i++) {
        // Cells are trimmed before conversion, so " 12 " becomes Integer 12.
        String cellValue = currentLine[i].trim();
        
        rowData.add(convertCellValue(cellValue, doTypeConversions));
      }
      // toArray copies the reused buffer, so each stored row is unaffected by the next clear().
      rows.add(rowData.toArray());
    }
    
    return rows;
  }

  private static synchronized Object convertCellValue(String cellValue, boolean doTypeConversions)
  {
    Object cellObject = null;
    
    // The integer check runs first, so "7" becomes an Integer rather than a Double.
    if (doTypeConversions && INTEGER_MATCHER.reset(cellValue).matches()) {
      try {
        cellObject = Integer.parseInt(cellValue);
      } catch (NumberFormatException e) {
        // Whole numbers beyond int range are kept as Strings.
        cellObject = cellValue;
      }
    }
    else if (doTypeConversions && DOUBLE_MATCHER.reset(cellValue).matches()) {
      cellObject = Double.parseDouble(cellValue);
    } else {
      cellObject = cellValue;
    }
    return cellObject;
  }
  
  /** Convenience method for {@link #readCsvAsListOfObjectArrays(Reader, char, char, char, boolean)} with doTypeConversion set to false. */
  public static List<Object[]> readCsvAsListOfStringArrays(final Reader inputReader, final char separatorChar, 
                                                           final char quoteChar, final char commentChar) throws IOException {
    return readCsvAsListOfObjectArrays(inputReader, separatorChar, quoteChar, commentChar, false);
  }
  
  /** Convenience method for {@link #readCsvAsListOfObjectArrays(Reader, char, char, char, boolean)} with doTypeConversion set to false. */
  public static List<Object[]> readCsvAsListOfStringArrays(final Reader inputReader) throws IOException {
    // Uses a comma separator, double-quote quoting and '#' comment lines.
    return readCsvAsListOfObjectArrays(inputReader, ',', AbstractParsedFile.DEFAULT_QUOTE_CHARACTER, '#', false);
  }
}
