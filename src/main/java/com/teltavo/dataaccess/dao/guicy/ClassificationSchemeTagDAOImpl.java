/*
 * Links classification schemes to tags through rows keyed by a composite
 * ClassificationSchemeTagKey. saveOrUpdate adds a link only when findById finds none, so saving a
 * pair that already exists writes nothing. The two list finders work from either side, returning
 * the link rows for a scheme name or for a tag, and each passes a single string to its mapped
 * statement.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationSchemeTagDAO;
import com.teltavo.dataaccess.dto.ClassificationSchemeTagDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeTagKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class ClassificationSchemeTagDAOImpl extends BaseDAO implements ClassificationSchemeTagDAO {

    @Inject
    public ClassificationSchemeTagDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public ClassificationSchemeTagDTO saveOrUpdate(final ClassificationSchemeTagDTO model) throws SQLException {
        ClassificationSchemeTagDTO result = null;
        // The key comes from the model via toKey. An existing link is left untouched, and the
        // argument is returned either way.
        ClassificationSchemeTagDTO existing = this.findById(model.toKey());
        if(existing == null) {
            this.clientProvider.get().insert("classificationschemetag.save", model);
        }
        result = model;
        return result;
    }

    @Override
    public int delete(ClassificationSchemeTagKey id) throws SQLException {
        return this.clientProvider.get().delete("classificationschemetag.delete", id);
    }

    @Override
    public List<ClassificationSchemeTagDTO> findAllTagsPresent(final String scheme) throws SQLException {
        return this.clientProvider.get().queryForList("classificationschemetag.findAllTagsPresent", scheme);
    }

    @Override
    public List<ClassificationSchemeTagDTO> findAllByTag(final String tag) throws SQLException {
        return this.clientProvider.get().queryForList("classificationschemetag.findAllByTag", tag);
    }

    @Override
    public List<ClassificationSchemeTagDTO> findAll() throws SQLException {
         return this.clientProvider.get().queryForList("classificationschemetag.findAll");
    }

    @SuppressWarnings("unchecked")
    @Override
    public ClassificationSchemeTagDTO findById(final ClassificationSchemeTagKey key) throws SQLException {
       // A null result means no link exists for the key, and saveOrUpdate uses that as its insert
       // test.
       return (ClassificationSchemeTagDTO) this.clientProvider.get().queryForObject("classificationschemetag.findById", key);
    }

}
