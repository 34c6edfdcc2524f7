package com.teltavo.datacontroller.internal;

import com.teltavo.datacontroller.exception.IncompatibleSchemaException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datacontroller.model.ApiSchemaVersion;
import com.teltavo.db.commons.model.DataSourceProperties;

/**
 * this interface defines the operations for validating data source properties and the database behind them.
 */
public interface IDataSourceValidator {

    /**
     * Checks that the {@link DataSourceProperties} object is valid, by validating that all of the properites have data and that a connection is able to be made with the props specified.
     *
     * @param dsp the props to validate
     * @throws ValidationException if the properites are invalid.
     */
    void validateDataSource(DataSourceProperties dsp) throws ValidationException;

    /**
     * Checks that the schema in the database of the given data source is compatible with the given API schema version.
     *
     * @param dsp the props of the database to check
     * @param apiSchemaVersion the schema version this API expects
     * @throws IncompatibleSchemaException if the schema in the database isn't compatible with what this API version expects.
     */
    void validateSchemaCompatibility(DataSourceProperties dsp, ApiSchemaVersion apiSchemaVersion) throws IncompatibleSchemaException;

    /**
     * Checks if settings are correct in DB. It must have a valid connection before doing that.
     * @throws ValidationException if the settings are not setup correctly at the DB.
     */
    void validateDefaultSettings() throws ValidationException;

}
