/*
 * Maps currency records to named statements on the injected SqlMapClient. saveOrUpdate
 * deduplicates new records by ISO code, reusing an existing row's id and updating that row. Both
 * insertBatch overloads end up calling saveOrUpdate once per record; the array overload first
 * builds DTOs from parallel arrays.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class CurrencyDAOImpl extends BaseDAO implements CurrencyDAO{

	@Inject
	public CurrencyDAOImpl(SqlMapClient client) {
		super(client);
	}
	
	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public CurrencyDTO saveOrUpdate(CurrencyDTO model) throws SQLException {
		if (model.getCurrencyId() == null) {	// saving a new currency
			// Example: a new DTO whose ISO code already exists with id 3 takes id 3 and is
			// updated, so repeating a save never creates a second row for that code.
			CurrencyDTO existent = findByIsoCode(model.getIsoCode());	
			if (existent == null) {
				client.insert("currency.save", model);
			} else {
				model.setCurrencyId(existent.getCurrencyId());
				client.update("currency.update", model);
			}
		} else {
			client.update("currency.update", model);
		}
		
		return model;
	}
	
	@Override
	public void insertBatch(List<CurrencyDTO> dtos) throws SQLException {
		// Records are saved one at a time with no client batch calls, so each one costs a lookup
		// plus a write.
		for (CurrencyDTO dto : dtos) 
			saveOrUpdate(dto);		
	}
	
	@Override
	public void insertBatch(String[] isoCodes, LocalDate[] startDates, LocalDate[] endDates) throws SQLException {
		// converting arrays into currency dtos
		List<CurrencyDTO> currencyDTOs = new ArrayList<>(isoCodes.length);
		// isoCodes sets the record count; the date arrays may be null or shorter. Example: with 3
		// codes and 1 start date, only the first DTO gets a start date and the other two are left
		// unset.
		for (int i=0; i<isoCodes.length; i++) {
			CurrencyDTO dto = new CurrencyDTO();
			dto.setIsoCode(isoCodes[i]);
			if (startDates != null && startDates.length > i)
				dto.setStartDate(startDates[i]);
			if (endDates != null && endDates.length > i)
				dto.setEndDate(endDates[i]);
			currencyDTOs.add(dto);
		}
		insertBatch(currencyDTOs);
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return client.delete("currency.delete", id);
	}

	@Override
	public CurrencyDTO findById(Integer id) throws SQLException {
		return (CurrencyDTO) client.queryForObject("currency.findById", id);
	}

	@Override
	public List<CurrencyDTO> findAll() throws SQLException {
		return client.queryForList("currency.findAll");
	}

	@Override
	public CurrencyDTO findByIsoCode(String isoCode)
			throws SQLException {
		return (CurrencyDTO) client.queryForObject("currency.findByIsoCode", isoCode);
	}

	@Override
	public void deleteByIsoCode(String isoCode) throws SQLException{
		// The client's delete count is discarded.
		client.delete("currency.deleteByIsoCode", isoCode);
	}

}
