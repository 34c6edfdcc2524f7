package com.teltavo.ati.table;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.model.UnitType;
import com.teltavo.model.attribute.Attribute;

/**
 * This {@link EvaluationException} class is for indicating that an attribute unit is invalid.
 *
 */
public class InvalidAttributeUnitException extends EvaluationException
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The invalid unit
	 */
	private final UnitType unit;
	/**
	 * The attribute on which the unit was requested.
	 */
	private final Attribute<?> attribute;

	/**
	 * Creates an instance of this class.
	 * @param att the attribute
	 * @param unit the unit that was invalid
	 * @param context the {@link AnalyticsContext} in which this exception occurred
	 * @param catalogInstance the {@link Analytic}
	 */
	public InvalidAttributeUnitException(Attribute<?> att, UnitType unit,AnalyticsContext context,Analytic<?, ?> catalogInstance)
	{
		// unit and att must be non-null, since their names are read to build the message. A null
		// fails with NullPointerException instead of this exception.
		super("Invalid unit '" + unit.getName() + "' for attribute '" + att.getName() + "'",context,catalogInstance);
		this.unit = unit;
		this.attribute = att;
	}
	
	/**
	 * @return the invalid unit 
	 */
	public UnitType getUnit()
	{
		return unit;
	}

	/**
	 * @return the attribute on which the unit was requested
	 */
	public Attribute<?> getAttribute()
	{
		return attribute;
	}
}
