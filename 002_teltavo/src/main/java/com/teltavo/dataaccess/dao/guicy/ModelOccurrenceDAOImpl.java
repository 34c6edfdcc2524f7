/*
 * Reads and writes model occurrence rows through named statements in the "modeloccurrence" mapper
 * namespace, passing either a ModelOccurrenceKey or a small parameter map to the SqlMapClient. The
 * constructor hands the same namespace string to the base class along with the client.
 * saveOrUpdate first looks the row up by its key through findById and picks the save or the update
 * statement from that result. The date-window queries share the startDate and endDate map keys
 * held in the two constants, so the mapped statements must read those exact names. getDateRange
 * turns the first result row's SQL dates into Joda LocalDate values.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ModelOccurrenceDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ModelOccurrenceDTO;
import com.teltavo.dataaccess.key.ModelOccurrenceKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Implementation of the ModelOccurrence DAO. Also read DTO
 * ModelOccurrenceDTO for its properties.
 */
public class ModelOccurrenceDAOImpl extends AbstractBaseInstanceGenerationDAO implements ModelOccurrenceDAO
{
    /**
     * Parameter map keys for the date bounds; the dynamic finders, both findDatesPresent overloads
     * and getDateRange all put their bounds under these two names.
     */
    private static final String END_DATE = "endDate";
    private static final String START_DATE = "startDate";

    @Inject
    public ModelOccurrenceDAOImpl(SqlMapClient client) {
        super(client, "modeloccurrence");
    }
        
    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public ModelOccurrenceDTO saveOrUpdate(ModelOccurrenceDTO model) throws SQLException {
        // The existence check decides which statement runs: no row for model.toKey() means the
        // save statement, otherwise the update statement. The same DTO is returned in both cases.
        if (findById(model.toKey()) == null) {
            client.insert("modeloccurrence.save", model);
        } else {
            client.insert("modeloccurrence.update", model);
        }
        return model;
    }

    @Override
    public int delete(ModelOccurrenceKey id) throws SQLException {
        return client.delete("modeloccurrence.delete", id);
    }

    @Override
    public int deleteFromStartDate(ModelOccurrenceKey id) throws SQLException {
        return client.delete("modeloccurrence.deleteFromStartDate",id);
    }

    @Override
    public ModelOccurrenceDTO findById(ModelOccurrenceKey id) throws SQLException {
        return (ModelOccurrenceDTO) client.queryForObject("modeloccurrence.findById", id);
    }

    @Override
    public List<ModelOccurrenceDTO> findAll() throws SQLException {
        return (List<ModelOccurrenceDTO>) client.queryForList("modeloccurrence.findAll");
    }

    @Override
    public List<ModelOccurrenceDTO> findAllByDateDynamic(LocalDate startDate, LocalDate endDate) throws SQLException {
        // Both bounds are put even when they are null, so the mapped statement always sees both
        // keys and decides itself how to treat a null bound.
        Map<String, LocalDate> params = new HashMap<String, LocalDate>();

        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        return client.queryForList("modeloccurrence.findAllByDateDynamic", params);
    }

    @Override
    public List<ModelOccurrenceDTO> findByDateDynamic(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("name", name);
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        return client.queryForList("modeloccurrence.findByDateDynamic", params);
    }

/**
     * 
     * @param name
     * @param startDate
     * @param endDate
     * @return List<LocalDate>
     * @throws SQLException
     * @see com.teltavo.dataaccess.dao.ModelOccurrenceDAO#findDatesPresent(java.lang.String, org.joda.time.LocalDate, org.joda.time.LocalDate)
     */
    @Override
    public List<LocalDate> findDatesPresent(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("name", name);
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        return client.queryForList("modeloccurrence.findDatesPresent", params);

    }

    /**
     * 
     * @param names
     * @param startDate
     * @param endDate
     * @return List<LocalDate>
     * @throws SQLException
     * @see com.teltavo.dataaccess.dao.ModelOccurrenceDAO#findDatesPresent(java.util.Collection, org.joda.time.LocalDate, org.joda.time.LocalDate)
     */
    @Override
    public List<LocalDate> findDatesPresent(Collection<String> names, LocalDate startDate, LocalDate endDate) throws SQLException {
        // The initial capacity of 3 matches the three entries put below. The names collection goes
        // into the map as given under "names", for the statement that covers many models in one
        // query.
        Map<String, Object> params = new HashMap<String, Object>(3);

        params.put("names", names);
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        return client.queryForList("modeloccurrence.findDatesPresentInManyModels", params);
    }

    @Override
    public Map<String, LocalDate> getDateRange(String name, LocalDate minDate, LocalDate maxDate) throws SQLException {
        // minDate and maxDate are stored under the shared startDate and endDate keys, not under
        // their own names.
        Map<String, Object> params = new HashMap<String, Object>(3);

        params.put("name", name);
        params.put(START_DATE, minDate);
        params.put(END_DATE, maxDate);

        // Each row comes back as a map from column name to java.sql.Date; only the first row is
        // read.
        List<Map<String, Date>> result = client.queryForList("modeloccurrence.findDateRange", params);

        Map<String, LocalDate> dateRange = Maps.newHashMap();
        if (!result.isEmpty()) {
            for (Map.Entry<String, Date> entry : result.get(0).entrySet()) {
                // Null column values are skipped, so a missing bound leaves its key absent instead
                // of mapping to null; a first row with one null and one non-null column yields a
                // one-entry map. An empty result gives an empty map, never null.
                if (entry.getValue() != null) {
                    dateRange.put(entry.getKey(), new LocalDate(entry.getValue()));
                }
            }

            return dateRange;
        }

        return dateRange;
    }
}
