/*
 * Creates a USER_ASSET table with the attribute analyst.bench and a DATA_COLUMN_METADATA table
 * with the column dcmd.returns, then saves, finds, updates and deletes dated metadata values of
 * that attribute. Each value is addressed by the metadata table's physical name, the metadata
 * column's name, the attribute's column id and a date, and toKey turns these into the lookup key.
 * Lookups by name go through the metadata column's display name and the attribute's name.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.AttributeTimeSeriesMetadataDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.key.AttributeTimeSeriesMetadataKey;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;

import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * Dated metadata of an attribute, kept in a data table of type DATA_COLUMN_METADATA, against
 * PostgreSQL.
 */
public class AttributeTimeSeriesMetadataDAOTest {

    private static final LocalDate D1 = new LocalDate(2020, 3, 31);
    private static final LocalDate D2 = new LocalDate(2020, 6, 30);

    private AttributeTimeSeriesMetadataDAO dao;
    private String tableName;
    private String metadataColumnName;
    /**
     * Column id of the described attribute; every value built by value() refers to it.
     */
    private Integer attributeId;

    /** A user asset table with the attribute "analyst.bench" and a metadata table with "dcmd.returns". */
    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        Injector injector = TestDatabase.daoInjector();
        dao = injector.getInstance(AttributeTimeSeriesMetadataDAO.class);
        DataTableDirectoryDAO tableDAO = injector.getInstance(DataTableDirectoryDAO.class);
        DataColumnDirectoryDAO columnDAO = injector.getInstance(DataColumnDirectoryDAO.class);
        tableDAO.saveOrUpdate(table("user_asset_analyst", DataTableType.USER_ASSET));
        tableDAO.saveOrUpdate(table("user_dc_md_analyst", DataTableType.DATA_COLUMN_METADATA));
        // saveOrUpdate returns the saved column, which supplies the generated id and the column
        // name the values are written under.
        attributeId = columnDAO.saveOrUpdate(column("user_asset_analyst", "analyst.bench")).getDataColumnId();
        metadataColumnName = columnDAO.saveOrUpdate(column("user_dc_md_analyst", "dcmd.returns")).getColumnName();
        // The physical table name is looked up by display name, because the value DTOs address the
        // table by that physical name.
        tableName = tableDAO.findTableNameByTableDisplayName("user_dc_md_analyst");
    }

    private static DataTableDirectoryDTO table(String name, DataTableType type) {
        DataTableDirectoryDTO dto = new DataTableDirectoryDTO();
        dto.setTableDisplayName(name);
        dto.setDataTableTypeName(type.name());
        return dto;
    }

    private static DataColumnDirectoryDTO column(String tableDisplayName, String name) {
        DataColumnDirectoryDTO dto = new DataColumnDirectoryDTO();
        dto.setDataTableDisplayName(tableDisplayName);
        dto.setColumnName(name);
        dto.setColumnDisplayName(name);
        dto.setUnitTypeName("NUMBER");
        dto.setEncryptionTypeName("NONE");
        return dto;
    }

    private AttributeTimeSeriesMetadataDTO<Double> value(LocalDate date, double value) {
        AttributeTimeSeriesMetadataDTO<Double> dto = new AttributeTimeSeriesMetadataDTO<Double>();
        dto.setDataTableName(tableName);
        dto.setTimeseriesDataName(metadataColumnName);
        dto.setDataColumnId(attributeId);
        dto.setDate(date);
        dto.setValue(value);
        return dto;
    }

    @Test
    public void valuesAreStoredPerDateFoundUpdatedAndDeleted() throws Exception {
        dao.saveOrUpdate(value(D1, 0.01));
        dao.saveOrUpdate(value(D2, 0.02));
        // The same attribute and date updates the value.
        dao.saveOrUpdate(value(D2, 0.03));
        // The value 0 only fills the DTO; the key is built from the table, column, attribute id
        // and date.
        AttributeTimeSeriesMetadataKey key = value(D2, 0).toKey();
        AttributeTimeSeriesMetadataDTO<?> found = dao.findById(key);
        assertEquals(0.03, (Double) found.getValue(), 0.0);
        assertEquals(metadataColumnName, found.getTimeSeriesDataName());

        // Two values, D1 and D2, with D1 first; the update to D2 did not add a third.
        List<AttributeTimeSeriesMetadataDTO<Double>> series = dao.findAllByName("dcmd.returns");
        assertEquals(2, series.size());
        assertEquals(D1, series.get(0).getDate());
        assertEquals(attributeId, series.get(0).getDataColumnId());
        assertEquals(2, dao.findAllByNameAndColumnName("dcmd.returns", "analyst.bench").size());
        // An attribute name that does not exist gives an empty list, not an error.
        assertTrue(dao.findAllByNameAndColumnName("dcmd.returns", "analyst.unknown").isEmpty());
        assertEquals(2, dao.findAll().size());

        assertEquals(1, dao.delete(key));
        assertNull(dao.findById(key));
        // Deleting by the described attribute removes its values from every metadata table.
        assertEquals(1, dao.deleteAllByColumnName("analyst.bench"));
        assertTrue(dao.findAllByName("dcmd.returns").isEmpty());
    }
}
