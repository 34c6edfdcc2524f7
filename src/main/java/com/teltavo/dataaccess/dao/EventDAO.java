/*
 * Declares access to EventDTO rows keyed by Integer id. Queries filter by task instance id, levels
 * and task types, and writes cover a batch save-or-update and deletes by task instance, task type,
 * date threshold and owner.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.EventDTO;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Represents an data-access object to manage {@linkplain EventDTO event}.
 */
public interface EventDAO extends IBaseDAO<EventDTO, Integer> {

    /**
     * findEventsForTaskInstanceId below takes Integer start and end indexes in place of an int max
     * item count, and lists its levels and task types in the other order.
     */
    @Deprecated
    List<EventDTO> findEventsForTaskInstance(Integer taskInstanceId, List<String> taskTypes, List<String> levels, int maxItems)
            throws SQLException;

    void saveOrUpdateBatch(List<EventDTO> events) throws SQLException;

    void deleteByTaskInstanceId(Integer taskInstance) throws SQLException;

    void deleteAll() throws SQLException;

    void deleteOldEventsByTaskTypeAndDate(String taskTypeName, LocalDate threshold) throws SQLException;

    List<EventDTO> findEventsForTaskInstanceId(Integer taskInstanceId, List<String> levels, List<String> taskTypes, Integer startIndex,
            Integer endIndex) throws SQLException;

    void deleteOldEventsByTaskTypeAndDateAndOwner(@Nullable String taskTypeName, LocalDate threshold, String owner) throws SQLException;

}
