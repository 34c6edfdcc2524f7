/*
 * Stores and looks up historical stress testing events through "historicalstresstestingevent"
 * statements, keyed by id or by event name. saveOrUpdate resolves an event without an id through
 * its name, so it updates rather than duplicates it. exists and findByKey both go through
 * findByEventName. findAllByOwner reuses a generic "permissions" statement, naming this entity's
 * table and name column as parameters.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.HistoricalStressTestingEventDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.HistoricalStressTestingEventDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the HistoricalStressTestingEventDAO
 * 
 */
public class HistoricalStressTestingEventDAOImpl extends BaseDAO implements HistoricalStressTestingEventDAO {

	/**
	 * Should be used for Injection only
	 * 
	 * @param client
	 */
	@Inject
	public HistoricalStressTestingEventDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public HistoricalStressTestingEventDTO saveOrUpdate(HistoricalStressTestingEventDTO dto) throws SQLException {
		// Without an id, the event name is looked up first so an existing event is updated rather
		// than inserted again.
		if (dto.getEventId() == null) {
			// To avoid violation of unique key constraint
			HistoricalStressTestingEventDTO existent = findByEventName(dto.getName());
			if (existent == null) {
				client.insert("historicalstresstestingevent.save", dto);
			} else {
				// Adopting the stored id points the update at that row and returns it to the
				// caller on the DTO.
				dto.setEventId(existent.getEventId());
				client.update("historicalstresstestingevent.update", dto);
			}
		} else {
			client.update("historicalstresstestingevent.update", dto);
		}
		return dto;
	}

	@Override
	public int delete(Integer id) throws SQLException {
		// The overloads are chosen by argument type: an Integer deletes by id through deleteById,
		// a String deletes by name through delete.
		return client.delete("historicalstresstestingevent.deleteById", id);
	}

	@Override
	public HistoricalStressTestingEventDTO findById(Integer id) throws SQLException {
		return (HistoricalStressTestingEventDTO) client.queryForObject("historicalstresstestingevent.findById", id);
	}

	@Override
	public List<HistoricalStressTestingEventDTO> findAll() throws SQLException {
		return client.queryForList("historicalstresstestingevent.findAll");
	}

	@Override
	public HistoricalStressTestingEventDTO findByEventName(String historicalStressTestingEventName) throws SQLException {
		return (HistoricalStressTestingEventDTO) client.queryForObject("historicalstresstestingevent.findByName",
				historicalStressTestingEventName);
	}

	@Override
	public int delete(String historicalStressTestingEventName) throws SQLException {
		// Returns the count the delete statement reports for the given event name.
		return client.delete("historicalstresstestingevent.delete", historicalStressTestingEventName);
	}

	@Override
	public boolean exists(String historicalStressTestingEventName) throws SQLException {
		// True when a row with that name is found; this loads the whole row to answer the check.
		if (findByEventName(historicalStressTestingEventName) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public BaseAuthorizationDTO findByKey(String name) throws SQLException {
		// The event DTO is returned as its BaseAuthorizationDTO supertype, keyed by event name.
		return findByEventName(name);
	}
	
	@Override
	public List<String> findAllByOwner(String ownerUsername) throws SQLException {
		// The shared permissions statement learns the table ("stress_test_events") and its name
		// column ("event_name") from these entries, and the owner from "username"; it returns only
		// names.
		Map<String, String> params = Maps.newHashMap();
		params.put("username", ownerUsername);
		params.put("tableName", "stress_test_events");
		params.put("nameColumn", "event_name");
		
		return client.queryForList("permissions.findAllByOwner", params);
	}
}
