/*
 * Reads portfolio importer settings from a string multimap, adding reference value type and file
 * format to the inherited single-format parsing. getInstance creates an empty instance and fills
 * it through fromStringMultimap.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.teltavo.command.IStringMultimapCommandParameters;
import com.teltavo.model.account.ReferenceValueType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multimap;

import java.util.Collection;

public class PortfolioImporterParameters extends AttributeImporterSingleFormatParameters
{
	public static enum PortfolioImportFormat
	{
		BACKTEST, BARRA, FACTSET, AEGIS
	}

	public static PortfolioImporterParameters getInstance(Multimap<String, String> map)
	{
		PortfolioImporterParameters params = new PortfolioImporterParameters();
		return (PortfolioImporterParameters) params.fromStringMultimap(map, params);
	}

	private String portfolioReturnsFilePath;

	@Override
	public AbstractStringMultimapCommandParameters fromStringMultimap(Multimap<String, String> map, IStringMultimapCommandParameters params)
	{
		Preconditions.checkNotNull(map, "map is required");
		PortfolioImporterParameters paramsLocal = (PortfolioImporterParameters) super.fromStringMultimap(map, params);

		// The camelCase key takes precedence over the lowercase key, and only its first value is
		// read.
		String referenceValueTypeKey = map.containsKey("referenceValueType") ? "referenceValueType" : "referencevaluetype";
		if (map.containsKey(referenceValueTypeKey))
		{
			String referenceValueTypeString = Iterators.get(map.get(referenceValueTypeKey).iterator(), 0);
			if (referenceValueTypeString != null)
			{
				// Matching is case-insensitive against each constant's toString. Any other text
				// sets the type to null rather than keeping the inherited value.
				if (referenceValueTypeString.equalsIgnoreCase(ReferenceValueType.ABSOLUTE_VALUE.toString()))
				{
					paramsLocal.setReferenceValueType(ReferenceValueType.ABSOLUTE_VALUE);
				}
				else if (referenceValueTypeString.equalsIgnoreCase(ReferenceValueType.LONG_VALUE.toString()))
				{
					paramsLocal.setReferenceValueType(ReferenceValueType.LONG_VALUE);
				}
				else if (referenceValueTypeString.equalsIgnoreCase(ReferenceValueType.SHORT_VALUE.toString()))
				{
					paramsLocal.setReferenceValueType(ReferenceValueType.SHORT_VALUE);
				}
				else if (referenceValueTypeString.equalsIgnoreCase(ReferenceValueType.NET_VALUE.toString()))
				{
					paramsLocal.setReferenceValueType(ReferenceValueType.NET_VALUE);
				}
				else
				{
					paramsLocal.setReferenceValueType(null);
				}
			}
		}

		// Either spelling of the key triggers parsing; getFileType then picks the value.
		if(map.containsKey("filetype")||map.containsKey("fileType"))
		{
			String  portfolioImportFormatString = getFileType(map);
			// The text is upper-cased, so "barra" gives BARRA. An unknown name makes valueOf throw
			// IllegalArgumentException.
			PortfolioImportFormat value = PortfolioImportFormat.valueOf(portfolioImportFormatString.toUpperCase());
			paramsLocal.setFileType(value);
		}

		return paramsLocal;
	}

	/**
	 * Returns the first fileType value, or the first filetype value when fileType has none. It is
	 * called only after one of the keys is known to exist.
	 */
	private String getFileType(Multimap<String, String> map)
	{
		Collection<String> collection = map.get("fileType");
		collection = collection != null && !collection.isEmpty() ? collection : map.get("filetype");
		return  Iterators.get(collection .iterator(), 0);
	}

	public String getPortfolioReturnsFilePath()
	{
		return portfolioReturnsFilePath;
	}

	public void setPortfolioReturnsFilePath(String portfolioReturnsFilePath)
	{
		this.portfolioReturnsFilePath = portfolioReturnsFilePath;
	}
}
