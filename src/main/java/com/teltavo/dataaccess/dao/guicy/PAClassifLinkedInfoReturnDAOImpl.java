/*
 * Inserts and reads classification-linked return rows for a report. A save requires both a report
 * data id and a first-level value before it inserts the DTO as given. The batch save repeats that
 * for every item between startBatch and executeBatch, and find returns every row recorded for a
 * report id.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PAClassifLinkedInfoReturnDAO;
import com.teltavo.dataaccess.dto.PAClassifLinkedInfoReturnDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is an implementation of the Data Access Object layer for {@link PAClassifLinkedInfoReturnDTO}
 * 
 */
public class PAClassifLinkedInfoReturnDAOImpl extends BaseDAO implements PAClassifLinkedInfoReturnDAO
{
    private static final Logger LOG = Logger.getLogger(PAClassifLinkedInfoReturnDAOImpl.class);

    @Inject
    public PAClassifLinkedInfoReturnDAOImpl(final SqlMapClientProvider clientProvider)
    {
        super(clientProvider);
    }

    @Override
    public List<PAClassifLinkedInfoReturnDTO> find(final Integer reportId) throws SQLException
    {
        // The report id can match many rows, so all of them come back in one list.
        return clientProvider.get().queryForList("pareportclassiflinkedinforeturn.findById", reportId);
    }

    @Override
    public PAClassifLinkedInfoReturnDTO save(final PAClassifLinkedInfoReturnDTO dto) throws SQLException
    {
        // Both checks run before the insert, so a DTO missing either field throws
        // NullPointerException and nothing is sent.
        Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");
        Preconditions.checkNotNull(dto.getLevel1(), "level1 cannot be null");

        clientProvider.get().insert("pareportclassiflinkedinforeturn.save", dto);
        return dto;
    }

    @Override
    public List<PAClassifLinkedInfoReturnDTO> saveBatch(final List<PAClassifLinkedInfoReturnDTO> dtos)
        throws SQLException
    {
        // A null or empty input returns this empty list without touching the client.
        List<PAClassifLinkedInfoReturnDTO> results = new ArrayList<PAClassifLinkedInfoReturnDTO>();

        if ((dtos != null) && !dtos.isEmpty())
        {
            this.clientProvider.get().startBatch();
            LOG.debug("Starting a batch");

            for (PAClassifLinkedInfoReturnDTO dto : dtos)
            {
                // Each item is checked and inserted in list order. If the third item lacks level1,
                // the first two are queued and the exception is raised before executeBatch is
                // reached.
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
