/*
 * Shared base for the period data readers: it fixes the column layout of factor rows (date,
 * statistic name, factor name, value) and of summary rows (date, statistic name, value), rejects a
 * null model name or path, supplies parse parameters that skip one header row, and checks each
 * row's column count before cells are read by index.
 */
package com.teltavo.rmm.perioddata.impl;

import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ParserException;
import com.google.common.base.Preconditions;

import java.io.IOException;

public class BasePeriodDataReader
{
    protected static final int FACTOR_DATE_COL = 0;
    protected static final int FACTOR_STATNAME_COL = 1;
    protected static final int FACTOR_FACTORNAME_COL = 2;
    protected static final int FACTOR_VALUE_COL = 3;
    protected static final int FACTOR_NUM_COLS = 4;

    /**
     * Summary rows have no factor column, so the value sits at index 2 rather than 3.
     */
    protected static final int SUMMARY_DATE_COL = 0;
    protected static final int SUMMARY_STATNAME_COL = 1;
    protected static final int SUMMARY_VALUE_COL = 2;
    protected static final int SUMMARY_NUM_COLS = 3;

    // Full path to the file to load data from.
    protected final String filePath;

    // The name of the model for this set of data.
    protected final String modelName;

    protected BasePeriodDataReader(String pModelName, String pFilePath) 
        throws IOException
    {
        Preconditions.checkArgument(pModelName != null, "Model name cannot be null");
        Preconditions.checkArgument(pFilePath != null, "File path cannot be null");

        this.filePath = pFilePath;
        this.modelName = pModelName;
    }

    protected static ParsedFileParameters getParsedFileParamters() {
        ParsedFileParameters params = new ParsedFileParameters();
        // One header row is skipped, so data row 0 is the line after the header.
        params.setHeaderRowsQty(1);
        return params;
    }

    protected void checkEnoughColumns(String[] row, int numExpectedCols, int originalLineNum, String pFilePath) throws ParserException {
        // The count must match exactly: a five-column row fails the factor check just as a
        // three-column row does.
        if (row.length != numExpectedCols)
            throw new ParserException("Line " + originalLineNum + " from file " 
                + pFilePath + " did not have enough columns.  Found " 
                + row.length + " columns, expected " + numExpectedCols);
    }
}
