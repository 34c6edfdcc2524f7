/*
 * Serves factor attributes to tests from an in-memory DataControllerDelegate, overriding only the
 * lookups and saves it supports from DataControllerUnsupported. The no-argument constructor starts
 * empty because createFactorAttributes returns an empty list; the other constructors preload the
 * given attributes. Saves add to the same indexes, so lookups by name and date, name listings and
 * inclusive-range header queries see every attribute saved so far.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.riskmodel.FactorAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public class FactorAttributeDataControllerMock extends
		DataControllerUnsupported {

	private final DataControllerDelegate<FactorAttribute> delegate = new DataControllerDelegate<>();
	
	public FactorAttributeDataControllerMock() {
		Collection<FactorAttribute> factorAttributes = createFactorAttributes();
		setFactorAttributes(factorAttributes);
	}

	public FactorAttributeDataControllerMock(FactorAttribute... factorAttributes) {
		this(Arrays.asList(factorAttributes));
	}

	public FactorAttributeDataControllerMock(Collection<FactorAttribute> factorAttributes) {
		setFactorAttributes(factorAttributes);
	}

	/**
	 * Adds to, rather than replaces, what the delegate already holds.
	 */
	public final void setFactorAttributes(Collection<FactorAttribute> factorAttributes) {
		delegate.setIdentities(factorAttributes);
	}

	private Collection<FactorAttribute> createFactorAttributes() {
		return new ArrayList<>();
	}

	@Override
	public FactorAttribute getFactorAttribute(String name, LocalDate date) {
		return delegate.getIdentity(name, date);
	}

	@Override
	public SortedSet<String> getFactorAttributeNames() {
		return delegate.getIdentityNames();
	}

	@Override
	public String getPrimarySymbolDesc() {
		return "AXIOMAID";
	}

	@Override
	public void saveFactorAttribute(FactorAttribute factorAttribute) {
		// The single attribute is wrapped so it goes through the same indexing as a bulk load.
		delegate.setIdentities(Collections.singleton(factorAttribute));
	}
	
	@Override
	public SortedSet<FactorAttribute> getFactorAttributeHeaders(String factorAttributeName, LocalDate startDate, LocalDate endDate) {
		return delegate.getIdentityHeaders(factorAttributeName, startDate, endDate);
	}


}
