/*
 * Provides lookup, listing, deletion and save for bucketizer rules by running named mapped
 * statements on a client from the inherited provider. saveOrUpdate decides between insert and
 * update from the DTO's id field alone and never reads the database first.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.BucketizerRuleDAO;
import com.teltavo.dataaccess.dto.BucketizerRuleDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class BucketizerRuleDAOImpl extends BaseDAO implements BucketizerRuleDAO {

    @Inject
    public BucketizerRuleDAOImpl(final SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    @Override
    public BucketizerRuleDTO findByName(final String name) throws SQLException {
        return (BucketizerRuleDTO) this.clientProvider.get().queryForObject("bucketizerrule.findByName", name);
    }

    @Override
    public int delete(Integer id) throws SQLException {
        return this.clientProvider.get().delete("bucketizerrule.delete", id);
    }

    @Override
    public List<BucketizerRuleDTO> findAll() throws SQLException {
        return this.clientProvider.get().queryForList("bucketizerrule.findAll");
    }

    @Override
    public BucketizerRuleDTO findById(Integer id) throws SQLException {
        return (BucketizerRuleDTO) this.clientProvider.get().queryForObject("bucketizerrule.findById", id);
    }

    @Override
    public BucketizerRuleDTO saveOrUpdate(final BucketizerRuleDTO dto) throws SQLException {
        BucketizerRuleDTO result = null;
        // A null rule id marks a new rule and goes to insert. Any non-null id goes to update,
        // whether or not a row with that id exists. The passed DTO is returned in both cases.
        if (dto.getBucketizerRuleId() == null) {
            this.clientProvider.get().insert("bucketizerrule.save", dto);
            result = dto;
        }
        else {
            this.clientProvider.get().update("bucketizerrule.update", dto);
            result = dto;
        }
        return result;
    }
}
