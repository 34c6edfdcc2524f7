/*
 * Reads and writes bucketized classification rows through named mapped statements. Each method
 * gets a client from the inherited provider and passes its argument straight through. saveOrUpdate
 * relies on findById and treats a null lookup result as an absent row, so that lookup decides
 * between insert and update.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.BucketizedClassificationDAO;
import com.teltavo.dataaccess.dto.BucketizedClassificationDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class BucketizedClassificationDAOImpl extends BaseDAO implements BucketizedClassificationDAO {

    @Inject
    public BucketizedClassificationDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }
    
    @Override
    public BucketizedClassificationDTO findById(final String name) throws SQLException {
        // The key here is the classification name string, not a numeric id. A null result means no
        // row matched.
        return (BucketizedClassificationDTO) clientProvider.get().queryForObject("bucketizedclassification.findById",
                name);

    }

    @Override
    public List<BucketizedClassificationDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("bucketizedclassification.findAll");
    }

    @Override
    public BucketizedClassificationDTO saveOrUpdate(final BucketizedClassificationDTO dto)
            throws SQLException {
        BucketizedClassificationDTO result = null;
        // Looks up by the DTO's classification name, inserts when nothing is found and updates
        // otherwise. Either way it returns the same DTO instance it was given.
        BucketizedClassificationDTO exists = this.findById(dto.getClassificationName());
        if (exists == null) {
            this.clientProvider.get().insert("bucketizedclassification.save", dto);
            result = dto;
        }
        else {
            this.clientProvider.get().update("bucketizedclassification.update", dto);
            result = dto;
        }
        return result;
    }


    @Override
    public int delete(String id) throws SQLException {
        return this.clientProvider.get().delete("bucketizedclassification.delete", id);
    }
}
