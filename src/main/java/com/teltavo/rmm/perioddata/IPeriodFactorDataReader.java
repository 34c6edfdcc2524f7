package com.teltavo.rmm.perioddata;

import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.utils.ParserException;

import java.io.IOException;
import java.util.Set;

/**
 * Callers pull batches from get() until it returns null, then call close() to release whatever the
 * reader holds.
 */
public interface IPeriodFactorDataReader
{
    /**
     * Get the next batch of data and return it as a set of PeriodEntityData objects.
     *   On a return value of null no more data are available.
     * @return set of PeriodEntityData objects or null if no data are available
     * @throws IOException
     * @throws ParserException
     */
    public Set<PeriodEntityData> get() throws IOException, ParserException;

    /**
     * Close any resources held by the reader.
     */
    public void close();
}
