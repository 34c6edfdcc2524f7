/*
 * Stores model-specific covariance rows that are spread across several physical tables, each found
 * through the injected table directory DAO. Callers name a table either by display name or by a
 * table configuration (a type plus a suffix), and a configuration can match many tables. Every
 * path builds a parameter map that carries the physical tableName for the mapped statements.
 * Records read back get the display name used to find them, and the batch methods run per-record
 * calls between startBatch and executeBatch on the client.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.ModelSpecificCovarianceDAO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.ModelSpecificCovarianceDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * This class is the implementation of the Data Access Object layer for {@link ModelSpecificCovarianceDTO}
 */
public class ModelSpecificCovarianceDAOImpl extends BaseDAO implements ModelSpecificCovarianceDAO
{
    private static final Logger LOG = Logger.getLogger(ModelSpecificCovarianceDAOImpl.class);

    /**
     * Turns display names and configurations into physical table names. Every read and write in
     * this class goes through it first.
     */
    private final DataTableDirectoryDAO dataTableDirDAO;

    @Inject
    public ModelSpecificCovarianceDAOImpl(final SqlMapClientProvider sqlMapClientProvider,
                                          final DataTableDirectoryDAO dataTableDirDAO)
    {
        super(sqlMapClientProvider);
        this.dataTableDirDAO = dataTableDirDAO;
    }

    @Override
    public void delete(final DataTableConfiguration tableConfiguration) throws SQLException
    {
        // A configuration can match several directory entries, so the whole-table delete runs once
        // for each one. An empty match deletes nothing.
        List<DataTableDirectoryDTO> tables =
            dataTableDirDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
                                                        tableConfiguration.getSuffix());
        for (DataTableDirectoryDTO table : tables)
        {
            delete(table);
        }
    }

    @Override
    public void delete(final String tableDisplayName) throws SQLException
    {
        DataTableDirectoryDTO table = dataTableDirDAO.findByTableDisplayName(tableDisplayName);
        // An unknown display name is ignored: nothing is deleted and no error is raised.
        if (table != null)
        {
            this.delete(table);
        }
    }

    /**
     * Empties one physical table. A directory entry without a table name gives a null map and is
     * skipped.
     */
    private void delete(final DataTableDirectoryDTO table) throws SQLException
    {
        Map<String, Object> params = buildParamMap(table);
        if (params != null)
        {
            clientProvider.get().delete("modelspecificcovariance.deleteAll", params);
        }
    }

    @Override
    public int delete(final DataTableConfiguration tableConfiguration, final LocalDate date) throws SQLException
    {
        int result = 0;
        List<DataTableDirectoryDTO> tables =
            dataTableDirDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
                                                        tableConfiguration.getSuffix());
        for (DataTableDirectoryDTO table : tables)
        {
            // Adds up the per-table counts; for example, 3 rows removed from one table and 2 from
            // another returns 5.
            result += delete(table, date);
        }
        return result;
    }

    @Override
    public int delete(final String tableDisplayName, final LocalDate date) throws SQLException
    {
        DataTableDirectoryDTO table = dataTableDirDAO.findByTableDisplayName(tableDisplayName);
        if (table != null)
        {
            return delete(table, date);
        }
        return 0;
    }

    private int delete(final DataTableDirectoryDTO table, final LocalDate date) throws SQLException
    {
        int count = 0;
        Map<String, Object> params = buildParamMap(table);
        if (params != null)
        {
            // The date is added after the map is built, so the same table-name map serves both the
            // whole-table delete and the per-date delete.
            params.put("date", date);
            count += clientProvider.get().delete("modelspecificcovariance.deleteAllByDate", params);
        }
        return count;
    }

    @Override
    public int delete(final ModelSpecificCovarianceDTO id) throws SQLException
    {
        // A null map means the DTO's display name did not resolve to a table, and this counts as
        // zero rows deleted.
        Map<String, Object> params = buildParamMap(id);
        if (params == null)
        {
            return 0;
        }
        return clientProvider.get().delete("modelspecificcovariance.delete", params);
    }

    @Override
    public int deleteBatch(final List<ModelSpecificCovarianceDTO> dtos) throws SQLException
    {
        // The deletes in the loop are issued between startBatch and executeBatch, so the client
        // sends them as one batch.
        this.clientProvider.get().startBatch();
        LOG.debug("Starting a batch");
        int rows = 0;
        for (ModelSpecificCovarianceDTO dto : dtos)
        {
            rows += delete(dto);
        }
        LOG.debug("Executing a batch");
        this.clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");
        return rows;
    }

    @Override
    public ModelSpecificCovarianceDTO saveOrUpdate(final ModelSpecificCovarianceDTO dto) throws SQLException
    {
        LOG.debug("saveOrUpdate:" + dto);
        Map<String, Object> params = buildParamMap(dto);
        // If the display name does not resolve, nothing is written and the DTO is returned as
        // given, so the result does not show whether the record was stored.
        if (params == null)
        {
            return dto;
        }
        // findById builds the map again and queries with it. No row means insert, exactly one
        // means update, and more than one makes findById throw before any write.
        if (this.findById(dto) == null)
        {
            clientProvider.get().insert("modelspecificcovariance.save", params);
        }
        else
        {
            clientProvider.get().update("modelspecificcovariance.update", params);
        }
        return dto;
    }

    @Override
    public List<ModelSpecificCovarianceDTO> saveOrUpdateBatch(final List<ModelSpecificCovarianceDTO> dtos)
        throws SQLException
    {
        // A null or empty list skips the batch calls entirely and is returned unchanged.
        if ((dtos != null) && !dtos.isEmpty())
        {
            this.clientProvider.get().startBatch();
            LOG.debug("Starting a batch");
            for (ModelSpecificCovarianceDTO dto : dtos)
            {
                this.saveOrUpdate(dto);
            }
            LOG.debug("Executing a batch");
            this.clientProvider.get().executeBatch();
            LOG.debug("Finished Executing a batch");
            return dtos;
        }
        return dtos;
    }

    @Override
    public ModelSpecificCovarianceDTO findById(final ModelSpecificCovarianceDTO dto) throws SQLException
    {
        // The map holds the table name, the covariance value, the date and both primary symbols.
        // Which of these the find statement filters on is set by the mapping.
        Map<String, Object> params = buildParamMap(dto);
        if (params == null)
        {
            return null;
        }
        List<ModelSpecificCovarianceDTO> covs =
            clientProvider.get().queryForList("modelspecificcovariance.find", params);

        ModelSpecificCovarianceDTO result = null;
        // An empty result gives null. More than one row is treated as an integrity error and
        // raised as an SQLException that names the display name.
        if (covs.isEmpty())
        {
            result = null;
        }

        else if (covs.size() > 1)
        {
            throw new SQLException("Data integrity exception. 2 entries found for model specific covariance in table display name: "
                + dto.getTableDisplayName());
        }
        else
        {
            result = covs.get(0);
        }

        // The match gets the caller's display name, so it carries the same name it was looked up
        // by. A null result is left as it is.
        this.resetTableDisplayName(dto.getTableDisplayName(), result);

        return result;
    }

    @Override
    public List<ModelSpecificCovarianceDTO> findAll() throws SQLException
    {
        // Always throws. Reads must use an overload that takes a table configuration.
        throw new UnsupportedOperationException("Use findAll(tableDisplayName) instead");
    }

    @Override
    public List<ModelSpecificCovarianceDTO> findAll(final DataTableConfiguration tableConfiguration) throws SQLException
    {
        // Rows from every matched table are merged into one list, and each row is stamped with its
        // own table's display name.
        List<ModelSpecificCovarianceDTO> all = Lists.newArrayList();
        List<DataTableDirectoryDTO> tables =
            dataTableDirDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
                                                        tableConfiguration.getSuffix());
        for (DataTableDirectoryDTO table : tables)
        {
            Map<String, Object> params = buildParamMap(table);
            if (params != null)
            {
                List<ModelSpecificCovarianceDTO> result =
                    this.clientProvider.get().queryForList("modelspecificcovariance.findAll", params);
                this.resetTableDisplayName(table.getTableDisplayName(), result);
                all.addAll(result);
            }
        }
        // If no tables match, the result is null. If tables match but hold no rows, the result is
        // an empty list, so callers must handle both.
        return tables.isEmpty() ? null : all;
    }

    @Override
    public List<ModelSpecificCovarianceDTO> findAllByDate(final DataTableConfiguration tableConfiguration,
                                                          final LocalDate date) throws SQLException
    {
        List<ModelSpecificCovarianceDTO> all = Lists.newArrayList();
        List<DataTableDirectoryDTO> tables =
            dataTableDirDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
                                                        tableConfiguration.getSuffix());

        for (DataTableDirectoryDTO table : tables)
        {
            Map<String, Object> params = buildParamMap(table);
            if (params != null)
            {
                // The date goes into the map with the table name, so each table is filtered to
                // that date before the results are merged.
                params.put("date", date);
                List<ModelSpecificCovarianceDTO> result =
                    clientProvider.get().queryForList("modelspecificcovariance.findAllByDate", params);
                this.resetTableDisplayName(table.getTableDisplayName(), result);
                all.addAll(result);
            }
        }
        // As in findAll, null means no tables matched, which is different from an empty list.
        return tables.isEmpty() ? null : all;
    }

    private Map<String, Object> buildParamMap(final DataTableDirectoryDTO table) throws SQLException
    {
        // A missing directory entry, or one without a table name, gives null, and every caller
        // treats that as a skip rather than an error.
        if (table == null || table.getTableName() == null)
        {
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tableName", table.getTableName());
        return params;
    }

    private Map<String, Object> buildParamMap(final ModelSpecificCovarianceDTO dto) throws SQLException
    {
        // Each call does one directory lookup by display name. saveOrUpdate therefore does two
        // lookups per record, one here and one inside findById.
        String tableName = dataTableDirDAO.findTableNameByTableDisplayName(dto.getTableDisplayName());
        if (tableName == null)
        {
            return null;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tableName", tableName);
        // Every key field goes into one map, so the same map serves the find, save, update and
        // delete statements.
        params.put("covariance", dto.getCovariance());
        params.put("date", dto.getDate());
        params.put("primarySymbol1", dto.getPrimarySymbol1());
        params.put("primarySymbol2", dto.getPrimarySymbol2());
        return params;
    }

    /**
     * Sets the display name on each record in place, so the list the caller already holds is the
     * one updated.
     */
    private void resetTableDisplayName(final String tableDisplayName, final List<ModelSpecificCovarianceDTO> dtos)
    {
        for (ModelSpecificCovarianceDTO dto : dtos)
        {
            this.resetTableDisplayName(tableDisplayName, dto);
        }
    }

    private void resetTableDisplayName(final String tableDisplayName, final ModelSpecificCovarianceDTO dto)
    {
        if (dto != null)
        {
            dto.setTableDisplayName(tableDisplayName);
        }

    }
}
