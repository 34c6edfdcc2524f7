/*
 * Keeps the directory of data columns, stored through a DataColumnDirectoryDAO. Each entry ties a
 * column display name to its table, physical column name, description, unit type, encryption type
 * and currency column name. Lookups by display name go through an in-memory cache that holds only
 * entries returned by the database, and removing a column evicts its entry. List queries by table
 * type, unit type or table name go straight to the DAO. A new column either gets a table display
 * name from the caller or asks DataTableDirectoryManager for one, which creates a new table first
 * when that manager says one is needed.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.model.UnitType;
import com.teltavo.utils.CacheMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public final class DataColumnDirectoryManager implements IDataManagerCacheAware
{
    private static final Logger LOG = Logger.getLogger(DataColumnDirectoryManager.class);

    private final DataColumnDirectoryDAO dataColumnDirDAO;
    private final DataTableDirectoryManager dataTableDirectoryManager;
    
    /**
     * Maps display name to directory entry. It is filled by both name-lookup methods, and entries
     * leave it through clearCaches and removeTableColumn.
     */
    private final Map<String, DataColumnDirectoryDTO> dataColumnCache = new CacheMap<String, DataColumnDirectoryDTO>(10000);

    @Inject
    private DataColumnDirectoryManager(DataColumnDirectoryDAO dataColumnDirDAO, DataTableDirectoryManager dataTableDirectoryManager)
    {
        this.dataColumnDirDAO = dataColumnDirDAO;
        this.dataTableDirectoryManager = dataTableDirectoryManager;
    }

    @Override
    public void clearCaches()
    {
        dataColumnCache.clear();
    }

    DataColumnDirectoryDTO getDataColumnByName(String name) throws SQLException
    {   
        // Only found entries are cached, so a name with no row is queried again on every call.
        DataColumnDirectoryDTO dto = dataColumnCache.get(name);
        if (dto == null)
        {
            dto = dataColumnDirDAO.findByColumnDisplayName(name);
            if (dto != null)
            {
                dataColumnCache.put(name, dto);
            }
        }
        
        return dto;
    }

    Set<DataColumnDirectoryDTO> getDataColumnsByDisplayNames(Set<String> names) throws SQLException
    {
        // This is a HashSet, so entries collapse by the DTO's equals and hashCode.
        final Set<DataColumnDirectoryDTO> dtos = Sets.newHashSet();
        final List<String> namesNotFoundInCache = Lists.newArrayList();
        
        for (String name : names)
        {
            DataColumnDirectoryDTO dto = dataColumnCache.get(name);
            if (dto != null)
            {
                dtos.add(dto);
            }
            else
            {
                namesNotFoundInCache.add(name);
            }
        }
        
        // All cache misses are fetched in one DAO call rather than one call per name. Names with
        // no row are simply absent, so the returned set can be smaller than the input.
        if (!namesNotFoundInCache.isEmpty())
        {
            List<DataColumnDirectoryDTO> add = dataColumnDirDAO.findAllByColumnDisplayNameList(namesNotFoundInCache);
            dtos.addAll(add);
            // Put it in cache
            for (DataColumnDirectoryDTO dto : add)
            {
                // Cached under the DTO's own display name, the same key getDataColumnByName reads.
                dataColumnCache.put(dto.getColumnDisplayName(), dto);
            }
        }

        return dtos;
    }

    List<DataColumnDirectoryDTO> getDataColumnsByTableType(DataTableType type) throws SQLException
    {
        return dataColumnDirDAO.findAllByTableType(type);
    }

    List<DataColumnDirectoryDTO> getDataColumnsByUnitType(UnitType type) throws SQLException
    {
        return dataColumnDirDAO.findAllByUnitType(type.getName());
    }

    List<DataColumnDirectoryDTO> getDataColumnsByTypeList(List<DataTableType> types) throws SQLException
    {
        return dataColumnDirDAO.findAllByTableTypeList(types);
    }
    
    List<DataColumnDirectoryDTO> getActiveDataColumnsByTypeList(List<DataTableType> types, @Nullable LocalDate startDate, @Nullable LocalDate endDate) throws SQLException
    {
        return dataColumnDirDAO.findAllActiveByTableTypeList(types, startDate, endDate);
    }

    List<DataColumnDirectoryDTO> getDataColumnsByTableName(String tableName) throws SQLException
    {
        return dataColumnDirDAO.findAllByTableName(tableName);
    }
    
    DataColumnDirectoryDTO createDataColumn(String tableDisplayName, String name, String desc, UnitType ut, EncryptionType encryption) throws SQLException
    {
        // The caller supplies the table display name directly, so no table is created here, and
        // the column is stored as non-sparse.
        return saveOrUpdateDataColum(tableDisplayName, name, desc, ut, encryption, false);
    }
    
    DataColumnDirectoryDTO createDataColumn(DataTableConfiguration tableConfig, String name, String desc, UnitType ut, EncryptionType encryption) throws SQLException
    {
        // Resolves the table through DataTableDirectoryManager, which may create a new table as a
        // side effect before the column is saved.
        String tableDisplayName = getTableDisplayNameToInsertColumn(tableConfig);
        
        return saveOrUpdateDataColum(tableDisplayName, name, desc, ut, encryption, false);
    }
    
    DataColumnDirectoryDTO createDataColumn(
            DataTableConfiguration tableConfig, 
            String name, 
            String desc, 
            UnitType ut, 
            EncryptionType encryption, 
            boolean sparseClause) throws SQLException
    {
        String tableDisplayName = getTableDisplayNameToInsertColumn(tableConfig);
        
        // Works like the five-argument overload, except the caller's sparse flag is passed
        // through.
        return saveOrUpdateDataColum(tableDisplayName, name, desc, ut, encryption, sparseClause);
    }

    private DataColumnDirectoryDTO saveOrUpdateDataColum(String tableDisplayName, String name, String desc, UnitType ut, EncryptionType encryption, boolean sparseClause) throws SQLException
    {
        // Builds a fresh DTO and hands it to saveOrUpdate. The display name is set equal to the
        // physical column name. Both ut and encryption must be non-null because methods are called
        // on each of them. The new entry is not put in the cache.
        DataColumnDirectoryDTO dto = new DataColumnDirectoryDTO();
        dto.setDataTableDisplayName(tableDisplayName);
        dto.setColumnName(name);
        dto.setColumnDisplayName(name);
        dto.setColumnDescription(desc);
        // A PRICE or CURRENCY unit marks the column as currency aware; any other unit type leaves
        // the flag false.
        dto.setCurrencyAware(isCurrencyAware(ut));
        dto.setEncryptionTypeName(encryption.getName());
        dto.setUnitTypeName(ut.toString());
        dto.setIsSparse(sparseClause);
        
        dataColumnDirDAO.saveOrUpdate(dto);
        LOG.debug("Data column " + name + " (for table " + tableDisplayName + ") created");
        
        return dto;
    }
    
    private String getTableDisplayNameToInsertColumn(DataTableConfiguration tableConfig) throws SQLException
    {
        // needToCreateNewTable picks the branch. When it is true, the display name comes from the
        // table just created; otherwise it comes from the existing table for this configuration.
        if (dataTableDirectoryManager.needToCreateNewTable(tableConfig))
        {
            return dataTableDirectoryManager.createNewDataTable(tableConfig);
        }
        else
        {
            return dataTableDirectoryManager.getTableDisplayName(tableConfig);
        }
    }

    DataColumnDirectoryDTO updateDataColumn(String desc, DataColumnDirectoryDTO dto) throws SQLException
    {
        // A null description means no change, so the DTO is returned as given without a write.
        if (desc == null)
        {
            return dto;
        }

        // Skips the write when the stored description already equals the new one. Otherwise the
        // passed DTO is mutated before saving, and the DAO's return value is returned instead of
        // it.
        if (dto.getColumnDescription() != null && dto.getColumnDescription().equals(desc))
        {
            return dto;
        }

        dto.setColumnDescription(desc);
        return dataColumnDirDAO.saveOrUpdate(dto);
    }
    
    Map<String, String> getDataColumnNameToCurrencyColumnNameMap(String tableName, Collection<String> attNames, LocalDate date)
    {
        // Maps each attribute's physical column name to its currency column name. Display names
        // with no directory entry are skipped, and a repeated physical name keeps the last value.
        Map<String, String> map = new HashMap<String, String>();
        DataColumnDirectoryDTO dataColInfo = null;
        for(String attName : attNames)
        {
            try
            {
                dataColInfo = getDataColumnByName(attName);
            }
            catch (SQLException e) 
            {
                // The SQLException is wrapped in DataException, which the method does not declare,
                // so the first failing name ends the whole loop.
                throw new DataException("Unable to retrieve data column directory data. " + e.getMessage(), e);
            }
            if (dataColInfo == null)
            {
                continue;
            }
            map.put(dataColInfo.getColumnName(), dataColInfo.getCurrencyColumnName());
        }

        return map;
    }
    
    Map<String, String> getDataColumnDisplayNameToDataColumnNameMap(String tableName, Collection<String> attNames, LocalDate date)
    {
        // Does the same lookup as the method above but keys by display name and stores the
        // physical column name. For example, attributes "a" and "b" where only "a" exists yield
        // one entry.
        Map<String, String> map = new HashMap<String, String>();
        DataColumnDirectoryDTO dataColInfo = null;

        for(String attName : attNames)
        {
            try
            {
                dataColInfo = getDataColumnByName(attName);
            }
            catch (SQLException e) 
            {
                throw new DataException("Unable to retrieve data column directory data. " + e.getMessage(), e);
            }
            if (dataColInfo == null)
            {
                continue;
            }
            map.put(dataColInfo.getColumnDisplayName(), dataColInfo.getColumnName());
        }

        return map;        
    }

    /**
     * @param ut is the UnitType to evaluate for equality.
     * @return true if the provided UnitType is currency aware.
     */
    private boolean isCurrencyAware(UnitType ut)
    {
        return ut.equals(UnitType.CURRENCY) || ut.equals(UnitType.PRICE);
    }

    void removeTableColumn(String attributeName) throws SQLException {
        // Looks the entry up in the database rather than the cache, deletes the row by its column
        // id through superDelete, and only then evicts the cached entry. An unknown name changes
        // nothing.
        DataColumnDirectoryDTO dataColumnDirDTO = dataColumnDirDAO.findByColumnDisplayName(attributeName);
        if (dataColumnDirDTO != null) {
            dataColumnDirDAO.superDelete(dataColumnDirDTO.getDataColumnId());
            dataColumnCache.remove(attributeName);
        }
    }
}
