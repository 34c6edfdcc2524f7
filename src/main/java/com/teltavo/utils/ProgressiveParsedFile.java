package com.teltavo.utils;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * An implementation of ParsedFile that is efficient with respect to its memory use, but comes with the cost of not being able to retrieve a row after it has already
 * been aquired (by
 * getNextRow). It also does not support using a column header name to retrieve a particular row. That requires the ability to access a specific row long after it's
 * read, which goes against this implemantations desire to not carry the memory burden of reading and storing particular data rows.
 * <p>
 * Header rows handling will be done in one of two modes. If the constructor was invoked with the constructor parameter headerRowsQty supplied, then the first
 * headerRowsQty rows of data will be expected to be header rows. Or alternatively, if headerPrefix is supplied, then all lines starting with that prefix will be
 * considered to be header rows.
 * <p>
 * specific case - a headerRowQty value of zero, means the file is known to have NO header rows, but does have data. (probably a derclarer test file).
 */
public final class ProgressiveParsedFile extends AbstractParsedFile
{
	private static final Logger LOG = Logger.getLogger(ProgressiveParsedFile.class);

	// class level members

	// instance members
	private CSVReader csvReader;

	/**
	 * This counts every CSV record taken from csvReader, including skipped, comment and empty
	 * ones. A row served again from firstDataLine is not counted twice.
	 */
	private int currentLineNumber;

	private boolean valid = false;

	private boolean hasDataRows = false;

	/**
	 * The style is fixed by the constructor that was used, and it picks which header routine runs.
	 */
	private enum ParseStyle
	{
		/**
		 * A parse mode where we specify the number of header rows in the file.
		 */
		UsingHeaderRowQty
		{
			public void enumSwitch(ParseStyleSwitch switcher) throws IOException
			{
				switcher.parseUsingHeaderRowQty();
			}
		},

		/**
		 * Parse where we give an expected text prefix which will identify header rows. In this parse mode numHeaderRowsExpected is NOT used.
		 */
		UsingHeaderRowPrefix
		{
			public void enumSwitch(ParseStyleSwitch switcher) throws IOException
			{
				switcher.parseUsingHeaderRowPrefix();
			}
		};

		/**
		 * A typesafe switch-like method. The enum instance must define (override) this method and implement the appropriate case (method call).
		 *
		 * @param switcher
		 *            is a object that will implement whatever you want to do per case.
		 * @throws IOException
		 *             when 'the needful' happens.
		 */
		public abstract void enumSwitch(ParseStyleSwitch switcher) throws IOException;
	}

	final private ParseStyle parseStyle;

	/**
	 * When true, the next real line read sets numDataColumns from its length.
	 */
	private boolean nextLineIsFirstDataLine = false;

	/**
	 * Holds at most one pushed-back row, which getNextLine serves before reading csvReader again.
	 */
	private String[] firstDataLine = null;

	/**
	 * Constructor used when we know the number of header rows before time.
	 *
	 *
	 * @param pinput
	 *            is the input to read.
	 * @param sep
	 *            is the value separator
	 * @param commentChar
	 *            is a nullable character to denote a comment line. If not set all comment lines are kept
	 * @param linesToSkip
	 *            is the first number of lines to skip.
	 * @param headerRowsQty
	 *            is the number of headers to look for
	 * @param useFirstFieldInHeaderAsKey
	 *            When true, Parsing header rows requires using the first field as a key into a collection of items. First header field must have value. Additional
	 *            header fields will be added to collection under the first field.
	 * @throws IOException
	 *             if the input could not be prepared.
	 */
	private ProgressiveParsedFile(Reader pinput, char sep, Character commentChar, int linesToSkip, Integer headerRowsQty, boolean useFirstFieldInHeaderAsKey)
			throws IOException
	{
		// The second argument is true only when the separator is a space.
		super(new WhitespaceCondensingFilterReader(pinput, sep == ' '), sep, commentChar, linesToSkip, headerRowsQty, useFirstFieldInHeaderAsKey);
		this.parseStyle = ParseStyle.UsingHeaderRowQty;
	}

	/**
	 * Constructor used when we DO NOT know the number of header rows before time.
	 *
	 *
	 * @param pinput
	 *            is the input to read.
	 * @param sep
	 *            is the value separator
	 * @param commentChar
	 *            is a nullable character to denote a comment line. If not set all comment lines are kept
	 * @param linesToSkip
	 *            is the first number of lines to skip.
	 * @param headerPrefix
	 *            is the string used to identify header rows.
	 */
	private ProgressiveParsedFile(Reader pinput, char sep, Character commentChar, int linesToSkip, String headerPrefix)
	{
		super(new WhitespaceCondensingFilterReader(pinput, sep == ' '), sep, commentChar, linesToSkip, headerPrefix);
		this.parseStyle = ParseStyle.UsingHeaderRowPrefix;
	}

	/**
	 * @param input
	 *            is the input to read.
	 * @param params
	 *            are the parsing params to use.
	 */
	static public ProgressiveParsedFile getInstance(Reader input, ParsedFileParameters params) throws IOException
	{
		char separator = params.getSep();
		// A '\0' separator means none was set, and parsing cannot proceed without one.
		Preconditions.checkArgument('\0' != separator, "Separator character must be defined.");

		Character commentChar = params.getCommentCharacter();

		ProgressiveParsedFile pf = null;

		//I think we can combine this into just one test, just operating under 2 different rules
		//if neither are set (headerPrefix, headerRowsQty, headerSeparatedByBlankLine) then
		//we probably want to go with the ParseStyle.UsingHeaderRowQty, but telling it there are ZERO rows

		if (params.getHeaderPrefix() != null)
		{
			// Using headerPrefix say how many header rows there are is not possible.
			LOG.debug("Creating ParsedFile using headerPrefix path");
			// The header modes are checked in this order, so a header prefix wins over
			// headerRowsQty and over the blank-line mode.
			pf = new ProgressiveParsedFile(input, separator, commentChar, params.getLinesToSkip(), params.getHeaderPrefix());
		}
		else if (params.getHeaderRowsQty() != null)
		{
			LOG.debug("Creating ParsedFile using headerRowsQty path");
			pf = new ProgressiveParsedFile(input, separator, commentChar, params.getLinesToSkip(), params.getHeaderRowsQty(), false);
		}
		else if (params.isHeaderSeparatedByBlankLine())
		{
			LOG.debug("Creating ParsedFile using headerSeparatedByBlankLine path (which in turn uses headerRowsQty path after pre-parsing)");

			// This reads the input ahead and then calls reset(), so the Reader must support reset
			// back to where reading began; if it does not, reset() throws IOException.
			CountedHeaderRowInfo headerInfo = countHeaderRowsWhenFollowedByBlankLine(input, commentChar, separator, params.getLinesToSkip());
			// Comment lines are dropped from the count because getNextRealLine skips them when
			// reading headers. For example, 5 lines before the blank line with 2 of them comments
			// gives 3 header rows.
			int headerLength = headerInfo.headerLines - headerInfo.headerCommentLines;

			pf = new ProgressiveParsedFile(input, separator, commentChar, params.getLinesToSkip(), headerLength, params.isUseFirstFieldInHeaderAsRecordType());
		}
		else
		{
			LOG.debug("Creating ParsedFile using zero header rows, because neither headerPrefix, nor headerRowsQty present (no header)");
			// A quantity of zero means the first real line is read as data.
			pf = new ProgressiveParsedFile(input, separator, commentChar, params.getLinesToSkip(), 0, false);
		}

		// This must run after construction because it reads headers and the first data row from
		// the input the constructor set up.
		pf.initialize();

		return pf;
	}

	/**
	 * Counts the header rows in the file by counting the header lines EXCEPT for blank lines. Header is defined as lines starting at beginning of file and ended by
	 * first blank line
	 *
	 * @param pinput
	 *            input to be parsed
	 * @param comment
	 *            comments character
	 * @param separator
	 *            the value separator, treated as blank when detecting the blank line
	 * @param linesToSkip
	 *            the first number of lines, which CSVReader skips and so are not counted
	 * @return the counted header lines and header comment lines
	 * @throws IOException
	 *             if the input could not be read or reset
	 */
	private static CountedHeaderRowInfo countHeaderRowsWhenFollowedByBlankLine(Reader pinput, Character comment, char separator, int linesToSkip) throws IOException
	{
		CountedHeaderRowInfo headerInfo = new CountedHeaderRowInfo();

		// note separator CAN be ' '
		// \\s is whitespace
		Pattern blankLine = Pattern.compile("[\\s " + separator + "]*");

		LineIterator lit = null;

		try
		{
			lit = IOUtils.lineIterator(pinput);
			for (int i = 0; i < linesToSkip && lit.hasNext(); i++)
			{
				lit.nextLine();
			}
			while (lit.hasNext())
			{
				String line = lit.nextLine();

				// Only the first blank line ends the header. If there is no blank line, every line
				// is counted as header.
				if (blankLine.matcher(line).matches())
				{
					//since we found a blank line, stop without counting it
					break;
				}

				//count the line
				headerInfo.headerLines++;

				if (AbstractParsedFile.isCommentLine(line, comment))
				{
					headerInfo.headerCommentLines++;
				}
			}
		}
		finally
		{
			//Reset the position of the stream to the position it was before calling this method.
			pinput.reset();
		}

		return headerInfo;
	}

	/**
	 * @param input
	 *            is the File input to read.
	 * @param params
	 *            are the parsing params to use.
	 */
	static public ProgressiveParsedFile getInstance(File input, ParsedFileParameters params) throws IOException
	{
		FileReader reader = new FileReader(input);
		ProgressiveParsedFile pf = null;
		try
		{
			pf = getInstance(reader, params);
		}
		finally
		{
			// getInstance(Reader, ...) returns no null, so a null pf means it threw.
			if (pf == null)
			{
				IOUtils.closeQuietly(reader);
			}
		}
		pf.filename = input.getName();
		return pf;
	}

	/**
	 * @param input
	 *            is the String input to read.
	 * @param params
	 *            are the parsing params to use.
	 */
	static public ProgressiveParsedFile getInstance(String input, ParsedFileParameters params) throws IOException
	{
		return ProgressiveParsedFile.getInstance(new StringReader(input), params);
	}

	protected void initialize() throws IOException
	{
		// init starting state
		currentLineNumber = linesToSkip;
		csvReader = new CSVReader(input, sep, '"', linesToSkip);
		establishFileAndColumnHeaders();

		// This is recomputed from what was actually parsed, so prefix mode gets a count too. The
		// quantity loop has already used the earlier value as its bound.
		numHeaderRows = getFileHeadersSize() + getColumnHeadersSize();
		// preemptively and expensively read one row from the file, to see if
		// we have any headers/data. If not, a minor headache later.
		establishWhetherAnyDataExistsAndNumDataColumns();

		// NPE not possible
		if (!hasHeaders() && !hasData())
		{
			throw new IOException("Error:file \"" + getFilename() + "\" has no headers and no data, or could not understand the format.");
		}
	}

	/**
	 * Read the first data row from the input, to make sure it's a real data row AND to find and store it's length (which is number of data columns). Note that this
	 * will read the first row into memory, the main thing we're trying to avoid. But we need to do this, this first time, at the very beginning in order to validate
	 * the file (is there a data row or not) and set the number of columns. In the case of a file with a no columns, there is no call that can be made to perform this
	 * function.
	 *
	 */
	private void establishWhetherAnyDataExistsAndNumDataColumns() throws IOException
	{
		boolean hasData = false;
		int numColumns = 0;

		// Besides the read itself, this advances currentLineNumber and clears
		// nextLineIsFirstDataLine. In prefix mode it takes back the row that the header scan
		// pushed back.
		String[] firstLineOfData = getNextRealLine(); // note side effect
		if (firstLineOfData != null)
		{
			numColumns = firstLineOfData.length;
			if (numColumns > 0)
			{
				hasData = true;
			}
			// we put the row back as though none had been read at all.
			unreadFirstDataLine(firstLineOfData);
		}

		// do these last, then there's no weird state pre-emption
		this.numDataColumns = numColumns;
		this.hasDataRows = hasData;
		// Validity needs both headers and data, which is stricter than the check in initialize.
		this.valid = (hasHeaders() && hasData()); // must do after setting hasDataRows
	}

	/** @return true is there were any headers processed */
	private boolean hasHeaders()
	{
		int totalHeaderRows = 0;
		totalHeaderRows += getFileHeaders().size();
		totalHeaderRows += getColumnHeadersSize();

		return (totalHeaderRows > 0);
	}

	/** @return true is there were any data rows processed */
	private boolean hasData()
	{
		return this.hasDataRows;
	}

	protected void establishFileAndColumnHeaders() throws IOException
	{
		parseStyle.enumSwitch(new ParseStyleSwitch()
		{
			public void parseUsingHeaderRowQty() throws IOException
			{
				establishFileAndColumnHeadersUsingHeaderRowQty();
			}

			public void parseUsingHeaderRowPrefix() throws IOException
			{
				establishFileAndColumnHeadersUsingPrefix();
			}
		});
	}

	/**
	 * Populate the fileHeaders and columnHeaders structures by reading the headers from the file. This runs when headers rows are counted before time.
	 *
	 * @throws IOException
	 *             if the operation failed.
	 */
	private void establishFileAndColumnHeadersUsingHeaderRowQty() throws IOException
	{
		String[] fields = null;
		int headerLineNum = 0;
		this.numHeaderColumns = 0;
		if (useFirstFieldInHeaderAsKey)
		{
			LOG.debug("Parsing header rows using first field in header as key with " + this.numHeaderRows + " header rows.");

			// With zero header rows this loop does nothing. Reaching end of input too early throws
			// IllegalArgumentException, not IOException.
			while (headerLineNum < this.numHeaderRows)
			{
				fields = getNextRealLine();
				if (null == fields)
				{
					throw new IllegalArgumentException("Unable to parse file \"" + getFilename() + "\". We expected " + this.numHeaderRows
							+ " header rows, but encountered the end of the file before that many were read.");
				}

				AbstractParsedFile.trimFields(fields);
				// The first field is the key and the rest are values. A one-field row gives an
				// empty value array.
				addToColumnHeadersValues(fields[0], Arrays.copyOfRange(fields, 1, fields.length), this.numHeaderColumns);

				headerLineNum++;
			}
		}
		else
		{
			LOG.debug("Parsing header rows using DEFAULT_COLUMN_HEADER_KEY \"Columns_.\" with " + this.numHeaderRows
					+ " header rows. Use parameter useFirstFieldInHeaderAsKey for non default header column names.");

			while (headerLineNum < this.numHeaderRows)
			{
				fields = getNextRealLine();
				if (null == fields)
				{
					throw new IllegalArgumentException("Unable to parse file \"" + getFilename() + "\". We expected " + this.numHeaderRows
							+ " header rows, but encountered the end of the file before that many were read.");
				}

				AbstractParsedFile.trimFields(fields);
				// header key format is Columns_# where # starts at 0 for the first header row
				addToColumnHeadersValues("Columns_" + headerLineNum, fields, this.numHeaderColumns);

				headerLineNum++;
			}
		}

		this.nextLineIsFirstDataLine = true;
	}

	/**
	 * Populate the fileheaders and columnHeaders structures by reading the headers from the file. This runs when headers rows are NOT counted before time, and are
	 * instead identified by the presence of a headerPrefix.
	 *
	 * @throws IOException
	 *             if the operation failed.
	 */
	private void establishFileAndColumnHeadersUsingPrefix() throws IOException
	{
		String[] fields = null;

		//we're using a prefix, so we only want to allow the first header row (the unlabeled one),
		// to contain columns, all additional possible header rows, must be preceded with the prefix.
		Boolean alreadyHandledUnlabeledColumnHeaders = false;

		while (true)
		{
			fields = getNextRealLine();
			if (null == fields)
			{
				// End of input during the header scan means there are no data rows, so the first
				// later read sets numDataColumns to 0.
				this.nextLineIsFirstDataLine = true;
				return;
			}
			if (!isHeaderPrefixLine(fields, this.headerPrefix))
			{
				break;
			}
			// A prefix row with one field, or whose first field is exactly the prefix, is a file
			// header of the form prefix, record type, ':', value. For example, prefix "#" with
			// fields ["#", "Date: x"] joins to "#Date: x", which gives record type "Date" and
			// value "x". Without a ':', indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException.
			if ((fields.length == 1) || ((fields[0] != null) && (fields[0].equals(headerPrefix))))
			{
				String str = StringUtils.join(fields, null);
				int pos = str.indexOf(':');
				String recordType = str.substring(this.headerPrefix.length(), pos).trim();
				String val = str.substring(pos + 1).trim();
				addToFileHeadersValues(recordType, val);
			}
			else
			{
				// this is a lable row. fields[0] must start with a headerPrefix, followed by 'recordType', followed by ':'. subsequent fields are
				// column names.
				int pos = fields[0].indexOf(':');
				String recordType;
				// A first field with no ':' is the one unlabeled column header row; a second such
				// row throws.
				if (pos == -1)
				{
					if (alreadyHandledUnlabeledColumnHeaders)
					{
						throw new IOException("Cannot process file (" + getFilename() + ") because it contain more than one unlabeled column header row.");
					}
					recordType = "Columns";
					// With pos at 0, the substring below removes one leading character from
					// fields[0].
					pos = 0; // now it's "Columns:"
					alreadyHandledUnlabeledColumnHeaders = true;
				}
				else
				{
					// The record type is the text between the prefix and ':'. For example,
					// "#Trades:Id" gives "Trades", and the first column becomes "Id".
					recordType = fields[0].substring(this.headerPrefix.length(), pos).trim();
				}
				fields[0] = fields[0].substring(pos + 1).trim(); // this drops out headerPrefix+recordType, leaving the first column name (we hope)
				AbstractParsedFile.trimFields(fields);
				addToColumnHeadersValues(recordType, fields, this.numHeaderColumns);
			}
		}

		// encountered a data row. we'll have to return it to the input, and
		// remember we returned it at the same time.
		this.unreadFirstDataLine(fields);
		this.nextLineIsFirstDataLine = true;
	}

	@Override
	public boolean validate()
	{
		return this.valid;
	}

	@Override
	public int getNumDataColumns() throws IOException
	{
		return this.numDataColumns;
	}

	public String[] getNextRow() throws IOException
	{
		// Rows come forward only; each one is returned once, and null marks the end of input.
		return getNextRealLine();
	}

	public String getNextRowAsCsv() throws IOException
	{
		String[] nextRow = getNextRow();
		String nextRowAsString = null;

		if (nextRow != null)
		{
			nextRowAsString = StringUtils.join(nextRow, this.sep);
		}
		return nextRowAsString;
	}

	public Integer getCurrentRowOriginalLineNumber()
	{
		// This csv reader uses file 0 based line numbering, but after skipping headers we reset the starting point back to 1.
		return this.currentLineNumber - getNumHeaderRows();
	}

	public int getDataRowOriginalLineNumber(int originalLineNumber)
	{
		// This is the inverse of getCurrentRowOriginalLineNumber.
		return originalLineNumber + getNumHeaderRows();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(super.baseToString());
		return sb.toString();
	}

	public void close()
	{
		try
		{
			// A failure on close is logged and not rethrown.
			this.csvReader.close();
		}
		catch (IOException ioe)
		{
			LOG.error("Exception occurred closing input file \"" + getFilename() + "\"", ioe);
		}
	}

	/*****************
	 * Private Inner Classes.
	 */

	private static class CountedHeaderRowInfo
	{
		int headerCommentLines = 0;

		int headerLines = 0;

		CountedHeaderRowInfo()
		{
			// make it visible
		}
	}

	/*****************
	 * Yet more Private Functions
	 *
	 * @return is the valid next data line or null if there were none or the input had been exausted.
	 */
	private String[] getNextRealLine() throws IOException
	{
		String[] line = getNextLine();

		// Skipped lines still advance currentLineNumber, because getNextLine counts them.
		while ((null != line) && (isCommentLine(line, this.comment) || isEmptyLine(line)))
		{
			LOG.debug("Skipped line " + this.currentLineNumber + " because it was empty or was a comment.");
			line = getNextLine();
		}

		// The column count comes from the first real line after the headers, or 0 at end of input.
		if (nextLineIsFirstDataLine)
		{
			if (line == null)
			{
				this.numDataColumns = 0;
			}
			else
			{
				this.numDataColumns = line.length;
			}
			nextLineIsFirstDataLine = false;
		}

		return line;
	}

	/**
	 * @return is the next data line or null if the input had been exausted.
	 * @throws IOException
	 *             when something badd handens reading the input.
	 */
	private String[] getNextLine() throws IOException
	{
		String[] line = null;
		// A pushed-back row was already counted when it was first read, so it does not advance
		// currentLineNumber.
		if (this.firstDataLine != null)
		{
			line = this.firstDataLine;
			this.firstDataLine = null;
		}
		else
		{
			line = this.csvReader.readNext();
			if (line != null)
			{
				this.currentLineNumber++;
			}
		}

		trimLine(line);

		return line;
	}

	/**
	 * Runs the {@link String#trim} method on all fields of the input line.
	 *
	 * @param line
	 *            is the line to trim
	 */
	private void trimLine(String[] line)
	{
		if (line != null)
		{
			for (int i = 0; i < line.length; i++)
			{
				// Fields are trimmed in place, so the caller's array is changed.
				line[i] = line[i].trim();
			}
		}
	}

	/**
	 * We mush have a way to 'put back' the first data line encountered preemptively when validate() is called.
	 *
	 * @param putBack
	 *            is the line to put back
	 */
	private void unreadFirstDataLine(String[] putBack)
	{
		// Only one row can be pending at a time; each caller pushes back only after the previous
		// row has been read again.
		Preconditions.checkState(this.firstDataLine == null, "Cannot put back multiple lines");

		// A copy is stored, so later changes to the caller's array do not reach the pushed-back
		// row.
		this.firstDataLine = Arrays.copyOf(putBack, putBack.length);
	}

	/*****************
	 * Private Interface
	 *
	 *
	 */
	private interface ParseStyleSwitch
	{
		void parseUsingHeaderRowQty() throws IOException;

		void parseUsingHeaderRowPrefix() throws IOException;
	}

} // end of ProgressiveParsedFile
