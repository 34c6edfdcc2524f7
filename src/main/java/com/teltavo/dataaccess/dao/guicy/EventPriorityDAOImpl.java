/*
 * Reads and writes event priority rows through named statements on the injected SqlMapClient,
 * using the name as a natural key. When saveOrUpdate gets no id, it looks the priority up by name
 * and either inserts it or adopts the found id and updates. A second save of a name already stored
 * therefore updates the stored row, and a value that carries an id is updated directly.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.EventPriorityDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.EventPriorityDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class EventPriorityDAOImpl extends BaseDAO implements EventPriorityDAO {
    @Inject
    public EventPriorityDAOImpl(final SqlMapClient client) {
        super(client);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public EventPriorityDTO saveOrUpdate(final EventPriorityDTO value) throws SQLException {
        if (value.getEventPriorityId() == null) {
            EventPriorityDTO existent = findByName(value.getName());

            if (existent == null) {
                client.insert("eventpriority.save", value);

            } else {
                // The stored id is copied onto the caller's object before the update, so the
                // update targets the row found by name and the caller gets the id back.
                value.setEventPriorityId(existent.getEventPriorityId());
                client.update("eventpriority.update", value);
            }

        } else {
            client.update("eventpriority.update", value);
        }

        return value;
    }

    @Override
    public int delete(final Integer key) throws SQLException {
        return client.delete("eventpriority.delete", key);
    }

    @Override
    public EventPriorityDTO findById(final Integer key) throws SQLException {
        return (EventPriorityDTO) client.queryForObject("eventpriority.findById", key);
    }

    @Override
    public List<EventPriorityDTO> findAll() throws SQLException {
        return client.queryForList("eventpriority.findAll");
    }

    @Override
    public EventPriorityDTO findByName(String name) throws SQLException {
        // A null result means no priority has this name, which saveOrUpdate uses to choose insert.
        return (EventPriorityDTO) client.queryForObject("eventpriority.findByName", name);
    }
}
