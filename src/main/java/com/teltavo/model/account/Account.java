/*
 * Models an account as a tagged element that keeps a set of portfolio names and never carries a
 * date.
 */
package com.teltavo.model.account;

import com.teltavo.model.Tag;
import com.teltavo.model.TaggableElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Accounts are family of portfolios.
 */

public class Account extends TaggableElement {

	public static final String DEFAULT_ACCOUNT = "DEFAULT_ACCOUNT";

	private static final long serialVersionUID = 1L;

	/**
	 * Holds portfolio names only, not portfolio objects.
	 */
	private final Set<String> portfolios_ = new HashSet<String>();

	public Account(String name, String desc, Set<Tag> tags) { 
		super(name, desc, null, tags);
	}

	public Collection<String> getPortfolios() {
		// Returns a copy, so changes by the caller leave the account unchanged.
		return new HashSet<String>(portfolios_);
	}

	public void addPortfolio(String portfolioName) {
		// Adding a name that is already present throws instead of being ignored.
		if (portfolios_.contains(portfolioName))
			throw new IllegalArgumentException("Account already has this portfolio");
		portfolios_.add(portfolioName);
	}

	public boolean removePortfolio(String portfolioName) {
		return portfolios_.remove(portfolioName);
	}

	@Override
	public void setDate(LocalDate date) {
		// Always throws, which keeps the date passed as null in the constructor.
		throw new UnsupportedOperationException("Account cannot have date");
	}
}
