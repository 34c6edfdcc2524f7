/*
 * Maps country records to named statements on the injected SqlMapClient. saveOrUpdate treats a
 * record with no id as new, but first looks for an existing row with the same two-letter ISO code
 * and updates that row instead of inserting a duplicate. The batch save and the batch delete
 * bracket their per-item calls with startBatch and executeBatch on the client.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CountryDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.CountryDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class CountryDAOImpl extends BaseDAO implements CountryDAO {
	
	@Inject
	public CountryDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public List<CountryDTO> findFilteredByIsoCode3( Set<String> isoCodes) throws SQLException {
		// CollectionUtils.isEmpty is true for both null and empty sets, so either one throws
		// IllegalArgumentException before any query runs.
		Preconditions.checkArgument(!CollectionUtils.isEmpty(isoCodes), "IsoCode list can not be empty.");
		
		Map<String, Object> params = Maps.newHashMap();

		params.put("isoCodes", isoCodes);

		return client.queryForList("country.findFilteredByIsoCode3", params);
	}
	
	@Override
	public List<CountryDTO> findAll() throws SQLException {
		return client.queryForList("country.findAll");
	}

	@Override
	public CountryDTO findById(Integer countryId) throws SQLException {
		return (CountryDTO) client.queryForObject("country.findById", countryId);
	}

	@Override
	public CountryDTO findByDescription(String description) throws SQLException {
		return (CountryDTO) client.queryForObject("country.findByDescription", description);
	}

	@Override
	public CountryDTO findByIsoCountryCode2(String isoCountryCode2) throws SQLException {
		return (CountryDTO) client.queryForObject("country.findByIsoCode2", isoCountryCode2);
	}

	@Override
	public CountryDTO findByIsoCountryCode3(String isoCountryCode3) throws SQLException {
		return (CountryDTO) client.queryForObject("country.findByIsoCode3", isoCountryCode3);
	}

	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public CountryDTO saveOrUpdate(CountryDTO dto) throws SQLException {
		if (dto.getCountryId() == null) {    // saving new
			// Example: a DTO with a null id and ISO code 2 matching an existing row with id 7 gets
			// id 7 copied in and is updated rather than inserted.
			CountryDTO existent = findByIsoCountryCode2(dto.getIsoCountryCode2());
			if (existent == null) {
				client.insert("country.save", dto);
			} else {
				dto.setCountryId(existent.getCountryId());
				client.update("country.update", dto);
			}
		} else { // modifying existing
			// A non-null id skips the ISO lookup entirely, so the ISO code on the DTO is written
			// as given.
			client.update("country.update", dto);		
		}	
		return dto;
	}
		
	@Override
	@Save(onUniqueException=Save.Action.THROW_EXCEPTION_NORMALLY)
	public void saveOrUpdateBatch(List<CountryDTO> dtos) throws SQLException {
		// The per-record saves run between startBatch and executeBatch, and each one still
		// performs its own lookup.
		client.startBatch();
		for (CountryDTO dto : dtos) {
			saveOrUpdate(dto);
		}
		client.executeBatch();
	}
	
	@Override
	public int delete(Integer countryId) throws SQLException {
		return client.delete("country.delete", countryId);
	}

	@Override
	public void deleteByIsoCode2sInBatch(Set<String> isoCountryCode2s) throws SQLException{
		client.startBatch();
		// One delete statement is issued per code, all between startBatch and executeBatch; an
		// empty set still starts and executes the batch.
		for(String isoCountryCode2: isoCountryCode2s){
			client.delete("country.deleteByIsoCode2", isoCountryCode2);
		}
		client.executeBatch();
	}
}
