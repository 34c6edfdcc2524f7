package com.teltavo.rmm.perioddata.impl;

import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;
import com.teltavo.rmm.perioddata.IPeriodSummaryDataReader;
import com.teltavo.utils.AbstractParsedFile;
import com.teltavo.utils.ParsedFile;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ParserException;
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
 * Read, parse and provide model period summary data.  This interface will load and parse the
 *   entire file at once when initially instantiated.  Then the first call to get() will return all
 *   data from the file.
 *
 */
public class PeriodSummaryDataReaderFull
    extends BasePeriodDataReader implements IPeriodSummaryDataReader
{
    // Set to true to indicate that all data are returned on a call to get().
    private boolean allDataReturned = false;

    // A parsed representation of the file that holds the summary data.
    protected final ParsedFile parsedFile;

    /**
     * On construction the file is opened, parsed and read into memory.
     * @param pModelName the name of the model this risk files belong to
     * @param pFilePath the full path of the risk files
     * @throws IOException unable to open / read / etc
     */
    public PeriodSummaryDataReaderFull(String pModelName, String pFilePath)
        throws IOException
    {
        super(pModelName, pFilePath);

        ParsedFileParameters params = BasePeriodDataReader.getParsedFileParamters();
        // Parsing happens here, so get() only walks the rows that parsedFile already holds.
        parsedFile = ParsedFile.getInstance(new File(this.filePath), params);
    }

    /**
     * Extract data from the file on construction.  Then return all data on the first
     *   call.  On subsequent calls return null.
     */
    @Override
    public Set<PeriodSummaryData> get()
        throws IOException, ParserException
    {
        Preconditions.checkNotNull(parsedFile, "Construction must have failed");

        // Single-shot: after the one full batch, every later call returns null, which ends the
        // caller's loop.
        if (allDataReturned)
            return null;

        int rowCount = parsedFile.getNumDataRows();
        // Keyed by date alone, so all statistic rows for a date merge into one PeriodSummaryData.
        Map<PeriodSummaryDataKey, PeriodSummaryData> psds = new HashMap<>();

        // For each row.
        for (int rowNum = 0; rowNum < rowCount; ++rowNum) {
            String[] row = parsedFile.getDataRow(rowNum);
            int originalLineNum = parsedFile.getDataRowOriginalLineNumber(rowNum);

            checkEnoughColumns(row, SUMMARY_NUM_COLS, originalLineNum, filePath);

            String dateStr = row[SUMMARY_DATE_COL];
            LocalDate date = AbstractParsedFile.getValueAsLocalDate(dateStr, Boolean.FALSE, SUMMARY_DATE_COL, originalLineNum, parsedFile.getFilename());
            String statStr = row[SUMMARY_STATNAME_COL];
            // A bad date or value throws ParserException and aborts the whole batch, so nothing is
            // returned.
            Double stat = AbstractParsedFile.getValueAsDouble(row[SUMMARY_VALUE_COL], Boolean.FALSE, SUMMARY_VALUE_COL, originalLineNum, parsedFile.getFilename());

            PeriodSummaryData psd = usePeriodSummaryData(psds, date);
            Map<String, Object> statMap = psd.getSummaryData();
            // A repeated statistic name on the same date overwrites the earlier value, so the last
            // row wins.
            statMap.put(statStr, stat);
        } // For each row.


        // Set only after every row has parsed. If a row throws, the flag stays false and another
        // call starts again from row 0.
        allDataReturned = true;
        return new HashSet<>(psds.values());
    }

    /**
     * Get a PeriodSummaryData object matching the provided date.  Create one if one is not found.
     * @param psds collection of existing PeriodSummaryData objects
     * @param date date to match on
     * @return requested PeriodSummaryData object
     */
    private PeriodSummaryData usePeriodSummaryData(Map<PeriodSummaryDataKey, PeriodSummaryData> psds, LocalDate date) {
        // Grouping depends on PeriodSummaryDataKey equality over the date, because the lookup uses
        // a fresh key.
        PeriodSummaryData pfd = psds.get(new PeriodSummaryDataKey(date));
        if (pfd == null) {
            Map<String, Object> statMap = Maps.newHashMap();
            PeriodSummaryDataKey pfdKey = new PeriodSummaryDataKey(date);
            pfd = new PeriodSummaryData(pfdKey, statMap);
            psds.put(pfdKey, pfd);
        }
        return pfd;
    }
    /**
     * Nothing to do here.
     */
    @Override
    public void close() {
        // Nothing to do.
    }

}
