/*
 * Declares access to ModelDirectoryDTO entries keyed by Integer id, and also extends
 * AuthorizationDAO and GenerationDAO, both with String types, so implementers must supply their
 * methods as well. Lookups go by name, list of names, column display name, owner, tag and date
 * range. Several return BaseAuthorizationDTO rather than the full DTO.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.ModelDirectoryDTO;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Represents a data-access object to manage {@linkplain ModelDirectoryDTO model directory} entries. 
 */
public interface ModelDirectoryDAO extends IBaseDAO<ModelDirectoryDTO, Integer>, AuthorizationDAO<String>, GenerationDAO<String, String> {

    public abstract ModelDirectoryDTO findByName(String name) throws SQLException;

    public abstract List<ModelDirectoryDTO> findAllByModelNameList(List<String> modelNames) throws SQLException;

    public abstract List<ModelDirectoryDTO> findAllByColumnDisplayName(String columnDisplayName) throws SQLException;

    public abstract int deleteByModelName(String modelName) throws SQLException;

    public List<ModelDirectoryDTO> findAllDynamic(String name, LocalDate startDate, LocalDate endDate) throws SQLException;

    public List<BaseAuthorizationDTO> findAllNamesDynamic(LocalDate startDate, LocalDate endDate) throws SQLException;

    public List<ModelDirectoryDTO> findAllByOwner(String owner) throws SQLException;

    /**
     * Returns a primitive boolean, while findIdByName below returns a boxed Integer for callers
     * that need the id itself.
     */
    public boolean nameExists(String name) throws SQLException;

    public Integer findIdByName(String name) throws SQLException;

    public List<BaseAuthorizationDTO> findAllBaseAuthorizationsByTagAndOwner(String tag, String owner) throws SQLException;
}
