package com.teltavo.dataaccess.util;

import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Wrapper class for handling SQL batching.
 */
public class SQLBatchStrategy {

    /** The logger. */
    private static final Logger LOG = Logger.getLogger(SQLBatchStrategy.class);

    /** the for statement to help with generating logging message. */
    private static final String FOR = " for ";

    /** The batch size. */
    private final int batchSize;

    /** The sql map client for executing the SQL statements. */
    private final SqlMapClient sqlMapClient;

    /** the row count within the current batch. */
    private int batchRowCount = 1;

    /** the batch count for log messages. */
    private int batchCount = 1;

    /** the type for log messages. */
    private final String type;

    /**
     * The batch size must be at least 1 and the client non-null. The type is used only in log
     * messages.
     */
    public SQLBatchStrategy(int pbatchSize, SqlMapClient psqlMapClient, String ptype) {
        Preconditions.checkArgument(psqlMapClient != null, "psqlMapClient cannot be null");
        Preconditions.checkArgument(pbatchSize >= 1);
        this.sqlMapClient = psqlMapClient;
        this.batchSize = pbatchSize;
        this.type = ptype;
    }

    public void beforeSave() throws SQLException {
        // Opens a batch only before the very first save. Later batches are opened by afterSave.
        if (batchRowCount == 1 && batchCount == 1) {
            LOG.debug("Starting batch number " + batchCount + FOR + type);
            sqlMapClient.startBatch();
        }
    }

    public void afterSave() throws SQLException {
        // The counter starts at 1, so with batchSize 3 the batch runs after the 3rd, 6th and later
        // saves, and a new one is opened each time.
        if (batchRowCount++ >= batchSize) {
            batchRowCount = 1;
            LOG.debug("Executing batch number " + batchCount++ + FOR + type);
            sqlMapClient.executeBatch();
            LOG.debug("Starting batch number " + batchCount + FOR + type);
            sqlMapClient.startBatch();
        }
    }

    public void afterAll() throws SQLException {
        // Nothing runs if no row was saved. Once any batch has run, the batch opened after it is
        // always executed, even if it is empty.
        if (batchRowCount > 1 || batchCount > 1) {
            LOG.debug("Executing batch number " + batchCount++ + FOR + type);
            sqlMapClient.executeBatch();
        }
        LOG.debug("Finished executing " + batchCount + " batches " + FOR + type);
    }
}
