package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PermissionTypeDTO;

import java.sql.SQLException;

/**
 * Data access for "permissionType" (permissions) table.
 */
public interface PermissionTypeDAO extends IBaseDAO<PermissionTypeDTO, Integer>
{

    /**
     * Find by permission type name.
     * 
     * @param name permission type name
     * @return {@link PermissionTypeDTO} object
     * @throws SQLException
     */
    PermissionTypeDTO findByName(String name) throws SQLException;

}
