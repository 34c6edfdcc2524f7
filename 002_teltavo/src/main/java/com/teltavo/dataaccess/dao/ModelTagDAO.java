/*
 * Combines IBaseDAO over ModelTagDTO and ModelTagKey with the name-searchable tag contract, and
 * adds tag queries bounded by a start and end LocalDate.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelTagDTO;
import com.teltavo.dataaccess.key.ModelTagKey;

import java.sql.SQLException;
import java.util.List;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public interface ModelTagDAO extends IBaseDAO<ModelTagDTO, ModelTagKey>,
                            IEntityWithTagsSearchablesByNameDAO<ModelTagDTO, ModelTagKey> {

    public List<ModelTagDTO> findAllActiveByTag(String tagName, LocalDate startDate, LocalDate endDate) throws SQLException;

    /**
     * Returns a SortedSet, so names come back ordered and without duplicates.
     */
    public SortedSet<String> findAllNamesActiveByTag(String tagName, LocalDate startDate, LocalDate endDate) throws SQLException;
}
