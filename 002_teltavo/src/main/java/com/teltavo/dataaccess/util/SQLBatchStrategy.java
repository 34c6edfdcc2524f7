/*
 * Splits a run of saves into JDBC batches of a fixed size on a SqlMapClient. Callers call
 * beforeSave and afterSave around each row and afterAll once at the end. State lives in two
 * counters: rows in the open batch and the batch number.
 */
package com.teltavo.dataaccess.util;

import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class SQLBatchStrategy {

	private static final Logger LOG = Logger.getLogger(SQLBatchStrategy.class);
	private static final String FOR = " for ";
	private final int batchSize;
	private final SqlMapClient sqlMapClient;

	/**
	 * Both counters start at 1. Because batchCount never goes back to 1, an instance serves a
	 * single run.
	 */
	private int batchRowCount = 1;
	private int batchCount = 1;
	private final String type;

	public SQLBatchStrategy(int pbatchSize, SqlMapClient psqlMapClient, String ptype) {
		Preconditions.checkArgument(psqlMapClient != null, "psqlMapClient cannot be null");
		Preconditions.checkArgument(pbatchSize >= 1);

		this.sqlMapClient = psqlMapClient;
		this.batchSize = pbatchSize;
		this.type = ptype;
	}

	public void beforeSave() throws SQLException {
		// A batch is started only on the very first save; later batches are opened by afterSave.
		if (this.batchRowCount == 1 && this.batchCount == 1) {
			LOG.debug(new StringBuilder().append("Starting batch number ").append(this.batchCount).append(FOR).append(this.type).toString());
			this.sqlMapClient.startBatch();
		}
	}

	public void afterSave() throws SQLException {
		// The post-increment compares the count before it is raised. With batchSize 3 the checks
		// see 1, 2 and then 3, so the batch runs after the third row and the counter goes back to
		// 1.
		if (this.batchRowCount++ >= this.batchSize) {
			this.batchRowCount = 1;
			LOG.debug(new StringBuilder().append("Executing batch number ").append(this.batchCount++).append(FOR).append(this.type).toString());
			this.sqlMapClient.executeBatch();
			LOG.debug(new StringBuilder().append("Starting batch number ").append(this.batchCount).append(FOR).append(this.type).toString());
			this.sqlMapClient.startBatch();
		}
	}

	public void afterAll() throws SQLException {
		// The final flush happens if rows are pending or any earlier batch ran. In the second case
		// the batch afterSave opened may be empty. If there were no saves at all, nothing is
		// executed.
		if (this.batchRowCount > 1 || this.batchCount > 1) {
			LOG.debug(new StringBuilder().append("Executing batch number ").append(this.batchCount++).append(FOR).append(this.type).toString());
			this.sqlMapClient.executeBatch();
		}
		LOG.debug(new StringBuilder().append("Finished executing ").append(this.batchCount).append(" batches ").append(FOR).append(this.type).toString());
	}
}
