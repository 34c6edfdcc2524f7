package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.Tag;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.PortfolioDefaults;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
* Reads and writes Portfolio-related data
*/	
public interface IDataControllerPortfolio extends IDataControllerContextPass, IDataControllerCacheAware {
	
	/**
	* Retrieves the Portfolio object corresponding to the given 
	* name/date combination from the database.
	* 
	* Returns null if the portfolio could not be found.
	*/
	public abstract AbstractPortfolio getPortfolio (AbstractPortfolio criteria);
	/**
	 * Name/date form of the criteria lookup above. portfolioName and date together are the key,
	 * matching savePortfolio's overwrite rule and deletePortfolio(String, LocalDate). The
	 * null-if-not-found rule is stated for the criteria form.
	 */
	public abstract AbstractPortfolio getPortfolio (String portfolioName, LocalDate date);
	
	/**
	* Returns the set of all Portfolio headers that exist in the database
	* where:
	*   Portfolio.name = portfolioName AND Portfolio.date between startDate and endDate
	* and ordered by ascending date. If portfolioName is null, all portfolios
	* in the date range will be returned 
	* 
	* Note that the returned collection only includes headers: the full portfolios
	* will not be read from the database. 
	*/
	public abstract SortedSet<AbstractPortfolio> getPortfolioHeaders (String portfolioName, LocalDate startDate, LocalDate endDate);
	
	/**
	* Returns the set of all Portfolio headers that exist in the database
	* where:
	*   Portfolio.name = ANY (Tag.Portfolio.portfolioNames) AND Portfolio.date between startDate and endDate
	* and ordered by ascending date.
	*/
	public abstract SortedSet<AbstractPortfolio> getPortfolioHeadersForTag (Tag forTag, LocalDate startDate, LocalDate endDate);
	
	/**
	* Returns the set of portfolio dates that exist in the database for the specified portfolioName
	* between 'startDate' and 'endDate', sorted by ascending date
	* If portfolioName is null, returns all dates for all portfolios between 'startDate' and 'endDate'
	*/
	public abstract SortedSet<LocalDate> getPortfolioDates (String portfolioName, LocalDate startDate, LocalDate endDate);
	
	/**
	* Returns the SortedSet of all Portfolio names in the database, sorted alphabetically
	*/
	public abstract SortedSet<String> getPortfolioNames ();
	
	/**
	* Returns the SortedSet of Portfolio names in the database for the specified Tag, sorted alphabetically
	*/
	public abstract SortedSet<String> getPortfolioNamesForTag (Tag forTag) ;

	/**
	* Returns the set of Tags in the database that contain the specified name.
	* A Tag contains the specified name if it has a Tag.Portfolio whose name is the same
	* as the passed name.
	*/ 
	public abstract Set<Tag> getTagsForPortfolioName (String portfolioName);
	
	/**
	* Gets the default criteria for portfolios named 'name', returning
	* null if there are none.
	*/
	public abstract PortfolioDefaults getPortfolioDefaults (String portfolioName);
	
	/**
	* Determines whether or not the given portfolio exists in the database.
	*/
	public abstract boolean portfolioExists (String portfolioName) ;
	
	/**
	 * Keyed by portfolio name only, with no date, so one answer covers every dated portfolio under
	 * that name. No result is declared for a name that does not exist; portfolioExists can be
	 * checked first.
	 */
	public abstract String getHoldingsAttributeNameForPortfolio (String portfolioName);

	/**
	* Creates or updates a Portfolio in the database.
	* If an object with this Portfolio's name/date combination already exists in the database
	* it is overwritten. Otherwise, it is simply saved. 
	*/
	public abstract void savePortfolio (AbstractPortfolio portfolio);
	
	/**
	* Saves a set of Portfolios to the database.
	* Each portfolio is saved the same way as if it
	* was passed to savePortfolio().
	*/
	public abstract void savePortfolioSet (Set<? extends AbstractPortfolio> portfolioSet);

	/**
	* Creates or updates a PortfolioDefaults in the database.
	* If an object with this PortfolioDefaults's name already exists in the database
	* it is overwritten. Otherwise, it is simply saved. 
	*/
	public abstract void savePortfolioDefaults (String portfolioName, PortfolioDefaults criteria);

	/**
	 * Takes no date, so it applies to the portfolio name rather than to one dated portfolio.
	 * Portfolio defaults and tag entries are also keyed by portfolio name. This interface does not
	 * say whether they follow the rename.
	 */
	public abstract void renamePortfolio (String oldName, String newName);
	
	/**
	* Delete the Portfolio object corresponding to the given name/date combination
	* from the database.
	*/
	public abstract void deletePortfolio (String portfolioName, LocalDate date);
	
	/**
	* Delete all portfolio objects corresponding to the given portfolioName
	* from the database.
	*/
	public abstract void deletePortfolios (String portfolioName);
}
