/*
 * Extends the generic task-instance result with the primary symbol and asset type of one asset's
 * data-column value, and turns itself into a TaskInstanceResultAssetDataColumnKey.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.TaskInstanceResultAssetDataColumnKey;

public class TaskInstanceResultAssetDataColumnDTO<T> extends AbstractBaseTaskInstanceResultDTO<T> implements ITaskInstanceResultAssetDataColumnDTO<T>{

	private static final long serialVersionUID = 8399736580522001627L;
	
	private String primarySymbol;
	private String assetType;
	
	/* (non-Javadoc)
	 * @see com.teltavo.dataaccess.dto.ITaskInstanceResultAssetDataColumnDTO#getPrimarySymbol()
	 */
	@Override
	public String getPrimarySymbol() {
		return primarySymbol;
	}
	
	public void setPrimarySymbol(String primarySymbol) {
		this.primarySymbol = primarySymbol;
	}
	
	public String getAssetType() {
		return assetType;
	}
	
	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}
	
	/**
	 * The key uses the task instance id, date, primary symbol and column display name. assetType
	 * is left out, so rows that differ only in asset type yield the same key.
	 */
	public TaskInstanceResultAssetDataColumnKey toKey() {
		return new TaskInstanceResultAssetDataColumnKey(getTaskInstanceId(), getDate(), getPrimarySymbol(), getDataColumnDisplayName());
	}
}
