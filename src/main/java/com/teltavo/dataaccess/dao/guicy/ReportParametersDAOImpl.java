/*
 * Stores, finds and removes report-parameter records, each method passing its argument straight to
 * one named mapped statement on the client got from the injected provider.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ReportParametersDAO;
import com.teltavo.dataaccess.dto.ReportParametersDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class ReportParametersDAOImpl extends BaseDAO implements ReportParametersDAO {

    @Inject
    public ReportParametersDAOImpl(final SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public ReportParametersDTO find(final Integer reportID) throws SQLException {
        return (ReportParametersDTO) clientProvider.get().queryForObject("reportparameters.findById", reportID);
    }

    @Override
    public Integer findIdByParameters(final ReportParametersDTO reportparamDTO) throws SQLException {
      // Returns only the matching record's id, cast to Integer, not the whole record; the DTO
      // serves as the parameter object for the match.
      return (Integer)clientProvider.get().queryForObject("reportparameters.findByParameters", reportparamDTO);
    }

    @Override
    public ReportParametersDTO save(final ReportParametersDTO reportparamDTO) throws SQLException {
        clientProvider.get().insert("reportparameters.saveReportInfo", reportparamDTO);
        // Returns its argument, so values the insert mapping writes back onto the DTO reach the
        // caller.
        return reportparamDTO;
    }

    @Override
    public void delete(final Integer paramId) throws SQLException {
      // Runs the deleteById mapped statement through the client's insert call and returns nothing.
      clientProvider.get().insert("reportparameters.deleteById",paramId);
    }
    
    @Override
    public List<ReportParametersDTO> findByParametersExcludingDates(final ReportParametersDTO reportparamDTO) throws SQLException {
      return (List<ReportParametersDTO>)clientProvider.get().queryForList("reportparameters.findByParametersExcludingDates", reportparamDTO);
    }
}
