/*
 * Stores default rows for a portfolio through "portfoliodefaults" statements, keyed by portfolio
 * name for lookup and bulk delete. A single save inserts without checking for an existing row.
 * saveBatch runs those inserts one by one inside an SQLBatchStrategy.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioDefaultsDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.PortfolioDefaultsDTO;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * @see PortfolioDefaultsDAO
 * @see PortfolioDefaultsDTO
 */
public class PortfolioDefaultsDAOImpl extends BaseDAO implements PortfolioDefaultsDAO {

	/**
	 * Chunk size handed to SQLBatchStrategy in saveBatch.
	 */
	private static final int BATCH_CHUNK_SIZE = 25;
	
	@Inject
	public PortfolioDefaultsDAOImpl( SqlMapClient client) {
		super( client);
	}
	
	@Override
	public List<PortfolioDefaultsDTO> findByPortfolio( String portfolioName) throws SQLException {
		return client.queryForList( "portfoliodefaults.findByPortfolio", portfolioName);
	}

	@Override
	public int deleteByPortfolio( String portfolioName) throws SQLException {
		return client.delete( "portfoliodefaults.deleteByPortfolio", portfolioName);
	}

	@Override
	@Save( onUniqueException=Save.Action.IGNORE_EXCEPTION)
	public PortfolioDefaultsDTO save(PortfolioDefaultsDTO dto) throws SQLException {
		PortfolioDefaultsDTO result = null;
		client.insert( "portfoliodefaults.save", dto);
		result = dto;
		return result;
	}
	
	@Override
	@Save( onUniqueException=Save.Action.THROW_EXCEPTION_NORMALLY)
	public void saveBatch( List<PortfolioDefaultsDTO> dtos ) throws SQLException {
		// The strategy's beforeSave and afterSave calls bracket each insert, and afterAll must
		// follow the loop.
		SQLBatchStrategy batcher = new SQLBatchStrategy( BATCH_CHUNK_SIZE, client, getClass().getName());
		for( PortfolioDefaultsDTO dto: dtos) {
			batcher.beforeSave();
			save( dto);
			batcher.afterSave();
		}
		batcher.afterAll();
	}
}
