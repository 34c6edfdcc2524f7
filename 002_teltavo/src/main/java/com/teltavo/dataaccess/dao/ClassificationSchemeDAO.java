package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationHierarchyDTO;
import com.teltavo.dataaccess.dto.ClassificationNodeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeLevelDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeWithOccurrenceDTO;
import com.teltavo.dataaccess.dto.MergedClassificationSchemeDTO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Data access object for classification schemes.
 * 
 */
public interface ClassificationSchemeDAO extends IBaseDAO<ClassificationSchemeDTO, Integer>, AuthorizationDAO<String>, GenerationDAO<String, String>
{

	/**
	 * Find a classification scheme by its name.
	 * 
	 * @param name
	 *            the name of the classification scheme
	 * @return the classification scheme
	 * @throws SQLException
	 *             a SQL exception
	 */
	ClassificationSchemeDTO findByName(String name) throws SQLException;

	/**
	 * Retrieve all dtos that match the incoming name list.
	 * 
	 * @param names a list of classification scheme names to retrieve
	 * @return a List of ClassifcationSchemeDTO
	 * @throws SQLException jdbc exception
	 */
	List<ClassificationSchemeDTO> findByNames(Collection<String> names) throws SQLException;

	/**
	 * Find all classification scheme names by name between a start and end date, returning the name, description, LastUpdateDate, LastUpdateTime,
	 * LastChangedBy, and ID.
	 * 
	 * @param schemeNameSearchString
	 *            the name of the classification scheme to search for
	 * @param startDate
	 *            the start date of the scheme occurrence
	 * @param endDate
	 *            the end date of the scheme occurrence
	 * @return a list of ClassificationSchemeDTO objects
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<ClassificationSchemeDTO> findAllDynamic(String schemeNameSearchString, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Find all classification scheme names by name between a start and end date, returning the name, description, LastUpdateDate, LastUpdateTime,
	 * LastChangedBy, and ID.
	 * 
	 * @param schemeNameSearchString
	 *            the name of the classification scheme to search for
	 * @param startDate
	 *            the start date of the scheme occurrence
	 * @param endDate
	 *            the end date of the scheme occurrence
	 * @return a list of ClassificationSchemeWithOccurrenceDTO objects
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<ClassificationSchemeWithOccurrenceDTO> findAllDynamicWithOccurrence(String schemeNameSearchString, LocalDate startDate,
			LocalDate endDate) throws SQLException;

	/**
	 * Find a parent child map (performed as a bridge from the levels table to the node table).
	 * 
	 * @param schemeNameSearchString
	 *            the name of the classification scheme to search for
	 * @param startDate
	 *            the start date of the scheme occurrence
	 * @param endDate
	 *            the end date of the scheme occurrence
	 * @return a list of combined level base nodes represented by an object to combine
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<MergedClassificationSchemeDTO> findParentChildMap(String schemeNameSearchString, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Find all the leaf node names for a classification scheme occurrence.
	 * 
	 * @param schemeNameSearchString
	 *            the name of the classification scheme to search for
	 * @param startDate
	 *            the start date of the scheme occurrence
	 * @param endDate
	 *            the end date of the scheme occurrence
	 * @return a list of node names to combine
	 * @throws SQLException
	 *             a SQL exception
	 */
	Collection<String> findAllLeafNodes(String schemeNameSearchString, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Find all the levels (ordered by level number) for a given classification scheme occurrence.
	 * 
	 * @param schemeOccurrenceDto
	 *            the occurrence to find levels for
	 * @return a list of levels to combine
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<String> findLevels(ClassificationSchemeWithOccurrenceDTO schemeOccurrenceDto) throws SQLException;

	/**
	 * A test to see whether a classification scheme in the table by name.
	 * 
	 * @param name
	 *            the name of the scheme to check
	 * @return true if the name has existed in the table before
	 * @throws SQLException
	 *             a SQL exception
	 */
	boolean classificationSchemeExists(String name) throws SQLException;

	/**
	 * Save the list of incoming, ordered levels. This is a total upsert, in the case of multiple ways of being sorted at the same level. Don't pass
	 * in a level if you don't want it saved...
	 * 
	 * @param orderedLevels
	 *            the ordered levels with their levels
	 * @throws SQLException
	 *             a SQL exception
	 */
	void saveLevels(List<ClassificationSchemeLevelDTO> orderedLevels) throws SQLException;

	/**
	 * Save a single classification node.
	 * 
	 * @param node
	 *            the node to save
	 * @throws SQLException
	 *             a SQL exception
	 */
	void saveNode(ClassificationNodeDTO node) throws SQLException;

	/**
	 * Find all nodes for a given classification scheme occurrence.
	 * 
	 * @param schemeOccurrenceDto
	 *            the occurrence search methodology
	 * @return a list of nodes found
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<ClassificationNodeDTO> findNodes(ClassificationSchemeWithOccurrenceDTO schemeOccurrenceDto) throws SQLException;

	/**
	 * Find all the hierarchy relationships for a classification scheme occurrence.
	 * 
	 * @param schemeOccurrenceDto
	 *            the occurrence search methodology.
	 * @return a list of bridging records, with each record representing one level of joins in the
	 *         hierarchy
	 * @throws SQLException
	 *             a SQL exception
	 */
	List<ClassificationHierarchyDTO> findHierarchy(ClassificationSchemeWithOccurrenceDTO schemeOccurrenceDto) throws SQLException;

	/**
	 * Delete rows of hierarchy for a classification scheme occurrence.
	 * 
	 * @param occurrence
	 *            the occurrence of startDate and id to remove
	 * @throws SQLException
	 *             a SQL exception
	 */
	void deleteHierarchy(ClassificationSchemeOccurrenceDTO occurrence) throws SQLException;

	/**
	 * Delete unneeded nodes for a classification scheme occurrence.
	 * 
	 * @param occurrence
	 *            the occurrence of startDate and id to remove
	 * @throws SQLException
	 *             a SQL exception
	 */
	void deleteNodes(ClassificationSchemeOccurrenceDTO occurrence) throws SQLException;

	/**
	 * Delete the unneeded, flexible levels for a classification scheme based on a occurrence.
	 * 
	 * @param occurrence
	 *            the occurrence of startDate and id to remove
	 * @throws SQLException
	 *             a SQL exception
	 */
	void deleteLevels(ClassificationSchemeOccurrenceDTO occurrence) throws SQLException;

	/**
	 * Save a list of hierarchy DTOs without worry about deleting or updating.
	 * 
	 * @param hierarchyDtos
	 *            a list of ClassificationHierarchyDTO for the scheme
	 * @throws SQLException
	 *             a SQL exception
	 */
	void saveHierarchy(List<ClassificationHierarchyDTO> hierarchyDtos) throws SQLException;

	/**
	 * Find all classification schemes by a given owner.
	 * 
	 * @param owner
	 *            the owner of the classification to search by
	 * @return a list of classification schemes
	 * @throws SQLException
	 *             a database exception
	 */
	List<ClassificationSchemeDTO> findAllByOwner(String owner) throws SQLException;

	/**
	 * A test to see whether a classification scheme is used by another structure.
	 * 
	 * @param name
	 *            the name of the scheme to check
	 * @param asOfDate
	 *            the date to check the usage at
	 * @return true if the scheme is used by another structure
	 * @throws SQLException
	 *             a SQL exception
	 */
	boolean schemeIsBeingUsed(String name, LocalDate asOfDate) throws SQLException;

	/**
	 * A test to see whether a classification scheme is used by another structure.
	 * 
	 * @param name
	 *            the name of the scheme to check
	 * @return true if the scheme is used by another structure
	 * @throws SQLException
	 *             a SQL exception
	 */
	boolean schemeIsBeingUsed(String name) throws SQLException;

    /**
     * Find the classification scheme's id by name.
     *
     * @param name the name of the classification scheme.
     * @return the numerically generated id field, or null if not found
     * @throws SQLException sql exception
     */
    Integer findIdByName(String name) throws SQLException;

    /**
     * Find all by tag and owner.
     * @param tagName Tag name.
     * @param owner Owner.
     * @return A set of ClassificationSchemeDTO.
     * @throws SQLException jdbc exception.
     */
    Set<ClassificationSchemeDTO> findAllByTagAndOwnerDynamic(String tagName, String owner) throws SQLException;
}
