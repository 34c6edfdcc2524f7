/*
 * Links classifications to tags through rows keyed by a composite ClassificationTagKey.
 * saveOrUpdate inserts a link only when findById returns null and never updates one. Besides the
 * plain finders by classification name and by tag name, findAllActiveByTag narrows a tag's links
 * with a start and end date. Those dates go in a map built with Guava's Maps.newHashMap.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationTagDAO;
import com.teltavo.dataaccess.dto.ClassificationTagDTO;
import com.teltavo.dataaccess.key.ClassificationTagKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ClassificationTagDAOImpl extends BaseDAO implements ClassificationTagDAO {

    @Inject
    public ClassificationTagDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public ClassificationTagDTO saveOrUpdate(final ClassificationTagDTO model) throws SQLException {
        // When the key is present nothing is written, and the model is returned unchanged in both
        // cases. Repeated saves of the same pair therefore insert only once.
        if(this.findById(model.toKey()) == null) {
            this.clientProvider.get().insert("classificationtag.save", model);
        }
        return model;
    }

    @Override
    public int delete(ClassificationTagKey id) throws SQLException {
        return this.clientProvider.get().delete("classificationtag.delete", id);
    }

    @Override
    public List<ClassificationTagDTO> findAllTagsPresent(final String classificationName) throws SQLException {
        return this.clientProvider.get().queryForList("classificationtag.findAllTagsPresent", classificationName);
    }

    @Override
    public List<ClassificationTagDTO> findAllByTag(final String tagName) throws SQLException {
        return this.clientProvider.get().queryForList("classificationtag.findAllByTag", tagName);
    }

    @Override
    public List<ClassificationTagDTO> findAllActiveByTag(final String tagName, final LocalDate startDate,
                                                         final LocalDate endDate) throws SQLException {
        // The keys tagName, startDate and endDate must match the parameter names the mapped
        // statement reads. Null dates are stored as null values.
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("tagName", tagName);
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);
        return this.clientProvider.get().queryForList("classificationtag.findAllActiveByTag", parameters);
    }

    @Override
    public List<ClassificationTagDTO> findAll() throws SQLException {
         return this.clientProvider.get().queryForList("classificationtag.findAll");
    }

    @SuppressWarnings("unchecked")
    @Override
    public ClassificationTagDTO findById(final ClassificationTagKey key) throws SQLException {
       // Returns null when no link exists for the key, which saveOrUpdate uses as its insert test.
       return (ClassificationTagDTO) this.clientProvider.get().queryForObject("classificationtag.findById", key);
    }
}
