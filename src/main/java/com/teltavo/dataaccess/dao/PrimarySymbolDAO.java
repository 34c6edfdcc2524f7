package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.BaseNameDescDTO;

import java.sql.SQLException;

/**
 * Data Access object for the table "primarySymbol"
 */
public interface PrimarySymbolDAO
{

    /**
     * Finds a primary symbol
     * 
     * @return a {@link BaseNameDescDTO} obj
     * @throws SQLException
     */
    BaseNameDescDTO find() throws SQLException;

    /**
     * Saves a primary symbol
     * 
     * @param primarySymbol
     *            a {@link BaseNameDescDTO} obj
     * @return the saved {@link BaseNameDescDTO} from this method
     * @throws SQLException
     */
    BaseNameDescDTO saveOrUpdate(BaseNameDescDTO primarySymbol) throws SQLException;

}
