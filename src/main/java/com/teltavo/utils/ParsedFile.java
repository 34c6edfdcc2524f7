package com.teltavo.utils;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * A common delimited text file parser to standardize file parsing operations.
 */
public final class ParsedFile extends AbstractParsedFile {

	private static final Logger LOG = Logger.getLogger(ParsedFile.class);

	// The information parsed from the input file
	private final List<LineData> fileContents;

	// Number of parsed rows (header and data rows, without empty and comment lines)
	private final int numFileRows;
	// Number of data records in the file (excluding headers rows)
	private final int numDataRows;

	/**
	 * Standard parser for files with header rows.
	 * 
	 * @param input
	 * @param sep
	 * @param comment
	 * @param linesToSkip
	 * @param headerRowsQty
	 * @param useFirstFieldInHeaderAsKey
	 * @throws IOException
	 */
	private ParsedFile(Reader input, char sep, Character comment, int linesToSkip, Integer headerRowsQty,
			boolean useFirstFieldInHeaderAsKey) throws IOException {
		// Invoke super, sets up common fields and headers
		super(input, sep, comment, linesToSkip, headerRowsQty, useFirstFieldInHeaderAsKey);

		// The reader is closed even if parsing throws.
		try {
			fileContents = establishFileContents();
		} finally {
			if (input != null)
				Closeables.closeQuietly(input);
		}

		numFileRows = fileContents.size();
		// numHeaderRows is set by the super constructor.
		numDataRows = numFileRows - numHeaderRows;

		numDataColumns = establishNumDataColumns();
		numHeaderColumns = establishNumHeaderColumns();

		if (fileContents == null || fileContents.size() == 0) {
			throw new IOException("Error, unable to parse input, file contents length is zero.");
		}

		if (useFirstFieldInHeaderAsKey) {
			for (int i = 0; i < headerRowsQty; i++) {
				String[] fields = getTrimmedFields(i);
				// The first field is the record type key and the rest are column names, so the
				// column count excludes the key field.
				addToColumnHeadersValues(fields[0], Arrays.copyOfRange(fields, 1, fields.length), numHeaderColumns - 1);
			}
		} else if (headerRowsQty > 0) {
			LOG.debug("Parsing header rows (" + headerRowsQty + ") using DEFAULT_COLUMN_HEADER_KEY \"Columns_.\""
					+ " Use parameter useFirstFieldInHeaderAsKey for non default header column names.");
			for (int i = 0; i < headerRowsQty; i++) {
				String[] fields = getTrimmedFields(i);
				// Keys are numbered by header row: "Columns_0", "Columns_1", and so on.
				addToColumnHeadersValues("Columns_" + i, fields, numHeaderColumns);
			}
		}
	}

	/**
	 * Special parser for files with headerPrefix.
	 * 
	 * @param input
	 * @param sep
	 * @param comment
	 * @param linesToSkip
	 * @param headerPrefix
	 * @throws IOException
	 */
	private ParsedFile(Reader input, char sep, Character comment, int linesToSkip, String headerPrefix)
			throws IOException {
		// Invoke super, sets up common fields and headers
		super(input, sep, comment, linesToSkip, headerPrefix);

		try {
			fileContents = establishFileContents();
		} finally {
			if (input != null)
				Closeables.closeQuietly(input);
		}

		numFileRows = fileContents.size();

		if (fileContents == null || fileContents.size() == 0) {
			throw new IOException("Error, unable to parse input, file contents length is zero.");
		}

		// Computed before numHeaderRows is recalculated below, using the value set by the super
		// constructor.
		numHeaderColumns = establishNumHeaderColumns();

		Pair<Map<String, String>, Map<String, String[]>> fileAndColumnHeaders = establishFileAndColumnHeadersUsingPrefix(headerPrefix);
		addAllToFileHeadersValues(fileAndColumnHeaders.getFirst());
		addAllToColumnHeadersValues(fileAndColumnHeaders.getSecond(), numHeaderColumns);

		// The header row count is only known after the prefixed rows have been sorted into file
		// headers and column headers, so the data counts must follow this line.
		numHeaderRows = (getFileHeadersSize() + getColumnHeadersSize());
		numDataRows = (numFileRows - numHeaderRows);
		numDataColumns = establishNumDataColumns();
	}

	/**
	 * Reads the whole input, trims trailing white space and parses it according to the given parameters.
	 * 
	 * @param input
	 * @param pfp
	 * @throws IOException
	 */
	public static ParsedFile getInstance(Reader input, ParsedFileParameters pfp) throws IOException {
		char separator = pfp.getSep();
		// '\0' means that no separator was set.
		Preconditions.checkArgument('\0' != separator, "Separator character must be defined.");
		ParsedFile pf = null;
		String trimmedInput = "";
		try {
			String inputFile = IOUtils.toString(input);
			// Removes trailing newlines and blank lines so the end of the input yields no empty
			// rows. For example, "a,b\n\n  \n" becomes "a,b".
			trimmedInput = inputFile.replaceAll("\\s+$", ""); // trim trailing white space from input file
		} finally {
			if (input != null)
				Closeables.closeQuietly(input);
		}
		if (pfp.getHeaderPrefix() != null) {
			LOG.debug("Creating ParsedFile using headerPrefix path");
			pf = new ParsedFile(new StringReader(trimmedInput), separator, pfp.getCommentCharacter(),
					pfp.getLinesToSkip(), pfp.getHeaderPrefix());
		} else if (pfp.getHeaderRowsQty() != null) {
			LOG.debug("Creating ParsedFile using headerRowsQty path");
			pf = new ParsedFile(new StringReader(trimmedInput), separator, pfp.getCommentCharacter(),
					pfp.getLinesToSkip(), pfp.getHeaderRowsQty(), false);
		} else if (pfp.isHeaderSeparatedByBlankLine()) {
			LOG.debug("Creating ParsedFile using headerSeparatedByBlankLine path (which in turn uses headerRowsQty path after pre-parsing)");
			// Matches a line holding only white space and separator characters, such as
			// "\n[\s,]*\n" for a comma. Because \s also matches newlines, several blank lines in a
			// row count as one split point. The separator is placed inside a character class as it
			// is.
			String allLinesContainingJustSpacesAndSeparators = "\n[\\s" + separator + "]*\n";
			// A limit of 0 drops trailing empty parts. parts[0] is the header block. If there is
			// no blank line, parts has one element, so every row becomes a header row and none are
			// data.
			String[] parts = trimmedInput.split(allLinesContainingJustSpacesAndSeparators, 0);
			String[] header = parts[0].split("\n");
			// Lines skipped by the reader are not header rows.
			header = Arrays.copyOfRange(header, Math.min(pfp.getLinesToSkip(), header.length), header.length);
			int headerRowCommentCount = 0;
			// Subtract comment lines from header length
			for (String h : header) {
				// A line counts as a comment only when its very first character is the comment
				// character. A line starting with a space followed by the comment character is
				// still counted as a header row.
				if (null != h && h.length() > 0 && null != pfp.getCommentCharacter()
						&& h.charAt(0) == pfp.getCommentCharacter()) {
					headerRowCommentCount++;
				}
			}
			// The blank separator lines are emptied, not removed, so that the header and the data
			// parse as one stream and the rows keep their line numbers (the parser skips empty lines).
			String newBuffer = Pattern.compile(allLinesContainingJustSpacesAndSeparators).matcher(trimmedInput)
					.replaceAll(m -> m.group().replaceAll("[^\n]", ""));
			// Comment lines are dropped by the parser, so they must not count as header rows. For
			// example, "# note\nA,B\nC,D" has 3 lines and 1 comment, giving 2 header rows.
			int headerLength = header.length - headerRowCommentCount;
			pf = new ParsedFile(new StringReader(newBuffer), separator, pfp.getCommentCharacter(),
					pfp.getLinesToSkip(), headerLength, pfp.isUseFirstFieldInHeaderAsRecordType());
		} else {
			LOG.debug("Creating ParsedFile using zero header rows, because neither headerPrefix, nor headerRowsQty present (no header)");
			pf = new ParsedFile(new StringReader(trimmedInput), separator, pfp.getCommentCharacter(),
					pfp.getLinesToSkip(), 0, false);
		}
		return pf;
	}

	/**
	 * Parses the given file and records its name.
	 * 
	 * @param input
	 * @param pfp
	 * @throws IOException
	 */
	public static ParsedFile getInstance(File input, ParsedFileParameters pfp) throws IOException {

		ParsedFile pf = getInstance(new FileReader(input), pfp);
		// The name is set only after parsing has finished.
		pf.filename = input.getName();
		return pf;
	}

	/**
	 * Parses the given string content.
	 * 
	 * @param input
	 * @param pfp
	 * @throws IOException
	 */
	public static ParsedFile getInstance(String input, ParsedFileParameters pfp) throws IOException {
		return getInstance(new StringReader(input), pfp);
	}

	/**
	 * Quick validation to see if the file, header and data rows contain any data.
	 */
	@Override
	public boolean validate() {
		boolean result = false;
		// True only when all three counts are positive, so a file without header rows never
		// validates.
		if (this.getNumFileRows() > 0 && this.getNumHeaderRows() > 0 && this.getNumDataRows() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns a row from the file content. The row specified must be a number in the range: {0,N-1}.
	 * 
	 * @param rowNum
	 * @return String[]
	 */
	public String[] getRow(int rowNum) {
		// Returns the stored array itself, so changes made by the caller affect later reads of
		// this row.
		String[] row = fileContents.get(rowNum).data;
		trimFields(row);
		return row;
	}

	/**
	 * Returns the line number in the original file that the specified row corresponds to.
	 * 
	 * @param rowNum
	 * @return Integer
	 */
	public Integer getRowOriginalLineNumber(int rowNum) {
		return fileContents.get(rowNum).originalLineNumber - numInjectedHeaderRows;
	}

	/**
	 * Returns the line number in the original file that the specified DATA row corresponds to.
	 * 
	 * @param dataRowNum
	 * @return Integer
	 */
	public Integer getDataRowOriginalLineNumber(int dataRowNum) {
		// dataRowNum is 0-based within the data block.
		return getRowOriginalLineNumber(dataRowNum + this.numHeaderRows);
	}

	/**
	 * Returns a row from the file content as a CSV string. The row specified must be a number in the range: {0,N-1}.
	 * 
	 * @param rowNum
	 * @return String
	 */
	public String getRowAsCsv(int rowNum) {
		String[] row = fileContents.get(rowNum).data;
		trimFields(row);
		return StringUtils.join(row, sep);
	}

	/**
	 * Returns a row of data from the file data block. The row specified must be a number in the range: {0,numDataRows-1}.
	 * 
	 * @param rowNum
	 * @return String[]
	 */
	public String[] getDataRow(int rowNum) {
		String[] row = fileContents.get(rowNum + numHeaderRows).data;
		trimFields(row);
		return row;
	}

	/**
	 * Returns a column of data from the file data block.
	 * 
	 * @param colNum
	 *            The column number
	 * @return The column of data
	 */
	public String[] getDataColumn(int colNum) throws ParserException {
		String[] col = new String[numDataRows];
		for (int i = 0; i < numDataRows; i++) {
			try {
				// A row shorter than colNum gives null and a warning instead of an exception.
				col[i] = fileContents.get(i + numHeaderRows).data[colNum].trim();
			} catch (ArrayIndexOutOfBoundsException e) {
				LOG.warn("Column data index out of bounds (data not present for column " + colNum + " on line "
						+ getDataRowOriginalLineNumber(i) + ") in file:" + getFilename() + " (null value will be used).");
				col[i] = null;
			}
		}
		return col;
	}

	public String[] getDataColumn(int colNum, String regex, String defaultValue) throws ParserException {
		String[] col = getDataColumn(colNum);
		Pattern pattern = Pattern.compile(regex);
		for (int i = 0; i < col.length; i++) {

			String value = col[i];
			if (value != null) {
				// Values that match the regex are replaced with defaultValue. Null values from
				// short rows are left as null.
				if (pattern.matcher(value).matches()) {
					col[i] = defaultValue;
				}
			}
		}

		return col;
	}

	/**
	 * Utility to assist with common datatype conversion operation, no nulls allowed.
	 * 
	 * @param colNum
	 * @return An array of Double objects
	 */
	public Double[] getDataColumnAsDouble(int colNum) throws ParserException {
		return getDataColumnAsDouble(colNum, Boolean.FALSE);
	}

	/**
	 * Utility to assist with common datatype conversion operation
	 * 
	 * @param colNum
	 * @param allowNulls
	 * @return An array of Double objects
	 */
	public Double[] getDataColumnAsDouble(int colNum, boolean allowNulls) throws ParserException {
		String[] col = getDataColumn(colNum);
		Double colTyped[] = new Double[col.length];
		for (int i = 0; i < col.length; i++) {
			String value = col[i];
			// The line number is passed on so that conversion errors point at the source line.
			int originalLineNumber = getRowOriginalLineNumber(i + this.numHeaderRows);
			colTyped[i] = getValueAsDouble(value, allowNulls, colNum, originalLineNumber, getFilename());
		}
		return colTyped;
	}

	/**
	 * Utility to assist with common datatype conversion operation, no nulls allowed.
	 * 
	 * @param colNum
	 * @return An array of Integer objects
	 */
	public Integer[] getDataColumnAsInteger(int colNum) throws ParserException {
		return getDataColumnAsInteger(colNum, Boolean.FALSE);
	}

	/**
	 * Utility to assist with common datatype conversion operation
	 * 
	 * @param colNum
	 * @param allowNulls
	 * @return An array of Integer objects
	 */
	public Integer[] getDataColumnAsInteger(int colNum, boolean allowNulls) throws ParserException {
		String[] col = getDataColumn(colNum);
		Integer colTyped[] = new Integer[col.length];
		for (int i = 0; i < col.length; i++) {
			String value = col[i];
			int originalLineNumber = getRowOriginalLineNumber(i + this.numHeaderRows);
			colTyped[i] = getValueAsInteger(value, allowNulls, colNum, originalLineNumber, getFilename());
		}
		return colTyped;
	}

	public LocalDate[] getDataColumnAsDate(int colNum) throws ParserException {
		return getDataColumnAsDate(colNum, Boolean.FALSE);
	}

	public LocalDate[] getDataColumnAsDate(int colNum, boolean allowNulls) throws ParserException {
		String[] col = getDataColumn(colNum);
		LocalDate colTyped[] = new LocalDate[col.length];
		for (int i = 0; i < col.length; i++) {
			String value = col[i];
			int originalLineNumber = getRowOriginalLineNumber(i + this.numHeaderRows);
			colTyped[i] = getValueAsLocalDate(value, allowNulls, colNum, originalLineNumber, getFilename());
		}
		return colTyped;
	}

	public Boolean[] getDataColumnAsBoolean(int colIndex) throws ParserException {
		String[] col = getDataColumn(colIndex);
		Boolean colTyped[] = new Boolean[col.length];
		for (int i = 0; i < col.length; i++) {
			String value = col[i];
			// A non-empty field counts as true
			colTyped[i] = value != null && value.length() != 0;
		}
		return colTyped;
	}

	public Set<String> getDataColumnAsSet(int colIndex) throws ParserException {
		String[] column = getDataColumn(colIndex);
		// Duplicate values collapse into one entry, and null entries from short rows stay in the
		// set as a single null.
		return new HashSet<String>(Arrays.asList(column));
	}

	/**
	 * Returns a column of data from the file data block.
	 * 
	 * @param colName
	 *            The column identifier
	 * @return The column of data
	 */
	public String[] getDataColumn(String colName) throws ParserException {
		// "Columns" is the record type used for the unlabeled header row in prefix-style files.
		int colNum = findColumn("Columns", colName);
		String[] col;
		try {
			col = getDataColumn(colNum);
		} catch (ParserException e) {
			// Rewraps the error so the message names the column the caller asked for.
			throw new ParserException(getUndefinedColumnMessage(colName, getFilename()), e);
		}
		return col;
	}

	/**
	 * Returns a column of data from the file data block.
	 * 
	 * @param recordType
	 *            The record type such as PRODUCT, ACCOUNT etc.
	 * @param colName
	 *            The column identifier
	 * @return The column of data
	 */
	public String[] getDataColumn(String recordType, String colName) throws ParserException {
		int colNum = findColumn(recordType, colName);
		return getDataColumn(colNum);
	}

	public String[] getDataColumn(String recordType, String colName, String regex, String defaultValue)
			throws ParserException {
		int colNum = findColumn(recordType, colName);
		return getDataColumn(colNum, regex, defaultValue);
	}

	/**
	 * Utility to assist with common datatype conversion operation, no nulls allowed.
	 * 
	 * @param recordType
	 *            The record type such as PRODUCT, ACCOUNT etc.
	 * @param colName
	 *            The column identifier
	 * @return An array of Double objects
	 */
	public Double[] getDataColumnAsDouble(String recordType, String colName) throws ParserException {
		return getDataColumnAsDouble(recordType, colName, Boolean.FALSE);
	}

	/**
	 * Utility to assist with common datatype conversion operation, accepts NULLs.
	 * 
	 * @param recordType
	 *            The record type such as PRODUCT, ACCOUNT etc.
	 * @param colName
	 *            The column identifier
	 * @param allowNulls
	 * @return An array of Double objects
	 */
	public Double[] getDataColumnAsDouble(String recordType, String colName, boolean allowNulls) throws ParserException {
		int colNum = findColumn(recordType, colName);
		Double[] col;
		try {
			col = getDataColumnAsDouble(colNum, allowNulls);
		} catch (ParserException e) {
			throw new ParserException(getUndefinedColumnMessage(colName, getFilename()), e);
		}
		return col;
	}

	public Double[] getDataColumnAsDouble(String colName) throws ParserException {
		return getDataColumnAsDouble("Columns", colName, Boolean.FALSE);
	}

	public Double[] getDataColumnAsDouble(String colName, boolean allowNulls) throws ParserException {
		return getDataColumnAsDouble("Columns", colName, allowNulls);
	}

	/**
	 * Utility to assist with common datatype conversion operation, no nulls allowed.
	 * 
	 * @param recordType
	 *            The record type such as PRODUCT, ACCOUNT etc.
	 * @param colName
	 *            The column identifier
	 * @return An array of Integer objects
	 */
	public Integer[] getDataColumnAsInteger(String recordType, String colName) throws ParserException {
		int colNum = findColumn(recordType, colName);
		return getDataColumnAsInteger(colNum);
	}

	public LocalDate[] getDataColumnAsDate(String colName) throws ParserException {
		return getDataColumnAsDate("Columns", colName, Boolean.FALSE);
	}

	public LocalDate[] getDataColumnAsDate(String recordType, String colName, boolean allowNulls)
			throws ParserException {
		int colNum = findColumn(recordType, colName);
		LocalDate[] col;
		try {
			col = getDataColumnAsDate(colNum, allowNulls);
		} catch (ParserException e) {
			throw new ParserException(getUndefinedColumnMessage(colName, getFilename()), e);
		}
		return col;
	}

	public LocalDate[] getDataColumnAsDate(String recordType, String colName) throws ParserException {
		return getDataColumnAsDate(recordType, colName, Boolean.FALSE);
	}

	public LocalDate[] getDataColumnAsDate(String colName, boolean allowNulls) throws ParserException {
		return getDataColumnAsDate("Columns", colName, allowNulls);
	}

	public Boolean[] getDataColumnAsBoolean(String recordType, String colName) throws ParserException {
		int colNum = findColumn(recordType, colName);
		return getDataColumnAsBoolean(colNum);
	}

	public Set<String> getDataColumnAsSet(String colName) throws ParserException {
		int colNum = findColumn("Columns", colName);
		Set<String> col;
		try {
			col = getDataColumnAsSet(colNum);
		} catch (ParserException e) {
			throw new ParserException(getUndefinedColumnMessage(colName, getFilename()), e);
		}
		return col;
	}

	public Set<String> getDataColumnAsSet(String recordType, String colName) throws ParserException {
		int colNum = findColumn(recordType, colName);
		return getDataColumnAsSet(colNum);
	}

	/**
	 * Ensures that the fields in the specified column are matched by the provided regex.
	 * 
	 * @param colNum
	 *            The column to validate
	 * @param regex
	 *            The regular expression used to validate the column of data
	 * @return A list of row numbers that do not match the regex
	 */
	public List<Integer> validateColumn(int colNum, String regex) throws ParserException {
		String[] fields = getDataColumn(colNum);
		Pattern pattern = Pattern.compile(regex);
		List<Integer> result = new ArrayList<Integer>(fields.length);

		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			// The indexes returned are 0-based data row indexes, unlike the 1-based row numbers of
			// findIrregularRows.
			if (field == null || !pattern.matcher(field).matches()) {
				result.add(i);
			}
		}

		return result;
	}

	/**
	 * Check the file to see if it contains rows with differing numbers of columns.
	 * 
	 * @return The 1-based numbers of data rows whose column count differs from the first data row
	 */
	public List<Integer> findIrregularRows() {
		List<Integer> badRows = new ArrayList<Integer>();

		// The first data row sets the expected width. With no data rows, the list stays empty.
		int expectedCols = numDataRows > 0 ? getDataRow(0).length : 0;
		for (int i = 0; i < numDataRows; i++) {
			if (getDataRow(i).length != expectedCols) {
				badRows.add(i + 1);
			}
		}

		return badRows;
	}

	/**
	 * Returns the number of parsed rows (header and data rows).
	 * 
	 * @return Number of parsed rows
	 */
	public int getNumFileRows() {
		return numFileRows;
	}

	/**
	 * Returns the number of rows of data in the file data block.
	 * 
	 * @return Number of data rows
	 */
	public int getNumDataRows() {
		return numDataRows;
	}

	/**
	 * Describes this file together with its row counts.
	 * 
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.baseToString());
		sb.append(" total_rows:").append(getNumFileRows());
		sb.append(" data_rows:").append(getNumDataRows());
		return sb.toString();
	}

	/**
	 * Extracts the fileHeaders and the columnHeaders from the input fields where the fields are in HeaderPrefix style.
	 * Should be something like RecordType: Name1, Name2,...
	 * The syntax of the columnHdrs must match the CVS syntax of data records (ie: comma separation, quoted field values,
	 * etc).
	 * Key is the recordType, value is the array of column headers
	 * 
	 * @throws IOException
	 */
	private Pair<Map<String, String>, Map<String, String[]>> establishFileAndColumnHeadersUsingPrefix(
			String headerPrefix) throws IOException {
		Map<String, String> fileHdrs = Maps.newHashMap();
		Map<String, String[]> columnHdrs = Maps.newHashMap();

		// Only one unlabeled column header row is allowed; it is stored under the "Columns" record type.
		Boolean alreadyHandledUnlabeledColumnHeaders = false;

		for (int row = 0; row < numFileRows; row++) {
			// Header rows must be contiguous at the top. The first row whose first field lacks the
			// prefix ends the header block.
			if (!fileContents.get(row).data[0].startsWith(headerPrefix)) {
				break; // Stop looking for fileHeaders when we have found all that exist.
			}

			String[] fields = fileContents.get(row).data;

			// A single field, or the header prefix alone in the first field, makes a file header line
			if (fields.length == 1 || (fields[0] != null && fields[0].equals(headerPrefix))) {
				// rejoin the fields and split the line into record type and value at the colon
				String joinedFields = StringUtils.join(fields, null);
				// Fields are rejoined without a separator. For example, "@,Version: 3" becomes
				// "@Version: 3", giving the key "Version" and the value "3".
				int pos = joinedFields.indexOf(':');
				String recordType = joinedFields.substring(headerPrefix.length(), pos).trim();
				String val = joinedFields.substring(pos + 1).trim();
				fileHdrs.put(recordType, val);
			} else {
				// A labelled row such as "@Product: id,name" gives the record type "Product" and
				// the first column "id".
				int pos = fields[0].indexOf(':');
				String recordType;
				if (pos == -1) {
					if (alreadyHandledUnlabeledColumnHeaders) {
						throw new IOException("Cannot process file (" + getFilename()
								+ ") because it contain more than one unlabeled column header row.");
					}
					recordType = "Columns";
					// With pos set to the last prefix character, the substring below drops the
					// prefix, so "@id" becomes "id".
					pos = headerPrefix.length() - 1;
					alreadyHandledUnlabeledColumnHeaders = true;
				} else {
					recordType = fields[0].substring(headerPrefix.length(), pos).trim();
				}
				fields[0] = fields[0].substring(pos + 1).trim(); // Strips the record type label, if any, up to the colon
				trimFields(fields);
				columnHdrs.put(recordType, fields);
			}
		}
		return new Pair<Map<String, String>, Map<String, String[]>>(fileHdrs, columnHdrs);
	}

	/**
	 * Reads the input into rows, skipping empty and comment lines.
	 * 
	 * @return The parsed rows with their original line numbers
	 * @throws IOException
	 */
	private List<LineData> establishFileContents() throws IOException {

		List<LineData> contents = Lists.newLinkedList();

		// A space separator splits on runs of white space instead of using the CSV reader.
		if (sep == ' ') {
			// Space separated input is split on runs of white space instead of using the CSV reader
			contents = parseFileOnWhitespace();
		} else {
			// Uses '"' as the quote character and lets the reader skip linesToSkip lines.
			// fileLines counts records returned after those skipped lines.
			CSVReader reader = new CSVReader(input, sep, '\"', linesToSkip);
			int fileLines = 0;
			String[] currentLine = null;
			while ((currentLine = reader.readNext()) != null) {
				fileLines++;
				if (isEmptyLine(currentLine)) {
					LOG.debug("establishFileContents skipping original file row " + fileLines
							+ " because it is empty");
					continue;
				} else if (isCommentLine(currentLine, comment)) {
					LOG.debug("establishFileContents skipping original file row " + fileLines
							+ " because the first character in it matches the comment character (" + comment + ")");
					continue;
				} else {
					contents.add(new LineData(currentLine, fileLines));
				}
			}
		}

		return contents;
	}

	private List<LineData> parseFileOnWhitespace() throws IOException {
		String whitespaceRegex = "[\\s]+";
		List<LineData> rows = Lists.newLinkedList();
		BufferedReader br = new BufferedReader(input);
		int lineNumber = 1;
		String currentRecord = br.readLine();
		while (currentRecord != null) {
			// Skipped lines are still read and counted in lineNumber.
			if (lineNumber > linesToSkip) {
				// The line is trimmed first so leading white space gives no empty field.
				String[] line = currentRecord.trim().split(whitespaceRegex);
				if (isEmptyLine(line)) {
					LOG.debug("parseFileOnWhitespace skipping original file row " + lineNumber
							+ " because it is empty");
				} else if (isCommentLine(line, comment)) {
					LOG.debug("parseFileOnWhitespace skipping original file row " + lineNumber
							+ " because the first character in it matches the comment character (" + comment + ")");
				} else {
					rows.add(new LineData(line, lineNumber));
				}
			}
			currentRecord = br.readLine();
			lineNumber++;
		}
		return rows;
	}

	/**
	 * Check the array counting the data elements from the first data row.
	 * 
	 * @return The number of data elements in the first row of record data.
	 */
	protected int establishNumDataColumns() {
		int count = 0;
		// The first data row sets the column count, which is 0 when there are no data rows.
		if (numFileRows > numHeaderRows) {
			count = fileContents.get(numHeaderRows).data.length;
		}
		return count;
	}

	/**
	 * Get the number of columns, determined off the first data row.
	 * 
	 * @return The number of data columns
	 */
	@Override
	public int getNumDataColumns() {
		return this.numDataColumns;
	}

	/**
	 * Get the total number of header columns in the file (ie if headers exist), determined off the first row.
	 * 
	 * @return The number of header columns
	 */
	public int getNumHeaderColumns() {
		return this.numHeaderColumns;
	}

	/**
	 * Counts the fields of the first row, without trailing empty ones, when headers exist.
	 * 
	 * @return The number of header columns
	 */
	private int establishNumHeaderColumns() {
		int count = 0;
		// Only the first parsed row is counted, and only when header rows exist.
		if (numHeaderRows != 0) {
			if (fileContents.size() > 0) {
				count = removeTrailing(fileContents.get(0).data, 0).length;
			}
		}
		return count;
	}

	/**
	 * Return the fields for this element after trimming them
	 * 
	 * @param i
	 * @return The trimmed fields of row i
	 */
	private String[] getTrimmedFields(int i) {
		String[] fields = fileContents.get(i).data;
		trimFields(fields);
		return fields;
	}

}
