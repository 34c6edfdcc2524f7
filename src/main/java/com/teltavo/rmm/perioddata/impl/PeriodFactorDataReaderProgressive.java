package com.teltavo.rmm.perioddata.impl;

import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.teltavo.rmm.perioddata.IPeriodFactorDataReader;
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

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Read, parse and provide model period factor data.  This interface will open the file,
 *   read, parse and report back data as it is needed through repeated calls to get().
 *
 */
public class PeriodFactorDataReaderProgressive
        extends BasePeriodDataReader implements IPeriodFactorDataReader
{
    /**
     * Hook for reporting value-parse errors to a caller. The default does nothing, so those errors
     * then reach only LOG.
     */
    public static class LogClosure
    {
        public void logParsingError(String pMsg) {}
    }
    private static final LogClosure DEFAULT_LOG_CLOSURE = new LogClosure();

    // A logger.
    private static final Logger LOG = Logger.getLogger(PeriodFactorDataReaderProgressive.class);

    // Default maximum number of factor date combos to provide in each call to get().
    private static final int MAX_ROWS = 500;
    
    // Maximum number of factor date combos to gather and return.  Ensures we don't gobble up 
    //    too much memory.
    private final int maxRows;

    // A parsed representation of the file that holds the risk model files.
    private final ProgressiveParsedFile parsedFile;

    // Set to true when there is no more data to be read.
    private boolean endOfDataReached = false;
    
    // We can get into a position where we've read to the end of the documentDate, but not to the end of the file.
    //    In this situation we need to consume one more row in order to know when the documentDate has changed.
    //    Once this is done we need to save this information. 
    private ReadAheadRowInfo readAheadRowInfo = null;

    /**
     * Only the four-argument constructor can set this. A null would fail only when a value first
     * fails to parse.
     */
    private final LogClosure logClosure;
    
    public PeriodFactorDataReaderProgressive(String pModelName, String pFilePath)
        throws IOException
    {
        this(pModelName, pFilePath, MAX_ROWS);
    }

    /**
     * On construction the file is opened for reading.
     * @param pModelName the name of the model this risk files belong to
     * @param pFilePath the full path of the risk files
     * @param pMaxRows the maximum number of factor date combos to load per call to get()
     * @throws IOException unable to open / read / etc
     */
    public PeriodFactorDataReaderProgressive(String pModelName, String pFilePath, int pMaxRows) 
            throws IOException
    {
        this(pModelName, pFilePath, pMaxRows, DEFAULT_LOG_CLOSURE);
    }

    public PeriodFactorDataReaderProgressive(String pModelName, String pFilePath, int pMaxRows,
            LogClosure pLogClosure)
        throws IOException
    {
        super(pModelName, pFilePath);

        // Counted in factor-date pairs, not rows. A batch can exceed it because all remaining rows
        // for the last date are added, e.g. max 2 with rows d1/A, d1/B, d1/C, d2/A gives 3 pairs
        // and holds back d2/A.
        this.maxRows = pMaxRows;
        this.logClosure = pLogClosure;

        ParsedFileParameters params = BasePeriodDataReader.getParsedFileParamters();
        parsedFile = ProgressiveParsedFile.getInstance(new File(this.filePath), params);
    }

    /**
     * Extract the most data from the file as possible without crossing a documentDate boundary.  On first
     *   call start at the top.  Return the data that have been extracted.  Return an empty set if no
     *   data are pulled from the file.
     */
    @Override
    public Set<PeriodEntityData> get()
        throws IOException, ParserException 
    {
        Preconditions.checkNotNull(parsedFile, "Construction must have failed");


        // Read rows until the end of the file or until enough factor date
        //   combinations are gathered.
        Map<PeriodEntityDataKey, PeriodEntityData> pfds = new HashMap<>();
        // Date of the most recent row added. The read-ahead below compares against it.
        LocalDate lastDate = null;
        int originalLineNum = 0;
        // Dates must be contiguous in the file. A date that reappears after another date lands in
        // a separate entry set and batch.
        while (!endOfDataReached && pfds.size() < maxRows) {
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
                lastDate = addRow(pfds, row, originalLineNum);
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
                
                addRow(pfds, row, rowOrigLineNum);

                // Get the next row.
                row = parsedFile.getNextRow();
            } // while a row is found.
        } // not at end of file.

        // End of file inside the loop above leaves endOfDataReached false. The next call then
        // finds no row, sets it and returns an empty set.
        return new HashSet<>(pfds.values());
    }

    /**
     * Adds one row to its factor-date entry and returns that row's date. A bad column count or
     * date still throws.
     */
    private LocalDate addRow(Map<PeriodEntityDataKey, PeriodEntityData> pfds, String[] pRow, int pOriginalLineNum)
        throws ParserException 
    {
        checkEnoughColumns(pRow, FACTOR_NUM_COLS, pOriginalLineNum, filePath);
        String factorName = pRow[FACTOR_FACTORNAME_COL];
        LocalDate lastDate = extractDate(pRow, pOriginalLineNum);
        String statStr = pRow[FACTOR_STATNAME_COL];
        Double stat = null;
        try {
            // A value that fails to parse is reported and stored as null instead of aborting the
            // batch.
            stat = AbstractParsedFile.getValueAsDouble(pRow[FACTOR_VALUE_COL], Boolean.FALSE, FACTOR_VALUE_COL, pOriginalLineNum, parsedFile.getFilename());
        } catch (ParserException e) {
            String msg = e.getMessage();
            logClosure.logParsingError(msg);
            LOG.error(msg);
        }

        PeriodEntityData pfd = usePeriodFactorData(pfds, factorName, lastDate);
        Map<String, Object> statMap = pfd.getEntityData();
        // The statistic name is put even when the value is null. A repeated name overwrites the
        // earlier value.
        statMap.put(statStr, stat);

        return lastDate;
    }

    /**
     * Used both to add rows and to peek at the next row. A bad date throws ParserException.
     */
    private LocalDate extractDate(String[] pRow, int pOriginalLineNum)
        throws ParserException 
    {
        String dateStr = pRow[FACTOR_DATE_COL];
        return AbstractParsedFile.getValueAsLocalDate(dateStr, Boolean.FALSE, FACTOR_DATE_COL, pOriginalLineNum, parsedFile.getFilename());
    }
    /**
     * Get a PeriodEntityData object matching the provided factor and date.  Create one if one is not found.
     * @param pfds collection of existing PeriodEntityData objects 
     * @param factorName factor name to match on
     * @param date date to match on
     * @return requested PeriodEntityData object
     */
    private PeriodEntityData usePeriodFactorData(Map<PeriodEntityDataKey, PeriodEntityData> pfds, String factorName, LocalDate date) {
        PeriodEntityData pfd = pfds.get(new PeriodEntityDataKey(factorName, date));
        if (pfd == null) {
            Map<String, Object> statMap = Maps.newHashMap();
            PeriodEntityDataKey pfdKey = new PeriodEntityDataKey(factorName, date);
            pfd = new PeriodEntityData(pfdKey, statMap);
            pfds.put(pfdKey, pfd);
        }
        return pfd;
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
