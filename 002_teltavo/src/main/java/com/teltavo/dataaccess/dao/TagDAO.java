package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TagDTO;

import java.sql.SQLException;

/**
 * Data access for "tag" table.
 */
public interface TagDAO extends IBaseDAO<TagDTO, Integer>
{

    /**
     * Find by name.
     * 
     * @param name tag name
     * @return {@link TagDTO} object
     * @throws SQLException
     */
    TagDTO findByName(String name) throws SQLException;

    /**
     * Delete by specified tag name.
     * 
     * @param tagName name of the tag, may not be null
     * @return number of effected rows
     * @throws SQLException
     */
    int deleteByTagName(String tagName) throws SQLException;

    /**
     * Check whether tag with the specified name has any usages.
     * 
     * @param tagName name of the tag to search for, may not be null
     * @return boolean 'true' if the tag has usages, 'false' otherwise
     * @throws SQLException
     */
    boolean hasUsages(String tagName) throws SQLException;
}
