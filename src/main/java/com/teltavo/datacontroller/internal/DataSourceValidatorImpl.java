/*
 * Checks a data source in three separate ways. validateDataSource checks the properties and proves
 * a JDBC connection can be opened and closed; validateSchemaCompatibility hands off to
 * SchemaVersionCheckUtil; and validateDefaultSettings asks the injected DAO whether the database's
 * own settings are acceptable. Failures these checks detect surface as a ValidationException or
 * subclass, with SQL and class-loading errors attached as causes.
 */
package com.teltavo.datacontroller.internal;

import com.teltavo.dataaccess.dao.DataBaseSettingsValidatorDAO;
import com.teltavo.dataaccess.dto.DataBaseSettingsValidationDTO;
import com.teltavo.datacontroller.exception.IncompatibleSchemaException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datacontroller.internal.util.SchemaVersionCheckUtil;
import com.teltavo.datacontroller.model.ApiSchemaVersion;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implements {@link IDataSourceValidator}
 */
public class DataSourceValidatorImpl implements IDataSourceValidator {
	private static final Logger LOG = Logger.getLogger(DataSourceValidatorImpl.class);

	private final DataBaseSettingsValidatorDAO dataBaseSettingsValidatorDAO;

	@Inject
	public DataSourceValidatorImpl(DataBaseSettingsValidatorDAO dataBaseSettingsValidatorDAO) {
		this.dataBaseSettingsValidatorDAO = dataBaseSettingsValidatorDAO;
	}

	@Override
	public void validateDataSource(DataSourceProperties dsp) throws ValidationException {
		// Runs before any connection attempt, so incomplete properties fail fast without touching
		// the driver.
		if (!DataSourceProperties.validateProps(dsp)) {
			// LOG it
			LOG.error("DataSource Properties are invalid (user, pass, url, and driver must all be populated)." + dsp.toString()); //$NON-NLS-1
			throw new ValidationException("DataSource Properties are invalid (user, pass, url, and driver must all be populated).");
		}

		Connection conn = null;

		try {
			// Loads the driver class by name so it can register with DriverManager before the
			// connection is requested.
			Class.forName(dsp.getDriver());
			// The connection is opened only to prove the URL and credentials work; nothing is run
			// on it, and the finally block closes it.
			conn = DriverManager.getConnection(dsp.getUrl(), dsp.getUser(), dsp.getPass());
		} catch (SQLException ex) {
			LOG.error("Unable to connect to " + dsp.getUrl() + ".  " + dsp.toString(), ex); //$NON-NLS-1
			throw new ValidationException("Unable to connect to " + dsp.getUrl() + ".", ex);
		} catch (ClassNotFoundException ex) {
			LOG.error("Unable to load driver " + dsp.getDriver() + ".  Make sure it is on the ClassPath.  " + dsp.toString(), ex); //$NON-NLS-1
			throw new ValidationException("Unable to load driver " + dsp.getDriver() + ".", ex);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException ex) {
				// A failure while closing is logged but not thrown, so validation still succeeds
				// once a connection was opened.
				LOG.error("Error when closing connection object.", ex); //$NON-NLS-1
			}
		}
	}

	@Override
	public void validateSchemaCompatibility(DataSourceProperties dsp, ApiSchemaVersion apiSchemaVersion) throws IncompatibleSchemaException {
		SchemaVersionCheckUtil.validateCompatibility(dsp, apiSchemaVersion);
	}

	@Override
	public void validateDefaultSettings() throws ValidationException {
		try {
			// The stored procedure check comes first, so a missing procedure gives its own message
			// instead of an SQL error from the check call.
			if (!dataBaseSettingsValidatorDAO.isValidationStoreProcedureAvailable()) {
				throw new ValidationException("Unable to check database settings. Store Procedure 'validateDBSettings' is not present.");
			}

			DataBaseSettingsValidationDTO dataBaseSettingsValidationDTO = dataBaseSettingsValidatorDAO.checkDataBaseValidation();

			if (!dataBaseSettingsValidationDTO.isValid()) {

				throw new ValidationException(buildDatabaseSettingsErrorMessage(dataBaseSettingsValidationDTO));
			}

		} catch (SQLException ex) {
			throw new ValidationException("Unable to check database settings.", ex);
		}
	}

	private String buildDatabaseSettingsErrorMessage(DataBaseSettingsValidationDTO dataBaseSettingsValidationDTO) {
		StringBuffer errorMessage = new StringBuffer(64);
		errorMessage.append("Database settings are incorrect. See details:\n");

		// Lists each invalid setting as key: value after the header line, one per line.
		String separator = "";
		// For invalid settings {a=x, b=y} the message is the header, then "a: x", a newline and
		// "b: y", with no trailing newline; an empty map gives just the header ending in a
		// newline. Entries follow the map's iteration order.
		for (Map.Entry<String, String> setting : dataBaseSettingsValidationDTO.getInvalidSettings().entrySet()) {
			errorMessage.append(separator);
			errorMessage.append(setting.getKey());
			errorMessage.append(": ");
			errorMessage.append(setting.getValue());
			separator = "\n";

		}
		return errorMessage.toString();
	}

}
