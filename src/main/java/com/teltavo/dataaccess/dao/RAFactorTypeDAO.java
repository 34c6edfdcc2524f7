package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RAFactorTypeDTO;

import java.sql.SQLException;

/**
 * DAO layer for RAFactorType
 * 
 */
public interface RAFactorTypeDAO extends IBaseDAO<RAFactorTypeDTO, Integer> {
	
	/**
	 * @param factorTypeName
	 * @return RAFactorTypeDTO
	 * @throws SQLException
	 */
	public RAFactorTypeDTO findByName(String factorTypeName) throws SQLException;
}
