/*
 * Reports that a currency is missing from a currency attribute, keeping both for callers. The
 * message names the currency ID, the attribute name and its date.
 */
package com.teltavo.model.currency;

import com.teltavo.model.AbstractModelEntityNotFoundException;

public class CurrencyAttributeConstituentNotFoundException extends AbstractModelEntityNotFoundException {
	
	private static final long serialVersionUID = 1L;
	
	private final CurrencyAttribute attribute;
	private final Currency missingCurrency;
	
	public CurrencyAttributeConstituentNotFoundException (CurrencyAttribute att, Currency missing) {
		// Passes a null cause.
		this(att, missing, null);
	}
	
	public CurrencyAttributeConstituentNotFoundException (CurrencyAttribute att, Currency missing, Throwable parent) {
		// `att` and `missing` must not be null, because the message calls methods on both.
		super("Currency '" + missing.getID() + "' not found in currency attribute '" + att.getName()+ "'" + " on ["+att.getDate().toString()+"]", parent);
		this.attribute = att;
		this.missingCurrency = missing;
	}
	
	public CurrencyAttribute getCurrencyAttribute() {
		return this.attribute;
	}

	public Currency getMissingCurrency () {
		return this.missingCurrency;
	}
}
