package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.UnitTypeDTO;

import java.sql.SQLException;

/**
 * Data access for "unitType" table.
 */
public interface UnitTypeDAO extends IBaseDAO<UnitTypeDTO, Integer>
{

    /**
     * Find by unit name.
     * 
     * @param name
     *            unit name
     * @return {@link UnitTypeDTO} object
     * @throws SQLException
     */
    UnitTypeDTO findByName(String name) throws SQLException;
}
