package com.teltavo.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.Reader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

/**
 * This class is intended to be the base class to be used for file parsing common across the codebase.
 * There is an interface ({@link IParsedFile}) that should be used to little tighter if you want to publicize
 * the interface of the parser and not the implementation.
 *
 */
public abstract class AbstractParsedFile implements IParsedFile {
  
  /**
   * Value reported by getFilename() when no filename has been set.
   */
  public static final String UNSET_FILENAME = "__UNSET__";
  public static final char WHITE_SPACE_DELIMITER = ' ';

  /**
   * Also the quote character used by the CsvUtils reader that takes only a Reader.
   */
  public static final char DEFAULT_QUOTE_CHARACTER = '"'; 

  /**
   * The default key the "Columns" column headers are available under in {@link #columnHeaders}.  When using
   * a {@link #headerPrefixSpecified}, the column header is assumed to be a single row.
   */
  protected static final String DEFAULT_COLUMN_HEADER_KEY = "Columns";
  
  /**
   * Uses the JVM default locale, so grouping and decimal separators in parsed values follow that
   * locale.
   */
  private static final NumberFormat NUMBER_FORMATTER = NumberFormat.getInstance();

  /**
   * Reader the file is parsed from.
   */
  protected final Reader input;

  /**
   * The number of header rows in this file.
   */
  protected int numHeaderRows;

  /**
   * Total number of data columns.
   */
  protected int numDataColumns;

  /**
   * Total number of column headers that will be used as part of the Map key.
   */
  protected int numHeaderColumns;

  /**
   * Flag indicating if the first column in the column headers will be treated a data to go into the map's
   * key names rather then values of possibly multiple header rows.  Set in constructor.
   */
  protected final boolean useFirstFieldInHeaderAsKey;

  /**
   * Flag indicating if a header prefix was specified for the column header row.
   */
  protected final boolean headerPrefixSpecified;

  /**
   * Optional header prefix indicating that the header row will be preceded with this prefix (case-sensitive).
   * Assumes that there is only a single row that contains column header information.
    *
    */
  protected final String headerPrefix;

  /**
   * Delimiter to use to parse the parsedFile.
   */
  protected final char sep;

  /**
   * Number of lines to skip to get past file header information.
   */
  protected final int linesToSkip;

  /**
   * Character to indicate start of a comment line.
   */
  protected final Character comment;

  /**
   * The original filename.  Accessible with {@link #getFilename()};
   */
  protected String filename;

  /**
   * Optional, number of header columns that were injected into the parser
   */
  protected int numInjectedHeaderRows;

  /**
   * Sometimes we need to track header columns from values in the header columns field  and a key. For some parsers
   * this is independent of the column headers.  This parsedFile is deliberately available only to subclasses.
   */
  private final Map<String, String> fileHeaders = Maps.newLinkedHashMap();

  /**
   * Map of column headers. The key can vary based on the parser implementation.  The value is an array representing
   * the column values for that key.  The default version has "Columns" key and the number of elements for each array
   * equals the number of data columns.  See subclass for particular implementation details.
   */
  private final Map<String, String[]> columnHeaders = Maps.newLinkedHashMap();

  /**
   *
   * @param input             the reader to parse from
   * @param sep               the delimiter for the file
   * @param commentChar       the character for a comment line
   * @param linesToSkip       the number of lines to skip when reading the file
   * @param headerRowsQty     the number of header rows in the file
   * @param useFirstFieldInHeaderAsKey whether the key of a map will be the first element of column header row
   */
  protected AbstractParsedFile(Reader input, char sep, Character commentChar, int linesToSkip, Integer headerRowsQty, boolean useFirstFieldInHeaderAsKey) {
    super();
    headerPrefixSpecified = false;
    this.headerPrefix = null;
    this.useFirstFieldInHeaderAsKey = useFirstFieldInHeaderAsKey;
    this.sep = sep;
    this.linesToSkip = linesToSkip;
    this.comment = commentChar;
    // headerRowsQty is unboxed here, so passing null throws NullPointerException.
    this.numHeaderRows = headerRowsQty;
    this.input = input;
  }

  protected AbstractParsedFile(Reader input, char sep, Character commentChar, int linesToSkip, String headerPrefix) {
    super();
    headerPrefixSpecified = true;
    this.headerPrefix = headerPrefix;
    // Prefix mode never keys by the first field, so the column header getters that check this flag
    // stay usable.
    this.useFirstFieldInHeaderAsKey = false;
    this.sep = sep;
    this.linesToSkip = linesToSkip;
    this.comment = commentChar;
    // -1 marks the header row count as not given. In prefix mode the no-argument
    // getColumnHeaders() reads the "Columns" key directly and never uses this count.
    this.numHeaderRows = -1;
    this.input = input;
  }

  /**
   * A null parsed file counts as invalid instead of raising an exception.
   */
  public static boolean validate(AbstractParsedFile pf) {
    if (pf == null) {
      return false;
    }
    return pf.validate();
  }
  
  public abstract boolean validate();

  /**
   * Gets the number of data columns (not header columns).
   *
   * @return the number of data columns
   * @throws IOException if reading the file fails.
   */
  public abstract int getNumDataColumns() throws IOException;

  /**
   * Finds the column number with the name of colName for the recordType specified.
   * <br>
   * Note that if an invalid record is sent in as a param (for which there is no column definition information),
   * this method will return <tt>-1</tt>, or 0 when {@link #useFirstFieldInHeaderAsKey} is set.
   *
   * @param recordType record type value
   * @param colName name of the column to look for
   * @return the column number (with 0 being the first data column after the record type) or <tt>-1</tt> if not found
   */
  public final int findColumn(final String recordType, final String colName) {
    // Returns the position within the header array stored for recordType, shifted up by one when
    // useFirstFieldInHeaderAsKey is set because column 0 then holds the key. With headers
    // ["A","B"], colName "B" gives 1, or 2 with the flag. An unknown name gives -1, or 0 with the
    // flag. colName must not be null when recordType has headers.
    int result = -1;
    String[] columnNames = columnHeaders.get(recordType);
    if (columnNames != null) {
      for (int i = 0; i < columnNames.length; i++) {
        if (colName.equals(columnNames[i])) {
          result = i;
          break;
        }
      }
    }
    if (useFirstFieldInHeaderAsKey) {
      result++;
    }
    return result;
  }

  /**
   * Returns the column headers identified by a particular headerName key.
   * 
   * @param headerName the key the column headers are stored under
   * @return column headers identified by a particular headerName key.
   */
  public String[] getColumnHeaders(final String headerName) {
    return columnHeaders.get(headerName);
  }
  
  /**
   * Returns all of the column headers.  For files with a header prefix, the values are those stored under the
   * key "Columns"; otherwise the rows of a multi-row column header are merged.
   * <p/>
   * Using this method when {@link #useFirstFieldInHeaderAsKey} is set throws an <tt>IllegalStateException</tt> since in this
   * case the first column is being used for the key names.  In this case use the {@link #getColumnHeaders(String)} instead.
   * @return the full set of column headers
   */
  public final String[] getColumnHeaders() {
    Preconditions.checkState(!useFirstFieldInHeaderAsKey, "Cannot invoke getColumnHeaders when using firstFieldInHeaderAsKey (getColumnHeaders relies on \"Columns\" header key)");
    if (headerPrefixSpecified) {
      // For files prefixed with a header, simply return all the column headers that were stored under a single key.
      return columnHeaders.get(DEFAULT_COLUMN_HEADER_KEY);
    }

    // If it's a multi-row column header, then we need to merge all elements that are contained in the two-dimensional array of column headers.
    List<String> result = new ArrayList<String>(numHeaderRows);
    // Rows are read from keys "Columns_0" up to "Columns_" + (numHeaderRows - 1) and joined in row
    // order, so rows ["a","b"] and ["c"] merge to ["a","b","c"]. Rows that were never stored are
    // skipped.
    for (int i = 0; i < numHeaderRows; i++) {
      final String[] columnHeader = getColumnHeaders(i);
      // May be null for some rows
      if (columnHeader != null) {
        result.addAll(Arrays.asList(columnHeader));
      }
    }
    return result.toArray(new String[result.size()]);
  }
  
  /**
   * Gets a specific column header as indicated by its row number when using more than one line for column
   * headers.
   *
   * @param rowNum the header row to retrieve
   * @return the specific row of column headers
   */
  public final String[] getColumnHeaders(Integer rowNum) {
    Preconditions.checkState(!useFirstFieldInHeaderAsKey, "Cannot invoke getColumns(int col) when using firstFieldInHeaderAsKey.");
    // The row key is the default key plus "_" and the row number, so row 1 is stored under
    // "Columns_1". A row that was never stored yields null.
    return columnHeaders.get(DEFAULT_COLUMN_HEADER_KEY + "_" + rowNum);
  }

  /**
   * An unmodifiable set of all the keys into the column headers structure that map to the String[] values representing
   * the values for the column header.
   *
   * @return set of all keys into the column headers structure
   */
  public final Set<String> getColumnHeaderNames() {
    // The returned set is a read-only view of the live map, so headers added later appear in it.
    return Collections.unmodifiableSet(columnHeaders.keySet());
  }

  /**
   * Gets the value as a <tt>Double</tt> object.
   *
   * @param value the value to convert
   * @param allowNulls does it allow null or not?
   * @param colNum the column number
   * @return the value, or <code>null</code> if the string is <code>null</code>
   * @throws ParserException thrown any error conditions occur
   */
  public static Double getValueAsDouble(String value, boolean allowNulls, int colNum, int originalLineNum, String filename)
      throws ParserException {
    // A null value yields null whatever allowNulls is. With allowNulls set, text that cannot be
    // parsed also yields null instead of an exception. Every lower-case e in the string is
    // replaced, not only an exponent marker. NumberFormat parses the longest valid leading part,
    // so only text whose start is not a number is rejected.
    Double doubleValue = null;
    if (value != null) {
      try {
        // Lower-case exponent markers are upper-cased before parsing.
        synchronized (NUMBER_FORMATTER) {
          doubleValue = NUMBER_FORMATTER.parse(value.replaceAll("e", "E")).doubleValue();
        }
      } catch (ParseException e) {
        if (!allowNulls) {
          throw new ParserException(getParserExceptionMessage(colNum, originalLineNum, value, Double.class.getName(), filename), e);
        }
      } catch (NullPointerException e) {
        if (!allowNulls) {
          throw new ParserException(getParserExceptionMessage(colNum, originalLineNum, value, Double.class.getName(), filename), e);
        }
      }
    }
    return doubleValue;
  }


  /**
   * Gets the value as a <tt>Integer</tt> object.
   *
   * @param value the value to convert
   * @param allowNulls does it allow null or not?
   * @param colNum the column number
   * @return the value, or <code>null</code> if the string is <code>null</code>
   * @throws ParserException thrown any error conditions occur
   */
  public static Integer getValueAsInteger(String value, boolean allowNulls, int colNum, int originalLineNum, String filename)
      throws ParserException {
    // The null and allowNulls rules match getValueAsDouble, but exponent markers are not
    // upper-cased here.
    Integer integerValue = null;
    if (value != null) {
      try {
        // intValue() drops any fractional part, so "2.7" gives 2. In a locale that groups digits
        // with commas, "1,234" gives 1234.
        synchronized (NUMBER_FORMATTER) {
          integerValue = NUMBER_FORMATTER.parse(value).intValue();
        }
      } catch (ParseException e) {
        if (!allowNulls) {
          throw new ParserException(getParserExceptionMessage(colNum, originalLineNum, value, Integer.class.getName(), filename), e);
        }
      } catch (NullPointerException e) {
        if (!allowNulls) {
          throw new ParserException(getParserExceptionMessage(colNum, originalLineNum, value, Double.class.getName(), filename), e);
        }
      }
    }
    return integerValue;
  }



  /**
   * Gets the value as a <tt>LocalDate</tt> object.
   *
   * @param value the value to convert
   * @param allowNulls does it allow null or not?
   * @param colNum the column number
   * @return the value, or <code>null</code> if the string is <code>null</code>
   * @throws ParserException thrown any error conditions occur
   */
  public static LocalDate getValueAsLocalDate(String value, boolean allowNulls, int colNum, int originalLineNum, String filename)
      throws ParserException {
    LocalDate dateValue = null;

    // A null value is handed to DateHelper as an empty string so the helper never receives null.
    // The exception message still reports the original value.
    String workValue = value;
    if (workValue == null) {
      workValue = "";
    }

    dateValue = DateHelper.parseAsLocalDate(workValue);
    // Only a null parse result is checked, and allowNulls decides whether it is returned or
    // raised.
    if (dateValue == null && !allowNulls) {
      throw new ParserException(getParserExceptionMessage(colNum, originalLineNum, value, LocalDate.class.getName(), filename));
    }
    return dateValue;
  }

  /**
   * Gets the number of header rows that were found in this file.
   *
   * @return the numHeaderRows
   */
  public final int getNumHeaderRows() {
    return numHeaderRows;
  }

  /**
   * Common prefix for subclass toString() output, e.g. Filename:"x.csv" header_rows:2.
   */
  protected final String baseToString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Filename:\"").append(getFilename()).append("\"");
    sb.append(" header_rows:").append(getNumHeaderRows());
    return sb.toString();
  }

  /**
   * Sets the value for the raw maps column headers.
   *
   * @param key the key into the columns headers
   * @param values the array of values for this header 
   */
  protected void addToColumnHeadersValues(String key, String[] values, int numColumns) {
    // Stores a trimmed copy and replaces any array already under the same key. numColumns is the
    // minimum length kept.
    this.columnHeaders.put(key, removeTrailing(values, numColumns));
  }

  /**
   * Adds to the column headers map any new values.
   *
   * @param headers any new values to add to the column headers map
   */
  protected void addAllToColumnHeadersValues(Map<String, String[]> headers, int numColumns) {
    for (Map.Entry<String, String[]> entry : headers.entrySet()) {
      addToColumnHeadersValues(entry.getKey(), entry.getValue(), numColumns);
    }
  }

  protected int getColumnHeadersSize() {
    return this.columnHeaders == null ? 0 : this.columnHeaders.size();
  }

  protected int getFileHeadersSize() {
    return this.fileHeaders == null ? 0 : this.fileHeaders.size();
  }

  /**
   * Puts a value on the non-column headers map fields.
   * 
   * @param key the key into the fileHeaders map.
   * @param values the values associated with this key.
   */
  protected void addToFileHeadersValues(String key, String values) {
    // Replacing a value keeps the key at its original position in the insertion-ordered map.
    this.fileHeaders.put(key, values);
  }
  
  /**
   * Puts all of the values in edto the non-column headers map.
   * 
   * @param headers the all non-column header information put into the fileHeaders map.
   */
  protected void addAllToFileHeadersValues(Map<String, String> headers) {
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      addToFileHeadersValues(entry.getKey(), entry.getValue());
    }
  }  

  /**
   * Gets the fileHeader value based on the key.
   *
   * @param headerName the keys the headers are available under.  This information can be located via {@link #getFileHeaders()}
   * @return the value located by the key headerName 
   */
  public String getFileHeader(String headerName) {
    return this.fileHeaders.get(headerName);
  }
  
  /**
   * Returns a view of all the keys available for non-column header fields.
   * @return unmodifiable map of discovered header keys.
   */
  public Set<String> getFileHeaders() {
    // Read-only view of the live key set. Keys keep the order they were first added in.
    return Collections.unmodifiableSet(this.fileHeaders.keySet());
  }

  /**
   * Removes trailing empty values from the array.  This also removes NULL values.
   * <p/>
   * The input array will not be modified; a new array is returned.
   *
   * @param values array containing possible trailing empty values
   * @param minNumberOfElements the number of elements that are always kept
   * @return array with no extra trailing values
   */
  protected String[] removeTrailing(String[] values, int minNumberOfElements) {
    // Clean up trailing header columns since the columns may not be used but delimited
    List<String> retVal = Lists.newArrayList(values);
    // Null or empty entries are dropped from the end until a non-empty one is reached or only
    // minNumberOfElements remain. Whitespace-only entries count as content. ["a", "", null, ""]
    // with a minimum of 2 gives ["a", ""], and with 0 gives ["a"].
    int lastElement = retVal.size() - 1;
    // Empty entries before the last non-empty one are kept.
    while (lastElement >= 0 && StringUtils.isEmpty(retVal.get(lastElement)) && (retVal.size() > minNumberOfElements)) {
      retVal.remove(lastElement--);
    }

    return retVal.toArray(new String[retVal.size()]);
  }

  /**
   * Derived file parsers MUST override this method so that the file contents can be displayed for debugging purposes.
   * 
   * @return structure of file with all data content retained.
   */
  @Override
  public abstract String toString();

  /**
   * Return the CSV filename that was originally used to read this data.  If it wasn't set, then the {@link #UNSET_FILENAME}
   * is returned.
   *
   * @return parsedFile filename (or {@link #UNSET_FILENAME}).
   */
  @Override
  public final String getFilename() {
    // Callers always get a non-null name. An unset filename reads as UNSET_FILENAME.
    return filename == null ? UNSET_FILENAME : filename;
  }

  /**
   * Passing null brings back the UNSET_FILENAME result.
   */
  public final void setFilename(String filename) {
    this.filename = filename;
  }

  /**
   * Determines if the current line is a comment line.  It will check whether the first field of the line starts
   * with the given comment character.
   *
   * @param line the values in the current line
   * @return <code>true</code> if it's a comment, <code>false</code> if it's not
   */
  protected static boolean isCommentLine(String[] line, Character comment) {
    // Only the first field is inspected. A null or zero-length array is never a comment.
    if (line == null || line.length < 1) {
      return false;
    }
    return isCommentLine(line[0], comment);
  }

  /**
   * Determines if the current line is a comment line.  It will check whether the line starts with the given
   * comment character.
   *
   * @param line the current line
   * @return <code>true</code> if it's a comment, <code>false</code> if it's not
   */
  protected static boolean isCommentLine(String line, Character comment) {
    // Only the first character is checked, so leading whitespace hides a comment marker. A null
    // comment character means no line is a comment.
    if (line == null || line.length() < 1) {
      return false;
    }
    String firstElement = line.substring(0, 1);
    return (comment != null && !StringUtils.isEmpty(firstElement) && firstElement.charAt(0) == comment);
  }

  /**
   * Determines if the current line is a header prefix line, i.e. whether it starts with the given prefix.
   *
   * @param line the current line
   * @return <code>true</code> if it's a header prefixed line, <code>false</code> if it's not
   */
  protected static boolean isHeaderPrefixLine(String line, String prefix) {
    if (line == null) {
      return false;
    }

    // The match is case-sensitive, and prefix must not be null once line is non-null.
    return line.startsWith(prefix);
  }

  /**
   * Determines if the current line is a header prefix line, i.e. whether its first field starts with the given prefix.
   *
   * @param line the values in the current line
   * @return <code>true</code> if it's a header prefixed line, <code>false</code> if it's not
   */
  protected static boolean isHeaderPrefixLine(String[] line, String prefix) {
    if (line == null || line.length < 1) {
      return false;
    }
    return isHeaderPrefixLine(line[0], prefix);
  }

  /**
   * Determines if the current line is empty or not.
   *
   * @param line the values in the current line
   * @return <code>true</code> if it's a emptyLine, <code>false</code> if it's not
   */
  protected static boolean isEmptyLine(String[] line) {
    // A null line counts as empty here, unlike the comment and prefix checks, which return false
    // for null.
    if (line == null) {
      return true;
    }

    // clean out any empty columns which collapse the data to [] if its an "empty" line like ",,"
    List<String> cleanList = new ArrayList<String>(Arrays.asList(line));
    // Only exact empty strings are removed. ["", ""] and a zero-length array are empty, while ["
    // "] and [null] are not.
    cleanList.removeAll(Arrays.asList(""));

    return cleanList.toString().equals("[]");
  }
  
  /**
   * Trims the String values in the array.
   * 
   * @param fields the values to trim in place
   */
  protected static void trimFields(String[] fields) {
    for (int i = 0; i < fields.length; i++) {
      String string = fields[i];
      // Elements are replaced in place, and a null element throws NullPointerException.
      fields[i] = string.trim();
    }
  }

  protected static String getUndefinedColumnMessage(String colName, String fileName) {
    return new StringBuilder().append("No column defined with name: ").append(colName).append(" (or column was not parseable for data type) in file:").append(
        fileName).append(".").toString();
  }

  protected static String getParserExceptionMessage(int colNum, int rowNum, String stringValue, String type, String fileName) {
    return new StringBuilder().append("In file ").append("'").append(fileName).append("'").append(" line ").append(rowNum).append(", column ").append(
        colNum).append(" contained value '").append(stringValue).append("' that could not be transformed to type '").append(type).append(
        "'. ").append("This could indicate a computational or file format issue.").toString();
  }

  /**
   * Holds the fields of a data line together with the original line number so that better error handling can be done.
   */
  final class LineData {
    String[] data;
    /**
     * Line number in the source file, kept so parse errors can point to it.
     */
    int originalLineNumber;

    public LineData(String[] lineData, int originalLineNumber) {
      this.data = lineData;
      this.originalLineNumber = originalLineNumber;
    }

    @Override
    public String toString() {
      // Formats as the line number and the pipe-joined fields, e.g. "12: a|b|c".
      return this.originalLineNumber + ": " + StringUtils.join(data, "|");
    }
  }
}
