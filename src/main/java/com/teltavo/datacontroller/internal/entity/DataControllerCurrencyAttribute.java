/*
 * Exposes currency attributes by checking required arguments with Guava Preconditions and then
 * forwarding each request to the injected CurrencyAttributeManager. Reads that depend on the
 * caller, and both saves, get the username from the inherited context's user credentials at call
 * time. Saves also pass the context's active-transaction flag. Header queries ask the manager for
 * ResultType.HEADER, while the lookup by name and date asks for ResultType.FULL. The class holds
 * no state besides the manager, so its cache-clearing hook has nothing of its own to release.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerCurrencyAttribute;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.datacontroller.internal.manager.CurrencyAttributeManager;
import com.teltavo.model.Tag;
import com.teltavo.model.currency.CurrencyAttribute;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * @see IDataControllerCurrencyAttribute
 */
public final class DataControllerCurrencyAttribute extends AbstractDataController implements
		IDataControllerCurrencyAttribute {

	/**
	 * The only collaborator for every read and write; it is set once by injection and never
	 * replaced.
	 */
	private final CurrencyAttributeManager currencyAttributeManager;

	@Inject
	private DataControllerCurrencyAttribute(CurrencyAttributeManager currencyAttrManager) {
		currencyAttributeManager = currencyAttrManager;
	}

	@Override
	public void clearCaches() {
		// nothing
	}

	@Override
	public CurrencyAttribute getCurrencyAttribute(CurrencyAttribute attributeHeader) {
		Preconditions.checkNotNull(attributeHeader, "attributeHeader");
		// The header is checked before any context or manager access, so a null header fails with
		// a NullPointerException labelled attributeHeader.
		return currencyAttributeManager.getFromHeader(attributeHeader, getContext().getUserCredentials().getUsername());
	}

	@Override
	public CurrencyAttribute getCurrencyAttribute(String name, LocalDate date) {
		Preconditions.checkNotNull(name, "name");
		Preconditions.checkNotNull(date, "date");
		// Passing the same date as both start and end narrows the query to that single day, and
		// FULL asks for complete attributes rather than headers.
		SortedSet<CurrencyAttribute>  set = currencyAttributeManager.getSet(name, date, date, ResultType.FULL, getContext().getUserCredentials().getUsername());
		// A null set and an empty set are treated alike, so a name with nothing on that day yields
		// null. If the set held two entries for the day, the one first in the set's ordering is
		// returned and no error is raised.
		if(set==null || set.isEmpty()) {
			return null;
		} else {
			// return first element in set, if there is one
			return set.first();
		}
	}

	@Override
	public SortedSet<CurrencyAttribute> getCurrencyAttributeHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		Preconditions.checkNotNull(tag, "tag");
		return currencyAttributeManager.getSetForTag(tag, startDate, endDate, ResultType.HEADER, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<CurrencyAttribute> getCurrencyAttributeHeaders(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		// All three filters are optional and are passed to the manager as given, nulls included.
		return currencyAttributeManager.getSet(name, startDate, endDate, ResultType.HEADER, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<LocalDate> getCurrencyAttributeDates(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		return currencyAttributeManager.getDatesPresent(name, startDate, endDate, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<String> getCurrencyAttributeNames() {
		return currencyAttributeManager.getNames();
	}

	@Override
	public SortedSet<String> getCurrencyAttributeNamesForTag(Tag tag) {
		Preconditions.checkNotNull(tag, "tag");
		return currencyAttributeManager.getNamesForTag(tag);
	}

	@Override
	public Set<Tag> getTagsForCurrencyAttributeName(String name) {
		Preconditions.checkNotNull(name,"name");
		return currencyAttributeManager.getTagsForName(name);
	}

	@Override
	public void saveCurrencyAttribute(CurrencyAttribute attribute) {
        Preconditions.checkNotNull(attribute, "currency attribute");
        String username = getContext().getUserCredentials().getUsername();
        // The transaction flag tells the manager whether a transaction is already active in this
        // context.
        currencyAttributeManager.save(attribute, username, getContext().isActiveTransaction());
	}

	@Override
	public void saveCurrencyAttributes(Set<CurrencyAttribute> attributes) {
		// Only the set reference is checked; its elements go to the manager as given.
		Preconditions.checkNotNull(attributes);
		currencyAttributeManager.saveSet(attributes, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}
}
