/*
 * IBaseDAO over ModelFamilyDTO with Integer ids, adding a lookup by name, a boolean name check and
 * an int-returning delete by model name.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelFamilyDTO;

import java.sql.SQLException;

public interface ModelFamilyDAO extends IBaseDAO<ModelFamilyDTO, Integer> {

    public abstract ModelFamilyDTO findByName(String name) throws SQLException;

    public abstract int deleteByModelName(String modelName) throws SQLException;

    public abstract boolean nameExists(String name) throws SQLException;

}
