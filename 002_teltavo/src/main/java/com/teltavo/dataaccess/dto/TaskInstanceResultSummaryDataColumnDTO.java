/*
 * Marks a generic task-instance result as a summary data column and builds its key from the task
 * instance id, date and column display name, with no symbol.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.TaskInstanceResultSummaryDataColumnKey;

public class TaskInstanceResultSummaryDataColumnDTO<T> extends AbstractBaseTaskInstanceResultDTO<T> {

	private static final long serialVersionUID = 6854366718927384707L;

	public TaskInstanceResultSummaryDataColumnKey toKey() {
		return new TaskInstanceResultSummaryDataColumnKey(getTaskInstanceId(), getDate(), getDataColumnDisplayName());
	}
}
