/*
 * Records which data columns have values on which dates, and runs the named statements of the
 * "datacolumnoccurrence" map through the inherited SqlMapClient for every read and delete. Writes
 * go through saveOrUpdate. It inserts a new occurrence, or, when one already exists for the key,
 * only raises its generation through the inherited increaseGeneration. Lookups by table type or by
 * column display name first resolve columns through the injected DataColumnDirectoryDAO, then
 * collect their ids and run one id-list query. The two date-range methods copy the non-null dates
 * of the first returned row into a map of LocalDate values.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataColumnOccurrenceDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataColumnOccurrenceDTO;
import com.teltavo.dataaccess.key.DataColumnOccurrenceKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class DataColumnOccurrenceDAOImpl extends AbstractBaseNameDateGenerationDAO
    implements DataColumnOccurrenceDAO {
    
    static final int OCCURRENCE_CHUNK_SIZE = 20;
    
    private static final String END_DATE = "endDate";
    private static final String START_DATE = "startDate";

    /**
     * Guice injects this field after the constructor returns, so it is null during construction.
     * Only the table-type and display-name lookups use it.
     */
    @Inject
    private DataColumnDirectoryDAO dataColumnDirectoryDAO;
        
    @Inject
    public DataColumnOccurrenceDAOImpl(SqlMapClient client) {
        // Passes the base class the client and the same namespace string that prefixes every
        // statement id used in this class.
        super(client, "datacolumnoccurrence"); //$NON-NLS-1$
    }
    
    @Override
    public boolean isDatePresentByColumnId(Integer columnId, LocalDate date) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("columnId", columnId);
        params.put("date", date);
        
        // The result is cast to Boolean and unboxed, so the statement must return a non-null
        // boolean value for this method to return normally.
        return (Boolean) client.queryForObject("datacolumnoccurrence.isDatePresent", params); //$NON-NLS-1$
    }

    @Save (onUniqueException = Save.Action.RETRY)
    @Override
    public DataColumnOccurrenceDTO saveOrUpdate(DataColumnOccurrenceDTO model)
        throws SQLException {
        // The existence check and the insert are separate statements. A concurrent save of the
        // same key can make the insert hit a unique constraint, which is the case the annotation's
        // onUniqueException setting names.
        if (!exists(model.toKey())) {            
            client.insert("datacolumnoccurrence.save", model); //$NON-NLS-1$            
        }
        else {            
            // For an existing occurrence no other field of the model is written. Only the
            // generation for the (date, column id) pair is raised, tagged with the model's
            // last-modifying user.
            increaseGeneration(Pair.of(model.getDate(), model.getDataColumnId()), model.getLastModifiedByUser());
        }
        // The caller gets back the same instance it passed in, with no generated values filled in.
        return model; //Model hasn't changed
    }
    
    private boolean exists(DataColumnOccurrenceKey key) throws SQLException {
        return (Boolean) this.client.queryForObject("datacolumnoccurrence.exists", key); //$NON-NLS-1$
    }

    @Override
    public int delete(DataColumnOccurrenceKey key)
        throws SQLException {
        return client.delete("datacolumnoccurrence.delete", key); //$NON-NLS-1$
    }

    @Override
    public int deleteAll(Integer id)
        throws SQLException {
        return client.delete("datacolumnoccurrence.deleteAll", id); //$NON-NLS-1$
    }

    @Override
    public int deleteColumn(String columnName)
        throws SQLException {
        return client.delete("datacolumnoccurrence.deleteColumn", columnName); //$NON-NLS-1$
    }

    @Override
    public int deleteByTableDisplayNameAndDateDynamic(String tableDisplayName, LocalDate date) throws SQLException {        
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("tableDisplayName", tableDisplayName);
        paraMap.put("date", date);
        
        return client.delete("datacolumnoccurrence.deleteByTableDisplayNameAndDateDynamics", paraMap); //$NON-NLS-1$
    }

    @Override
    public int deleteByTableDisplayNameAndStartDateDynamic(String tableDisplayName, LocalDate startDate) throws SQLException {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("tableDisplayName", tableDisplayName);
        // The START_DATE constant keeps this key spelled the same as in the date-range lookups
        // below.
        paraMap.put(START_DATE, startDate);
        
        return client.delete("datacolumnoccurrence.deleteByTableDisplayNameAndStartDateDynamics", paraMap); //$NON-NLS-1$
    }
   
    @Override
    public List<LocalDate> findDatesPresentByColumnId(Integer columnId, LocalDate startDate, LocalDate endDate) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("columnId", columnId);
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);
         
        // A null column id switches to the any-column statement, so the result is the dates on
        // which any column has an occurrence within the range. The null id is still put in the
        // map.
        if (columnId == null) {
            return client.queryForList("datacolumnoccurrence.findDatesPresentAnyColumn", params); //$NON-NLS-1$
        } else {               
            return client.queryForList("datacolumnoccurrence.findDatesPresentByColumnId", params); //$NON-NLS-1$
        }
    }
    
    @Override
    public List<LocalDate> findDatesPresentByTableType(DataTableType type, LocalDate startDate, LocalDate endDate) throws SQLException  {
        // Wraps the single type in a one-element list so both entry points share the same
        // validation and lookup path.
        if (type == null) {
            throw new IllegalArgumentException("DataTableType cannot be null"); //$NON-NLS-1$
        }
        
        List<DataTableType> types = Lists.newArrayList(type);
        return findDatesPresentByTableTypeList(types, startDate, endDate);
    }
    
    @Override
    public List<LocalDate> findDatesPresentByTableTypeList(List<DataTableType> types, LocalDate startDate, LocalDate endDate) 
        throws SQLException {
        // Validation happens here, before the directory lookup, so a null or empty list never
        // reaches the database.
        if (types == null || types.isEmpty()) {
            throw new IllegalArgumentException("DataTableType list cannot be null or empty"); //$NON-NLS-1$
        }
        
        // Column lookup comes first; the occurrence query below takes only numeric column ids, not
        // table types.
        List<DataColumnDirectoryDTO> columns = this.dataColumnDirectoryDAO.findAllByTableTypeList(types);
        return findDatesPresentByColumnList(columns, startDate, endDate);
    }
    
    private List<LocalDate> findDatesPresentByColumnList(Collection<DataColumnDirectoryDTO> columns, LocalDate startDate, LocalDate endDate) 
        throws SQLException {
        // When no column matches, an empty list is returned and no id-list query runs at all.
        if (CollectionUtils.isEmpty(columns)) {
            return Lists.newArrayList();
        }
        
        List<Integer> dataColumnIdList = new ArrayList<Integer>();
        // For example, directory entries with column ids 7 and 9 produce the list [7, 9], which
        // goes to the query as "dataColumnIdList".
        for (DataColumnDirectoryDTO column : columns) {
            dataColumnIdList.add(column.getDataColumnId());
        }
        
        return this.findDatesPresentByColumnIdList(dataColumnIdList, startDate, endDate);
    }
    
    private List<LocalDate> findDatesPresentByColumnIdList(List<Integer> dataColumnIdList, LocalDate startDate, LocalDate endDate)               
               throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        // The id list goes to the statement as a single parameter together with the start and end
        // dates.
        params.put("dataColumnIdList", dataColumnIdList); //$NON-NLS-1$
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);                
        
        return client.queryForList("datacolumnoccurrence.findDatesPresentByColumnIdList", params); //$NON-NLS-1$
    }

    @Override
    public List<LocalDate> findDatesPresentByColumnDisplayNames(Collection<String> names, LocalDate startDate, LocalDate endDate)             
            throws SQLException {
        // Empty or null name collections are rejected here. An empty match in the directory
        // instead yields an empty result further down.
        if (names == null || names.isEmpty()) {
            throw new IllegalArgumentException("DataColumnDisplayName list cannot be null or empty"); //$NON-NLS-1$
        }
        
        List<DataColumnDirectoryDTO> columns = this.dataColumnDirectoryDAO.findAllByColumnDisplayNameList(names);
        return this.findDatesPresentByColumnList(columns, startDate, endDate);
    }

    @Override
    public List<DataColumnOccurrenceDTO> findAllByDate(LocalDate date) throws SQLException {
        // The statement is keyed only by the date, so each loaded DTO has that same date assigned
        // afterwards, overwriting whatever the mapping set.
        List<DataColumnOccurrenceDTO> results = client.queryForList("datacolumnoccurrence.findAllByDate", date); //$NON-NLS-1$
        for (DataColumnOccurrenceDTO result : results) {
            result.setDate(date);
        }
        return results;
    }

    @Override
    public List<String> findAllColumnDisplayNamesByDate(LocalDate d)
        throws SQLException {
        return client.queryForList("datacolumnoccurrence.findAllColumnDisplayNamesByDate", d); //$NON-NLS-1$        
    }

    @Override
    public List<DataColumnOccurrenceDTO> findAll()
        throws SQLException {
        return client.queryForList("datacolumnoccurrence.findAll"); //$NON-NLS-1$        
    }

    @Override
    public DataColumnOccurrenceDTO findById(DataColumnOccurrenceKey key)
        throws SQLException {
        return (DataColumnOccurrenceDTO) client.queryForObject("datacolumnoccurrence.findById", key); //$NON-NLS-1$        
    }

    @Override
    public List<Integer> getOccurrencesByColumnIdsAndDate(Collection<Integer> columnIds, LocalDate date)
        throws SQLException {
        // An empty or null id collection returns a new empty list without querying.
        if (CollectionUtils.isEmpty(columnIds)) {
            return new ArrayList<Integer>(); 
        }
        
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("date", date); //$NON-NLS-1$
        parameters.put("ids", columnIds); //$NON-NLS-1$
        return client.queryForList("datacolumnoccurrence.occurrencesByColumnIdsAndDate", parameters); //$NON-NLS-1$    
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public Map<String, LocalDate> getDateRange(String columnDisplayName, LocalDate minDate, LocalDate maxDate)
        throws SQLException {
        // The result map's keys are whatever column labels the findDateRange statement returns,
        // not fixed names from this class.
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("columnDisplayName", columnDisplayName); //$NON-NLS-1$
        params.put("minDate", minDate); //$NON-NLS-1$
        params.put("maxDate", maxDate); //$NON-NLS-1$
        List<Map<String, Date>> result =
                this.client.queryForList("datacolumnoccurrence.findDateRange", params); //$NON-NLS-1$
        
        // The result is never null. It is an empty map when the query returns no rows, or a row of
        // null dates, which MyBatis returns as a null row.
        Map<String, LocalDate> dateRange = Maps.newHashMap();

        if (!result.isEmpty() && result.get(0) != null) {
            for (Map.Entry<String, Date> entry : result.get(0).entrySet()) {
                if (entry.getValue() != null) {
                    // Only non-null values are copied, each converted from java.sql.Date through
                    // Joda's LocalDate(Object) constructor. A row with one null and one non-null
                    // date yields a one-entry map, so callers must handle missing keys.
                    dateRange.put(entry.getKey(), new LocalDate(entry.getValue()));
                }
            }
        }
        
        return dateRange;
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public Map<String, LocalDate> getDateRangeBetweenNames(List<String> columnDisplayNameList, LocalDate minDate,
            LocalDate maxDate)
        throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("columnDisplayNameList", columnDisplayNameList); //$NON-NLS-1$
        params.put("minDate", minDate); //$NON-NLS-1$
        params.put("maxDate", maxDate); //$NON-NLS-1$
        // The list size is sent alongside the list for the statement's use. Reading size() here
        // means a null list throws NullPointerException before any query.
        params.put("nameListSize", columnDisplayNameList.size()); //$NON-NLS-1$
        List<Map<String, Date>> result =
                this.client.queryForList("datacolumnoccurrence.findDateRangeBetweenNames", params); //$NON-NLS-1$
        
        Map<String, LocalDate> dateRange = Maps.newHashMap();

        // Only the first row is read; any later rows are ignored. As above, null dates are left
        // out of the map.
        if (!result.isEmpty()) {
            for (Map.Entry<String, Date> entry : result.get(0).entrySet()) {
                if (entry.getValue() != null) {
                    dateRange.put(entry.getKey(), new LocalDate(entry.getValue()));
                }
            }
        }
        
        return dateRange;
    }

}
