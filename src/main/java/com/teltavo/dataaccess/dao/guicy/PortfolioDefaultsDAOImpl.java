/*
 * Reads, deletes and inserts default rows per portfolio name through the portfoliodefaults mapped
 * statements. save inserts a single row and returns the argument object. saveBatch passes each
 * insert to save, wraps each one in beforeSave and afterSave calls on an SQLBatchStrategy built
 * with a chunk size of 25, and calls afterAll once the loop ends.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioDefaultsDAO;
import com.teltavo.dataaccess.dto.PortfolioDefaultsDTO;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * The guicy implementation of the PortfolioDefaultsDAO
 *
 */
public class PortfolioDefaultsDAOImpl extends BaseDAO implements PortfolioDefaultsDAO {
	
	/**
	 * This is the chunk size given to SQLBatchStrategy; how statements are grouped by it is
	 * decided inside that class.
	 */
	private static final int BATCH_CHUNK_SIZE = 25;
	
	/**
	 * @param clientProvider
	 */
	@Inject
	public PortfolioDefaultsDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDefaultsDAO#findByPortfolio(java.lang.String)
	 */
	@Override
	public List<PortfolioDefaultsDTO> findByPortfolio(String portfolioName) throws SQLException {
		return clientProvider.get().queryForList("portfoliodefaults.findByPortfolio", portfolioName);
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDefaultsDAO#deleteByPortfolio(java.lang.String)
	 */
	@Override
	public int deleteByPortfolio(String portfolioName) throws SQLException {
		// Returns the count that the delete statement reports for the given portfolio name.
		return clientProvider.get().delete("portfoliodefaults.deleteByPortfolio", portfolioName);
	}


	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDefaultsDAO#save(com.teltavo.dataaccess.dto.PortfolioDefaultsDTO)
	 */
	@Override
	public PortfolioDefaultsDTO save(PortfolioDefaultsDTO dto) throws SQLException {
		PortfolioDefaultsDTO result = null;
		
		clientProvider.get().insert("portfoliodefaults.save", dto);
		result = dto;
		
		return result;
	}

    /*
     * @see com.teltavo.dataaccess.dao.PortfolioDefaultsDAO#saveBatch(java.util.List)
     */
    @Override
    public void saveBatch( List<PortfolioDefaultsDTO> dtos ) throws SQLException {
        // A new strategy is built for each call, bound to the current client and labelled with
        // this class's name. A null list throws NullPointerException at the loop below.
        SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, clientProvider.get(), getClass().getName() );

        for( PortfolioDefaultsDTO dto : dtos ) {
            batcher.beforeSave();
            save(dto);
            batcher.afterSave();
        }

        // afterAll runs only if every save in the loop succeeded; an exception from save leaves it
        // uncalled.
        batcher.afterAll();
    }


}
