/*
 * IBaseDAO over EventTypeDTO with Integer ids, plus a single-result lookup by name.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.EventTypeDTO;

import java.sql.SQLException;

public interface EventTypeDAO extends IBaseDAO<EventTypeDTO, Integer> {

    public abstract EventTypeDTO findByName(String name) throws SQLException;

}
