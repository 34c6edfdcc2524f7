/*
 * Data access for combined classification rows, each of which is identified by a classification
 * name plus a position id. Every method passes its argument to a named statement in the
 * combinedclassification namespace, using the client obtained from the inherited provider, and
 * returns that client's result unchanged. saveOrUpdate builds the two-part key from the DTO and
 * calls findById first to decide between insert and update.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CombinedClassificationDAO;
import com.teltavo.dataaccess.dto.CombinedClassificationDTO;
import com.teltavo.dataaccess.key.CombinedClassificationKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class CombinedClassificationDAOImpl
        extends BaseDAO
        implements CombinedClassificationDAO {

    @Inject
    public CombinedClassificationDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public List<CombinedClassificationDTO> findByClassificationName(String classificationName) throws SQLException {
        // Returns every row sharing the classification name, one per position, rather than a
        // single row; the list is cast from the client's raw result.
        return clientProvider.get().queryForList("combinedclassification.findByClassificationName", classificationName);
    }

    @Override
    public int delete(CombinedClassificationKey combinedClassificationKey) throws SQLException {
        return clientProvider.get().delete("combinedclassification.delete", combinedClassificationKey);
    }

    @Override
    public int deleteByClassificationName(String classificationName) throws SQLException {
        return clientProvider.get().delete("combinedclassification.deleteByClassificationName", classificationName);
    }

    @Override
    public List<CombinedClassificationDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("combinedclassification.findAll");
    }

    @Override
    public CombinedClassificationDTO findById(CombinedClassificationKey combinedClassificationKey) throws SQLException {
        return (CombinedClassificationDTO) clientProvider.get().queryForObject("combinedclassification.findById",
                combinedClassificationKey);
    }

    @Override
    public CombinedClassificationDTO saveOrUpdate(CombinedClassificationDTO model) throws SQLException {
        // The lookup key is rebuilt from the DTO's own name and position, so the DTO must have
        // both set before saving.
        CombinedClassificationKey ccKey = new CombinedClassificationKey();
        ccKey.setClassificationName(model.getClassificationName());
        ccKey.setPositionId(model.getPositionId());
        // A null from findById means no row has this name and position, so the model is inserted.
        // Otherwise the existing row is overwritten through the update statement.
        if (findById(ccKey) == null) {
            clientProvider.get().insert("combinedclassification.save", model);
        } else {
            clientProvider.get().update("combinedclassification.update", model);
        }
        // The caller gets back the same instance it passed in, whichever branch ran.
        return model;
    }

}
