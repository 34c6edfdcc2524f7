/*
 * Handles report factor types through the "raReportFactorType" statements: find by id or by name,
 * list all, delete by id, and save. saveOrUpdate chooses insert when factorTypeId is null and
 * update otherwise, without a prior read. Both paths return the DTO that was given.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RAFactorTypeDAO;
import com.teltavo.dataaccess.dto.RAFactorTypeDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class RAFactorTypeDAOImpl extends BaseDAO implements RAFactorTypeDAO {

	@Inject
	public RAFactorTypeDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public RAFactorTypeDTO saveOrUpdate(RAFactorTypeDTO model) throws SQLException {
		RAFactorTypeDTO result = null;
		// A DTO with factorTypeId 4 is sent to the update statement, while one with a null id is
		// inserted.
		if(model.getFactorTypeId() == null){
			clientProvider.get().insert("raReportFactorType.save", model);
			result = model;
		} else {
			clientProvider.get().update("raReportFactorType.update", model);
			result = model;
		}
		return result;
	}

	@Override
	public int delete(Integer id) throws SQLException {
		// Returns the count that the client reports for the delete.
		return clientProvider.get().delete("raReportFactorType.delete", id);
	}

	@Override
	public RAFactorTypeDTO findById(Integer id) throws SQLException {
		return (RAFactorTypeDTO) clientProvider.get().queryForObject("raReportFactorType.findById", id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RAFactorTypeDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("raReportFactorType.findAll");
	}

	@Override
	public RAFactorTypeDTO findByName(String name) throws SQLException {
		return (RAFactorTypeDTO) clientProvider.get().queryForObject("raReportFactorType.findByName", name);
	}

}
