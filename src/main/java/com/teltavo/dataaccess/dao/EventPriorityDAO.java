/*
 * IBaseDAO over EventPriorityDTO with Integer ids, plus a single-result lookup by name.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.EventPriorityDTO;

import java.sql.SQLException;

public interface EventPriorityDAO extends IBaseDAO<EventPriorityDTO, Integer> {

    public abstract EventPriorityDTO findByName(String name) throws SQLException;
}
