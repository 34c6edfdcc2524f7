/*
 * Holds one asset result of type T, with its symbol, asset type and column display name, and
 * derives its lookup key through toKey.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.TaskInstanceResultAssetDataColumnKey;

public class TaskInstanceResultAssetDataColumnDTO<T> extends AbstractBaseTaskInstanceResultDTO<T> {
	
	private String primarySymbol;
	private String assetType;
	private String assetDataColumnDisplayName;
	
	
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



	public String getAssetDataColumnDisplayName() {
		return assetDataColumnDisplayName;
	}



	public void setAssetDataColumnDisplayName(String assetDataColumnDisplayName) {
		this.assetDataColumnDisplayName = assetDataColumnDisplayName;
	}



	/**
	 * Builds a new key on every call from taskInstanceId, date, primarySymbol and the display
	 * name. assetType and the T value are left out, so two DTOs that differ only in those yield
	 * keys with the same fields.
	 */
	public TaskInstanceResultAssetDataColumnKey toKey() {
		return new TaskInstanceResultAssetDataColumnKey(this.getTaskInstanceId(), this.getDate(), this.getPrimarySymbol(), this.getAssetDataColumnDisplayName());
	}
}
