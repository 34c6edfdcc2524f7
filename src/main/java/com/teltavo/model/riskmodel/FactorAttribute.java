package com.teltavo.model.riskmodel;

import com.teltavo.model.AbstractAttribute;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;

import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * A factor exposure for a set of assets and single date.
 */
public class FactorAttribute extends AbstractAttribute<String, Double> {
    /**
     * Exposure values are keyed by String and always tagged as UnitType.NUMBER.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct a FactorAttribute.
     * @param name Factor name
     * @param description Factor description
     * @param date date
     * @param values exposure values
     * @param tags tags
     */
    public FactorAttribute(String name, String description, LocalDate date,
			Map<String, Double> values, Set<Tag> tags) {
        super(name, description, date, UnitType.NUMBER, values, tags, false);
    }
}
