/*
 * Asks the database which settings are invalid and returns them as a map from setting name to
 * message inside a DataBaseSettingsValidationDTO. A second method reports whether the stored
 * procedure behind the check is available.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataBaseSettingsValidatorDAO;
import com.teltavo.dataaccess.dto.DataBaseSettingsValidationDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DataBaseSettingsValidatorDAOImpl
        extends BaseDAO
        implements DataBaseSettingsValidatorDAO {

    @Inject
    DataBaseSettingsValidatorDAOImpl(SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    @Override
    public DataBaseSettingsValidationDTO checkDataBaseValidation() throws SQLException {

        Map<String, String> invalidSettings = Maps.newHashMap();
        // Each row comes back as a map read by the column names "setting" and "message".
        List<Map<String, String>> result = clientProvider.get().queryForList(
                "database-settings-validator.check-settings");
        for (Map<String, String> invalidSetting : result) {
            // If two rows name the same setting, the later row's message replaces the earlier one.
            // No rows gives an empty map.
            invalidSettings.put(invalidSetting.get("setting"), invalidSetting.get("message"));
        }

        return new DataBaseSettingsValidationDTO(invalidSettings);

    }

    @Override
    public boolean isValidationStoreProcedureAvailable() throws SQLException {
        // The result is unboxed to a primitive boolean, so a null from the statement would throw
        // NullPointerException.
        return (Boolean) clientProvider.get().queryForObject("database-settings-validator.is-sp-available");
    }
}
