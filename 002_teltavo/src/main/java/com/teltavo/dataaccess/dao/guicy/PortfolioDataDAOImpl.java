/*
 * Reads and writes per-date portfolio data through "portfoliodata" statements of the injected
 * SqlMapClient. A row is identified by a PortfolioDataKey of portfolio id and portfolio date.
 * Range queries instead take a portfolio name, or a collection of names, plus start and end dates
 * packed into a parameter map. saveOrUpdate looks up the keyed row before choosing insert or
 * update. getDateRange turns the first result row into a map of LocalDate values.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioDataDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.PortfolioDataDTO;
import com.teltavo.dataaccess.key.PortfolioDataKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * @see PortfolioDataDAO
 * @see PortfolioDataDTO
 */
public class PortfolioDataDAOImpl extends AbstractBaseInstanceGenerationDAO implements PortfolioDataDAO {

	/**
	 * Shared parameter key for the single portfolio name, read by several statements.
	 */
	private static final String PORTFOLIO_NAME_KEY = "portfolioName";
	
	@Inject
	public PortfolioDataDAOImpl( SqlMapClient client) {
		super( client, "portfoliodata");
	}
		
	@Override
	public List<LocalDate> findDatesPresent( String portfolioName, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>( 2);
		params.put( PORTFOLIO_NAME_KEY, portfolioName);
		params.put( "startDate", startDate);
		params.put( "endDate", endDate);
		// Returns the dates the statement finds for one portfolio between startDate and endDate;
		// the collection overload below serves several portfolios.
		return client.queryForList( "portfoliodata.findDatesPresent", params);
	}

	@Override
	public List<PortfolioDataDTO> findAllByDate( LocalDate date) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>( 2);
		params.put( "date", date);
		return client.queryForList( "portfoliodata.findAllByDate", params);
	}
	
	@Override
	public List<PortfolioDataDTO> findAllDynamic( String portfolioName, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>( 2);
		params.put( PORTFOLIO_NAME_KEY, portfolioName);
		params.put( "startDate", startDate);
		params.put( "endDate", endDate);
		return client.queryForList( "portfoliodata.findAllDynamic", params);
	}

	@Override
	public PortfolioDataDTO findById( PortfolioDataKey key) throws SQLException {
		return (PortfolioDataDTO)client.queryForObject( "portfoliodata.findById", key);
	}

	@Override
	public List<PortfolioDataDTO> findAll() throws SQLException {
		return client.queryForList( "portfoliodata.findAll");
	}

	@Override
	@Save( onUniqueException=Save.Action.RETRY)
	public PortfolioDataDTO saveOrUpdate( PortfolioDataDTO dto) throws SQLException {
		PortfolioDataKey key = new PortfolioDataKey();
		key.setPortfolioId( dto.getPortfolioId());
		key.setPortfolioDate( dto.getPortfolioDate());
		if( findById( key) == null) {
			client.insert( "portfoliodata.save", dto);
		} else {
			client.update( "portfoliodata.update", dto);
		}
		return dto;
	}

	@Override
	public int delete( PortfolioDataKey key) throws SQLException {
		return client.delete( "portfoliodata.delete", key);
	}
	
	@Override
	public boolean exists( final String portfolioName) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>( 2);
		params.put( PORTFOLIO_NAME_KEY, portfolioName);
		
		// Any non-null value from the statement counts as present; only a null result yields
		// false.
		Integer retVal = (Integer)client.queryForObject( "portfoliodata.exists", params);
		
		if ( retVal != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<LocalDate> findDatesPresent( Collection<String> portfolioNames, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>( 3);
		// The names go under portfolioNames and a separate statement is used, so the single-name
		// key is not set here.
		params.put( "portfolioNames", portfolioNames);
		params.put( "startDate", startDate);
		params.put( "endDate", endDate);
		List<LocalDate> dates = client.queryForList( "portfoliodata.findDatesPresentInManyPortfolios", params);
		return dates;
	}
	
	@Override
	public Map<String, LocalDate> getDateRange( String name, LocalDate minDate, LocalDate maxDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>( 3);
		params.put( PORTFOLIO_NAME_KEY, name);
		params.put( "minDate", minDate);
		params.put( "maxDate", maxDate);
		// Each row comes back as a map from column name to java.sql.Date.
		List<Map<String, Date>> result = client.queryForList( "portfoliodata.findDateRange", params);
		
		Map<String, LocalDate> dateRange = Maps.newHashMap();

		// Only the first row is used, and an empty result leaves the returned map empty. Each
		// value is converted to a Joda LocalDate under its column name.
		if (!result.isEmpty()) {
			for ( Map.Entry<String, Date> entry : result.get( 0).entrySet() ) {
				dateRange.put(entry.getKey(), new LocalDate(entry.getValue()));
			}
		}

		return dateRange;
	}
}
