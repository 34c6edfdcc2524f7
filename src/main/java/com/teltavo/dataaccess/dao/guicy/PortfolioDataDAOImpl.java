/*
 * Accesses portfolio data rows identified by a portfolio name together with a portfolio date.
 * Range, date and existence queries pack their arguments into a parameter map whose keys must
 * match the names the mapped statements bind. saveOrUpdate builds a key from the DTO, calls
 * findById, and then inserts or updates depending on whether a row came back. exists reduces a
 * single-value query to a boolean.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioDataDAO;
import com.teltavo.dataaccess.dto.PortfolioDataDTO;
import com.teltavo.dataaccess.key.PortfolioDataKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * The Guicy implementation for the PortfolioData DAO
 *
 */
public class PortfolioDataDAOImpl extends BaseDAO implements PortfolioDataDAO {

    /**
     * @param clientProvider
     */
    @Inject
    public PortfolioDataDAOImpl(SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }
    
    /* 
     * @see com.teltavo.dataaccess.dao.PortfolioDataDAO#findDatesPresent(java.lang.String, org.joda.time.LocalDate, org.joda.time.LocalDate)
     */
    @Override
	public List<LocalDate> findDatesPresent(String portfolioName, LocalDate startDate, LocalDate endDate) throws SQLException {
		// The capacity of 2 is only a sizing hint; the map grows to hold all three entries. The
		// key strings must match the statement's parameter names.
		Map<String,Object> params = new HashMap<String,Object>(2);
		params.put("portfolioName", portfolioName);
		params.put("portfolioStartDate", startDate);
		params.put("portfolioEndDate", endDate);
		
		// The statement's result rows are returned as a list of LocalDate values.
		return clientProvider.get().queryForList("portfoliodata.findDatesPresent", params);
	}
	
	
	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDataDAO#findAllByDate(org.joda.time.LocalDate)
	 */
	@Override
	public  List<PortfolioDataDTO> findAllByDate(LocalDate date) throws SQLException {
		// Even a single date goes in a map, under the key "date", which the statement must bind by
		// that name.
		Map<String,Object> params = new HashMap<String,Object>(2);
		params.put("date", date);
		return clientProvider.get().queryForList("portfoliodata.findAllByDate", params);
	}
    
    
    /*
     * @see com.teltavo.dataaccess.dao.PortfolioDataDAO#findAllDynamic(java.lang.String, org.joda.time.LocalDate, org.joda.time.LocalDate)
     */
    @Override
	public List<PortfolioDataDTO> findAllDynamic(String portfolioName, LocalDate startDate, LocalDate endDate) throws SQLException {
		// Uses the same three parameters as findDatesPresent but returns whole PortfolioDataDTO
		// rows.
		Map<String,Object> params = new HashMap<String,Object>(2);
		params.put("portfolioName", portfolioName);
		params.put("portfolioStartDate", startDate);
		params.put("portfolioEndDate", endDate);
		
		return clientProvider.get().queryForList("portfoliodata.findAllDynamic", params);
	}


	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDataDAO#findById(com.teltavo.dataaccess.key.PortfolioDataKey)
	 */
	@Override
	public PortfolioDataDTO findById(PortfolioDataKey key) throws SQLException {
		return (PortfolioDataDTO) clientProvider.get().queryForObject("portfoliodata.findById", key);
	}
	
	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDataDAO#findAll()
	 */
	@Override
	public List<PortfolioDataDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("portfoliodata.findAll");
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDataDAO#saveOrUpdate(com.teltavo.dataaccess.dto.PortfolioDataDTO)
	 */
	@Override
	public PortfolioDataDTO saveOrUpdate(PortfolioDataDTO dto) throws SQLException {
		// Only the name and date are copied into the key, so those two fields alone decide whether
		// the row counts as existing.
		PortfolioDataKey key = new PortfolioDataKey();
		key.setPortfolioName(dto.getPortfolioName());
		key.setPortfolioDate(dto.getPortfolioDate());
		
		// A non-null findById result selects update; otherwise the row is inserted. For example, a
		// DTO whose name and date match no stored row takes the insert branch. Each call costs one
		// query plus one write.
		if( findById(key) == null ) {
			clientProvider.get().insert("portfoliodata.save", dto);
		}
		else {
			clientProvider.get().update("portfoliodata.update", dto);
		}
		
		return dto;
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDataDAO#delete(com.teltavo.dataaccess.key.PortfolioDataKey)
	 */
	@Override
	public int delete(PortfolioDataKey key) throws SQLException {
		// Returns the count that the delete statement reports through the client.
		return clientProvider.get().delete("portfoliodata.delete", key);
	}
	
	
	
	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDataDAO#exists(java.lang.String)
	 */
	@Override
	public boolean exists(String portfolioName) throws SQLException {
		boolean result = false;
		
		Map<String,Object> params = new HashMap<String,Object>(2);
		params.put("portfolioName", portfolioName);
		
		Integer retVal = (Integer) clientProvider.get().queryForObject("portfoliodata.exists", params);
		// Any non-null value counts as present, whatever its number, so even a returned 0 yields
		// true. Only a null result yields false.
		if( retVal != null) {
			result = true;
		}
		
		return result;
	}


}//eof class
