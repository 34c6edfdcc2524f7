/*
 * Declares tag queries over DTOs bounded by ITagDTO. The name queries return SortedSet, so their
 * results are ordered and free of duplicates.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ITagDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.SortedSet;

public interface ITagBaseDAO<D extends ITagDTO, I> {

    public abstract List<D> findAllTagsPresent(String tagName) throws SQLException;

    public abstract SortedSet<String> findAllNamesByTag(String tagName) throws SQLException;

    public abstract SortedSet<String> findNamesByTagAndOwner(String tagName, String owner) throws SQLException;

}
