/*
 * Extends the tag contract with one query that takes a set of names and returns a list of T.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ITagDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface IEntityWithTagsSearchablesByNameDAO<T extends ITagDTO, D> extends ITagBaseDAO<T, D> {

    public List<T> findAllTagsPresentByNameList(Set<String> names) throws SQLException;

}
