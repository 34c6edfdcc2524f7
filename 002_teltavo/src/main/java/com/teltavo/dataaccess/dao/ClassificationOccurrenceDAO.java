package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationOccurrenceKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Data access object for ClassificationOccurrences.
 * 
 */
public interface ClassificationOccurrenceDAO extends IBaseDAO<ClassificationOccurrenceDTO, ClassificationOccurrenceKey>, GenerationDAO<Pair<LocalDate, Integer>, Integer>
{
	/**
	 * Find all dates that are present in the occurrence table for a list of parent names given start and end occurrence dates.
	 * 
	 * @param classificationSchemeNameList
	 *            the string of classification scheme names, comma separated, to search
	 * @param startDate
	 *            the start date to search
	 * @param endDate
	 *            the end date to search
	 * @return A list of all the dates present in the occurrence table.
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<LocalDate> findDatesPresent(String classificationSchemeNameList, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Get a date range for a given name and a given information.
	 * 
	 * @param name
	 *            the classification name
	 * @param startDate
	 *            the start date to search
	 * @param endDate
	 *            the end date to search
	 * @return a map from the classification name to each date range, keyed by the parent classification that had resulted in that name being
	 *         returned
	 * @throws SQLException
	 *             a SQL exception
	 */
	Map<String, LocalDate> getDateRange(String name, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Find a date range for a combined classification.
	 * 
	 * @param name
	 *            the name of the combined clasificiation
	 * @param startDate
	 *            the start date to search
	 * @param endDate
	 *            the endDate to search
	 * @return a map of the start and end dates
	 * @throws SQLException
	 *             a SQL exception
	 */
	Map<String, LocalDate> getCombinedClassificationDateRange(String name, LocalDate startDate, LocalDate endDate) throws SQLException;
}
