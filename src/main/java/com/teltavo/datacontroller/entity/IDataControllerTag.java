package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.Tag;

import java.util.Set;
import java.util.SortedSet;

/**
 * Reads and writes Tag data. Tags are keyed by name: saveTag overwrites a tag of the same name.
 * The other controllers find tag membership by entity name, through their getTagsFor...Name
 * methods.
 */
public interface IDataControllerTag extends IDataControllerContextPass, IDataControllerCacheAware {

	/**
	* Retrieves the Tag object corresponding to the given 
	* name from the database. The Tag will be populated with
	* all related information, but no nested objects will be read
	* from the database.
	*/
	public abstract Tag getTag (String tagName);
	
	/**
	* Retrieves the set of all Tag objects from the database.
	*/
	public abstract SortedSet<Tag> getTagSet ();
	
	/**
	* Creates or updates a Tag in the database.
	* If an object with this Tag's name already exists in the database
	* it is overwritten. Otherwise, it is simply saved. 
	*/
	public abstract void saveTag (Tag tag);
	
	
	/**
	* Saves a Set of Tags to the database.
	* Each tag is saved the same way as if it was passed to saveTag().
	*/
	public abstract void saveTagSet (Set<? extends Tag> tagSet) ;
	
	/**
	* Renames an existing Tag.
	*/
	public abstract void renameTag (String oldName, String newName);

	/**
	* Delete the Tag object corresponding to the given name
	* from the database.
	*/
	public abstract void deleteTag (String tagName);
	
}
