package com.teltavo.datapump.importer.flatfile.command.util;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.teltavo.datapump.importer.result.AssetDetailItem;
import com.teltavo.datapump.importer.result.ResultUtil;
import com.teltavo.datapump.importer.summary.file.FlatFileFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.PortfolioFileSummaryItem;
import com.teltavo.datapump.importer.summary.task.FlatFileTaskSummaryItem;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.resolver.asset.MatchResult;
import com.teltavo.utils.FileHelper;
import com.teltavo.utils.Pair;
import com.teltavo.utils.ParsedFile;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ProgressiveParsedFile;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Utility class for parsing FlatFileCommands data.
 */
public final class FlatFileParseDataUtil {
	/**
	 * Set of tags that prompts an attribute to be divided by 100.
	 */
	public static final Set<Tag> REQUIRED_DIVIDE_BY_100_TAGS = ImmutableSet.of(Tag.DISPLAY_AS_PERCENT);

	/**
	 * Number of duplicate assets found during importation
	 */
	public static int numberOfDuplicateAssets = 0;
	
	/**
	 * Number of assets with missing value in importation
	 */
	public static int numberOfAssetsWithEmptyValues = 0;
	/**
	 * Class logger.
	 */
	private static final Logger LOG = Logger.getLogger(FlatFileParseDataUtil.class);

	/**
	 * Constructor.
	 */
	private FlatFileParseDataUtil() {
		// intentionally empty
	}


	/**
	 * Populate the value for the unit type into the attribute
	 * 
	 * @param attrib Attribute to contain typed values
	 * @param asset Asset name for the value
	 * @param value Value of the unit type from the file. It can be Number, String, Currency Value.
	 * @param currency Parsed Currency from the file. Can be null if the unit type is not Currency Value
	 * @param allowNulls Indicates if nulls should be allowed
	 * @param aggregateDuplicateAssets Indicates whether the values of duplicate assets should be accumulated or not
	 * @param filePath The path to the source flat file
	 * @param lineNumber Line number of the parsed value
	 * @return True if the population was successful, false otherwise.
	 */
	public static boolean populateTypedAttributeValue(Attribute attrib, Asset asset, String value, Currency currency,
			boolean allowNulls, boolean aggregateDuplicateAssets, String filePath, int lineNumber,
			EventHandler<Void> eventHandler, EventFactory<Void> eventFactory) {

		// The symbol is checked up front because every warning built below quotes it.
		Preconditions.checkNotNull(asset, "Asset cannot be null");
		Preconditions.checkNotNull(asset.getSymbol(), "Asset symbol cannot be null");
		Preconditions.checkNotNull(attrib, "Attribute cannot be null");

		// An empty or null cell never changes the attribute. It is either rejected with a warning
		// or counted and accepted as a skipped value.
		if (StringUtils.isEmpty(value)) {

			if (!allowNulls) {
				String message;
				message = "Cannot parse value null or empty value on line:" + lineNumber + ", for attribute " + attrib.getName() + " for asset:"
						+ asset.getSymbol() + " in file:" + filePath + ".";
				
				LOG.warn(message);
				eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
				return false;
			}else {
				numberOfAssetsWithEmptyValues++;
				return true;
			}
		}

		// Membership is tested in the order number, currency value, string. A unit type that is in
		// none of the three sets ends in the IllegalStateException below.
		boolean isDoubleValue = UnitType.DOUBLE_UNITS.contains(attrib.getUnitType());
		boolean isStringValue = UnitType.STRING_UNITS.contains(attrib.getUnitType());
		boolean isCurrencyValue = UnitType.CURRENCY_VALUE_UNITS.contains(attrib.getUnitType());

		if (isDoubleValue) {
			try {
				// With aggregation on, a repeated asset adds the new number to its stored one. For
				// example, a stored 1.5 followed by "2" gives 3.5. numberOfDuplicateAssets counts
				// every repeat, whether it is summed or overwritten.
				if (aggregateDuplicateAssets && attrib.containsAsset(asset) && attrib.get(asset) != null) {
					if(attrib.containsAsset(asset))
						numberOfDuplicateAssets++;
					attrib.put(asset, (Double)attrib.get(asset) + Parser.parseDouble(value));
				} else {
					if(attrib.containsAsset(asset))
						numberOfDuplicateAssets++;
					// Without aggregation, the last line for an asset wins.
					attrib.put(asset, Parser.parseDouble(value));
				}
			} catch (ParseException e) {
				String message;
				message = "Cannot parse value " + value + " on line number:" + lineNumber + " into a number (number unit was specified for this column), for attribute "
						+ attrib.getName() + " for asset:" + asset.getSymbol() + " in file:" + filePath + ".";
				LOG.warn(message);
				eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
				// A value that cannot be parsed is always warned about. Only when nulls are
				// disallowed does it fail the call; otherwise the method goes on to return true.
				if (!allowNulls)
					return false;
				else {

					// With nulls allowed, store null unless aggregation is enabled
					// and the asset already has a previous value.
					if (!aggregateDuplicateAssets || !attrib.containsAsset(asset))
						attrib.put(asset, null);
				}
			}
		} else if (isCurrencyValue) {
			// A currency is required only for currency-value columns, and it is checked before the
			// value is parsed.
			Preconditions.checkNotNull(currency, "Currency cannot be null for Currency unit type");
			try {

				if (aggregateDuplicateAssets && attrib.containsAsset(asset) && attrib.get(asset) != null) {
					if(attrib.containsAsset(asset))
						numberOfDuplicateAssets++;
					// The sum is rebuilt with this line's currency. For example, a stored 100 plus
					// "50" gives CurrencyValue(currency, 150), whatever currency the stored value
					// had.
					attrib.put(asset, new CurrencyValue(currency, ((CurrencyValue) attrib.get(asset)).getValue() + Parser.parseDouble(value)));
				} else {
					if(attrib.containsAsset(asset))
						numberOfDuplicateAssets++;
					attrib.put(asset, new CurrencyValue(currency, Parser.parseDouble(value)));
				}

			} catch (ParseException e) {
				String message;
				message = "Cannot parse value " + value + " on line number:" + lineNumber + " into a currency value (currency value unit was specified for this column), for attribute "
						+ attrib.getName() + " for asset:" + asset.getSymbol() + " in file:" + filePath + ".";
				LOG.warn(message);
				eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
				if (!allowNulls)
					return false;
				else {

					// With nulls allowed, store null unless aggregation is enabled
					// and the asset already has a previous value.
					if (!aggregateDuplicateAssets || !attrib.containsAsset(asset))
						attrib.put(asset, null);
				}
			}
		} else if (isStringValue) {

			if (aggregateDuplicateAssets && attrib.containsAsset(asset)) {
				if(attrib.containsAsset(asset))
					numberOfDuplicateAssets++;
				// Repeated string values are joined with one space and upper-cased. For example,
				// "abc" then "def" gives "ABC DEF".
				attrib.put(asset, attrib.get(asset) + " " + value.toUpperCase());
			} else {
				if(attrib.containsAsset(asset))
					numberOfDuplicateAssets++;
				attrib.put(asset, value.toUpperCase());
			}

		} else {
			// Unknown unit types throw rather than return false, so the caller's import stops.
			throw new IllegalStateException("Error, unknown UnitType " + attrib.getUnitType() + " encountered, cannot continue.");

		}

		// True also covers a value stored as null after a parse failure that nulls allowed.
		return true;
	}

	/**
	 * Divides an attribute's values by 100 if the attribute contains all required tags and its unit type is Number. This is only done if the divide-by-100 option is set in the parameters.
	 * 
	 * @param attrib attribute to adjust values, must be present.
	 * @param eventHandler
	 * @param eventFactory
	 * @param params
	 * @param requireTags some tags must be present in the attribute in order for the values to be adjusted.
	 * @param showWarningIfCriteriaNotMet if adjustment was requested but the attribute does not meet the required tags, unit type being Number, etc. Show a warning to inform users that their values are not adjusted.
	 * @see Analytics#scale(Attribute, double)
	 */
	public static void divideBy100(Attribute<?> attrib, EventHandler<Void> eventHandler, EventFactory<Void> eventFactory, AttributeImporterBaseParameters params, Set<Tag> requireTags,
			boolean showWarningIfCriteriaNotMet) {
		Preconditions.checkNotNull(attrib, "attribute cannot be null");
		Preconditions.checkNotNull(eventFactory, "eventFactory cannot be null");
		Preconditions.checkNotNull(eventHandler, "eventHandler cannot be null");
		Preconditions.checkNotNull(params, "params cannot be null");
		Preconditions.checkNotNull(requireTags, "requireTags cannot be null");

		// When the option is off, this returns silently, even if showWarningIfCriteriaNotMet is
		// set.
		if (!params.isDivideValuesBy100())
			return;

		String message = null;
		// An empty requireTags set passes containsAll, which leaves the NUMBER unit type as the
		// only condition.
		if (attrib.getUnitType().equals(UnitType.NUMBER) && attrib.getTags().containsAll(requireTags)) {
			Attribute<Double> attribDouble = Attribute.cast(attrib, Double.class);
			// Each value is scaled by 0.01, so 250 becomes 2.5. The attribute is cleared and
			// refilled, so its contents become exactly the map Analytics.scale returns.
			Map<Asset, Double> scaled = Analytics.scale(attribDouble, 0.01D);
			attribDouble.clear();
			attribDouble.putAll(scaled);

			message = "Specified option \"divide by 100\" applied, imported values for attribute " + attrib.getName() + " " + attrib.getDate() + " divided by 100. ";
			LOG.info(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
		} else if (showWarningIfCriteriaNotMet) {
			message = "Specified option \"divide by 100\" for attribute " + attrib.getName() + " " + attrib.getDate() + " will be ignored because other parameters or tags are inconsistent with it" +
					" (must be unit type NUMBER and have required tags).";
			LOG.warn(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
		}
	}

	/**
	 * Returns null if the file is missing, unreadable or fails to parse. Only the IOException case
	 * broadcasts an error event; the missing-file case is only logged.
	 */
	public static ParsedFile initParsedFile(String filePath, ParsedFileParameters pfParams, EventHandler<Void> eventHandler, EventFactory<Void> eventFactory) {
		ParsedFile pf = null;

		try {
			// The file may have been swapped for its UNC form, which can itself not exist, so
			// exists() and canRead() are still checked here.
			File file = validateFilePath(filePath);
			// First test the file can be located and exists
			if (file.exists() && file.canRead()) {
				pf = ParsedFile.getInstance(file, pfParams);
			} else {
				String messageForParsedFile;
				messageForParsedFile = "Error locating or reading file " + filePath + ".";

				LOG.error(messageForParsedFile);
			}
		} catch (IOException e) {
			String messageForParsedFile;
			messageForParsedFile = "Error parsing file:" + filePath + " (" + e.getMessage() + ").";
			LOG.error(messageForParsedFile, e);

			eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, messageForParsedFile));
		}

		return pf;
	}

	/**
	 * Opens the given file as a progressive parsed file.
	 * 
	 * @return the parsed file, or null if the file cannot be located, read or parsed
	 */
	public static ProgressiveParsedFile initProgressiveParsedFile(String filePath, ParsedFileParameters pfParams, EventHandler<Void> eventHandler, EventFactory<Void> eventFactory) {
		ProgressiveParsedFile pf = null;

		try {
			File file =  validateFilePath(filePath);
			// First test the file can be located and exists
			if (file.exists() && file.canRead()) {
				pf = ProgressiveParsedFile.getInstance(file, pfParams);
			} else {
				String messageForProgressiveParsedFile;
				messageForProgressiveParsedFile = "Error locating or reading file " + filePath + ".";

				LOG.error(messageForProgressiveParsedFile);
			}
		} catch (IOException e) {
			String messageForProgressiveParsedFile;
			messageForProgressiveParsedFile = "Error parsing file:" + filePath + " (" + e.getMessage() + ").";
			LOG.error(messageForProgressiveParsedFile, e);

			eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, messageForProgressiveParsedFile));
		}

		return pf;
	}
	
	/**
	 * A fallback is attempted only on a Windows JVM and only when the given path does not exist.
	 * It tries FileHelper's UNC form of the path, and the result is returned whether or not that
	 * form exists.
	 */
	private static File validateFilePath(String filePath) {
		File file = new File(filePath);
	    if(!file.exists() && System.getProperty("os.name").indexOf("Win") >= 0) {
	    	file = new File(filePath);
	    	if(!file.exists()) {
	    		LOG.debug("file path not exists: "+ filePath);
	    		String filePathUNC = FileHelper.getUNCpath(filePath);
	    		LOG.debug("Change file path to: "+ filePathUNC);
	    		file = new File(filePathUNC);
	    		LOG.debug("converted unc file exists?: "+ file.exists());
	    	}
	    }
		return file;
	}

	/**
	 * Resolves the asset ID, currency and geography into a set of internal asset IDs.
	 * 
	 * @param resolver The asset resolver that resolves asset into internal asset ID.
	 * @param dataItemName The name of the data item being imported. 
	 * @param fileName File name if importing from a file.
	 * @param lineNumber Line number if importing from a file.
	 * @param assetId Asset Identifier to be resolved.
	 * @param date Date 
	 * @param searchLimit The maximum number of matches.
	 * @param currencyId
	 * @param countryIdInput Country symbol. Can be NULL. Can be "Country ID in Suffix" in which case this method will attempt to parse country ID into assetId itself. In this case, country symbol can only occur at the very end
	 *            of assetId and are separated by hyphen symbol.
	 * @param identifierTypes
	 * @return The event message and the asset detail item of the match.
	 */
	public static Pair<String, AssetDetailItem> resolveAsset(IAssetResolver resolver, String dataItemName, String fileName, int lineNumber, String assetId, LocalDate date, int searchLimit,
			String currencyId, String countryIdInput, List<String> identifierTypes) {
		// Attempt to bifurcate assetId and countryId if we are trying to find the country symbol from assetId suffix.
		String assetIdentifier = assetId;
		String countryId = countryIdInput;
		// With the suffix marker, the marker itself is never sent as a country. The country comes
		// from the text after the last hyphen when that text is exactly two characters. "IBM-US"
		// gives id "IBM" and country "US". "ABC-USA" and "ABC" keep the whole id and send no
		// country.
		if (countryIdInSuffix(countryIdInput)) {
			countryId = null;

			int hyphenIndex = assetIdentifier.lastIndexOf('-');
			if (hyphenIndex != -1 && (hyphenIndex < (assetIdentifier.length() - 1)) &&
					(assetIdentifier.substring(hyphenIndex + 1)).length() == 2) {
				countryId = assetIdentifier.substring(hyphenIndex + 1);
				assetIdentifier = assetIdentifier.substring(0, hyphenIndex);
			}
		}

		// Obtain matches of the asset identifier
		Map<String, String> query = new HashMap<String, String>();
		// Only the id is upper-cased; currency and country go into the query as given.
		query.put("id", assetIdentifier.toUpperCase());

		// Null or empty currency and country are left out of the query rather than sent as blank
		// filters.
		if (!StringUtils.isEmpty(currencyId))
			query.put("market.Currency", currencyId);

		if (!StringUtils.isEmpty(countryId))
			query.put("market.Country", countryId);

		MatchResult result = resolver.matchAsset(query, date, identifierTypes, searchLimit);

		String optionalId = getOptionalId(currencyId, countryId);

		// The original assetId, suffix included, is used for messages, not the split identifier.
		return ResultUtil.buildEventMessageAndAssetDetailItem(dataItemName, date, fileName, lineNumber, assetId, optionalId, result);
	}

	/**
	 * Construct the optionalIdentifier object (ID of country and currency).
	 * @param currencyId Currency symbol
	 * @param countryId Country symbol
	 * @return Optional identifier object representing the IDs of country and currency.
	 */
	protected static String getOptionalId(String currencyId, String countryId) {
		// Country comes before currency with no separator: "US" and "USD" give "USUSD", and two
		// nulls give "".
		String optionalId;
		if (countryId == null) {
			optionalId = currencyId;
		} else {
			if (currencyId == null) {
				optionalId = countryId;
			} else {
				optionalId = countryId + currencyId;
			}
		}

		return optionalId == null ? "" : optionalId;
	}

	/**
	 * Returns a boolean that indicates whether country symbol is present in the suffix of asset ID or not.
	 * @param countryID Input country symbol
	 * @return true or false
	 */
	private static boolean countryIdInSuffix(String countryID) {
		// Only an exact, case-sensitive match of the marker text counts.
		return "Country ID in Suffix".equals(countryID);
	}

	/**
	 * Log and broadcast the given asset detail item. Unaccepted matches will be logged.
	 * 
	 * @param assetDetailItemPair The asset detail item to log and broadcast.
	 * @param log Logger to use for logging.
	 * @param eventHandler Handles events generated by the importer.
	 * @param eventFactory Factory for creating events for the importer.
	 */
	public static void logAndBroadcastAssetDetailItem(Pair<String, AssetDetailItem> assetDetailItemPair, Logger log, EventHandler<Void> eventHandler, EventFactory<Void> eventFactory) {
		// Accepted matches produce nothing; every other match status is logged and broadcast as a
		// warning.
		if (assetDetailItemPair.getSecond().getMatchStatus() != AssetDetailItem.MatchStatus.Accepted) {
			log.warn(assetDetailItemPair.getFirst());
			eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, assetDetailItemPair.getFirst()));
		}
	}

	/**
	 * This method returns a FlatFileTaskSummaryItem object that represents information about a task run.
	 * 
	 * @param taskSummaryItem the source summary item to append any new values to. May be null to create a new one.
	 * @param taskName the name of the task
	 * @param numberOfFilesRequested the number of files requested for import for this task run
	 * @param numberOfFilesImported the number of files imported for this task run
	 * @return a FlatFileTaskSummaryItem object that represents information about a task run
	 */
	public static FlatFileTaskSummaryItem createFlatFileTaskSummaryItem(FlatFileTaskSummaryItem taskSummaryItem, String taskName, int numberOfFilesRequested, int numberOfFilesImported) {
		// A supplied item is mutated and returned, with name, counts and run date overwritten. The
		// run date is today's date in the JVM's default time zone.
		FlatFileTaskSummaryItem resultItem = taskSummaryItem;
		if (resultItem == null)
			resultItem = new FlatFileTaskSummaryItem();

		resultItem.setTaskName(taskName);
		resultItem.setNumberOfFilesRequested(numberOfFilesRequested);

		resultItem.setNumberOfFilesImported(numberOfFilesImported);

		// Capture the run date
		resultItem.setDateTimeRun(new LocalDate());

		return resultItem;
	}
	
	/**
	 * This method returns a FlatFileFileSummaryItem object that represents information about data item
	 * 
	 * @param attrib the source attribute for which to obtain values for the summary item
	 * @param fileName the name of the file with which the data item values were obtained
	 * @param assetsRejected number of assets rejected during parsing
	 * @return a FlatFileFileSummaryItem object that represents information about the data item
	 */
	public static FlatFileFileSummaryItem createSummaryItem(Attribute<?> attrib, String fileName, int assetsRejected) {
		// The loaded count is the attribute's current size. getLongAndShortAndNetValues removes
		// null-valued assets from the same attribute, so the count depends on whether that ran
		// first.
		PortfolioFileSummaryItem summaryItem = new PortfolioFileSummaryItem();
		
		summaryItem.setDataItemDate(attrib.getDate());
		summaryItem.setDataItemName(attrib.getName());
		summaryItem.setFileName(fileName);
		
		summaryItem.setNumAssetsLoaded(attrib.size());
		summaryItem.setNumAssetsRejected(assetsRejected);
		
		return summaryItem;
	}
	
	/**
	 * This method returns a PortfolioFileSummaryItem object that represents information about data item
	 * 
	 * @param attrib the source attribute for which to obtain values for the summary item
	 * @param fileName the name of the file with which the data item values were obtained
	 * @param assetsRejected number of assets rejected during parsing
	 * @param netMarketValue the net market value of the portfolio for the associated attribute for the date of the attribute
	 * @param longValue the long value of the portfolio for the associated attribute for the date of the attribute
	 * @param shortValue the short value of the portfolio for the associated attribute for the date of the attribute
	 * @return a PortfolioFileSummaryItem object that represents information about the data item
	 */
	public static PortfolioFileSummaryItem createHoldingsSummaryItem(Attribute<?> attrib, String fileName, int assetsRejected, double netMarketValue, double longValue, double shortValue) {
		PortfolioFileSummaryItem summaryItem = new PortfolioFileSummaryItem();
		
		summaryItem.setDataItemDate(attrib.getDate());
		summaryItem.setDataItemName(attrib.getName());
		summaryItem.setFileName(fileName);
		
		summaryItem.setNumAssetsLoaded(attrib.size());
		summaryItem.setNumAssetsRejected(assetsRejected);
		
		summaryItem.setNetMarketValue(netMarketValue);
		summaryItem.setLongValue(longValue);
		summaryItem.setShortValue(shortValue);
		
		return summaryItem;
	}
	
	/**
	 * Helper method to obtain the long, short, and net values for the specified date.
	 * 
	 * @param dc the data controller used to obtain the price and exchange rate information
	 * @param attrib the holdings attribute for which to obtain long and short values
	 * @param baseCurrency the base currency used to obtain exchange rate values
	 * @return a PortfolioFileSummaryItem that contains the long, short, and net values, left unset if they cannot be computed
	 */
	@SuppressWarnings("unchecked")
	public static PortfolioFileSummaryItem getLongAndShortAndNetValues(IDataController dc, Attribute<?> attrib, Currency baseCurrency, EventHandler<Void> eventHandler, EventFactory<Void> eventFactory) {
		PortfolioFileSummaryItem summaryItem = new PortfolioFileSummaryItem();
		
		//Market price data and exchange rates are needed to determine long/short values
		//Attempt to obtain them if available and create the summary item
		Attribute<CurrencyValue> prices = Attribute.cast(dc.getAttribute("market.Price", attrib.getDate()), CurrencyValue.class);
		CurrencyAttribute exchangeRates = dc.getCurrencyAttribute("Exchange Rate", attrib.getDate());

		// Remove any nulls directly onto the parsed file attribute. 
		if (attrib.containsValue(null)) {
			for (Asset a : attrib.getAssets()) {
				if (attrib.get(a) == null) {
					attrib.remove(a);
				}
			}
		}

		// All three inputs are required. If any is missing, the long, short and net fields are
		// left unset.
		if (prices != null && exchangeRates != null && baseCurrency != null) {
			try {
				Attribute<Double> baseCurrencyValues = Analytics.computeBaseCurrencyAttribute(attrib, prices, exchangeRates, baseCurrency);
				summaryItem.setLongValue(Analytics.computeLongValue(baseCurrencyValues));
				summaryItem.setShortValue(Analytics.computeShortValue(baseCurrencyValues));
				summaryItem.setNetMarketValue(Analytics.computeNetValue(baseCurrencyValues));
			} catch (AssetPriceNotFoundException ex) {
				String message = "Price for asset(s) " + ex.getMissingAssetSymbols() + " for date " + attrib.getDate()
				+ " cannot be found, unable to compute long/short/net values for attribute " + attrib.getName() + ".";
				LOG.warn(message);
				eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));		
			}
		} else {
			// Each check overwrites the message, so only one cause is reported. Base currency
			// takes precedence over exchange rates, and exchange rates over prices.
			String message = null;
			if (prices == null) {
				message = "Prices attribute for date " + attrib.getDate()
				+ " cannot be found, unable to compute long/short/net values for attribute " + attrib.getName() + ".";
			}
			if (exchangeRates == null) {
				message = "Exchange rates attribute for date " + attrib.getDate()
				+ " cannot be found, unable to compute long/short/net values for attribute " + attrib.getName() + ".";
			}
			if (baseCurrency == null) {
				message = "Base currency is not present, unable to compute long/short/net values for attribute " + attrib.getName() + " for date " + attrib.getDate() + ".";
			}
			LOG.warn(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
		}
		
		// A new item is always returned, never null, even when nothing could be computed.
		return summaryItem;
	}
}
