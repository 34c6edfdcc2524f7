package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TagDTO;

import java.sql.SQLException;

/**
 * DAO layer for Tag 
 * 
 */
public interface TagDAO extends IBaseDAO<TagDTO,Integer> {
	
	/**
	 * @param tagName
	 * @return TagDTO
	 * @throws SQLException 
	 */
	public TagDTO findByName(String tagName) throws SQLException;
	
	/**
	 * Deletes by name instead of the Integer key inherited from IBaseDAO.
	 */
	public int deleteByTagName(String tagName) throws SQLException;
}
