package com.teltavo.utils;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Compares two CSV files but will not compare lines that start with a specific string.  Also, if a field contains a
 * number, then a tolerance value will be to determine if the fields are equal.
 */
public class CSVFileComparator {

  private final File expected;
  private final File produced;
  private final double tolerance;
  private final String[] ignoreLinesStartingWith;
  private final char delimeter;

  public CSVFileComparator(final String expected, final String produced, final double tolerance,final String[] ignoreLinesStartingWith, final  char delimeter) {
    this(new File(expected),new File(produced), tolerance, ignoreLinesStartingWith, delimeter);
  }
  /**
   * Create a CSVFileComparator for the pair of files given.
   * 
   * @param ignoreLinesStartingWith if this parameter is not null then no lines starting with any of the values in this array will
   * be compared. This is helpful to indicate which lines will have variable values. The lines are ignored if the field at position 0
   * (the first column) has a value starting with any of the strings in the array. 
   */
  public CSVFileComparator(final File expected, final File produced, final double tolerance,final String[] ignoreLinesStartingWith, final  char delimeter) {
    this.expected = expected;
    this.produced = produced;
    this.tolerance = tolerance;
    this.ignoreLinesStartingWith = ignoreLinesStartingWith;
    this.delimeter = delimeter;
  }

  /**
   * Notice that all comparisons are against the expected file.
   * @return a String reason to why the files are not the same or null if they ARE the same.
   */
  public String filesAreEqual() {
    // An IOException, including one for a missing file, becomes the returned reason rather than
    // propagating. Both readers are closed quietly on every path.
    FileReader expectedReader = null;
    FileReader producedReader = null;
    String result = null;
    try {
      expectedReader = new FileReader(expected);
      producedReader = new FileReader(produced);
      result = doFilesAreEqual(expectedReader, producedReader);
    } catch (final IOException e) {
      result = e.getMessage();
    }finally{
      Closeables.closeQuietly(expectedReader);
      Closeables.closeQuietly(producedReader);
    }
    return result;
  }
  
  private String doFilesAreEqual(final FileReader expectedFileReader, final FileReader producedFileReader) throws IOException  {
    final CSVReader expectedReader = new CSVReader(expectedFileReader, delimeter);
    final CSVReader producedReader = new CSVReader(producedFileReader, delimeter);
    // Both files are read fully into memory before any comparison.
    final List<String[]> expectedLines = expectedReader.readAll();
    final List<String[]> producedLines = producedReader.readAll();
    // Line counts are compared first so that sameLines can index producedLines by each expected
    // line's position without running past its end.
    String sameSize = sameSizeFiles(expectedLines, producedLines);
    if (sameSize != null){
      return sameSize;
    }
    
    final String compareLines = sameLines(expectedLines, producedLines);
    if (compareLines != null){
      return compareLines;
    }
    return null;
  }

  private String sameSizeFiles(final List<String[]> expectedLines, final List<String[]> producedLines) {
    if (expectedLines.size() != producedLines.size()) {
      return "Produced file " + produced.getAbsolutePath() + " had " + producedLines.size() + " lines, fewer than expected, comparing against "
          + expected.getAbsolutePath();
    }
    return null;
  }

  
  private String sameLines(final List<String[]> expectedLines, final List<String[]> producedLines) {
    for (int i = 0; i < expectedLines.size(); i++) {
      final String[] expectedFields = expectedLines.get(i);
      final String[] producedFields = producedLines.get(i);
      // The skip decision looks only at the expected file's first field. The produced line at that
      // position is not examined at all, not even its field count.
      if (shouldIgnoreThisLine(expectedFields[0])) {
        // ignore 
        continue;
      }
      if (expectedFields.length != producedFields.length) {
        return "Produced file " + produced.getAbsolutePath() + " line number " + (i +1) + " had fewer fields than expected, comparing against "
            + expected.getAbsolutePath();
      }

      for (int f = 0; f < expectedFields.length; f++) {
        if (!fieldsAreEqual(expectedFields[f], producedFields[f])) {
          return "Produced file " + produced.getAbsolutePath() + " line " + (i +1) + " field " + (f +1) 
              + " had a different value (" + producedFields[f] + ") than expected (" + expectedFields[f] + "), comparing against " + expected.getAbsolutePath();
        }
      }
    }
    return null;
  }

  private boolean shouldIgnoreThisLine(final String field) {
    if (field == null || ignoreLinesStartingWith == null) {
      return false;
    } 
    
    for (int i = 0; i < ignoreLinesStartingWith.length; i++) {
      final String ignore = ignoreLinesStartingWith[i];
      // An empty prefix in the array matches every line.
      if (field.startsWith(ignore)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A numeric expected field needs a numeric produced field. Any other field must match exactly as
   * a string.
   */
  private boolean fieldsAreEqual(final String expectedValue, final String producedValue) {
    if (isDouble(expectedValue)) {
      if (isDouble(producedValue)) {
        return compareDouble(expectedValue, producedValue);
      } else {
        return false;
      }
    } else {
      return expectedValue.equals(producedValue);
    }
  }

  /**
   * Double.parseDouble also accepts forms such as "NaN", "Infinity", "1e3" and surrounding
   * whitespace, so such fields take the numeric path.
   */
  private boolean isDouble(final String value) {
    boolean isDouble = true;
    if (value != null) {
      try {
        Double.parseDouble(value);
      } catch (final NumberFormatException e) {
        isDouble = false;
      }
    } else {
      isDouble = false;
    }
    return isDouble;
  }

  private boolean compareDouble(final String expectedValue, final String producedValue) {
    final double expectedNumber = Double.parseDouble(expectedValue);
    final double producedNumber = Double.parseDouble(producedValue);
    // The tolerance is inclusive: 1.0 against 1.25 with tolerance 0.25 counts as equal. "1" and
    // "1.0" match even at tolerance 0. NaN matches only NaN, and an infinity only the same
    // infinity.
    return Double.compare(expectedNumber, producedNumber) == 0
        || Math.abs(expectedNumber - producedNumber) <= tolerance;
  }
}
