/*
 * Inserts and reads asset contribution factor rows that belong to a report data record. A single
 * save requires a report data id and inserts the DTO as given. The batch save repeats that for
 * each item between startBatch and executeBatch, and a lookup returns every row stored under an
 * id.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PAAssetContributionFactorDAO;
import com.teltavo.dataaccess.dto.PAAssetContributionFactorDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is an impelementation of the Data Access Object layer for {@link PAAssetContributionFactorDTO}
 * 
 */
public class PAAssetContributionFactorDAOImpl extends BaseDAO implements PAAssetContributionFactorDAO
{
    private static final Logger LOG = Logger.getLogger(PAAssetContributionFactorDAOImpl.class);

    @Inject
    public PAAssetContributionFactorDAOImpl(final SqlMapClientProvider sqlMapClientProvider)
    {
        super(sqlMapClientProvider);
    }

    @Override
    public List<PAAssetContributionFactorDTO> find(final Integer id) throws SQLException
    {
        // One id can match many rows, so a list is returned instead of a single object.
        return clientProvider.get().queryForList("pareportassetcontributionfactor.findById", id);
    }

    @Override
    public PAAssetContributionFactorDTO save(final PAAssetContributionFactorDTO dto) throws SQLException
    {
        // Throws NullPointerException before any database call when the report data id is missing.
        Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");

        clientProvider.get().insert("pareportassetcontributionfactor.save", dto);
        return dto;
    }

    @Override
    public List<PAAssetContributionFactorDTO> saveBatch(final List<PAAssetContributionFactorDTO> dtos)
        throws SQLException
    {
        // Always returns a new list holding the same DTO objects. A null or empty input gives an
        // empty list and makes no batch calls.
        List<PAAssetContributionFactorDTO> results = new ArrayList<PAAssetContributionFactorDTO>();

        if ((dtos != null) && !dtos.isEmpty())
        {
            this.clientProvider.get().startBatch();
            LOG.debug("Starting a batch");

            for (PAAssetContributionFactorDTO dto : dtos)
            {
                // A DTO that fails the precondition throws inside the loop, after startBatch and
                // before executeBatch has run.
                results.add(this.save(dto));
            }

            LOG.debug("Executing a batch");
            this.clientProvider.get().executeBatch();
            LOG.debug("Finished Executing a batch");
            return results;
        }
        return results;
    }
}
