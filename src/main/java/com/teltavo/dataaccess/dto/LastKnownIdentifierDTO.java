package com.teltavo.dataaccess.dto;

import java.util.Collections;
import java.util.Map;

import org.joda.time.LocalDate;

public class LastKnownIdentifierDTO extends BaseDTO{

	private static final long serialVersionUID = 6194241702598903295L;

	private String primarysymbol;
	private LocalDate date;
	private Map<String, String> identifiersMap;
	
	public Map<String, String> getIdentifiersMap() {
		// Returns a read-only view, not a copy, so later puts show through it. It throws if no map
		// was ever set.
		return Collections.unmodifiableMap(identifiersMap);
	}

	public void setIdentifiersMap(Map<String, String> identifiers) {
		// Keeps the caller's map itself, so the put methods below modify that same map.
		this.identifiersMap = identifiers;
	}
	
	public String getPrimarySymbol() {
		return primarysymbol;
	}

	public void setPrimarySymbol(String primarysymbol) {
		this.primarysymbol = primarysymbol;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}	
	
	/**
	 * Adds an identifier, replacing any existing value with the same name.
	 */
	public void putIdentifier(String identifierName, String identifierValue) {
		// Requires a map that was set first and that accepts writes.
		identifiersMap.put(identifierName, identifierValue);
	}
	
	/**
	 * Adds all given identifiers, replacing any existing values with the same names.
	 */
	public void putAllIdentifiers(Map<String, String> identifers) {
		identifiersMap.putAll(identifers);
	}	
}
