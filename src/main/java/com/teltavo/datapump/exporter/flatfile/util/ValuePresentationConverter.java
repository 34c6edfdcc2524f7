package com.teltavo.datapump.exporter.flatfile.util;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Converts data value to a different representation
 * prior to creating a value record in an export file.
 */
public class ValuePresentationConverter
{
	/**
	 * ASIS has no case in doConversion, so it returns the value unchanged, just like a name with
	 * no mapping.
	 */
	public enum Conversion {ASIS, PERCENTAGE, ONOFF};
	private static final Logger LOG = Logger.getLogger(ValuePresentationConverter.class);
	
	private final Map<String,Conversion> conversionMap;
	
	public ValuePresentationConverter( Map<String,Conversion> conversionMap )		
	{
		this.conversionMap = conversionMap;
	}

	/**
	 * Operates conversion on a value according to the configuration for the value's name.
	 * 
	 * If valueName doesn't have a configured conversion, the value is returned unchanged.
	 * 
	 * @param valueName name of value as taken from the value record
	 * @param value original value string as taken from the value record, may be null
	 * 
	 * @return converted value, will be an empty string if value was null 
	 */
	public String operate(final String valueName, final String value )
	{
		String converted = "";
		if( value != null )
		{
			converted = value;
			
			// A null map leaves every value unconverted.
			if( conversionMap != null )
			{
				Conversion conv = conversionMap.get(valueName);
				converted = doConversion(conv, valueName, value);
			}
		}
		return converted;
	}
	
	private String doConversion(final Conversion conv, final String valueName, final String value)
	{
		String converted = value;
		if( conv != null )
		{
			switch (conv)
			{
				case PERCENTAGE:
				{
					converted = asPercentage( valueName, value );
					break;
				}
				case ONOFF:
				{
					converted = asOnOff( value );
					break;
				}
			}
		}
		return converted;
	}
	
	private String asPercentage( final String valueName, final String value )
	{
		String returnValue;
		try
		{
			// Multiplies by 100 and prints with Double.toString, so "0.25" becomes "25.0" and
			// results of 10^7 or more come out in exponent form, such as "1.2345678E9".
			Double dbl = Double.parseDouble(value) * 100;
			returnValue = dbl.toString();
		}
		catch( NumberFormatException nfe )
		{
			LOG.error("Unable to parse value name \"" + valueName + "\" as a double for conversion to percentage." );
			returnValue = value;
		}
		return returnValue;
	}
	
	private String asOnOff( final String value )
	{
		// An empty value stays empty; any other text, including "0", becomes "*".
		return value.isEmpty() ? value : "*";
	}
}
