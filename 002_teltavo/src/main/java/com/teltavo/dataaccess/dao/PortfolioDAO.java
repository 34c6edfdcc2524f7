package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioBaseAuthotizationDTO;
import com.teltavo.dataaccess.dto.PortfolioDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Data access for "portfolio" table.
 */
public interface PortfolioDAO extends IBaseDAO<PortfolioDTO, Integer>, AuthorizationDAO<String>, GenerationDAO<String, String>
{

    /**
     * Find by portfolio type name.
     * 
     * @param name
     *            portfolio type name
     * @return List of {@link PortfolioDTO} object
     * @throws SQLException
     */
    List<PortfolioDTO> findByType(String name) throws SQLException;

    /**
     * Find by portfolio name.
     * 
     * @param name FM portfolio name
     * @return {@link PortfolioDTO} object
     * @throws SQLException
     */
    PortfolioDTO findByPortfolioName(String name) throws SQLException;

    /**
     * Find all portfolios by owner name.
     * 
     * @param owner owner name
     * @return List of {@link PortfolioDTO} objects
     * @throws SQLException
     */
    List<PortfolioDTO> findAllByOwner(String owner) throws SQLException;

    /**
     * Find the ID of the portfolio with given name.
     * 
     * @param name
     *            {@link String}
     * @return the ID
     * @throws SQLException
     */
    Integer findIdByName(String name) throws SQLException;

    /**
     * Find FM portfolios associated to a given model name. The model name can have wildcards * and ?
     * 
     * @param model
     *            {@link String} the model name
     * @return Set of {@link PortfolioDTO}
     * @throws SQLException
     */
    Set<PortfolioDTO> findFMPsByModelName(String model) throws SQLException;

    /**
     * Get list of {@link PortfolioDTO} that are authorized and are (potentially) used by tags.
     * 
     * @param name
     *            {@link String}
     * @param requestor
     *            {@link String}
     * @return set of {@link PortfolioBaseAuthotizationDTO}
     * @throws SQLException
     */
    Set<PortfolioBaseAuthotizationDTO> findAllByTagAndOwnerDynamic(String name, String requestor) throws SQLException;
}
