package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PAFactorStatsFactorDAO;
import com.teltavo.dataaccess.dto.PAFactorStatsFactorDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Guicy implementation class for saving the data into pareportfactorstatsfactor table.
 * This table contains the list of factor level1, level2, level3 decomposition data percentages
 *
 */
public class PAFactorStatsFactorDAOImpl extends BaseDAO implements PAFactorStatsFactorDAO {

    private static final Logger LOG = Logger.getLogger(PAFactorStatsFactorDAOImpl.class);

    /**
     * @param clientProvider
     */
    @Inject
    public PAFactorStatsFactorDAOImpl(SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    /**
     * Finds all of the data for the given report data id
     */
    @Override
    public List<PAFactorStatsFactorDTO> find(Integer reportId) throws SQLException {
        // Returns every row that the findById statement matches for this id, as a list; no match
        // gives back whatever the list query returns.
        return clientProvider.get().queryForList("pareportfactorstatsfactor.findById", reportId);
    }

    /**
     * Saves the PAFactorStatsFactorDTO object.
     */
    @Override
    public PAFactorStatsFactorDTO save(PAFactorStatsFactorDTO dto) throws SQLException {
        // These checks run before any insert is issued, so a row missing any of the three fields
        // never reaches the statement. A null dto fails on the first getter call.
        Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");
        Preconditions.checkNotNull(dto.getPeriodDate(), "periodDate cannot be null");
        Preconditions.checkNotNull(dto.getLevel1(), "level1 cannot be null");

        // The caller gets back the same dto instance it passed in.
        clientProvider.get().insert("pareportfactorstatsfactor.save", dto);
        return dto;
    }

    /**
     * Saves a list of PAFactorStatsFactorDTO objects.
     */
    @Override
    public List<PAFactorStatsFactorDTO> saveBatch(List<PAFactorStatsFactorDTO> dtos) throws SQLException {
        List<PAFactorStatsFactorDTO> results = new ArrayList<PAFactorStatsFactorDTO>();

        // Null or empty input returns an empty list and never starts a batch.
        if (dtos != null && !dtos.isEmpty()) {
            //Start the batched calls
            clientProvider.get().startBatch();

            LOG.debug("Starting a batch");
            for (PAFactorStatsFactorDTO dto : dtos) {
                // Each save queues its insert in the open batch. If a check throws partway
                // through, the exception leaves this method before executeBatch is reached.
                results.add(save(dto));
            }

            LOG.debug("Executing a batch");
            //Save the dtos
            clientProvider.get().executeBatch();
            LOG.debug("Finished Executing a batch");
        }

        // Holds the input objects in input order.
        return results;
    }

}
