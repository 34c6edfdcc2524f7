/*
 * Inserts and reads asset detail return rows that belong to a report data record. Each save checks
 * for a report data id and then inserts the DTO directly. The batch save runs those saves between
 * startBatch and executeBatch, and find returns all rows stored under an id.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PAAssetDetailsReturnDAO;
import com.teltavo.dataaccess.dto.PAAssetDetailsReturnDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is an impelementation of the Data Access Object layer for {@link PAAssetDetailsReturnDTO}
 * 
 */
public class PAAssetDetailsReturnDAOImpl extends BaseDAO implements PAAssetDetailsReturnDAO
{
    private static final Logger LOG = Logger.getLogger(PAAssetDetailsReturnDAOImpl.class);

    @Inject
    public PAAssetDetailsReturnDAOImpl(final SqlMapClientProvider sqlMapClientProvider)
    {
        super(sqlMapClientProvider);
    }

    @Override
    public List<PAAssetDetailsReturnDTO> find(final Integer id) throws SQLException
    {
        // The id may match several rows, so the result is a list; no match gives whatever empty
        // result the client returns.
        return clientProvider.get().queryForList("pareportassetdetailsreturn.findById", id);
    }

    @Override
    public PAAssetDetailsReturnDTO save(final PAAssetDetailsReturnDTO dto) throws SQLException
    {
        // A missing report data id stops the save with NullPointerException before the insert is
        // issued.
        Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");

        clientProvider.get().insert("pareportassetdetailsreturn.save", dto);
        return dto;
    }

    @Override
    public List<PAAssetDetailsReturnDTO> saveBatch(final List<PAAssetDetailsReturnDTO> dtos) throws SQLException
    {
        // The result list is created up front so that both return paths give a non-null list,
        // which is empty for null or empty input.
        List<PAAssetDetailsReturnDTO> results = new ArrayList<PAAssetDetailsReturnDTO>();

        if ((dtos != null) && !dtos.isEmpty())
        {
            this.clientProvider.get().startBatch();
            LOG.debug("Starting a batch");

            for (PAAssetDetailsReturnDTO dto : dtos)
            {
                // Each item goes through save, so every item gets the same null check; a failure
                // partway leaves the batch started but not executed.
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
