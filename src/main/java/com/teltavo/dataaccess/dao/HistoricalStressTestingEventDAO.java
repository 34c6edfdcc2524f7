package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.HistoricalStressTestingEventDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Represents an data-access object to manage {@linkplain HistoricalStressTestingEventDTO historical stress testing event}
 * with the <code>HISTORICALSTRESSTESTINGEVENT</code> table.
 */
public interface HistoricalStressTestingEventDAO extends IBaseDAO<HistoricalStressTestingEventDTO, Integer>, AuthorizationDAO<String> {

    /**
     * Returns the historical stress testing event, identified by its unique name, that is present in the database.
     * @param eventName a String name of the event.
     * @return <code>null</code> if no historical stress testing has the given name, else the dto itself.
     */
    public HistoricalStressTestingEventDTO findByEventName(String eventName) throws SQLException;

    /**
     * Overload of delete taking the event name rather than the Integer id; returns an int.
     */
    public int delete(String eventName) throws SQLException;

    /**
     * Answers by name without returning the DTO.
     */
    public boolean exists(String eventName) throws SQLException;

    /**
     * Returns event names only, not DTOs.
     */
    public List<String> findAllByOwner(String owner) throws SQLException;
}
