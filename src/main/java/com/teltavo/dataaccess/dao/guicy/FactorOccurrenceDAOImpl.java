/*
 * Stores FactorOccurrenceDTO rows keyed by FactorOccurrenceKey and queries them by model, factor,
 * column display name and date ranges, passing parameters in maps. saveOrUpdate first looks the
 * row up by dto.toKey() and then runs either the save or the update statement, both through
 * insert(). saveOrUpdateBatch wraps a run of saveOrUpdate calls between startBatch and
 * executeBatch; null or empty input is returned unchanged without touching the client. The key
 * constants keep the map keys the same across the date-range queries.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.FactorOccurrenceDAO;
import com.teltavo.dataaccess.dto.FactorOccurrenceDTO;
import com.teltavo.dataaccess.key.FactorOccurrenceKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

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
     * Parameter-map keys shared by the date-range queries and findDatesPresent;
     * findByColumnDisplayNameAndDate and deleteByModelNameAndDate build their maps with literal
     * keys instead.
     */
    private static final String MODEL_NAME = "modelName";
    private static final String FACTOR_NAME = "factorName";
    private static final String START_DATE = "startDate";
    private static final String END_DATE = "endDate";
    
    @Inject
    public FactorOccurrenceDAOImpl( SqlMapClientProvider sqlMapClientProvider ) {
        super(sqlMapClientProvider);
    }
    
    @Override
    public FactorOccurrenceDTO saveOrUpdate(FactorOccurrenceDTO dto) throws SQLException {
        FactorOccurrenceDTO result = null;
        // Whether a row exists is decided by a select for each DTO, so each save costs one lookup
        // plus one write.
        FactorOccurrenceDTO existing = this.findById(dto.toKey());
        if ( existing == null ) {
            clientProvider.get().insert("factoroccurrence.save", dto);
        } else {
            // The update statement is run through insert(), the same call as the save branch.
            clientProvider.get().insert("factoroccurrence.update", dto);
        }
        result = dto;
        return result;
    }
    
    @Override
    public List<FactorOccurrenceDTO> saveOrUpdateBatch(List<FactorOccurrenceDTO> dtos) throws SQLException {
        if ( dtos != null && !dtos.isEmpty() ) {
            List<FactorOccurrenceDTO> results = new ArrayList<FactorOccurrenceDTO>();
            clientProvider.get().startBatch();
            LOG.debug("Starting a batch");
            for ( FactorOccurrenceDTO dto : dtos ) {
                results.add( this.saveOrUpdate(dto) );
            }
            LOG.debug("Executing a batch");
            clientProvider.get().executeBatch();
            LOG.debug("Finished Executing a batch");
            return results;
        }
        // A null or empty list comes back as the same reference, with no batch started.
        return dtos;
    }

    @Override
    public int delete(FactorOccurrenceKey id) throws SQLException {
        return clientProvider.get().delete("factoroccurrence.delete", id);
    }

    @Override
    public int deleteByModelNameAndDate(String modelName, LocalDate modelDate) throws SQLException {
        // Uses a single date key, not the start and end range keys, and passes the model name
        // under the same string as MODEL_NAME.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("modelName", modelName);
        paramMap.put("date", modelDate);
        return clientProvider.get().delete("factoroccurrence.deleteAllByModelName", paramMap);
    }

    @Override
    public FactorOccurrenceDTO findById(FactorOccurrenceKey id) throws SQLException {
        return (FactorOccurrenceDTO) clientProvider.get().queryForObject("factoroccurrence.findById", id);
    }

    @Override
    public List<FactorOccurrenceDTO> findByColumnDisplayNameAndDate(String columnDisplayName, LocalDate date) throws SQLException {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put( "columnDisplayName", columnDisplayName );
        paramMap.put( "date", date );
        
        return clientProvider.get().queryForList("factoroccurrence.findByColumnDisplayNameAndDate", paramMap);
    }

    @Override
    public List<FactorOccurrenceDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("factoroccurrence.findAll");
    }
    
    @Override
    public List<FactorOccurrenceDTO> findAllByDateDynamic(LocalDate startDate, LocalDate endDate) throws SQLException {
        // Both bounds go into the map under the shared START_DATE and END_DATE keys; null bounds
        // are stored unchanged, since HashMap accepts null values.
        Map<String, LocalDate> params = new HashMap<String, LocalDate>();
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);
        
        return clientProvider.get().queryForList("factoroccurrence.findAllByDateDynamic", params);
    }

    @Override
    public List<FactorOccurrenceDTO> findByModelAndDateDynamic(String modelName, LocalDate startDate, LocalDate endDate) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put( MODEL_NAME, modelName );
        params.put( START_DATE, startDate );
        params.put( END_DATE, endDate );
        
        return clientProvider.get().queryForList("factoroccurrence.findByModelAndDateDynamic", params);
    }

    @Override
    public List<FactorOccurrenceDTO> findByFactorAndDateDynamic(String modelName, String factorName, LocalDate startDate, LocalDate endDate) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put( MODEL_NAME, modelName );
        params.put( FACTOR_NAME, factorName );
        params.put( START_DATE, startDate );
        params.put( END_DATE, endDate );
        
        return clientProvider.get().queryForList("factoroccurrence.findByFactorAndDateDynamic", params);
    }
    
    @Override
    public List<LocalDate> findDatesPresent(String modelName, String factorName, LocalDate startDate, LocalDate endDate)
            throws SQLException {
        // Same four parameters as findByFactorAndDateDynamic, but the statement's results are
        // returned as a list of LocalDate values rather than DTOs.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put( MODEL_NAME, modelName );
        params.put( FACTOR_NAME, factorName );
        params.put( START_DATE, startDate );
        params.put( END_DATE, endDate );
        
        return clientProvider.get().queryForList("factoroccurrence.findDatesPresent", params);
    }
}
