/*
 * Declares tag access for classifications: the inherited tag and name-search contracts, queries
 * filtered by a tag and a date window, and a test against a set of names.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationTagDTO;
import com.teltavo.dataaccess.key.ClassificationTagKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public interface ClassificationTagDAO extends ITagDAO<ClassificationTagDTO, ClassificationTagKey>,
IEntityWithTagsSearchablesByNameDAO<ClassificationTagDTO, ClassificationTagKey>


{
	/**
	 * Returns names only, as a SortedSet, so callers get them ordered and without duplicates.
	 */
	public SortedSet<String> findAllNamesActiveByTag(String tag, LocalDate startDate, LocalDate endDate) throws SQLException;

	public List<ClassificationTagDTO> findAllActiveByTag(String tag, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public boolean containsAny(String tag, Set<String> classificationNames) throws SQLException;
	
}
