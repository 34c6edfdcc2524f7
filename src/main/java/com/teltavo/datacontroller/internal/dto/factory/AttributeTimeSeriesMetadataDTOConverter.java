/*
 * Converts between an AttributeTimeSeriesMetadata model object and a collection of per-date DTOs,
 * using DataColumnDirectoryDAO to translate between the model's attribute name and a numeric
 * column id. convertToDTOs resolves the id once and stamps it on one DTO per date.
 * convertToModelObject requires every DTO to agree on column id and series name, looks both up in
 * the column directory, and rebuilds the model from the dates and values. Each failed lookup or
 * disagreement is logged and then raised as DataException.
 */
package com.teltavo.datacontroller.internal.dto.factory;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dto.AttributeTimeSeriesMetadataDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.model.UnitType;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class AttributeTimeSeriesMetadataDTOConverter {

    /**
     * Every error path writes its message here before throwing the DataException with the same
     * text.
     */
    private static final Logger LOG = Logger.getLogger(AttributeTimeSeriesMetadataDTOConverter.class);
    private final DataColumnDirectoryDAO dataColumnDirectoryDAO;

    @Inject
    public AttributeTimeSeriesMetadataDTOConverter(DataColumnDirectoryDAO dataColumnDirectoryDAO) {
        this.dataColumnDirectoryDAO = dataColumnDirectoryDAO;
    }

    public <T> Collection<AttributeTimeSeriesMetadataDTO<T>> convertToDTOs(AttributeTimeSeriesMetadata<T> att) 
            throws SQLException {
        // The lookup runs before the loop and only once. An unknown attribute name therefore
        // throws even when the model has no dates.
        int dataColumnId = obtainColumnIdFromModelObject(att);
        Set<LocalDate> dates = att.getDates();
        // The list is sized to the date count because exactly one DTO is built per date, so an
        // empty date set yields an empty list.
        Collection<AttributeTimeSeriesMetadataDTO<T>> retval = 
                Lists.newArrayListWithCapacity(dates.size());
        for (LocalDate date : dates) {
            AttributeTimeSeriesMetadataDTO<T> dto = new AttributeTimeSeriesMetadataDTO<T>();
            dto.setDataColumnId(dataColumnId);
            dto.setDate(date);
            dto.setValue(att.getValue(date));
            // The model's name is stored as the series name, which convertToModelObject later uses
            // to find the column by name.
            dto.setTimeseriesDataName(att.getName());
            retval.add(dto);
        }
        
        return retval;
    }

    public <T> AttributeTimeSeriesMetadata<T> convertToModelObject(Collection<AttributeTimeSeriesMetadataDTO<T>> dtos) 
            throws SQLException {
        // Null or empty input returns null rather than an empty model, so callers must handle a
        // null result.
        if (dtos == null || dtos.isEmpty()) {
            return null;
        }
        // The shared column id is mapped back to its display name, which becomes the attribute
        // name of the rebuilt model.
        String attributeName = validateColumnIdsUnique(dtos);
        String columnName = validateTimeSeriesDataNameIsUnique(dtos);
        // The directory is searched by the lowercased series name. For example, a series name of
        // "Close" is looked up as "close".
        DataColumnDirectoryDTO column = dataColumnDirectoryDAO.findByColumnName(columnName.toLowerCase());
        if (column == null) {
            String errorMsg = "Error retrieving AttributeTimeSeriesMetadata: "
                    + "Column " + columnName + " doesn't exist.";
            LOG.error(errorMsg);
            throw new DataException(errorMsg);
        }
        String name = column.getColumnDisplayName();
        String description = column.getColumnDescription();
        // This check runs after both DAO lookups, so a non-Double value still costs those lookups
        // before it fails.
        UnitType unitType =  validateUnitTypeIsUnique(dtos);
        AttributeTimeSeriesMetadata<T> retVal = new AttributeTimeSeriesMetadata<T>(
                name, description, attributeName, unitType);
        
        for (AttributeTimeSeriesMetadataDTO<T> dto : dtos) {
            retVal.put(dto.getDate(), dto.getValue());
        }
        return retVal;
    }

    private <T> UnitType validateUnitTypeIsUnique(Collection<AttributeTimeSeriesMetadataDTO<T>> dtos) {
        // The method reads only the first DTO's value. A Double gives UnitType.NUMBER, and any
        // other class throws with that class name in the message.
        AttributeTimeSeriesMetadataDTO<T> anyDTO = dtos.iterator().next();
        if (anyDTO.getValue() instanceof Double) {
            return UnitType.NUMBER;
        }
        String errorMsg = "Error retrieving AttributeTimeSeriesMetadata: Value " 
                + anyDTO.getValue() + " of class " + anyDTO.getValue().getClass().getName()
                + " has no UnitType.";
        LOG.error(errorMsg);
        throw new DataException(errorMsg);
    }

    private <T> String validateTimeSeriesDataNameIsUnique(
            Collection<AttributeTimeSeriesMetadataDTO<T>> dtos) throws SQLException {
        // The first DTO fixes the expected name, and each later DTO is compared to it. For names
        // "A", "A", "B", the third DTO throws with "A and B" in the message.
        String name = null;
        for (AttributeTimeSeriesMetadataDTO<T> dto : dtos) {
            if (name == null) {
                name = dto.getTimeSeriesDataName();
            } else {
                if (!name.equals(dto.getTimeSeriesDataName())) {
                    String errorMsg = "Not all DTOs contain the same name for the series!: "
                            + name + " and " + dto.getTimeSeriesDataName();
                    LOG.error(errorMsg);
                    throw new DataException(errorMsg);
                }
            }
        }
        return name;
    }

    private <T> String validateColumnIdsUnique(
            Collection<AttributeTimeSeriesMetadataDTO<T>> dtos) throws SQLException {
        Integer dataColumnId = null;
        for (AttributeTimeSeriesMetadataDTO<T> dto : dtos) {
            if (dataColumnId == null) {
                dataColumnId = dto.getDataColumnId();
            } else {
                if (!dataColumnId.equals(dto.getDataColumnId())) {
                    String errorMsg = "Not all DTOs contain the same column id!: "
                            + dataColumnId + " and " + dto.getDataColumnId();
                    LOG.error(errorMsg);
                    throw new DataException(errorMsg);
                }
            }
        }
        // This line is reached only once all ids agree. The shared id is then resolved to a
        // directory entry, and a missing entry throws.
        DataColumnDirectoryDTO column = dataColumnDirectoryDAO.findById(dataColumnId);
        if (column == null) {
            String errorMsg = "Error retrieving AttributeTimeSeriesMetadata: "
                    + "Attribute with id " + dataColumnId + " doesn't exist.";
            LOG.error(errorMsg);
            throw new DataException(errorMsg);
        }
        return column.getColumnDisplayName();        
    }

    private <T> int obtainColumnIdFromModelObject(AttributeTimeSeriesMetadata<T> att) 
            throws SQLException {
        // The attribute name is matched against the column display name. This is the inverse of
        // the id-to-display-name step in validateColumnIdsUnique.
        DataColumnDirectoryDTO column = dataColumnDirectoryDAO.findByColumnDisplayName(att.getAttributeName());
        if (column == null) {
            String errorMsg = "Error saving AttributeTimeSeriesMetadata: "
                    + "Attribute " + att.getAttributeName() + " doesn't exist.";
            LOG.error(errorMsg);
            throw new DataException(errorMsg);
        }
        return column.getDataColumnId();
    }
}
