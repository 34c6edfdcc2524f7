package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.Tag;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Distinguishes between entities which reference their arguments by a name and a start and end date
 * and entities that reference their arguments by name only.
 */
interface ITemplateDataControllerEntityDateAware<T> {
	/**
	 * Load an object
	 */
	T getT(T object);

	/**
	 * Load an object by name and date
	 */
	T getT(String name, LocalDate asOf);

	/**
	 * Load header information for one or more objects
	 */
	SortedSet<T> getTHeaders(String name, LocalDate from, LocalDate to);

	/**
	 * Load header information for a set of objects by tag, start date, and end date
	 */
	SortedSet<T> getTHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate);

	/**
	 * Load dates for an objects matching the given name within the date range
	 */
	SortedSet<LocalDate> getTDates(String name, LocalDate from, LocalDate to);

	/**
	 * Get set of all objects with a start date before the given end date and an end date after the given
	 * start date -- i.e., active between the two given dates.
	 */
	SortedSet<String> getTNames(LocalDate from, LocalDate to);

	/**
	 * Get set of all object names with a start date before the given end date and an end date after the
	 * given start date -- i.e., active between the two given dates AND matching names to a given tag within that date range.
	 */
	SortedSet<String> getTNamesForTag(Tag tag, LocalDate from, LocalDate to);

	/**
	 * Save a single entity
	 */
	void saveT(T object);

	/**
	 * Save a set of entities
	 */
	void saveTSet(Set<? extends T> objects);

	/**
	 * Save a single entity with the given encryption type
	 */
	void saveT(T object, EncryptionType encryptionType);

	/**
	 * Save a set of entities with the given encryption type
	 */
	void saveTSet(Set<? extends T> objects, EncryptionType encryptionType);

	/**
	 * Rename an entity
	 */
	void renameT(String oldName, String newName);

	/**
	 * Delete an entity by name and date
	 */
	void deleteT(String name, LocalDate asOf);

	/**
	 * Delete an entity by name
	 */
	void deleteT(String name);
}
