package com.teltavo.rmm.perioddata.impl;

import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.teltavo.rmm.perioddata.IPeriodFactorDataReader;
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
 * Read, parse and provide period factor data.  This interface will load and parse the
 *   entire file at once when initially instantiated.  Then the first call to get() will return all
 *   data from the file.
 *
 */
public class PeriodFactorDataReaderFull
    extends BasePeriodDataReader implements IPeriodFactorDataReader
{
    // Set to true to indicate that all data are returned on a call to get().
    private boolean allDataReturned = false;

    // A parsed representation of the file that holds the risk model files.
    private final ParsedFile parsedFile;

    /**
     * On construction the file is opened, parsed and read into memory.
     * @param pModelName the name of the model this risk files belong to
     * @param pFilePath the full path of the risk files
     * @throws IOException unable to open / read / etc
     */
    public PeriodFactorDataReaderFull(String pModelName, String pFilePath) 
            throws IOException
    {
        super(pModelName, pFilePath);

        // Parsing happens here, so get() only walks the rows that parsedFile already holds.
        ParsedFileParameters params = BasePeriodDataReader.getParsedFileParamters();
        parsedFile = ParsedFile.getInstance(new File(this.filePath), params);
    }

    /**
     * Extract data from the file on construction.  Then return all data on the first 
     *   call.  On subsequent calls return null.
     */
    @Override
    public Set<PeriodEntityData> get()
        throws IOException, ParserException 
    {
        Preconditions.checkNotNull(parsedFile, "Construction must have failed");

        // Single-shot: after the one full batch, every later call returns null, which ends the
        // caller's loop.
        if (allDataReturned)
            return null;

        int rowCount = parsedFile.getNumDataRows();
        // Rows are grouped by factor and date. Several statistic rows for the same pair merge into
        // one PeriodEntityData.
        Map<PeriodEntityDataKey, PeriodEntityData> pfds = new HashMap<>();

        // For each row.
        for (int rowNum = 0; rowNum < rowCount; ++rowNum) {
            String[] row = parsedFile.getDataRow(rowNum);
            int originalLineNum = parsedFile.getDataRowOriginalLineNumber(rowNum);

            checkEnoughColumns(row, FACTOR_NUM_COLS, originalLineNum, filePath);

            String factorName = row[FACTOR_FACTORNAME_COL];
            String dateStr = row[FACTOR_DATE_COL];
            // A bad date or value throws ParserException and aborts the whole batch, so nothing is
            // returned.
            LocalDate date = AbstractParsedFile.getValueAsLocalDate(dateStr, Boolean.FALSE, FACTOR_DATE_COL, originalLineNum, parsedFile.getFilename());

            String statStr = row[FACTOR_STATNAME_COL];
            Double stat = AbstractParsedFile.getValueAsDouble(row[FACTOR_VALUE_COL], Boolean.FALSE, FACTOR_VALUE_COL, originalLineNum, parsedFile.getFilename());

            PeriodEntityData pfd = usePeriodFactorData(pfds, factorName, date);
            Map<String, Object> statMap = pfd.getEntityData();
            // A repeated statistic name for the same factor and date overwrites the earlier value,
            // so the last row wins.
            statMap.put(statStr, stat);
        } // For each row.


        // Set only after every row has parsed. If a row throws, the flag stays false and another
        // call starts again from row 0.
        allDataReturned = true;
        return new HashSet<>(pfds.values());
    }

    /**
     * Get a PeriodEntityData object matching the provided factor and date.  Create one if one is not found.
     * @param pfds collection of existing PeriodEntityData objects 
     * @param factorName factor name to match on
     * @param date date to match on
     * @return requested PeriodEntityData object
     */
    private PeriodEntityData usePeriodFactorData(Map<PeriodEntityDataKey, PeriodEntityData> pfds, String factorName, LocalDate date) {
        // Grouping depends on PeriodEntityDataKey equality over factor and date, because the
        // lookup uses a fresh key.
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
     * Nothing to do here.
     */
    @Override
    public void close() {
        // Nothing to do.
    }

}
