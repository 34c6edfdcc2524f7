package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * A read-only view of one value of type T for each symbol and date.
 */
public interface ITaskInstanceResultAssetDataColumnDTO<T> {
	
	String getPrimarySymbol();
	LocalDate getDate();
	T getValue();
	
}
