/*
 * Extends IBaseDAO with two list queries by tag name, and unlike ITagBaseDAO puts no bound on the
 * DTO type.
 */
package com.teltavo.dataaccess.dao;

import java.sql.SQLException;
import java.util.List;

public interface ITagDAO<D, I> extends IBaseDAO<D, I> {

    public abstract List<D> findAllTagsPresent(String tagName) throws SQLException;

    public abstract List<D> findAllByTag(String tagName) throws SQLException;

}
