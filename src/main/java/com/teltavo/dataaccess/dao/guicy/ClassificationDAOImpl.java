/*
 * Persists classifications and their dated constituent lists through named mapped statements, and
 * each method gets a client from the inherited provider. saveOrUpdate uses findByName to choose
 * between insert and update, so the name acts as the natural key. The two date-range queries pack
 * name, start date and end date into a map that serves as the statement parameter.
 * saveConstituents writes constituents in one client batch, while deleteConstituents removes the
 * rows matched by a classification id and a date.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationDAO;
import com.teltavo.dataaccess.dto.ClassificationConstituentsDTO;
import com.teltavo.dataaccess.dto.ClassificationDTO;
import com.teltavo.dataaccess.dto.ClassificationWithOccurrenceDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ClassificationDAOImpl extends BaseDAO implements ClassificationDAO {

    @Inject
    public ClassificationDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    /**
     * With no findByName match the model is inserted. With a match, the stored row's
     * classification id is copied onto the passed model before the update. The caller's model is
     * modified and returned, and the insert and update results are discarded.
     */
    @SuppressWarnings("CheckReturnValue")
    @Override
    public ClassificationDTO saveOrUpdate(final ClassificationDTO model) throws SQLException {
        ClassificationDTO result = null;
        ClassificationDTO exists = this.findByName(model.getName());

        if (exists == null) {
            this.clientProvider.get().insert("classification.save", model);
            result = model;
        }
        else {
            // Example: if name "A" is stored with id 7 and the model arrives with no id, the
            // model's id becomes 7 before the update statement receives it.
            model.setClassificationId(exists.getClassificationId());
            this.clientProvider.get().update("classification.update", model);
            result = model;
        }
        return result;
    }
    

    @SuppressWarnings("unchecked")
    @Override
    public List<ClassificationDTO> findByType(final String classificationTypeName) throws SQLException {
        // Filters by the classification type's name, not by a type id.
        return this.clientProvider.get().queryForList("classification.findByClassificationTypeName", classificationTypeName);
    }

    @Override
    public int delete(Integer id) throws SQLException {
        return this.clientProvider.get().delete("classification.delete", id);
    }

    @Override
    public ClassificationDTO findById(final Integer id) throws SQLException {
        return (ClassificationDTO) this.clientProvider.get().queryForObject("classification.findById", id);
    }

    @Override
    public List<ClassificationDTO> findAll() throws SQLException {
        return this.clientProvider.get().queryForList("classification.findAll");
    }

    @Override
    public ClassificationDTO findByName(final String name) throws SQLException {
        
        return (ClassificationDTO) this.clientProvider.get().queryForObject("classification.findByName", name);
    }

    @Override
    public List<ClassificationDTO> findAllDynamic(final String name, final LocalDate startDate, final LocalDate endDate)
            throws SQLException {

        // Null arguments are still put into the map, since HashMap accepts null values. The keys
        // are the parameter names handed to the mapped statement, so they must stay in step with
        // it.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return this.clientProvider.get().queryForList("classification.findAllDynamic", params);
    }


    @Override
    public List<ClassificationWithOccurrenceDTO> findAllDynamicWithOccurrence(String name, LocalDate startDate,
                                                                              LocalDate endDate) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return this.clientProvider.get().queryForList("classification.findAllDynamicWithOccurrence", params);
    }

    @Override
    public void deleteConstituents(Integer classificationId, final LocalDate date) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("classificationId", classificationId);
        params.put("date", date);
        this.clientProvider.get().delete("classification.deleteConstituents", params);
    }

    @Override
    public void saveConstituents(List<ClassificationConstituentsDTO> constituents) throws SQLException {
        // The client is fetched once so that startBatch, every insert and executeBatch go through
        // the same object. An empty list still starts and executes a batch with no inserts queued.
        SqlMapClient sql = this.clientProvider.get();
        sql.startBatch();
        for(ClassificationConstituentsDTO dto : constituents){
            sql.insert("classification.saveConstituents", dto);
        }      
        sql.executeBatch();
    }
    
    @Override
    public List<ClassificationConstituentsDTO> findConstituents(ClassificationWithOccurrenceDTO classDTO) throws SQLException {            
        return this.clientProvider.get().queryForList("classification.findConstituents", classDTO);
    }
}
