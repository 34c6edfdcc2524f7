package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.Tag;
import com.teltavo.model.currency.CurrencyAttribute;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
* Reads and writes CurrencyAttribute-related data
*/	
public interface IDataControllerCurrencyAttribute extends IDataControllerContextPass, IDataControllerCacheAware {
	
	/**
	* Retrieves the CurrencyAttribute object corresponding to the given 
	* attributeName/date combination from the database.
	*/
	public abstract CurrencyAttribute getCurrencyAttribute (CurrencyAttribute criteria);
	/**
	 * Same lookup as the criteria form above, with the attributeName/date key passed as two
	 * separate values. The key is the same name/date pair that saveCurrencyAttribute uses to
	 * decide between overwriting and inserting, so a pair just saved can be read back here.
	 * Neither form declares what is returned when no attribute matches, or how a null name or date
	 * is handled. This interface declares no delete, unlike the FactorAttribute controller.
	 */
	public abstract CurrencyAttribute getCurrencyAttribute (String attrName, LocalDate dt);

	/**
	* Returns the set of all CurrencyAttribute headers that exist in the database
	* where:
	*   CurrencyAttribute.attributeName = attributeName AND CurrencyAttribute.date between startDate and endDate
	* and ordered by ascending date.
	* Note that the returned collection only includes headers: the full attributes will not
	* be read from the database. 
	*/
	public abstract SortedSet<CurrencyAttribute> getCurrencyAttributeHeaders (String attributeName, LocalDate startDate, LocalDate endDate);
	
	/**
	* Returns the set of dates from the database where:
	*   CurrencyAttribute.attributeName = attributeName AND CurrencyAttribute.date between startDate and endDate
	* and ordered by ascending date.
	*/
	public abstract SortedSet<LocalDate> getCurrencyAttributeDates (String attributeName, LocalDate startDate, LocalDate endDate);
	
	
	/**
	* Returns the SortedSet of all CurrencyAttribute names in the database, sorted alphabetically
	*/
	public abstract SortedSet<String> getCurrencyAttributeNames ();
	
	
	/**
	* Returns the set of all currency attribute headers that exist in the database
	* where:
	*   CurrencyAttribute.attributeName = ANY (Tag.CurrencyAttribute.attributeNames) AND CurrencyAttribute.date between startDate and endDate
	* and ordered by ascending date.
	*/
	public abstract SortedSet<CurrencyAttribute> getCurrencyAttributeHeadersForTag (Tag forTag, LocalDate startDate, LocalDate endDate);
	
	
	/**
	* Returns the SortedSet of CurrencyAttribute names in the database for the specified Tag, sorted alphabetically
	*/
	public abstract SortedSet<String> getCurrencyAttributeNamesForTag (Tag forTag) ;
	

	/**
	* Returns the set of Tags in the database that contain the specified name.
	* A Tag contains the specified name if it has a Tag.CurrencyAttribute whose name is the same
	* as the passed name.
	*/ 
	public abstract Set<Tag> getTagsForCurrencyAttributeName (String attributeName);
	
	
	/**
	* Creates or updates a CurrencyAttribute in the database.
	* If an object with this CurrencyAttribute's attributeName/date combination already exists in the database
	* it is overwritten. Otherwise, it is simply saved. 
	*/
	public abstract void saveCurrencyAttribute (CurrencyAttribute attr);
	
	
	/**
	* Saves a Set of CurrencyAttributes to the database.
	* Each attribute is saved the same way as if it was passed to saveCurrencyAttribute().
	*/
	public abstract void saveCurrencyAttributes (Set<CurrencyAttribute> attrSet) ;
}
