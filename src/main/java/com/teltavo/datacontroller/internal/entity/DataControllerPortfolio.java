/*
 * Serves and stores portfolios by checking required arguments and forwarding each request to the
 * injected PortfolioManager. Reads by header, by name and date, by date range or tag, the
 * existence check, saves and deletes pass the current username from the context. Saves, the
 * defaults write and deletes also pass the context's active-transaction flag. A lookup by name and
 * date expects at most one portfolio for that day and treats more than one as a data error.
 * Portfolio defaults and the holdings attribute name are read and written by portfolio name alone.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerPortfolio;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.datacontroller.internal.manager.AccountManager;
import com.teltavo.datacontroller.internal.manager.PortfolioManager;
import com.teltavo.model.Tag;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.PortfolioDefaults;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * @see IDataControllerPortfolio
 */
public final class DataControllerPortfolio extends AbstractDataController implements IDataControllerPortfolio{
	/**
	 * A shared label, so the name checks report the same parameter name.
	 */
	private static final String NAME_PARAM = "name";
	private static final String NYI = "Not yet implemented";
	/**
	 * The only manager the methods call; it is assigned once in the constructor.
	 */
	private final PortfolioManager portfolioManager;

	@Inject
	public DataControllerPortfolio(PortfolioManager portfolioManager, AccountManager accountManager) {
		this.portfolioManager = portfolioManager;
	}

	@Override
	public void clearCaches() {
		portfolioManager.clearCaches();
	}

	@Override
	public AbstractPortfolio getPortfolio(AbstractPortfolio portfolioHeader){
		Preconditions.checkNotNull(portfolioHeader, "portfolio header");
		return portfolioManager.getFromHeader(portfolioHeader, getContext().getUserCredentials().getUsername());
	}

	@Override
	public AbstractPortfolio getPortfolio(String name, LocalDate date) {
		Preconditions.checkNotNull(name, NAME_PARAM);
		Preconditions.checkNotNull(date, "date");
		// Stays null when the manager returns null or an empty set, which is the not-found result.
		AbstractPortfolio portfolio=null;
		// Using the requested date as both start and end limits the set to that single day, and
		// FULL requests whole portfolios rather than headers.
		Set<AbstractPortfolio> set = portfolioManager.getSet(name, date, date, ResultType.FULL, getContext().getUserCredentials().getUsername());
		if(set!=null && !set.isEmpty()) {
			// Two or more portfolios for one name and day raise a DataException whose message
			// carries the name and date, instead of one being picked.
			if(set.size()!=1) {
				throw new DataException("Error, more than 1 portfolio found for name/date ("+name+" "+date+") - possibly corrupt data.");
			}
			// the set holds exactly one element here
			portfolio = set.iterator().next();
		}
		return portfolio;
	}

	@Override
	public SortedSet<LocalDate> getPortfolioDates(@Nullable String portfolioName, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		return portfolioManager.getDatesPresent(portfolioName, startDate, endDate, getContext().getUserCredentials().getUsername());
	}

	@Override
	public boolean portfolioExists(String name) {
        Preconditions.checkNotNull(name);
		// Existence is decided by the manager for this user's username.
		return portfolioManager.portfolioExists(name, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<AbstractPortfolio> getPortfolioHeaders(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		// All three filters are optional, and nulls are passed through to the manager.
		return portfolioManager.getSet(name,startDate,endDate, ResultType.HEADER, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<AbstractPortfolio> getPortfolioHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		Preconditions.checkNotNull(tag, "tag");
		return portfolioManager.getSetForTag(tag, startDate, endDate, ResultType.HEADER, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<String> getPortfolioNames() {
		return portfolioManager.getNames();
	}

	@Override
	public SortedSet<String> getPortfolioNamesForTag(Tag tag) {
		Preconditions.checkNotNull(tag, "tag");
		return portfolioManager.getNamesForTag(tag);
	}

	@Override
	public PortfolioDefaults getPortfolioDefaults(String portfolioName){
        Preconditions.checkNotNull(portfolioName);
        // Defaults are looked up by name alone, with no username or transaction flag.
        return portfolioManager.getPortfolioDefaults(portfolioName);
	}
	
	@Override
	public Set<Tag> getTagsForPortfolioName(String name) {
		Preconditions.checkNotNull(name, NAME_PARAM);
		return portfolioManager.getTagsForName(name);
	}

	@Override
	public void savePortfolio(AbstractPortfolio portfolio) {
		Preconditions.checkNotNull(portfolio,"portfolio");
		portfolioManager.save(portfolio, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}

	@Override
	public void savePortfolioSet(Set<? extends AbstractPortfolio> portfolios) {
		Preconditions.checkNotNull(portfolios);
		// Only the set reference is checked; the whole set goes to the manager in one call.
		portfolioManager.saveSet(portfolios, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}
	
	@Override
	public void savePortfolioDefaults(String portfolioName, PortfolioDefaults portfolioDefaults) {
		Preconditions.checkNotNull(portfolioName);
		Preconditions.checkNotNull(portfolioDefaults);
		// Unlike the other writes, this passes no username, only the transaction flag.
		portfolioManager.savePortfolioDefaults(portfolioName, portfolioDefaults, getContext().isActiveTransaction());
	}

	@Override
	public void deletePortfolio(String portfolioName, LocalDate date){
		Preconditions.checkNotNull(portfolioName, NAME_PARAM);
		Preconditions.checkNotNull(date, "date");
		// Both name and date are required, so this form targets one dated portfolio.
		portfolioManager.delete(portfolioName, date, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}

	@Override
	public void deletePortfolios(String portfolioName){
		Preconditions.checkNotNull(portfolioName, NAME_PARAM);
		// Differs from deletePortfolio only in passing null for the date to the same manager
		// delete.
		portfolioManager.delete(portfolioName, null, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}
	
	@Override
	public void renamePortfolio(String oldName, String newName){
		Preconditions.checkNotNull(oldName,"oldName");
		Preconditions.checkNotNull(newName,"newName");
		throw new UnsupportedOperationException(NYI);
	}	
	
	@Override
	public String getHoldingsAttributeNameForPortfolio(String portfolioName){
		Preconditions.checkNotNull(portfolioName);
		// Only the portfolio name is checked, and the manager's answer is returned as is.
		return portfolioManager.getHoldingsAttributeNameForPortfolio(portfolioName);
	}
}
