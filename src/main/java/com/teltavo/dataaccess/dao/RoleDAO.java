package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RoleDTO;

import java.sql.SQLException;

/**
 * Data access for "role" table.
 */
public interface RoleDAO extends IBaseDAO<RoleDTO, Integer>
{
    /**
     * Find role by name.
     * 
     * @param name
     *            name of the role
     * @return role {@link RoleDTO}
     * @throws SQLException
     */
    RoleDTO findByName(String name) throws SQLException;
}
