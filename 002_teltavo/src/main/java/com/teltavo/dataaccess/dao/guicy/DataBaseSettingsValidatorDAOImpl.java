/*
 * Runs a settings-check query and collects each returned row's setting and message into a map for
 * a validation DTO. It also asks whether the validation stored procedure is available.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataBaseSettingsValidatorDAO;
import com.teltavo.dataaccess.dto.DataBaseSettingsValidationDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DataBaseSettingsValidatorDAOImpl extends BaseDAO implements DataBaseSettingsValidatorDAO{

	@Inject
	DataBaseSettingsValidatorDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public DataBaseSettingsValidationDTO checkDataBaseValidation() throws SQLException {
		Map<String, String> invalidSettings = Maps.newHashMap();
		List<Map<String,String>>  result = client.queryForList("database-settings-validator.check-settings");
		
		for(Map<String,String>  invalidSetting : result){
			// Rows are keyed by setting name, so if two rows name the same setting, the later
			// row's message replaces the earlier one.
			invalidSettings.put(invalidSetting.get("setting"), invalidSetting.get("message"));
		}
		
		return new DataBaseSettingsValidationDTO(invalidSettings);
	}
	
	@Override
	public boolean isValidationStoreProcedureAvailable() throws SQLException {
		return (Boolean) client.queryForObject("database-settings-validator.is-sp-available");
	}

}
