/*
 * Writes CSV import logs and turns asset match results into log messages and detail rows for
 * flat-file imports. The three public report writers share one pattern: resolve and create the
 * output directory, build a file name, open the file for appending, and write a header only when
 * the file did not exist beforehand. The summary and asset detail writers choose their header and
 * columns from the result's import type, while the composite writer uses one fixed layout.
 * buildEventMessageAndAssetDetailItem classifies a MatchResult as accepted or rejected, and hands
 * cases with only partial matches to checkPartialMatches.
 */
package com.teltavo.datapump.importer.result;

import au.com.bytecode.opencsv.CSVWriter;

import com.teltavo.datapump.importer.summary.file.FlatFileFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.IFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.PortfolioFileSummaryItem;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.resolver.asset.MatchDetail;
import com.teltavo.resolver.asset.MatchResult;
import com.teltavo.utils.Pair;
import com.teltavo.utils.StringHelper;
import com.teltavo.utils.StringInterpolator;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Holds only static helpers, and the private constructor prevents instances.
 */
public final class ResultUtil {
	
  private static final Logger LOG = Logger.getLogger(ResultUtil.class);
	
	private static final String CSV_FILE_EXT = ".csv";
	private static final String COMMA = ",";
	private static final String DASH = "-";
	/**
	 * Wraps one value in braces followed by a space, so values appended in a loop read as {a} {b}
	 * with a trailing space.
	 */
	private static final String WRAP_WITH_CURLY = "{%s} ";
  private static final String SPACE = " ";
  /**
   * Replacement used by formatIdentifiers for each comma in a printed identifier map.
   */
  private static final String REPLACE_STRING = " |";
	
	/**
	 * Quoted letters are literal text, so a time of hour 9, minute 5, second 7 renders its time
	 * part as 09h05m07s; the underscore separates it from the date part.
	 */
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd_HH'h'mm'm'ss's'";
	
	/**
	 * Eight columns, in the same order as the cells added per item in writePortfolioSummary.
	 */
	private static final String[] PORTFOLIO_SUMMARY_HEADER = {"Portfolio", "Date", "Input File", "Assets Loaded", "Assets Rejected", "Total Net Market Value", "Total Long Value", "Total Short Value"};
	private static final String[] GENERIC_ATTRIBUTE_SUMMARY_HEADER = {"Attribute", "Date", "Input File", "Assets Loaded", "Assets Rejected"};
	private static final String[] GENERIC_COMPOSITE_SUMMARY_HEADER = {"Composite File", "Date", "Input File", "Assets Loaded", "Assets Rejected"};
	
	private static final String[] PORTFOLIO_ASSET_DETAIL_HEADER = { "Portfolio", "Date", "Input File", "Line #", "Input ID", "Optional ID", "Status", "Match Type", "Matched Date" };
	private static final String[] GENERIC_ATTRIBUTE_ASSET_DETAIL_HEADER = { "Attribute", "Date", "Input File", "Line #", "Input ID", "Optional ID", "Status", "Match Type", "Matched Date" };	
	/**
	 * This header has no Status column, because writeAssetDetailReport skips the status cell for
	 * MULTI_COMPOSITE results.
	 */
	private static final String[] GENERIC_COMPOSITE_ASSET_DETAIL_HEADER = { "Composite", "Date", "Input File", "Line #", "Input ID", "Optional ID", "Match Type", "Matched Date" };
	/**
	 * Used only by writeCompositeAssetDetailReport, whose rows add these eight cells in this
	 * order.
	 */
	private static final String[] COMPOSITE_ASSET_DETAIL_HEADER = { "Composite Name", "Date", "Input File", "Input ID", "Status", "Reason for rejection", "Constituents Accepted", "Constituents Rejected"};
		
	private ResultUtil() {}
	
	public static void writeSummaryReport(String taskName, LocalDateTime date, FlatFileImportResult result, String outputDir, boolean includeTimestampInFilename) throws IOException {		
		String filePath = validateOutputDirFile(outputDir);
		String outputFile = getFilename(filePath, "summarylog", taskName, date, includeTimestampInFilename);
		File f = new File(outputFile);
		// Must be read before getCSVWriter, because opening a FileWriter creates the file, and
		// exists() would then always be true and no header would ever be written.
		boolean headerIsNeeded = !f.exists();
	  CSVWriter writer = getCSVWriter(f);
		try {
		// An unknown import type throws after the file has already been opened; the finally block
		// still closes the writer.
		if (result.getImportType().equals(ImportType.PORTFOLIO)) {
		  writePortfolioSummary(writer, result, headerIsNeeded);
		} else if (result.getImportType().equals(ImportType.GENERIC_ATTRIBUTE)) {
			writeAttributeSummary(writer, result, headerIsNeeded);
		} else if (result.getImportType().equals(ImportType.MULTI_COMPOSITE)) {
			writeCompositeSummary(writer, result, headerIsNeeded);
		} else {
		  throw new IllegalStateException("Uknown ImportType, cannot continue - " + result.getImportType());
		}
		} finally {
		  writer.close();
		}
	}

  /**
   * The FileWriter is wrapped, not kept separately, so closing the returned CSVWriter is how
   * callers release the file.
   */
  private static CSVWriter getCSVWriter(File f) throws IOException {
    FileWriter fileWriter = new FileWriter(f, true); //will append to existing file. This file will *not* be overwritten if it already exists.
    return new CSVWriter(fileWriter, ',');
  }

  /**
   * Writes one five-cell row per file summary item. Each item is cast to FlatFileFileSummaryItem
   * to reach the counts, so any other IFileSummaryItem type here throws ClassCastException.
   */
  private static void writeCompositeSummary(CSVWriter writer, FlatFileImportResult result, boolean headerIsNeeded) {
    if (headerIsNeeded) {
      writer.writeNext(GENERIC_COMPOSITE_SUMMARY_HEADER);
    }
    for (IFileSummaryItem compositeItem: result.getFileSummaryItems()) {
      List<String> compositeEntries = Lists.newArrayList();
      compositeEntries.add(compositeItem.getDataItemName());
      // A missing date becomes an empty cell, which keeps the row the same width as the header.
      compositeEntries.add(compositeItem.getDataItemDate()!=null?compositeItem.getDataItemDate().toString():"");
      compositeEntries.add(compositeItem.getFileName());
      FlatFileFileSummaryItem flatFileItem = (FlatFileFileSummaryItem)compositeItem;
      compositeEntries.add(String.valueOf(flatFileItem.getNumAssetsLoaded()));
      compositeEntries.add(String.valueOf(flatFileItem.getNumAssetsRejected()));
      writer.writeNext(compositeEntries.toArray(new String[compositeEntries.size()]));
    }
  }

  private static void writeAttributeSummary(CSVWriter writer, FlatFileImportResult result, boolean headerIsNeeded) {
    if (headerIsNeeded) {
      writer.writeNext(GENERIC_ATTRIBUTE_SUMMARY_HEADER);
    }
    for (IFileSummaryItem item : result.getFileSummaryItems()) {
      List<String> entries = Lists.newArrayList();
      entries.add(item.getDataItemName()); // attribute name
      entries.add(item.getDataItemDate()!=null?item.getDataItemDate().toString():"");
      entries.add(item.getFileName()); // flat file name
      // Name, date and file name come from the interface; only the counts need the concrete type.
      FlatFileFileSummaryItem flatFileItem = (FlatFileFileSummaryItem)item;
      entries.add(String.valueOf(flatFileItem.getNumAssetsLoaded()));
      entries.add(String.valueOf(flatFileItem.getNumAssetsRejected()));
      writer.writeNext(entries.toArray(new String[entries.size()]));
    }
  }
	
	/**
	 * Casts every item to PortfolioFileSummaryItem before reading any field, so the whole method
	 * depends on the result holding portfolio items. The numeric values are written with
	 * String.valueOf in the order of the portfolio header.
	 */
	private static void writePortfolioSummary(CSVWriter writer, FlatFileImportResult result, boolean headerIsNeeded) {
    if (headerIsNeeded) {
      writer.writeNext(PORTFOLIO_SUMMARY_HEADER);
    }
    for (IFileSummaryItem item : result.getFileSummaryItems()) {
			List<String> entries = Lists.newArrayList();
			PortfolioFileSummaryItem holdingsItem = (PortfolioFileSummaryItem)item;
			entries.add(holdingsItem.getDataItemName()); // portfolio name
			entries.add(holdingsItem.getDataItemDate()!=null?holdingsItem.getDataItemDate().toString():"");
			entries.add(holdingsItem.getFileName()); // flat file name
			entries.add(String.valueOf(holdingsItem.getNumAssetsLoaded()));
			entries.add(String.valueOf(holdingsItem.getNumAssetsRejected()));
			entries.add(String.valueOf(holdingsItem.getNetMarketValue()));
			entries.add(String.valueOf(holdingsItem.getLongValue()));
			entries.add(String.valueOf(holdingsItem.getShortValue()));
			writer.writeNext(entries.toArray(new String[entries.size()]));
		}
	}

	/**
	 * Returns the path after StringInterpolator.resolve, not the raw argument, and callers build
	 * file names from it. mkdirs also creates missing parent directories. If creation fails, the
	 * exception shows both the raw and the resolved path. A path that exists as a regular file
	 * passes this check unchanged.
	 */
	private static String validateOutputDirFile(String outputDir) {
		String outputPath = StringInterpolator.resolve(outputDir);
		File outputDirFile = new File(outputPath);
		if (!outputDirFile.exists()) {
      boolean create = outputDirFile.mkdirs();
      if (!create) {
				throw new IllegalStateException("Output directory " + outputDir + "( resolved to: " + outputPath + ") does not exist, and cannot be created.");
      }
		}
		return outputPath;
	}
	
  /**
   * Writes one row per asset detail item. The import type only selects the header, plus whether a
   * status cell is included.
   */
  public static void writeAssetDetailReport(String taskName, LocalDateTime date, FlatFileImportResult result, String outputDir, boolean includeTimestampInFilename) throws IOException {
    String filePath = validateOutputDirFile(outputDir);
    String outputFile = getFilename(filePath, "assetlog", taskName, date, includeTimestampInFilename);
    File f = new File(outputFile);
    boolean headerIsNeeded = !f.exists();
    CSVWriter writer = getCSVWriter(f);
    try {
    // The import type is checked against the known values only when a header is written; for an
    // existing file, rows are appended for any type.
    if (headerIsNeeded) {
      if (result.getImportType().equals(ImportType.PORTFOLIO)) {
        writer.writeNext(PORTFOLIO_ASSET_DETAIL_HEADER);
      } else if (result.getImportType().equals(ImportType.GENERIC_ATTRIBUTE)) {
        writer.writeNext(GENERIC_ATTRIBUTE_ASSET_DETAIL_HEADER);
      } else if (result.getImportType().equals(ImportType.MULTI_COMPOSITE)) {
        writer.writeNext(GENERIC_COMPOSITE_ASSET_DETAIL_HEADER);
      } else {
        throw new IllegalStateException("Uknown ImportType, cannot continue - " + result.getImportType());
      }
    }
    for (AssetDetailItem item : result.getAssetDetailItems()) {
      List<String> entries = Lists.newArrayList();
      entries.add(item.getDataItemName());
      // A null data item date becomes an empty cell, as does a null match status or matched date
      // below.
      entries.add(item.getDataItemDate()!=null?item.getDataItemDate().toString():"");
      entries.add(item.getInputSourceFile());
      entries.add(String.valueOf(item.getLineNumber()));
      entries.add(item.getInputIdentifier());
      entries.add(item.getOptionalInputIdentifier());
      // MULTI_COMPOSITE rows get eight cells, matching GENERIC_COMPOSITE_ASSET_DETAIL_HEADER; the
      // other types get nine, including Status.
      if (!result.getImportType().equals(ImportType.MULTI_COMPOSITE)) {
        entries.add(item.getMatchStatus()!=null?item.getMatchStatus().toString():"");
      }
      entries.add(item.getMatchType());
      entries.add(item.getMatchedDate()!=null?item.getMatchedDate().toString():"");
      writer.writeNext(entries.toArray(new String[entries.size()]));
    }
    } finally {
      writer.close();
    }
  }
  
  /**
   * For name Daily, suffix assetlog and includeTimestamp false, the result is outputDir joined
   * with Daily--assetlog.csv. With a timestamp it is Daily-<timestamp>-assetlog.csv. Without a
   * timestamp every run writes to the same file, and rows accumulate through append mode. date is
   * read only when includeTimestamp is true.
   */
  public static String getFilename(String outputDir, String suffix, String name, LocalDateTime date, boolean includeTimestamp){
    String timestamp = includeTimestamp ? date.toString(TIMESTAMP_FORMAT) : "";
    return FilenameUtils.concat(outputDir, StringHelper.getUTFConvertedFileName(name) + DASH + timestamp + DASH + suffix + CSV_FILE_EXT);
  }

  /**
   * Returns the message and detail item as a pair; the message is empty when the asset is
   * accepted. A unique exact match is accepted, an ambiguous exact match is rejected, partial
   * matches go to checkPartialMatches, and no match at all is rejected.
   */
  public static Pair<String, AssetDetailItem> buildEventMessageAndAssetDetailItem(String dataItemName, LocalDate dataItemDate, String inputSourceFile, int lineNumber, String assetId, String optionalId, 
      MatchResult mResult) {

    MatchDetail mDetail = mResult.getExactMatch();
    AssetDetailItem detailItem = null;
    String msg = null;
    if (mDetail != null) {
      // An exact match exists but is not unique, so the row is rejected as Non-Unique Match. It
      // carries the date of the detail returned by getExactMatch and no matched asset.
      if (!mResult.hasUniqueExactMatch()) {
        msg = String.format("Rejected Asset '%s' on line %d in file: %s. Multiple matches found:%s.", assetId, lineNumber, inputSourceFile, mResult.toString());
        
        List<MatchDetail> details = mResult.getDetails();
        StringBuilder sbMatchedIds = new StringBuilder();
        StringBuilder sbDescs = new StringBuilder();
        StringBuilder sbPrimarySymbol = new StringBuilder();
        for (MatchDetail d : details) {
          sbMatchedIds.append(d.getMatchedIdentifiers().toString() + SPACE);
          sbDescs.append(String.format(WRAP_WITH_CURLY, d.getAllIdentifiers().get("market.Description")));
          sbPrimarySymbol.append(String.format(WRAP_WITH_CURLY, d.getPrimarySymbol()));
        }
        detailItem = new AssetDetailItem(dataItemName, dataItemDate, inputSourceFile, lineNumber, assetId, optionalId, AssetDetailItem.MatchStatus.Rejected, "Non-Unique Match", mDetail.getDate(), null);
      } else {
        msg = "";
        // Only in this branch does the detail item carry the matched asset taken from the exact
        // match.
        detailItem = new AssetDetailItem(dataItemName, dataItemDate, inputSourceFile, lineNumber, assetId, optionalId, AssetDetailItem.MatchStatus.Accepted, "Exact Match", mDetail.getDate(), mDetail.getMatchedAsset());
      }
    } else {
      // No exact match: the partial-match rules decide, and they build their own message and item.
      if (mResult.containsAnyMatches()) {
         return checkPartialMatches(dataItemName, dataItemDate, inputSourceFile, lineNumber, assetId, optionalId, mResult);
      } else {
        // Rejected with no matched date and no asset.
        msg = String.format("Rejected Asset '%s' on line %d (for date %s) in file: %s. No match found.", assetId, lineNumber, dataItemDate, inputSourceFile);
        detailItem = new AssetDetailItem(dataItemName, dataItemDate, inputSourceFile, lineNumber, assetId, optionalId, AssetDetailItem.MatchStatus.Rejected, "No Match Found", null, null);
      }
    }
    
    return new Pair<String, AssetDetailItem>(msg, detailItem);
  }

  /**
   * Tries the acceptance rules in a fixed order: first a primary symbol match anywhere in the
   * list, then a single match on the normalized ticker. If neither applies, the asset is rejected
   * as a partial match.
   */
  private static Pair<String, AssetDetailItem> checkPartialMatches(String dataItemName, LocalDate dataItemDate, String inputSourceFile, int lineNumber, String assetId, 
      String optionalId, MatchResult mResult) {
    AssetDetailItem detailItem;
    String msg;
    List<MatchDetail> matchDetails = mResult.getDetails();
    // If any match is on the primary symbol, accept it.
    for (MatchDetail md: matchDetails) {
      Map<String, String> matchMap = md.getMatchedIdentifiers();
      // Details are scanned in list order, and the first one with a primary_symbol entry is
      // accepted, even when other partial matches exist.
      if (matchMap.containsKey("primary_symbol")) {
        msg = "";
        detailItem = new AssetDetailItem(dataItemName, dataItemDate, inputSourceFile, lineNumber, assetId,
            optionalId, AssetDetailItem.MatchStatus.Accepted, "Exact Match", md.getDate(),
            md.getMatchedAsset());
        return new Pair<String, AssetDetailItem>(msg, detailItem);
      }
    }
    
    // If there is a single match and it is on the normalized ticker, accept it.
    if (matchDetails.size() == 1 && matchDetails.get(0).getMatchedIdentifiers().containsKey("normalized.Ticker")) {
      // Reached only when there is exactly one detail and it matched on normalized.Ticker; a
      // ticker match among several details is rejected.
      MatchDetail md = matchDetails.get(0);
      msg = "";
      detailItem = new AssetDetailItem(dataItemName, dataItemDate, inputSourceFile, lineNumber, assetId,
          optionalId, AssetDetailItem.MatchStatus.Accepted, "Exact Match", md.getDate(),
          md.getMatchedAsset());
      return new Pair<String, AssetDetailItem>(msg, detailItem);
    }
    // optionalId must be non-null here. When it is non-empty, the message points at the currency
    // or country it holds.
    if (optionalId.isEmpty()) {
      msg = String.format("Rejected Asset '%s' on line %d in file: %s. Partial match found:%s.", assetId, lineNumber, inputSourceFile, mResult.toString());
    } else {
      msg = String.format("Rejected Asset '%s' on line %d in file: %s. Partial match found. Make sure the correct currency or country (%s) is being used. %s.", assetId, lineNumber, inputSourceFile, optionalId, mResult.toString());
    }

    List<MatchDetail> details = mResult.getDetails();
    StringBuilder sbMatchedIds = new StringBuilder();
    StringBuilder sbDescs = new StringBuilder();
    StringBuilder sbPrimarySymbol = new StringBuilder();
    
    // Stays null when there are no details; otherwise it ends as the date of the last detail in
    // the list.
    LocalDate matchedDate = null;
    for (MatchDetail d : details) {
      matchedDate = d.getDate();
      sbMatchedIds.append(formatIdentifiers(d) + SPACE);
      sbDescs.append(String.format(WRAP_WITH_CURLY, d.getAllIdentifiers().get("market.Description")));
      sbPrimarySymbol.append(String.format(WRAP_WITH_CURLY, d.getPrimarySymbol()));
    }
    // Rejected rows carry a matched date but never a matched asset.
    detailItem = new AssetDetailItem(dataItemName, dataItemDate, inputSourceFile, lineNumber, assetId, optionalId, AssetDetailItem.MatchStatus.Rejected, "Partial Match", matchedDate, null);
    return new Pair<String, AssetDetailItem>(msg, detailItem);
  }
  
  /**
   * Returns the matched identifiers with each comma replaced by " |".
   */
  private static String formatIdentifiers(MatchDetail mDetail) {
    // replaceAll treats COMMA as a regular expression, and a comma has no special meaning there.
    // For a map printing as {a=1, b=2}, the result is {a=1 | b=2}.
    return mDetail.getMatchedIdentifiers().toString().replaceAll(COMMA, REPLACE_STRING);
  }

  /**
   * Tries the simple, cash and composite factory lookups in that order, moving to the next only
   * when the previous one throws ClassCastException. The composite lookup is given an empty second
   * argument. If all three throw, it logs an error and returns null; any other exception
   * propagates to the caller.
   */
  public static Asset getAssetFromFactoryUsingSymbol(String symbol) {
    Asset a = null;

    try {
      a = AssetFactory.getSimpleAsset(symbol);
    }
    catch (ClassCastException e) {
      try {
        a = AssetFactory.getCashAsset(symbol);
      }
      catch (ClassCastException ex) {
        try {
          a = AssetFactory.getCompositeAsset(symbol, "");
        }
        catch (ClassCastException exe) {
          LOG.error("Unable to get asset from AssetFactory, ClassCastException fall through - " + e.getMessage());
        }
      }
    }

    return a;
  }

  /**
   * Same directory, file name and header rules as the other writers, with a fixed header for every
   * result and the compositelog suffix.
   */
  public static void writeCompositeAssetDetailReport(String taskName, LocalDateTime date, CompositeFlatFileImportResult result, String outputDir, boolean includeTimestampInFilename) throws IOException {
    String filePath = validateOutputDirFile(outputDir);
    String outputFile = getFilename(filePath, "compositelog", taskName, date, includeTimestampInFilename);
    File f = new File(outputFile);
    boolean headerIsNeeded = !f.exists();
    CSVWriter writer = getCSVWriter(f);
    if (headerIsNeeded) {
      writer.writeNext(COMPOSITE_ASSET_DETAIL_HEADER);
    }
    for (CompositeAssetDetailItem compositeAssetDetailItem : result.getCompositeAssetDetailItems()) {
      List<String> entries = Lists.newArrayList();
      entries.add(compositeAssetDetailItem.getCompositeName());
      // A null date becomes an empty cell; the other seven cells are written as the item returns
      // them.
      entries.add(compositeAssetDetailItem.getDate()!= null? compositeAssetDetailItem.getDate().toString() : "");
      entries.add(compositeAssetDetailItem.getInputFile());
      entries.add(compositeAssetDetailItem.getInputID());
      entries.add(compositeAssetDetailItem.getStatus());
      entries.add(compositeAssetDetailItem.getReasonForRejection());
      entries.add(compositeAssetDetailItem.getConstituentsAccepted());
      entries.add(compositeAssetDetailItem.getConstituentsRejected());
      writer.writeNext(entries.toArray(new String[entries.size()]));
    }
    // Closing the writer flushes the appended rows and releases the file.
    writer.close();
  }
}
