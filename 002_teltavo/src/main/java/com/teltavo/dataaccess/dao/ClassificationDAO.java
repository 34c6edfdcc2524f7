package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.ClassificationConstituentsDTO;
import com.teltavo.dataaccess.dto.ClassificationDTO;
import com.teltavo.dataaccess.dto.ClassificationWithOccurrenceDTO;
import com.teltavo.dataaccess.dto.TinyClassificationDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Data access object for Classification cache DTOs.
 * 
 */
public interface ClassificationDAO extends IBaseDAO<ClassificationDTO, Integer>, AuthorizationDAO<String>, GenerationDAO<String, String>
{
	/**
	 * Find all classifications of a given type.
	 * 
	 * @param type
	 *            the type of the classifications
	 * @return a list of classifications
	 * @throws SQLException
	 *             a database exception
	 */
	List<ClassificationDTO> findByType(String type) throws SQLException;

	/**
	 * Find a classification for a given name.
	 * 
	 * @param name
	 *            the name of the classification to find.
	 * 
	 * @return the classification, or null if not found.
	 * 
	 * @throws SQLException
	 *             a database exception.
	 */
	@Override
	ClassificationDTO findByKey(String name) throws SQLException;

	/**
	 * Find all classifications by name between start and end date.
	 * 
	 * @param name
	 *            the name of the classification
	 * @param startDate
	 *            the date range to find by
	 * @param endDate
	 *            the date range to find by
	 * @return a list of Classifications that fall into the given date range
	 * @throws SQLException
	 *             a database exception
	 */
	List<ClassificationDTO> findAllDynamic(String name, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Find all classification with occurence by name between start and end date.
	 * 
	 * @param name
	 *            the name of the classification
	 * @param startDate
	 *            the date range to find by
	 * @param endDate
	 *            the date range to find by
	 * @return a list of classification results that fall into the given date range
	 * @throws SQLException
	 *             a database exception
	 */
	List<ClassificationWithOccurrenceDTO> findAllDynamicWithOccurrence(String name, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Delete all constituents of a given classification. The best use-case for this is if you have a list of results that have been found from
	 * either a find or getAll and subsequently have been deleted.
	 * 
	 * @param classificationId
	 *            the id of the classification to delete
	 * @param date
	 *            the effective date of the result set
	 * @throws SQLException
	 *             a database exception
	 */
	void deleteConstituents(Integer classificationId, LocalDate date) throws SQLException;

	/**
	 * Save (totally upsert) constituents.
	 * 
	 * @param constituents
	 *            a list of the classification occurrences
	 * @throws SQLException
	 *             a database exception
	 */
	void saveConstituents(List<ClassificationConstituentsDTO> constituents) throws SQLException;

	/**
	 * Find all the associated results for a given ClassificationWithOccurrenceDTO object.
	 * 
	 * @param classficationWithOccurrence
	 *            the classification with occurrence information attached
	 * @return a list of ClassificationConstituentDTO's
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<ClassificationConstituentsDTO> findConstituents(ClassificationWithOccurrenceDTO classficationWithOccurrence) throws SQLException;

	/**
	 * Find all constituent names for all classifications matching the name parameter.
	 * 
	 * @param name
	 *            a search for the classification name which will be combined and resolved as a union of combined names and of non parent node based
	 *            classifications
	 * @param startDate
	 *            the start date to run the query with
	 * @param endDate
	 *            the end date to run the query with
	 * @return a list of names
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<String> findConstituentNames(String name, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Find all classifications by a given owner.
	 * @param owner
	 *            the owner of the classification to search by
	 * @return a list of classifications
	 * @throws SQLException
	 *             a database exception
	 */
	List<ClassificationDTO> findAllByOwner(String owner) throws SQLException;

	/**
	 * Check for a classification by a name in the table.
	 * 
	 * @param name
	 *            the name of the classification
	 * @return true if the classification is in the DAO
	 * 
	 * @throws SQLException
	 *             a SQL exception
	 */
	boolean nameExists(String name) throws SQLException;

	/**
	 * Find all classification scheme names that are associated to a classification. Matches a classification by its name and a start and end date
	 * of the occurrence.
	 * 
	 * @param name
	 *            the name of the classification
	 * @param startDate
	 *            the start date of the classification occurrence
	 * @param endDate
	 *            the end date of the classification occurrence
	 * @return a list of classification scheme names found
	 * @throws SQLException
	 *             a database exception
	 */
	Set<String> findAllClassificationSchemeNamesDynamic(String name, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Find all classification names matching the incoming list.
	 * 
	 * @param names a list of names
	 * @return A list of classificationDtos matching some of the names in the list.
	 * @throws SQLException jdbc exception
	 */
	List<ClassificationDTO> findAllByNameList(List<String> names) throws SQLException;

    /**
     * Find a classification's id by name.
     *
     * @param name the name of the classification.
     * @return the numerically generated id field, or null if not found
     * @throws SQLException jdbc exception
     */
    Integer findIdByName(String name) throws SQLException;

    /**
     * Find summary information for a classification by name.
     *
     * @param name the name of the classification.
     * @return the classification information
     * @throws SQLException jdbc exception
     */
    TinyClassificationDTO findClassificationInfoByName(String name) throws SQLException;

    /**
     * Get all objects by tag and owner.
     * @param tagName Tag name.
     * @param owner Owner.
     * @return A set of BaseAuthorizationDto.
     * @throws SQLException jdbc exception.
     */
    Set<BaseAuthorizationDTO> findAllByTagAndOwnerDynamic(String tagName, String owner) throws SQLException;
}
