package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PAGroupingResultsFactorDAO;
import com.teltavo.dataaccess.dto.PAGroupingResultsFactorDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Guicy implementation class for saving the data into pareportgroupingresultsfactor table.
 * It contains the list of factor level1, level2 and level3 contribution data percentages.
 *
 */
public class PAGroupingResultsFactorDAOImpl extends BaseDAO implements PAGroupingResultsFactorDAO {

    private static final Logger LOG = Logger.getLogger(PAGroupingResultsFactorDAOImpl.class);

    /**
     * @param clientProvider
     */
    @Inject
    public PAGroupingResultsFactorDAOImpl(SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    /**
     * Finds all of the data for the given report data id
     */
    @Override
    public List<PAGroupingResultsFactorDTO> find(Integer reportId) throws SQLException {
        // Returns every row that the findById statement matches for this id, as a list.
        return clientProvider.get().queryForList("pareportgroupingresultsfactor.findById", reportId);
    }

    /**
     * Saves the PAGroupingResultsFactorDTO object.
     */
    @Override
    public PAGroupingResultsFactorDTO save(PAGroupingResultsFactorDTO dto) throws SQLException {
        // Only reportDataId and level1 are required here. Unlike the stats table, periodDate is
        // not checked and may reach the insert as null. A null dto fails on the getter call.
        Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");
        Preconditions.checkNotNull(dto.getLevel1(), "level1 cannot be null");

        // The caller gets back the same dto instance it passed in.
        clientProvider.get().insert("pareportgroupingresultsfactor.save", dto);
        return dto;
    }

    /**
     * Saves a list of PAGroupingResultsFactorDTO objects.
     */
    @Override
    public List<PAGroupingResultsFactorDTO> saveBatch(List<PAGroupingResultsFactorDTO> dtos) throws SQLException {
        List<PAGroupingResultsFactorDTO> results = new ArrayList<PAGroupingResultsFactorDTO>();

        // Null or empty input returns an empty list and never starts a batch.
        if (dtos != null && !dtos.isEmpty()) {
            //Start the batched calls
            clientProvider.get().startBatch();

            LOG.debug("Starting a batch");
            for (PAGroupingResultsFactorDTO dto : dtos) {
                // Each save queues its insert in the open batch. A failed check throws out of the
                // loop, so executeBatch is not reached.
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
