package com.teltavo.model.currency;

import com.teltavo.model.AbstractAttribute;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * <p>
 * CurrencyAttribute is a data type that maps a Double value to every Currency.
 * </p>
 *
 */
public class CurrencyAttribute extends AbstractAttribute<Currency,Double> {

	private static final long serialVersionUID = 1L;
	
	public CurrencyAttribute(String name, Map<Currency, Double> map, LocalDate date) {
		// Uses the name as the description and attaches no tags.
		this(name,name,date,map,null);
	}

	public CurrencyAttribute( String name, String description, LocalDate date, Map<Currency,Double> map, Set<Tag> tags ) {
        // The unit type is always NUMBER for currency attributes, whatever the values mean.
        super(name, description, date, UnitType.NUMBER, map, tags, false);
    }
    
}
