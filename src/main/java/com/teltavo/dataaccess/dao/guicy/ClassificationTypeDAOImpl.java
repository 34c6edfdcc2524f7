/*
 * Provides lookup by name or id, listing, deletion and save for classification types through named
 * mapped statements on a client from the inherited provider. saveOrUpdate chooses insert or update
 * purely from whether the DTO already carries a type id, without a database read.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationTypeDAO;
import com.teltavo.dataaccess.dto.ClassificationTypeDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class ClassificationTypeDAOImpl extends BaseDAO implements ClassificationTypeDAO {

    @Inject
    public ClassificationTypeDAOImpl(final SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    @Override
    public ClassificationTypeDTO findByName(final String name) throws SQLException {
        // Returns null when no type has the name, since the cast passes null through.
        return (ClassificationTypeDTO) this.clientProvider.get().queryForObject("classificationtype.findByName", name);
    }

    @Override
    public int delete(Integer id) throws SQLException {
        return this.clientProvider.get().delete("classificationtype.delete", id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ClassificationTypeDTO> findAll() throws SQLException {
        return this.clientProvider.get().queryForList("classificationtype.findAll");
    }

    @Override
    public ClassificationTypeDTO findById(Integer id) throws SQLException {
        return (ClassificationTypeDTO) this.clientProvider.get().queryForObject("classificationtype.findById", id);
    }

    @Override
    public ClassificationTypeDTO saveOrUpdate(final ClassificationTypeDTO dto) throws SQLException {
        ClassificationTypeDTO result = null;
        // A null type id means insert, and a set id means update whether or not a row with that id
        // exists. The same DTO is returned either way.
        if (dto.getClassificationTypeId() == null) {            
            this.clientProvider.get().insert("classificationtype.save", dto);
            result = dto;
        }
        else {
            this.clientProvider.get().update("classificationtype.update", dto);
            result = dto;
        }
        return result;
    }    
}
