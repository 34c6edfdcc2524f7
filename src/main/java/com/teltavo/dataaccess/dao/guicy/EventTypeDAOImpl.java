/*
 * Reads and writes event type rows through named statements on the injected SqlMapClient, using
 * the name as a natural key. When saveOrUpdate gets no id, it looks the type up by name and either
 * inserts it or adopts the found id and updates. A value that already carries an id is updated
 * directly without the lookup.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.EventTypeDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.EventTypeDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class EventTypeDAOImpl extends BaseDAO implements EventTypeDAO {
    @Inject
    public EventTypeDAOImpl(final SqlMapClient client) {
        super(client);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public EventTypeDTO saveOrUpdate(final EventTypeDTO value) throws SQLException {
        if (value.getEventTypeId() == null) {
            EventTypeDTO existent = findByName(value.getName());

            if (existent == null) {
                client.insert("eventtype.save", value);
            } else {
                // The caller's object receives the stored id, so the update hits the row found by
                // name and the id is visible to the caller afterwards.
                value.setEventTypeId(existent.getEventTypeId());
                client.update("eventtype.update", value);
            }

        } else {
            client.update("eventtype.update", value);
        }

        return value;
    }

    @Override
    public int delete(final Integer key) throws SQLException {
        return client.delete("eventtype.delete", key);
    }

    @Override
    public EventTypeDTO findById(final Integer key) throws SQLException {
        return (EventTypeDTO) client.queryForObject("eventtype.findById", key);
    }

    @Override
    public List<EventTypeDTO> findAll() throws SQLException {
        return client.queryForList("eventtype.findAll");
    }

    @Override
    public EventTypeDTO findByName(String name) throws SQLException {
        // A null result means no type has this name, which saveOrUpdate treats as the signal to
        // insert.
        return (EventTypeDTO) client.queryForObject("eventtype.findByName", name);
    }
}
