/*
 * Serves and stores factor attributes by null-checking required arguments and forwarding to the
 * injected FactorAttributeManager. The header-based lookup, date listing, saves and deletes pass
 * the current username from the context. The name-and-date lookup, header listings and name or tag
 * queries call the manager without one. Saves and deletes also pass the context's
 * active-transaction flag, and cache clearing is handed to the manager.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerFactorAttribute;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.FactorAttributeManager;
import com.teltavo.model.Tag;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * @see IDataControllerFactorAttribute
 */
public final class DataControllerFactorAttribute extends AbstractDataController implements IDataControllerFactorAttribute {

	/**
	 * The single collaborator for all reads, writes and cache clearing; it is assigned once by
	 * injection.
	 */
	private final FactorAttributeManager factorAttributeManager;

	@Inject
	private DataControllerFactorAttribute(FactorAttributeManager factorAttributeManager) {
		this.factorAttributeManager = factorAttributeManager;
	}

	@Override
	public void saveFactorAttribute(FactorAttribute factorAttribute) {
		Preconditions.checkNotNull(factorAttribute);
		factorAttributeManager.save(factorAttribute,getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}

	@Override
	public FactorAttribute getFactorAttribute(String factorAttributeName, LocalDate factorAttributeDate) {
		// The date is checked before the name, so when both are null the exception names
		// factorAttributeDate.
		Preconditions.checkNotNull(factorAttributeDate, "factorAttributeDate");
		Preconditions.checkNotNull(factorAttributeName, "factorAttributeName");
		// This overload of getFromHeader takes the name and date directly and receives no
		// username.
		return factorAttributeManager.getFromHeader(factorAttributeName, factorAttributeDate);
	}

	@Override
	public SortedSet<FactorAttribute> getFactorAttributeHeaders(@Nullable String factorAttributeName, @Nullable LocalDate startDate,
			@Nullable LocalDate endDate) {
		// Every filter is optional, and nulls go straight to the manager.
		return factorAttributeManager.getHeaders(factorAttributeName, startDate, endDate);
	}

	@Override
	public SortedSet<String> getFactorAttributeNames() {
		return factorAttributeManager.getNames();
	}

	@Override
	public SortedSet<FactorAttribute> getFactorAttributeHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		Preconditions.checkNotNull(tag, "tag");
		return factorAttributeManager.getHeadersForTag(tag, startDate, endDate);
	}

	@Override
	public FactorAttribute getFactorAttribute(FactorAttribute attributeHeader) {
		// The header is forwarded together with the current username, unlike the name-and-date
		// lookup, which passes none.
		return factorAttributeManager.getFromHeader(attributeHeader, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<LocalDate> getFactorAttributeDates(@Nullable String attributeName, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		// Null name or dates are forwarded as given, together with the caller's username.
		return factorAttributeManager.getDatesPresent(attributeName, startDate, endDate, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<String> getFactorAttributeNamesForTag(Tag tag) {
		Preconditions.checkNotNull(tag, "tag");
		return factorAttributeManager.getNamesForTag(tag);
	}

	@Override
	public Set<Tag> getTagsForFactorAttributeName(String name) {
		Preconditions.checkNotNull(name,"name");
		return factorAttributeManager.getTagsForName(name);
	}

	@Override
	public void saveFactorAttributes(Set<FactorAttribute> attributes) {
		Preconditions.checkNotNull(attributes, "attributes");
		// Only the set reference is checked; the username and transaction flag accompany the whole
		// set in one manager call.
		factorAttributeManager.saveSet(attributes, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}

	@Override
	public void clearCaches() {
		factorAttributeManager.clearCaches();
	}

	@Override
	public void deleteFactorAttribute(String name, LocalDate date) {
		// Name and date are forwarded as given, along with the username and the transaction flag.
		factorAttributeManager.delete(name, date, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}

	@Override
	public void deleteFactorAttribute(String name) {
		// Differs from the dated form only in passing null as the date to the same manager delete.
		factorAttributeManager.delete(name, null, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}
}
