/*
 * Reads, writes and deletes factor occurrence rows, each identified by a FactorOccurrenceKey,
 * through named statements on the injected SqlMapClient. saveOrUpdate picks its statement by first
 * looking the row up by key. saveOrUpdateBatch runs that same per-item path for each element
 * between startBatch and executeBatch. Methods with several arguments pack them into a map under
 * fixed keys such as modelName, factorName, startDate and endDate, which must match the parameter
 * names the statements use. getDateRangeForModelName also converts the first result row's SQL
 * dates into Joda LocalDate values.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.FactorOccurrenceDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.FactorOccurrenceDTO;
import com.teltavo.dataaccess.key.FactorOccurrenceKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class FactorOccurrenceDAOImpl extends BaseDAO implements FactorOccurrenceDAO {
    private static final Logger LOG = Logger.getLogger(FactorOccurrenceDAOImpl.class);

    /**
     * Map keys shared by several query methods; changing one changes the parameter name that every
     * statement using it receives.
     */
    private static final String MODEL_NAME = "modelName";
    private static final String FACTOR_NAME = "factorName";
    private static final String START_DATE = "startDate";
    private static final String END_DATE = "endDate";

    @Inject
    public FactorOccurrenceDAOImpl(final SqlMapClient client) {
        super(client);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public FactorOccurrenceDTO saveOrUpdate(FactorOccurrenceDTO model) throws SQLException {
        // Every call costs one query by the DTO's own key before the write, because the result
        // decides which statement runs.
        FactorOccurrenceDTO existing = findById(model.toKey());

        // A null lookup result selects the save statement; any found row selects the update
        // statement.
        if (existing == null) {
            client.insert("factoroccurrence.save", model);

        } else {
            client.insert("factoroccurrence.update", model);
        }

        // Both branches return the very object the caller passed in.
        return model;
    }

    /**
     * Annotated to take the THROW_EXCEPTION_NORMALLY action on a unique-key exception, unlike the
     * RETRY action on the single-item saveOrUpdate.
     */
    @Override
    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
    public List<FactorOccurrenceDTO> saveOrUpdateBatch(List<FactorOccurrenceDTO> dtoList) throws SQLException {
        // Null or empty input is returned as-is, null included, without starting a batch.
        if (dtoList == null || dtoList.isEmpty()) {
            return dtoList;
        }

        // One entry per input DTO in input order, each being the same object saveOrUpdate
        // returned.
        List<FactorOccurrenceDTO> results = new ArrayList<FactorOccurrenceDTO>();

        // Each saveOrUpdate call in the loop, including its findById lookup, runs between
        // startBatch and executeBatch.
        client.startBatch();

        LOG.debug("Starting a batch");

        for (FactorOccurrenceDTO dto : dtoList) {
            results.add(saveOrUpdate(dto));
        }

        LOG.debug("Executing a batch");

        // Reached only if no element threw; an exception in the loop leaves the batch unexecuted.
        client.executeBatch();

        LOG.debug("Finished Executing a batch");

        return results;
    }

    @Override
    public int delete(final FactorOccurrenceKey key) throws SQLException {
        return client.delete("factoroccurrence.delete", key);
    }

    @Override
    public int deleteByModelNameAndDate(String modelName, LocalDate modelDate) throws SQLException {
        // Keys here are the literals "modelName" and "date"; "modelName" equals MODEL_NAME, and
        // "date" is the same key findByColumnDisplayNameAndDate uses.
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // add modelName
        paramMap.put("modelName", modelName);
        paramMap.put("date", modelDate);

        return client.delete("factoroccurrence.deleteAllByModelName", paramMap);
    }

    @Override
    public int deleteByModelNameAndStartDate(String modelName, LocalDate startDate) throws SQLException {
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // add modelName
        paramMap.put(MODEL_NAME, modelName);
        // The literal "startDate" equals START_DATE, so the statement sees the same parameter name
        // as the range queries.
        paramMap.put("startDate", startDate);

        return client.delete("factoroccurrence.deleteAllByModelNameAndStartDate", paramMap);
    }

    @Override
    public FactorOccurrenceDTO findById(final FactorOccurrenceKey key) throws SQLException {
        return (FactorOccurrenceDTO) client.queryForObject("factoroccurrence.findById", key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<FactorOccurrenceDTO> findByColumnDisplayNameAndDate(String columnDisplayName, LocalDate modelDate)
            throws SQLException {
        Map<String, Object> paramMap = new HashMap<String, Object>();

        paramMap.put("columnDisplayName", columnDisplayName);
        paramMap.put("date", modelDate);

        return client.queryForList("factoroccurrence.findByColumnDisplayNameAndDate", paramMap);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<FactorOccurrenceDTO> findAll() throws SQLException {
        return client.queryForList("factoroccurrence.findAll");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<FactorOccurrenceDTO> findAllByDateDynamic(LocalDate startDate, LocalDate endDate) throws SQLException {
        // Both values are LocalDate, so the map is typed to that; null bounds are stored as-is and
        // passed to the statement.
        Map<String, LocalDate> params = new HashMap<String, LocalDate>();
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        return client.queryForList("factoroccurrence.findAllByDateDynamic", params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<FactorOccurrenceDTO> findByModelAndDateDynamic(String modelName, LocalDate startDate, LocalDate endDate)
            throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();
        // add modelName

        params.put(MODEL_NAME, modelName);
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        return client.queryForList("factoroccurrence.findByModelAndDateDynamic", params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<FactorOccurrenceDTO> findByFactorAndDateDynamic(String modelName, String factorName,
            LocalDate startDate, LocalDate endDate) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();
        // add modelName

        params.put(MODEL_NAME, modelName);
        // The factor-level query adds FACTOR_NAME to the same three keys findByModelAndDateDynamic
        // uses.
        params.put(FACTOR_NAME, factorName);
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        return client.queryForList("factoroccurrence.findByFactorAndDateDynamic", params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<LocalDate> findDatesPresent(String modelName, String factorName, LocalDate startDate, LocalDate endDate)
            throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();
        // add modelName

        params.put(MODEL_NAME, modelName);
        params.put(FACTOR_NAME, factorName);
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        // The unchecked list type relies on the findDatesPresent statement's result mapping
        // producing LocalDate elements.
        return client.queryForList("factoroccurrence.findDatesPresent", params);
    }

    /**
     * Finds the min and max dates for a model name in the factor occurrence
     * loading period.
     * 
     * @param name
     *            the model name that is being queried.
     * @param minLoadingDate
     *            the minimum loading date.
     * @param maxLoadingDate
     *            the maximum loading date.
     * @return the map containing the min and max dates.
     * @throws SQLException
     *             if a database error occurs.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, LocalDate> getDateRangeForModelName(final String name, final LocalDate minLoadingDate,
            final LocalDate maxLoadingDate) throws SQLException {
        // The bounds here go under minDate and maxDate, not START_DATE and END_DATE as in the
        // other range queries.
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put(MODEL_NAME, name);
        params.put("minDate", minLoadingDate);
        params.put("maxDate", maxLoadingDate);

        // Each row comes back as a map from column name to java.sql.Date.
        List<Map<String, Date>> result = client.queryForList("factoroccurrence.findDateRangeForModelName", params);
        Map<String, LocalDate> dateRange = Maps.newHashMap();
        // Only the first row is read; with no rows the result is an empty map rather than null.
        if (!result.isEmpty()) {
            for (Map.Entry<String, Date> entry : result.get(0).entrySet()) {
                // The keys of the returned map are the row's column names, so callers depend on
                // the column aliases the statement produces.
                dateRange.put(entry.getKey(), new LocalDate(entry.getValue()));
            }
        }

        return dateRange;
    }
}
