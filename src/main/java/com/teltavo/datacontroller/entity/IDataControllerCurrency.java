package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.currency.Currency;

import java.util.Set;
import java.util.SortedSet;

/**
* Reads and writes Currency-related data
*/	
public interface IDataControllerCurrency extends IDataControllerContextPass, IDataControllerCacheAware {
	
	/**
	* Retrieves the Currency object corresponding to the given 
	* name from the database. The Currency will be populated with
	* all related information, but no nested objects (except Markets) will be read
	* from the database.
	*/
	public abstract Currency getCurrency (String currencyName);
	
	/**
	* Retrieves the set of all Currency objects from the database.
	*/
	public abstract SortedSet<Currency> getCurrencySet ();
	
	
	/**
	* Creates or updates a Currency in the database.
	* If an object with this Currency's name already exists in the database
	* it is overwritten. Otherwise, it is simply saved. 
	*/
	public abstract void saveCurrency (Currency currency);
	
	
	/**
	* Saves a Set of Currencies to the database.
	* Each currency is saved the same way as if it was passed to saveCurrency().
	*/
	public abstract void saveCurrencySet (Set<? extends Currency> currencySet); 


	/**
	* Delete the Currency object corresponding to the given name
	* from the database.
	*/
	public abstract void deleteCurrency (String currencyName);
	
	/**
	* Renames an existing Currency.
	*/
	public abstract void renameCurrency (String oldName, String newName);
}
