package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.enums.EncryptionType;

import java.util.Set;
import java.util.SortedSet;

/**
 * Distinguishes between entities which reference their arguments by a name and a start and end date
 * and entities that reference their arguments by name only.
 */
interface ITemplateDataControllerEntity<T> {
	/**
	 * Load a single entity by name
	 */
	T getT(String name);

	/**
	 * Set of all entity objects in the schema
	 */
	SortedSet<T> getTSet();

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
	 * Delete an entity by name
	 */
	void deleteT(String name);
}
