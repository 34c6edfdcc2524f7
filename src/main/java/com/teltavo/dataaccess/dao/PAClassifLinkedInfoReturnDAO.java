package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PAClassifLinkedInfoReturnDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Lookups take an Integer asset id and return a list. save returns one DTO and saveBatch returns a
 * list, and both throw SQLException.
 */
public interface PAClassifLinkedInfoReturnDAO {
	
	/**
	 * Retrieves an PA Classif Linked Info Return for a given asset id
	 * 
	 * @param assetId
	 * @return PAClassifLinkedInfoReturnDTO list
	 * @throws SQLException
	 */
	List<PAClassifLinkedInfoReturnDTO> find(Integer assetId) throws SQLException;
	
	/**
	 * Inserts an PA Classif Linked Info Return
     *
     * @param paClassifLinkedInfoReturnDto
     * @throws SQLException
     */
    PAClassifLinkedInfoReturnDTO save(PAClassifLinkedInfoReturnDTO paClassifLinkedInfoReturnDto) throws SQLException;
    
    /**
     * Inserts list of an PA Classif Linked Info Return
     *
     * @param paClassifLinkedInfoReturnDtoList
     * @throws SQLException
     */
    List<PAClassifLinkedInfoReturnDTO> saveBatch(List<PAClassifLinkedInfoReturnDTO> paClassifLinkedInfoReturnDtoList) throws SQLException;

    
}
