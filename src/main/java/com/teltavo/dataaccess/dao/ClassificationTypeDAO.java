package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationTypeDTO;

import java.sql.SQLException;

/**<p>Data access interface for classification type data.</p> */

public interface ClassificationTypeDAO extends IBaseDAO<ClassificationTypeDTO, Integer>{
	
	/**<p>ClassificationTypeDTO by Name</p>*/
	public ClassificationTypeDTO findByName(String name) throws SQLException;

}
