/*
 * Holds the parameters for a multi-composite import: the flat-file parameters plus a pattern for
 * the date in the file name and a unit type. getInstance fills a new instance from a string
 * multimap through the inherited fromStringMultimap and casts the returned object back.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.google.common.collect.Multimap;

public class MultiCompositeImporterParameters extends FlatFileImporterParameters {

	/**
	 * This default applies unless the multimap supplies a value. The parse command passes it to
	 * MultiCompositeAssetFile.
	 */
	private String filenameDateFormat = "yyyyMMdd";

	private String unitType;

	public static MultiCompositeImporterParameters getInstance(Multimap<String, String> map) {
		MultiCompositeImporterParameters params = new MultiCompositeImporterParameters();
		return (MultiCompositeImporterParameters) params.fromStringMultimap(map, params);
	}

	public String getFilenameDateFormat() {
		return filenameDateFormat;
	}

	public void setFilenameDateFormat(String filenameDateFormat) {
		this.filenameDateFormat = filenameDateFormat;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
}
