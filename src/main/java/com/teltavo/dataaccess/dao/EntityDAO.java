/*
 * Adds lookup by name and delete by DTO to the Integer-keyed base operations for entities.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.EntityDTO;

import java.sql.SQLException;

public interface EntityDAO extends IBaseDAO<EntityDTO, Integer>{

    EntityDTO findByName(String name) throws SQLException;

    int delete(EntityDTO entity) throws SQLException;
   
}
