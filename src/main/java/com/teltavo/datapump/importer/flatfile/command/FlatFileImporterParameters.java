/*
 * Holds the settings of one flat-file import as mutable fields with getters and setters, filled
 * from a string multimap by getInstance through the inherited fromStringMultimap. Until set,
 * fields hold their defaults: a comma delimiter, one extended-availability day, a report path
 * under the user's home, false flags and null strings and lists. Two getters derive their answer
 * rather than return a field: isSkipAssetResolution also reads the identifier types, and
 * getAssetAliases swaps null for an empty list and hands out an immutable copy.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.teltavo.resolver.asset.AssetAlias;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class FlatFileImporterParameters extends AbstractStringMultimapCommandParameters {

    /**
     * System property key whose value starts the default report path below.
     */
    private static final String USER_HOME = "user.home";
    private static final String MY_DOCUMENTS = "My Documents";

    private String filePath;
    private char columnDelimiter = ',';
    /**
     * Default report directory under the user's home. For example, with a home of /home/u on Unix
     * it is /home/u/My Documents/Teltavo/Teltavo
     * Portfolio-Analytics/TeltavoPortfolioReports/DataImport.
     */
    private String reportPath = System.getProperty(USER_HOME) + File.separatorChar + MY_DOCUMENTS + File.separator + "Teltavo" + File.separator + "Teltavo Portfolio-Analytics" + File.separator  + "TeltavoPortfolioReports" + File.separator + "DataImport";
    /**
     * Defaults to 1 when the map gives no value.
     */
    private int numberOfAssetIdentifierExtendedAvailabilityDays = 1;
    private String assetResolutionCurrencyCode;
    private String assetResolutionCountryCode;
    private String defaultRiskModelName;
    private String defaultCurrencyCode;
    /**
     * Null until set; isSkipAssetResolution checks for null before reading it, so a null list
     * never makes resolution be skipped.
     */
    private List<String> assetIdentifierTypes;
    /**
     * The three flags default to false, so aggregation happens and both resolutions run unless the
     * map turns them on.
     */
    private boolean aggregateDuplicateAssets;
    private boolean skipAssetResolution;
    private boolean skipCurrencyResolution;
    private List<AssetAlias> assetAliases;
    
    /**
     * Factory method to create the parameters.
     * 
     * @param map The multimap containing the parameters map.
     * @return The importer parameters.
     */
    public static FlatFileImporterParameters getInstance(final Multimap<String, String> map) {
        // A fresh instance is the target of the inherited conversion, so fields the map does not
        // name keep their defaults from the declarations above.
        FlatFileImporterParameters params = new FlatFileImporterParameters();
        // The return value is cast back to this class, so the call must hand back an object of
        // this type.
        return (FlatFileImporterParameters) params.fromStringMultimap(map, params);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public char getColumnDelimiter() {
        return columnDelimiter;
    }

    public void setColumnDelimiter(char columnDelimiter) {
        this.columnDelimiter = columnDelimiter;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public int getNumberOfAssetIdentifierExtendedAvailabilityDays() {
		return numberOfAssetIdentifierExtendedAvailabilityDays;
	}

	public void setNumberOfAssetIdentifierExtendedAvailabilityDays(
			int numberOfAssetIdentifierExtendedAvailabilityDays) {
		this.numberOfAssetIdentifierExtendedAvailabilityDays = numberOfAssetIdentifierExtendedAvailabilityDays;
	}

	public String getAssetResolutionCurrencyCode() {
		return assetResolutionCurrencyCode;
	}

	public void setAssetResolutionCurrencyCode(String assetResolutionCurrencyCode) {
		this.assetResolutionCurrencyCode = assetResolutionCurrencyCode;
	}

	public String getAssetResolutionCountryCode() {
		return assetResolutionCountryCode;
	}

	public void setAssetResolutionCountryCode(String assetResolutionCountryCode) {
		this.assetResolutionCountryCode = assetResolutionCountryCode;
	}

	public boolean isSkipAssetResolution() {
		// Resolution is skipped when the flag is set, or when "teltavo id" is the only identifier
		// type, compared ignoring case. For example, ["Teltavo ID"] gives true, while ["Teltavo ID",
		// "X"] or null gives false.
		if (skipAssetResolution || (getAssetIdentifierTypes() != null && getAssetIdentifierTypes().size() == 1 && getAssetIdentifierTypes().get(0).equalsIgnoreCase("teltavo id"))) {
			return true;
		} else {
			return false;
		}
	}

	public void setSkipAssetResolution(boolean skipAssetResolution) {
		this.skipAssetResolution = skipAssetResolution;
	}

	public List<AssetAlias> getAssetAliases() {
		// A null field reads as an empty list, so callers can loop over the result without a null
		// check.
		if (this.assetAliases == null) {
			return Collections.emptyList();
		}
		// ImmutableList.copyOf returns a copy that cannot be modified and throws
		// NullPointerException if the stored list holds a null element.
		return ImmutableList.copyOf(this.assetAliases);
	}

	public void setAssetAliases(List<AssetAlias> assetAliases) {
        // The caller's list is stored as given; the copy is made only on each read.
        this.assetAliases = assetAliases;
	}
	
	public void setAssetIdentifierTypes(List<String> assetIdentifierTypes) {
		this.assetIdentifierTypes = assetIdentifierTypes;	
	}
	
	public List<String> getAssetIdentifierTypes() {
		// Unlike getAssetAliases, this returns the stored list itself, which may be null.
		return assetIdentifierTypes;
	}

	public boolean isAggregateDuplicateAssets() {
		return aggregateDuplicateAssets;
	}

	public void setAggregateDuplicateAssets(boolean aggregateDuplicateAssets) {
		this.aggregateDuplicateAssets = aggregateDuplicateAssets;
	}

	public String getDefaultRiskModelName() {
		return defaultRiskModelName;
	}

	public void setDefaultRiskModelName(String defaultRiskModelName) {
		this.defaultRiskModelName = defaultRiskModelName;
	}
	
	public String getDefaultCurrencyCode() {
		return defaultCurrencyCode;
	}

	public void setDefaultCurrencyCode(String defaultCurrencyCode) {
		this.defaultCurrencyCode = defaultCurrencyCode;
	}

	public boolean isSkipCurrencyResolution() {
		return skipCurrencyResolution;
	}

	public void setSkipCurrencyResolution(boolean skipCurrencyResolution) {
		this.skipCurrencyResolution = skipCurrencyResolution;
	}
	
}
