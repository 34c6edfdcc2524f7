/*
 * Declares retrieval of a set of LastKnownIdentifierDTO values for a set of DataColumnDirectoryDTO
 * entries, deletion by a set of string keys, and save-or-update for one DTO or a list, without
 * extending IBaseDAO.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.LastKnownIdentifierDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface LastKnownIdentifierDAO {

    public void deleteAll(Set<String> keys) throws SQLException;

    public Set<LastKnownIdentifierDTO> get(Set<DataColumnDirectoryDTO> columnDirectoryDTOs) throws SQLException;

    public void saveOrUpdate(List<LastKnownIdentifierDTO> lastKnownIdentifierDTOs) throws SQLException;

    public void saveOrUpdate(LastKnownIdentifierDTO lastKnownIdentifierDTO) throws SQLException;
}
