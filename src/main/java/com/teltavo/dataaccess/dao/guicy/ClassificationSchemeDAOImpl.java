/*
 * Manages classification schemes together with their per-occurrence structure of nodes, hierarchy
 * links and levels. Most methods get a client from the inherited provider and run one named mapped
 * statement. The exceptions are saveHierarchy and saveLevels, which push a whole list through one
 * client batch. saveOrUpdate keys schemes by name, the structural finders take a
 * scheme-with-occurrence DTO and the structural deletes take an occurrence DTO as the statement
 * parameter. The saves and deletes for nodes, hierarchy and levels are separate calls, and this
 * class imposes no order among them.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationSchemeDAO;
import com.teltavo.dataaccess.dto.ClassificationHierarchyDTO;
import com.teltavo.dataaccess.dto.ClassificationNodeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeLevelDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeWithOccurrenceDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ClassificationSchemeDAOImpl extends BaseDAO implements ClassificationSchemeDAO {

    @Inject
    public ClassificationSchemeDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public ClassificationSchemeDTO saveOrUpdate(final ClassificationSchemeDTO model) throws SQLException {
        ClassificationSchemeDTO result = null;
        // The scheme name is the natural key. With no match the model is inserted. With a match
        // the stored scheme id is copied onto the model first, so the update statement gets the
        // existing id, and the modified model is returned.
        ClassificationSchemeDTO exists = this.findByName(model.getName());
        if(exists == null) {
            this.clientProvider.get().insert("classificationscheme.save", model);
            result = model;
        } else {
            model.setClassificationSchemeId(exists.getClassificationSchemeId());
            this.clientProvider.get().update("classificationscheme.update", model);
            result = model;
        }
        return result;
    }

    @Override
    public int delete(Integer id) throws SQLException {
        return this.clientProvider.get().delete("classificationscheme.delete", id);
    }

    @Override
    public ClassificationSchemeDTO findById(Integer id) throws SQLException {
        return (ClassificationSchemeDTO) this.clientProvider.get().queryForObject("classificationscheme.findById", id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ClassificationSchemeDTO> findAll() throws SQLException {
        return this.clientProvider.get().queryForList("classificationscheme.findAll");
    }

    @Override
    public ClassificationSchemeDTO findByName(String name) throws SQLException {

        return (ClassificationSchemeDTO) this.clientProvider.get().queryForObject("classificationscheme.findByName", name);
    }

    @Override
    public List<ClassificationSchemeDTO> findAllDynamic(final String name, final LocalDate startDate,
                                                        final LocalDate endDate) throws SQLException {

        // A null name or null dates are stored as null map values. The keys must stay in step with
        // the parameter names of the mapped statement.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return this.clientProvider.get().queryForList("classificationscheme.findAllDynamic", params);
    }

    @Override
    public List<ClassificationSchemeWithOccurrenceDTO> findAllDynamicWithOccurrence(final String name,
                                                        final LocalDate startDate,
                                                        final LocalDate endDate) throws SQLException {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        // The raw list from queryForList is assigned to the typed list unchecked, so element types
        // are not verified at this line.
        List<ClassificationSchemeWithOccurrenceDTO> result =
            this.clientProvider.get().queryForList("classificationscheme.findAllDynamicWithOccurrence", params);
        return result;
    }

    @Override
    public void saveNode(ClassificationNodeDTO node) throws SQLException {
        // Inserts a single node; the inserted result is not returned to the caller.
        this.clientProvider.get().insert("classificationscheme.saveNode", node);
    }
    
    @Override
    public void saveHierarchy(List<ClassificationHierarchyDTO> hierarchy) throws SQLException{
        // One client reference carries startBatch, all inserts and executeBatch. With an empty
        // hierarchy list the batch is started and executed with nothing queued.
        SqlMapClient sql = this.clientProvider.get();
        sql.startBatch();
        for(ClassificationHierarchyDTO hier : hierarchy){
            sql.insert("classificationscheme.saveHierarchy", hier);
        }
        sql.executeBatch();
    }

    @Override
    public List<String> findLevels(final ClassificationSchemeWithOccurrenceDTO schemeDTO) throws SQLException {            
        // Returns the level values as strings and passes the whole scheme-with-occurrence DTO as
        // the parameter object.
        return this.clientProvider.get().queryForList("classificationscheme.findLevels", schemeDTO);
    }

    @Override
    public void saveLevels(List<ClassificationSchemeLevelDTO> levels) throws SQLException {
        // Same batching pattern as saveHierarchy, with one client for the whole batch; an empty
        // list queues nothing.
        SqlMapClient sql = this.clientProvider.get();
        sql.startBatch();
        for(ClassificationSchemeLevelDTO level : levels){
            sql.insert("classificationscheme.saveLevels", level);
        }
        sql.executeBatch();
    }

    @Override
    public List<ClassificationHierarchyDTO> findHierarchy(ClassificationSchemeWithOccurrenceDTO schemeDTO)
                                                                                                          throws SQLException {
        return this.clientProvider.get().queryForList("classificationscheme.findHierarchy", schemeDTO);        
    }

    @Override
    public List<ClassificationNodeDTO> findNodes(ClassificationSchemeWithOccurrenceDTO schemeDTO) throws SQLException {
        return this.clientProvider.get().queryForList("classificationscheme.findNodes", schemeDTO);        
    }

    @Override
    public void deleteHierarchy(ClassificationSchemeOccurrenceDTO occurDTO) throws SQLException {
        // The delete count is discarded, so callers cannot tell whether any hierarchy rows
        // matched.
        this.clientProvider.get().delete("classificationscheme.deleteHierarchy", occurDTO);
        
    }

    @Override
    public void deleteLevels(ClassificationSchemeOccurrenceDTO occurDTO) throws SQLException {
        this.clientProvider.get().delete("classificationscheme.deleteLevels", occurDTO);        
    }

    @Override
    public void deleteNodes(ClassificationSchemeOccurrenceDTO occurDTO) throws SQLException {
        this.clientProvider.get().delete("classificationscheme.deleteNodes", occurDTO);        
    }

    @Override
    public boolean classificationSchemeExists(String name) throws SQLException {        
        // The statement's result is cast to Boolean and then unboxed to the primitive return type.
        return (Boolean) this.clientProvider.get().queryForObject("classificationscheme.schemeExists", name);
    }    
}
