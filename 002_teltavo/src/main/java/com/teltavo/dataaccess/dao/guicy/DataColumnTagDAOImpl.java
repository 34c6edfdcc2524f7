/*
 * Stores and queries tags attached to data columns through the "datacolumntag" statements on the
 * SqlMapClient. Saving inserts a tag only when none exists with the same key, so repeating a save
 * changes nothing. Name lookups copy query results into a TreeSet, which sorts them and drops
 * duplicates. Table types reach the SQL as enum constant names. findAllNamesByTag reuses the owner
 * lookup with a null owner.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnTagDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataColumnTagDTO;
import com.teltavo.dataaccess.key.DataColumnTagKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;

public class DataColumnTagDAOImpl extends BaseDAO implements
        DataColumnTagDAO {

    @Inject
    public DataColumnTagDAOImpl(SqlMapClient client) {
        super(client);
    }

    @Save(onUniqueException = Save.Action.RETRY)
    
    @Override
    public DataColumnTagDTO saveOrUpdate(DataColumnTagDTO model)
            throws SQLException {
        // Existence is checked by loading the row by key. If one is found it is left as is and
        // nothing is updated. The load and the insert are separate statements, so a concurrent
        // save can still reach the insert with a duplicate key.
        if (this.findById(model.toKey()) == null) {
            client.insert("datacolumntag.save", model); //$NON-NLS-1$
        }
        return model; //Model hasn't changed
    }

    @Override
    public int delete(DataColumnTagKey key) throws SQLException {
        return client.delete("datacolumntag.delete", key); //$NON-NLS-1$
    }
    
    @Override
    public int deleteByColumnDisplayName(String columnDisplayName) throws SQLException {
        return client.delete("datacolumntag.deleteByColumnDisplayName", columnDisplayName); //$NON-NLS-1$
    }
    
    @Override
    public int deleteByTableDisplayName(String tableDisplayName) throws SQLException {
        return client.delete("datacolumntag.deleteByTableDisplayName", tableDisplayName); //$NON-NLS-1$
    }

    @Override
    public List<DataColumnTagDTO> findAllTagsPresent(String columnDisplayName)
            throws SQLException {
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("columnDisplayName", columnDisplayName); //$NON-NLS-1$
        
        return client.queryForList("datacolumntag.findAllTagsPresent", params); //$NON-NLS-1$
    }

    @Override
    public List<DataColumnTagDTO> findAllTagsPresent(Set<Integer> columnIds) 
        throws SQLException {
        // The set is copied into a list before being passed as the statement parameter, so the id
        // order follows the set's iteration order.
        List<Integer> idList = Lists.newArrayList(columnIds);
        return client.queryForList("datacolumntag.findAllTagsPresentByColumnIds", idList); //$NON-NLS-1$
    }

    @Override
    public List<DataColumnTagDTO> findAllByTag(String tagName) throws SQLException {
        return client.queryForList("datacolumntag.findAllByTag", tagName); //$NON-NLS-1$
    }

    @Override
    public SortedSet<String> findAllNamesByTagAndTableType(String tagName, List<DataTableType> tableTypes) throws SQLException {
        // The list is sized from tableTypes, so a null list throws NullPointerException here. Each
        // enum constant is passed by its name() string, not the enum object.
        List<String> tableTypeNames = Lists.newArrayListWithCapacity(tableTypes.size());
        final Map<String, Object> parameters = Maps.newHashMap();
        
        for (DataTableType type : tableTypes) {
            tableTypeNames.add(type.name());
        }
        parameters.put("tableTypes", tableTypeNames); //$NON-NLS-1$
        parameters.put("tagName", tagName); //$NON-NLS-1$
        
        final List<String> list = client.queryForList("datacolumntag.findAllByTableTypeList", parameters); //$NON-NLS-1$
        // Copying into a TreeSet sorts names in natural String order and removes duplicates. A
        // null name in the result would throw NullPointerException.
        return Sets.newTreeSet(list);
    }

    @Override
    public SortedSet<String> findAllNamesActiveByTagAndTableType(String tagName, List<DataTableType> tableTypes,
            LocalDate startDate, LocalDate endDate) throws SQLException {
        List<String> tableTypeNames = Lists.newArrayListWithCapacity(tableTypes.size());
        final Map<String, Object> parameters = Maps.newHashMap();

        for (DataTableType type : tableTypes) {
            tableTypeNames.add(type.name());
        }
        parameters.put("tableTypes", tableTypeNames); //$NON-NLS-1$
        parameters.put("tagName", tagName); //$NON-NLS-1$
        // Same parameters as the lookup above plus the start and end dates. Which tags count as
        // active within that range is decided by the statement.
        parameters.put("startDate", startDate); //$NON-NLS-1$
        parameters.put("endDate", endDate); //$NON-NLS-1$

        final List<String> list = client.queryForList("datacolumntag.findAllActiveByTableTypeList", parameters); //$NON-NLS-1$
        return Sets.newTreeSet(list);
    }

    @Override
    public List<DataColumnTagDTO> findAll() throws SQLException {
        return client.queryForList("datacolumntag.findAll"); //$NON-NLS-1$
    }

    @Override
    public DataColumnTagDTO findById(DataColumnTagKey key)
            throws SQLException {
        return (DataColumnTagDTO) client.queryForObject("datacolumntag.findById", key); //$NON-NLS-1$
    }

    @Override
    public SortedSet<String> findNamesByTagAndOwner(String tagName, String ownerUsername)
        throws SQLException {
        final Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("tagName", tagName); //$NON-NLS-1$
        parameters.put("ownerUsername", ownerUsername); //$NON-NLS-1$
        
        final List<String> list = client.queryForList("datacolumntag.findAllByTagAndOwner", parameters); //$NON-NLS-1$
        // The sorted set is a new TreeSet built from the query list, so changes to it do not
        // affect later queries.
        return Sets.newTreeSet(list);
    }

    @Override
    public SortedSet<String> findAllNamesByTag(String tagName) throws SQLException {
        // Delegates with ownerUsername null; what a null owner matches is decided by the
        // findAllByTagAndOwner statement.
        return findNamesByTagAndOwner(tagName, null);
    }

    @Override
    public boolean containsAny(String columnDisplayName, Set<String> tagNames) throws SQLException {
        // A null or empty tag set returns false without a query, because a column cannot contain
        // any of zero tags.
        if (CollectionUtils.isEmpty(tagNames)) {
            return false;
        }

        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("columnDisplayName", columnDisplayName); //$NON-NLS-1$
        params.put("tagNames", tagNames); //$NON-NLS-1$
        // The cast result is unboxed, so the statement must return a non-null boolean.
        return (Boolean) client.queryForObject("datacolumntag.containsAny", params); //$NON-NLS-1$
    }

}
