/*
 * Declares alias access for data columns keyed by DataColumnAliasKey, where several operations
 * come in pairs: one form bounded by a LocalDate and one spanning all dates. Reads return
 * collections of alias DTOs or distinct alias strings, and deletes return an int.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataColumnAliasDTO;
import com.teltavo.dataaccess.key.DataColumnAliasKey;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public interface DataColumnAliasDAO extends IBaseDAO<DataColumnAliasDTO, DataColumnAliasKey> {
	
	public Collection<DataColumnAliasDTO> findAllByName(String name) throws SQLException;
	
	public int delete(String name) throws SQLException;
	
	public int deleteReferencing(String name) throws SQLException;
	
	public int deleteReferencing(String attributeName, LocalDate date) throws SQLException;
	
	public int deleteAliasesWithPrefix(String prefix, LocalDate date) throws SQLException;
	
	public int deleteAliasesWithPrefix(String prefix) throws SQLException;
	
	public List<String> getDistinctAliasesForAttribute(String attributeName, LocalDate date) throws SQLException;
	
	/**<p>Get all the distinct aliases for a specific attribute considering all the effective dates.</p>*/
	public List<String> getDistinctAliasesForAttribute(String attributeName) throws SQLException;
	
	/**
	 * Unlike findAllByName, this takes a start and end date.
	 */
	public Collection<DataColumnAliasDTO> findByName(String name, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public Collection<DataColumnAliasDTO> getReferencing(String alias, LocalDate date) throws SQLException;
	
	public Collection<DataColumnAliasDTO> getReferencing(String alias) throws SQLException;
	
	/**
	 * Takes a whole set of aliases and one date and answers with a single boolean.
	 */
	public boolean containAliases(Set<String> aliases, LocalDate date) throws SQLException;
}
