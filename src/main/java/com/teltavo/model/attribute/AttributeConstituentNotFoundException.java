/*
 * Error for an asset that has no value in an attribute; its message names the asset's symbol and
 * the attribute's name and date.
 */
package com.teltavo.model.attribute;

import com.teltavo.model.AbstractModelEntityNotFoundException;
import com.teltavo.model.asset.Asset;

/**
 * Raised when an asset has no value in an attribute.
 */
public class AttributeConstituentNotFoundException extends AbstractModelEntityNotFoundException {

    private static final long serialVersionUID = 1L;

    public AttributeConstituentNotFoundException(Attribute<?> att, Asset missing) {
        // Passes a null cause.
        super("Asset '" + missing.getSymbol() + "' not found in attribute '" + att.getName() + "'" + " on [" + att.getDate() + "]", null);
    }
}
