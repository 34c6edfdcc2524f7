package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ReportParametersDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * The ReportParameters table can be thought of as an enum type that we don't have to maintain by hand. Entries are
 * added on the fly when needed, so it is basically populated at runtime. The key for a ReportParameters record
 * is a full parameter set, so there's basically an entry for each unique set of parameters.
 *
 */
public interface ReportParametersDAO {
	
	/**
	 * @param reportParametersId
	 * @return ReportParametersDTO
	 * @throws SQLException
	 */
	public ReportParametersDTO find(Integer reportParametersId) throws SQLException;

	/**
	 * Locate the record id for the given parameter set.
	 *
	 * @param parameterSet the full parameter set (all entries)
	 *
	 * @return the Integer id of the matching parameter set record, or null if no matching entry is found.
	 *
	 * @throws SQLException
	 */
	public Integer findIdByParameters(ReportParametersDTO parameterSet) throws SQLException;

	/**
	 * Locate all the records that have matching parameters (excluding the dates) for the given parameter set.
	 *
	 * @param predicate the full parameter set (all entries)
	 *
	 * @return all matching parameter set records, empty if no records are found.
	 *
	 * @throws SQLException
	 */
	public List<ReportParametersDTO> findByParametersExcludingDates(ReportParametersDTO predicate) throws SQLException;

	/**
	 * @param predicate
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public ReportParametersDTO save(ReportParametersDTO predicate) throws SQLException;
	
	/**
	 * Removes one parameter-set record by its id. Since entries are created on demand, a later
	 * lookup for the same parameters through findIdByParameters returns null until the set is
	 * saved again.
	 */
	public void delete(Integer reportParametersId) throws SQLException;
}
