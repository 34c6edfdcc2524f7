/*
 * Persists and queries event rows through named statements on the injected SqlMapClient.
 * saveOrUpdate chooses insert or update purely from whether taskInstanceEventId is null, and
 * saveOrUpdateBatch wraps repeated calls to it in a batch. Both finders treat the priority and
 * type filters the same way: a null list is passed through to the statement, and an empty list
 * returns an empty result without querying. findEventsForTaskInstanceId also checks that page
 * number and size come together and are positive, then picks the paged or unpaged statement.
 */
package com.teltavo.dataaccess.dao.guicy;

import static com.google.common.base.Preconditions.checkArgument;

import com.teltavo.dataaccess.dao.EventDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.EventDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class EventDAOImpl extends BaseDAO implements EventDAO {
    /**
     * Map keys for the filter lists; findEventsForTaskInstance puts the same names in as literals.
     */
    private static final String TYPES_KEY = "types";
    private static final String PRIORITIES_KEY = "priorities";

    @Inject
    public EventDAOImpl(final SqlMapClient client) {
        super(client);
    }

    @Override
    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
    public EventDTO saveOrUpdate(final EventDTO value) throws SQLException {
        // There is no lookup before writing: a null id always inserts and a non-null id always
        // updates.
        if (value.getTaskInstanceEventId() == null) {
            client.insert("event.save", value);
        } else {
            client.update("event.update", value);
        }

        return value;
    }

    @Override
    public int delete(final Integer key) throws SQLException {
        return client.delete("event.delete", key);
    }

    @Override
    public EventDTO findById(final Integer key) throws SQLException {
        return (EventDTO) client.queryForObject("event.findById", key);
    }

    @Override
    public List<EventDTO> findAll() throws SQLException {
        return client.queryForList("event.findAll");
    }

    @Override
    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
    public void saveOrUpdateBatch(List<EventDTO> models) throws SQLException {
        // All saveOrUpdate calls run between startBatch and executeBatch; an exception in the loop
        // leaves executeBatch uncalled.
        client.startBatch();

        for (EventDTO dto : models) {
            saveOrUpdate(dto);
        }

        client.executeBatch();
    }

    @Override
    public void deleteByTaskInstanceId(Integer taskInstanceId) throws SQLException {
        // The number of deleted rows is not returned.
        client.delete("event.deleteByTaskInstanceId", taskInstanceId);

    }

    @Override
    public void deleteOldEventsByTaskTypeAndDate(String taskType, LocalDate date) throws SQLException {
        Map<String, Object> params = Maps.newHashMap();

        params.put("taskTypeName", taskType);
        params.put("dateLimit", date);

        client.delete("event.deleteEventsByTaskTypeAndDate", params);
    }

    @Override
    public void deleteOldEventsByTaskTypeAndDateAndOwner(String taskType, LocalDate date, String ownerUserName)
            throws SQLException {
        // Only date and owner are checked; checkArgument throws IllegalArgumentException, and a
        // null taskType is still passed to the statement.
        checkArgument(date != null, "Date cannot be null");
        checkArgument(ownerUserName != null, "Owner username cannot be null");

        Map<String, Object> params = Maps.newHashMap();

        params.put("taskTypeName", taskType);
        params.put("dateLimit", date);
        params.put("username", ownerUserName);

        client.delete("event.deleteEventsByTaskTypeAndDateAndOwner", params);
    }

    @Override
    public void deleteAll() throws SQLException {
        client.delete("event.deleteAll");

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<EventDTO> findEventsForTaskInstance(final Integer taskInstanceId, List<String> priorities,
            List<String> types, int rowLimit) throws SQLException {
        // An empty priority or type list returns a new empty list without querying; a null list is
        // put into the map unchanged instead.
        if ((priorities != null && priorities.isEmpty()) || (types != null && types.isEmpty())) {
            return Lists.newArrayList();

        } else {
            Map<String, Object> params = Maps.newHashMap();

            params.put("taskInstanceId", taskInstanceId);
            params.put("limitValue", rowLimit);
            params.put("priorities", priorities);
            params.put("types", types);

            // Only a rowLimit of exactly -1 selects the unlimited statement; any other value, 0
            // included, selects the limited one, which receives it as limitValue.
            if (rowLimit == -1) {
                return client.queryForList("event.findByTaskInstanceId", params);
            } else {
                return client.queryForList("event.findByTaskInstanceIdWithRowLimit", params);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<EventDTO> findEventsForTaskInstanceId(final Integer taskInstanceId, List<String> priorities,
            List<String> types, final Integer pageNumber, final Integer pageSize) throws SQLException {

        checkArgument(taskInstanceId != null, "TaskInstanceId cannot be null");

        // pageNumber starts with one.
        validatePaginationParameters(pageNumber, pageSize);

        List<EventDTO> result;

        if (filterAllResults(priorities, types)) {
            result = Lists.newArrayList();
        } else {
            Map<String, Object> params = Maps.newHashMap();

            params.put("taskInstanceId", taskInstanceId);
            params.put(PRIORITIES_KEY, priorities);
            params.put(TYPES_KEY, types);
            params.put("pageNumber", pageNumber);
            params.put("pageSize", pageSize);

            // After validation both values are either null or at least 1, so this is true exactly
            // when paging was requested.
            if (shouldPaginateRequest(pageNumber, pageSize)) {
                result = client.queryForList("findByTaskInstanceIdWithPagination", params);
            } else {
                result = client.queryForList("event.findByTaskInstanceId", params);
            }
        }

        return result;
    }

    /**
     * True only when both values are non-null; validatePaginationParameters has already rejected
     * the case where just one is null.
     */
    private boolean shouldPaginateRequest(Integer pageNumber, Integer pageSize) {
        if ((pageSize != null) && (pageNumber != null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Allows either both null (no paging) or both non-null and at least 1; for example pageNumber
     * 2 with pageSize null fails the second check, and pageNumber 0 with pageSize 10 fails the
     * third.
     */
    private void validatePaginationParameters(Integer pageNumber, Integer pageSize) {
        if ((pageNumber != null) || pageSize != null) {
            checkArgument(pageNumber != null, "Cannot paginate when pageNumber is null.");
            checkArgument(pageSize != null, "Cannot paginate when pageSize is null.");
            checkArgument(pageNumber > 0, "Cannot paginate when pageNumber parameter is less than one.");
            checkArgument(pageSize > 0, "Cannot paginate when pageSize parameter is less than one.");
        }
    }

    /**
     * Same rule as the inline check in findEventsForTaskInstance: true when either list is
     * non-null and empty, meaning the filter can match nothing.
     */
    private boolean filterAllResults(List<String> priorities, List<String> types) {
        if ((priorities != null && priorities.isEmpty()) || (types != null && types.isEmpty())) {
            return true;
        } else {
            return false;
        }
    }
}
