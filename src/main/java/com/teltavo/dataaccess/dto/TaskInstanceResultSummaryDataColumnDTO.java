/*
 * Holds one summary result of type T, whose only identity of its own is a column display name.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.TaskInstanceResultSummaryDataColumnKey;

public class TaskInstanceResultSummaryDataColumnDTO<T> extends AbstractBaseTaskInstanceResultDTO<T> {
	
	private String summaryDataColumnDisplayName;
	
	
	public String getSummaryDataColumnDisplayName() {
		return summaryDataColumnDisplayName;
	}



	public void setSummaryDataColumnDisplayName(String summaryDataColumnDisplayName) {
		this.summaryDataColumnDisplayName = summaryDataColumnDisplayName;
	}


	/**
	 * The key has three parts, taskInstanceId, date and display name, with no entity or asset
	 * name, and is rebuilt from the current fields on every call.
	 */
	public TaskInstanceResultSummaryDataColumnKey toKey() {
		return new TaskInstanceResultSummaryDataColumnKey(this.getTaskInstanceId(), this.getDate(), this.getSummaryDataColumnDisplayName());
	}
}
