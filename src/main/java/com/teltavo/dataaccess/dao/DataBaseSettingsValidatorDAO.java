package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataBaseSettingsValidationDTO;

import java.sql.SQLException;

/**<p>Data Access interface for the data base settings validation.</p>*/

public interface DataBaseSettingsValidatorDAO 
{
	/**<p>Checks if the data base is in a usable state.</p>*/
	public DataBaseSettingsValidationDTO checkDataBaseValidation() throws SQLException;
	
	/**<p>Checks whether the validation stored procedure is available in the data base.</p>*/
	public boolean isValidationStoreProcedureAvailable() throws SQLException;
}
