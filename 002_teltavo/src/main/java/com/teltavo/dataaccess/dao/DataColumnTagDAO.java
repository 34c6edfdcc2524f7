/*
 * Declares tag access for data columns keyed by DataColumnTagKey, through IBaseDAO and
 * ITagBaseDAO. It adds tag lookups narrowed by table types and dates, deletes by column or table
 * display name, and a test against a set of names.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataColumnTagDTO;
import com.teltavo.dataaccess.key.DataColumnTagKey;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public interface DataColumnTagDAO extends IBaseDAO<DataColumnTagDTO, DataColumnTagKey>, ITagBaseDAO<DataColumnTagDTO, DataColumnTagKey>
{
	public List<DataColumnTagDTO> findAllByTag(String tagName) throws SQLException;
	
	public SortedSet<String> findAllNamesByTagAndTableType(String tag, List<DataTableType> tableTypes) throws SQLException;
	
	/**
	 * Works like the preceding query but is also bounded by a start and end date; both return a
	 * SortedSet of names.
	 */
	public SortedSet<String> findAllNamesActiveByTagAndTableType(String tag, List<DataTableType> tableTypes, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public int deleteByColumnDisplayName(String columnDisplayName) throws SQLException;
	
	public int deleteByTableDisplayName(String tableDisplayName) throws SQLException;

	public boolean containsAny(String tag, Set<String> columnNames) throws SQLException;
	
	public List<DataColumnTagDTO> findAllTagsPresent(Set<Integer> dataColumnDirectoryIds) throws SQLException;
}
