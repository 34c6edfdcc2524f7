package com.teltavo.rmm.perioddata.impl;

import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;
import com.teltavo.rmm.perioddata.IPeriodSummaryDataReader;
import com.teltavo.utils.AbstractParsedFile;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ParserException;
import com.teltavo.utils.ProgressiveParsedFile;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Read, parse and provide model period summary data.  This interface will open the file,
 *   read, parse and report back data as it is needed through repeated calls to get().
 *
 */
public class PeriodSummaryDataReaderProgressive
        extends BasePeriodDataReader implements IPeriodSummaryDataReader
{
    // Default maximum number of dates to gather and return in each call to get().
    private static final int MAX_ROWS = 500;

    // Maximum number of dates to gather and return.  Ensures we don't gobble up
    //    too much memory.
    private final int maxRows;

    // A parsed representation of the file that holds the summary data.
    private final ProgressiveParsedFile parsedFile;

    // Set to true when there is no more data to be read.
    private boolean endOfDataReached = false;

    // We can get into a position where we've read to the end of the documentDate, but not to the end of the file.
    //    In this situation we need to consume one more row in order to know when the documentDate has changed.
    //    Once this is done we need to save this information.
    private ReadAheadRowInfo readAheadRowInfo = null;

    public PeriodSummaryDataReaderProgressive(String pModelName, String pFilePath)
        throws IOException
    {
        this(pModelName, pFilePath, MAX_ROWS);
    }

    /**
     * On construction the file is opened for reading.
     * @param pModelName the name of the model this risk files belong to
     * @param pFilePath the full path of the risk files
     * @param pMaxRows the maximum number of dates to load per call to get()
     * @throws IOException unable to open / read / etc
     */
    public PeriodSummaryDataReaderProgressive(String pModelName, String pFilePath, int pMaxRows)
            throws IOException
    {
        super(pModelName, pFilePath);

        // Counted in distinct dates. The read-ahead only adds to the last date, so a batch never
        // holds more dates than this, e.g. max 2 with dates d1, d1, d2, d2, d3 returns d1 and d2
        // and holds back d3.
        this.maxRows = pMaxRows;

        ParsedFileParameters params = BasePeriodDataReader.getParsedFileParamters();
        parsedFile = ProgressiveParsedFile.getInstance(new File(this.filePath), params);
    }

    /**
     * Extract the most data from the file as possible without crossing a documentDate boundary.  On first
     *   call start at the top.  Return the data that have been extracted.  Return an empty set if no
     *   data are pulled from the file.
     */
    @Override
    public Set<PeriodSummaryData> get()
        throws IOException, ParserException
    {
        Preconditions.checkNotNull(parsedFile, "Construction must have failed");


        // Read rows until the end of the file or until enough dates
        //   are gathered.
        Map<PeriodSummaryDataKey, PeriodSummaryData> psds = new HashMap<>();
        // Date of the most recent row added. The read-ahead below compares against it.
        LocalDate lastDate = null;
        int originalLineNum = 0;
        // Dates must be contiguous in the file. A date that reappears after another date lands in
        // a separate batch.
        while (!endOfDataReached && psds.size() < maxRows) {
            String[] row = null;
            // A row peeked by the previous call is used first so it is not lost. It starts this
            // batch.
            if (readAheadRowInfo != null) {
                row = readAheadRowInfo.row;
                originalLineNum = readAheadRowInfo.originalLineNum;
                clobberReadAheadRowInfo();
            } else {
                row = parsedFile.getNextRow();
                // Once set, later calls skip both loops and return an empty set.
                if (row == null)
                    endOfDataReached = true;
                else
                    originalLineNum = parsedFile.getCurrentRowOriginalLineNumber();
            }

            if (row != null)
                lastDate = addRow(psds, row, originalLineNum);
        }

        // If we reached the end of the complete file we can skip the logic that
        //   gets the remaining data that belong to the last date.
        // Find all data that have the same date.
        if (!endOfDataReached) {
            // Keep reading while the date matches lastDate, so no date is split across two
            // batches.
            String[] row = parsedFile.getNextRow();
            while (row != null) {
                // Peek ahead a row.  If this still has the same date
                //   consume the data.  If they don't match save the row information so we
                //   can use it on the next call to get().
                int rowOrigLineNum = parsedFile.getCurrentRowOriginalLineNumber();
                LocalDate rowDate = extractDate(row, rowOrigLineNum);
                // The first row with a different date is held back, not added, and becomes the
                // first row of the next call.
                if (!rowDate.equals(lastDate)) {
                    rememberReadAheadRowInfo(rowOrigLineNum, row);
                    break;
                }

                addRow(psds, row, rowOrigLineNum);

                // Get the next row.
                row = parsedFile.getNextRow();
            } // while a row is found.
        } // not at end of file.

        // End of file inside the loop above leaves endOfDataReached false. The next call then
        // finds no row, sets it and returns an empty set.
        return new HashSet<>(psds.values());
    }

    /**
     * Adds one row to its date entry and returns that date. A bad column count, date or value
     * throws and aborts the batch.
     */
    private LocalDate addRow(Map<PeriodSummaryDataKey, PeriodSummaryData> psds, String[] pRow, int pOriginalLineNum)
        throws ParserException
    {
        checkEnoughColumns(pRow, SUMMARY_NUM_COLS, pOriginalLineNum, filePath);
        LocalDate lastDate = extractDate(pRow, pOriginalLineNum);
        String statStr = pRow[SUMMARY_STATNAME_COL];
        Double stat = AbstractParsedFile.getValueAsDouble(pRow[SUMMARY_VALUE_COL], Boolean.FALSE, SUMMARY_VALUE_COL, pOriginalLineNum, parsedFile.getFilename());

        PeriodSummaryData psd = usePeriodSummaryData(psds, lastDate);
        Map<String, Object> statMap = psd.getSummaryData();
        // A repeated statistic name on the same date overwrites the earlier value.
        statMap.put(statStr, stat);

        return lastDate;
    }

    private LocalDate extractDate(String[] pRow, int pOriginalLineNum)
        throws ParserException
    {
        String dateStr = pRow[SUMMARY_DATE_COL];
        return AbstractParsedFile.getValueAsLocalDate(dateStr, Boolean.FALSE, SUMMARY_DATE_COL, pOriginalLineNum, parsedFile.getFilename());
    }
    /**
     * Get a PeriodSummaryData object matching the provided date.  Create one if one is not found.
     * @param psds collection of existing PeriodSummaryData objects
     * @param date date to match on
     * @return requested PeriodSummaryData object
     */
    private PeriodSummaryData usePeriodSummaryData(Map<PeriodSummaryDataKey, PeriodSummaryData> psds, LocalDate date) {
        PeriodSummaryData psd = psds.get(new PeriodSummaryDataKey(date));
        if (psd == null) {
            Map<String, Object> statMap = Maps.newHashMap();
            PeriodSummaryDataKey pfdKey = new PeriodSummaryDataKey(date);
            psd = new PeriodSummaryData(pfdKey, statMap);
            psds.put(pfdKey, psd);
        }
        return psd;
    }

    /**
     * The one row read past a date boundary, with its line number kept for error messages.
     */
    private class ReadAheadRowInfo {
        int originalLineNum;
        String[] row;
    }
    private void rememberReadAheadRowInfo(int pOriginalLineNum, String[] pRow) {
        ReadAheadRowInfo rari = new ReadAheadRowInfo();
        rari.originalLineNum = pOriginalLineNum;
        rari.row = pRow;

        readAheadRowInfo = rari;
    }
    /**
     * Cleared as soon as the row is taken, so it is fed in only once.
     */
    private void clobberReadAheadRowInfo() {
        readAheadRowInfo = null;
    }

    /**
     * The file stays open between calls, so close() must be called when reading is done.
     */
    @Override
    public void close() {
        if (parsedFile != null)
            parsedFile.close();
    }

}
