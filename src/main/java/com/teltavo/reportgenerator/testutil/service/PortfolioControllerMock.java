/*
 * Answers portfolio queries for tests from an in-memory DataControllerDelegate keyed by portfolio
 * name and date. The no-argument constructor seeds a fixed set of weight-based portfolios, while
 * the other constructors load only what they are given. Every save adds to the same indexes.
 * Lookups, date and name listings, existence checks, deletes and header queries all go through the
 * delegate, so they see saved portfolios straight away.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.SimpleAsset;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public class PortfolioControllerMock extends DataControllerUnsupported {
	private final DataControllerDelegate<AbstractPortfolio> delegate = new DataControllerDelegate<>();

	public PortfolioControllerMock() {
		Collection<AbstractPortfolio> portfolios = createAbstractPortfolio();
		setPortfolios(portfolios);
	}

	public PortfolioControllerMock(AbstractPortfolio... portfolios) {
		this(Arrays.asList(portfolios));
	}

	public PortfolioControllerMock(Collection<AbstractPortfolio> portfolios) {
		setPortfolios(portfolios);
	}

	public final void setPortfolios(Collection<AbstractPortfolio> portfolios) {
		delegate.setIdentities(portfolios);
	}

	/**
	 * Builds 49 portfolios, Portfolio1 to Portfolio49, because the loop runs from 1 while i is
	 * below 50. Each is dated 2009-05-15 and holds the same three assets and weights. Since all
	 * share one date, a date query over the defaults returns that single date.
	 */
	private Collection<AbstractPortfolio> createAbstractPortfolio() {
		List<AbstractPortfolio> portfolios = new ArrayList<>();
		Map<String, Object> assets = new HashMap<>();
		assets.put("ARBA", 25.5);
		assets.put("ORCL", 23.8);
		assets.put("SAP", 11.5);

		for (int i = 1; i < 50; i++) {
			WeightBasedPortfolio portfolio = new WeightBasedPortfolio("Portfolio" + i, "Portfolio" + i + " Description",
					new LocalDate(2009, 5, 15), null);
			for (Map.Entry<String, Object> entry : assets.entrySet()) {
				// The map values are stored as Object, so each weight is cast back to Double.
				portfolio.addAsset(new SimpleAsset(entry.getKey()), (Double) entry.getValue());
			}
			portfolios.add(portfolio);
		}

		return portfolios;
	}

	@Override
	public AbstractPortfolio getPortfolio(AbstractPortfolio portfolio) {
		return delegate.getIdentity(portfolio);
	}

	@Override
	public AbstractPortfolio getPortfolio(String name, LocalDate date) {
		return delegate.getIdentity(name, date);
	}

	@Override
	public SortedSet<LocalDate> getPortfolioDates(String name, LocalDate start, LocalDate end) {
		return delegate.getIdentityDates(name, start, end);
	}

	@Override
	public SortedSet<String> getPortfolioNames() {
		return delegate.getIdentityNames();
	}

	@Override
	public boolean portfolioExists(String name) {
		// Builds the full sorted name list on every call, then checks membership.
		return getPortfolioNames().contains(name);
	}

	@Override
	public String getPrimarySymbolDesc() {
		return "AXIOMAID";
	}

	@Override
	public void savePortfolio(AbstractPortfolio portfolio) {
		Collection<AbstractPortfolio> portfolios = new HashSet<>();
		portfolios.add(portfolio);
		setPortfolios(portfolios);
	}

	@Override
	public void savePortfolioSet(Set<? extends AbstractPortfolio> portfolios) {
		setPortfolios(new HashSet<>(portfolios));
	}

	@Override
	public void deletePortfolio(String name, LocalDate date) {
		delegate.deleteIdentity(name, date);
	}

	@Override
	public void deletePortfolios(String name) {
		delegate.deleteIdentity(name);
	}
	@Override
	public SortedSet<AbstractPortfolio> getPortfolioHeaders(String name, LocalDate startDate, LocalDate endDate) {
		// Copies the delegate's result into a new TreeSet for the caller.
		final SortedSet<AbstractPortfolio> results = Sets.newTreeSet();
		results.addAll(delegate.getIdentityHeaders(name, startDate, endDate));
		return results;
	}
}
