package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.Tag;
import com.teltavo.model.riskmodel.FactorAttribute;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
* Reads and writes FactorAttribute-related data
*/	
public interface IDataControllerFactorAttribute extends IDataControllerContextPass, IDataControllerCacheAware {
	
	/**
	* Retrieves the FactorAttribute object corresponding to the given 
	* attributeName/date combination from the database.
	*/
	public abstract FactorAttribute getFactorAttribute (FactorAttribute criteria);
	/**
	 * Same lookup as the criteria form above, with the attributeName/date key passed as two
	 * separate values. The key is the same name/date pair that saveFactorAttribute uses to decide
	 * between overwriting and inserting. It is also the pair that deleteFactorAttribute(String,
	 * LocalDate) removes, while deleteFactorAttribute(String) with no date removes the name across
	 * all dates. Neither lookup form declares its result when nothing matches, or how a null name
	 * or date is handled.
	 */
	public abstract FactorAttribute getFactorAttribute (String attrName, LocalDate dt);

	/**
	* Returns the set of all FactorAttribute headers that exist in the database
	* where:
	*   FactorAttribute.attributeName = attributeName AND FactorAttribute.date between startDate and endDate
	* and ordered by ascending date.
	* Note that the returned collection only includes headers: the full attributes will not
	* be read from the database. 
	*/
	public abstract SortedSet<FactorAttribute> getFactorAttributeHeaders (String attributeName, LocalDate startDate, LocalDate endDate);
	
	/**
	* Returns the set of dates from the database where:
	*   FactorAttribute.attributeName = attributeName AND FactorAttribute.date between startDate and endDate
	* and ordered by ascending date.
	*/
	public abstract SortedSet<LocalDate> getFactorAttributeDates (String attributeName, LocalDate startDate, LocalDate endDate);
	
	
	/**
	* Returns the SortedSet of all FactorAttribute names in the database, sorted alphabetically
	*/
	public abstract SortedSet<String> getFactorAttributeNames ();
	
	
	/**
	* Returns the set of all factor attribute headers that exist in the database
	* where:
	*   FactorAttribute.attributeName = ANY (Tag.FactorAttribute.attributeNames) AND FactorAttribute.date between startDate and endDate
	* and ordered by ascending date.
	*/
	public abstract SortedSet<FactorAttribute> getFactorAttributeHeadersForTag (Tag forTag, LocalDate startDate, LocalDate endDate);
	
	
	/**
	* Returns the SortedSet of FactorAttribute names in the database for the specified Tag, sorted alphabetically
	*/
	public abstract SortedSet<String> getFactorAttributeNamesForTag (Tag forTag) ;
	

	/**
	* Returns the set of Tags in the database that contain the specified name.
	* A Tag contains the specified name if it has a Tag.FactorAttribute whose name is the same
	* as the passed name.
	*/ 
	public abstract Set<Tag> getTagsForFactorAttributeName (String attributeName);
	
	
	/**
	* Creates or updates a FactorAttribute in the database.
	* If an object with this FactorAttribute's attributeName/date combination already exists in the database
	* it is overwritten. Otherwise, it is simply saved. 
	*/
	public abstract void saveFactorAttribute (FactorAttribute attr);
	
	
	/**
	* Saves a Set of FactorAttributes to the database.
	* Each attribute is saved the same way as if it was passed to saveFactorAttribute().
	*/
	public abstract void saveFactorAttributes (Set<FactorAttribute> attrSet) ;
	
	
	/**
	* Delete the FactorAttribute object corresponding to the given criteria
	* from the database.
	*/
	public abstract void deleteFactorAttribute (String attrName, LocalDate dt);
	
	
	/**
	* Delete all Factor Attribute objects corresponding to the given criteria
	* from the database.
	*/
	public abstract void deleteFactorAttribute (String attrName);
}
