/*
 * Reads and writes group rows through named statements on the injected SqlMapClient, using the
 * group name as a natural key. When saveOrUpdate gets no id, it looks the group up by name and
 * either inserts it or takes the stored id and updates. A value that already has an id is updated
 * without the lookup.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.GroupDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.GroupDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class GroupDAOImpl extends BaseDAO implements GroupDAO {
    @Inject
    public GroupDAOImpl(final SqlMapClient client) {
        super(client);
    }
    
    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public GroupDTO saveOrUpdate(final GroupDTO value) throws SQLException {
        if (value.getGroupId() == null) {
            GroupDTO existent = findByName(value.getName());
            
            if (existent == null) {
                client.insert("group.save", value);
            } else {
                // The stored id is written into the caller's object so the update targets the row
                // found by name and the caller sees the id afterwards.
                value.setGroupId(existent.getGroupId());
                
                client.update("group.update", value);
            }
        } else {
            client.update("group.update", value);
        }
        
        return value;
    }
    
    @Override
    public int delete(final Integer key) throws SQLException {
        return client.delete("group.delete", key);
    }
    
    @Override
    public GroupDTO findById(final Integer key) throws SQLException {
        return (GroupDTO) client.queryForObject("group.findById", key);
    }
    
    @Override
    public List<GroupDTO> findAll() throws SQLException {
        return client.queryForList("group.findAll");
    }
    
    @Override
    public GroupDTO findByName(final String name) throws SQLException {
        // A null result means no group has this name, which saveOrUpdate treats as the signal to
        // insert.
        return (GroupDTO) client.queryForObject("group.findByName", name);
    }
}
