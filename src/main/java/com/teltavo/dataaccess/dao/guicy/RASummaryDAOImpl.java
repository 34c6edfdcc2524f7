/*
 * Reads and writes a report's summary through the "rareportsummary" statements. find returns a
 * single object for a report id, and save inserts the DTO without checking any field and returns
 * it.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RASummaryDAO;
import com.teltavo.dataaccess.dto.RASummaryDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;

public class RASummaryDAOImpl extends BaseDAO implements RASummaryDAO {

	@Inject
	public RASummaryDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public RASummaryDTO find(Integer reportId) throws SQLException {
		return (RASummaryDTO) clientProvider.get().queryForObject("rareportsummary.findById", reportId);
	}

	@Override
	public RASummaryDTO save(RASummaryDTO dto) throws SQLException {
		clientProvider.get().insert("rareportsummary.saveReportSummary",dto);
		return dto;
	}
}
