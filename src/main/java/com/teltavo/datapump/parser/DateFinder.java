/*
 * Scans a directory for files whose names hold a date and builds lookup tables from them, all
 * during construction. Each matching name, with its date and extension removed, becomes a prefix
 * such as DbMaster-US that maps to its dates. From these, findAllDates works out which models are
 * complete on each date: a master, an asset and a model prefix all exist for that date. It then
 * builds the reverse map of complete dates per model. The public getters only read these
 * precomputed maps.
 */
package com.teltavo.datapump.parser;

import com.teltavo.utils.DateHelper;
import com.teltavo.utils.JodaDateUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DateFinder {
	/**
	 * Loose digit patterns: year 1000–2999, month 00–19, day 00–39. The non-lenient parse later
	 * rejects values such as month 13.
	 */
	public static final String yyyy = "[1-2]{1}[0-9]{3}";
	public static final String dd = "[0-3]{1}[0-9]{1}";
	public static final String MM = "[0-1]{1}[0-9]{1}";

	private static final Logger LOG = Logger.getLogger(DateFinder.class);

	private static final String DB_MASTER = "DbMaster-";
	private static final String DB_MODEL = "DbModel-";
	private static final String DB_ASSET = "DbAsset-";
	private static final String SUFFIX_EXCLUDE = ".svn";

	private final String dir;
	private final String dateFormat;
	private final String regExpression;
	private final boolean findResursively;

	/**
	 * File-name prefix to every date found under it, e.g. DbMaster-US to its dates.
	 */
	private final SortedMap<String, SortedSet<LocalDate>> dateMap;
	/**
	 * Model name to the dates on which that model is complete.
	 */
	private final SortedMap<String, SortedSet<LocalDate>> modelNamesToDatesMap;
	/**
	 * Date to the model names that are complete on it.
	 */
	private final SortedMap<LocalDate, SortedSet<String>> datesToModelNamesMap;

	public DateFinder(String dir, boolean findRecursively) {
		// Defaults to eight-digit yyyyMMdd dates found by the regex built from the three patterns
		// above.
		this(dir, "yyyyMMdd", yyyy + MM + dd, findRecursively);
	}

	public DateFinder(String dir, String dateFormat, String regExpression, boolean findRec) {
		this.dir = dir;
		this.dateFormat = dateFormat;
		this.regExpression = regExpression;
		this.dateMap = new TreeMap<String, SortedSet<LocalDate>>();
		this.modelNamesToDatesMap = new TreeMap<String, SortedSet<LocalDate>>();
		this.datesToModelNamesMap = new TreeMap<LocalDate, SortedSet<String>>();
		this.findResursively = findRec;
		// Scanning runs here, so a missing directory or a file name holding two dates makes
		// construction fail.
		findAllDates();
	}

	/**
	 * Does not descend into directories whose names end in .svn. Regular files are collected
	 * whatever their name.
	 */
	private static List<File> getAllFilesRecursively(File aStartingDir) {
		if(!aStartingDir.exists()) {
			throw new IllegalArgumentException(aStartingDir + " does not exist!");
		}

		List<File> result = new ArrayList<File>();
		File[] filesAndDirs = aStartingDir.listFiles();
		List<File> filesDirs = Arrays.asList(filesAndDirs);

		for(File file : filesDirs) {
			if(file.isFile()) {
				result.add(file);
			}

			if(!file.isFile() && !file.getName().endsWith(SUFFIX_EXCLUDE)) {
				List<File> deeperList = getAllFilesRecursively(file);
				result.addAll(deeperList);
			}
		}

		return result;
	}

	/**
	 * Takes only regular files directly inside dir; subdirectories are ignored.
	 */
	private static List<File> getAllFiles(File dir) {
		List<File> result = new ArrayList<File>();
		File[] filesAndDirs = dir.listFiles();
		List<File> filesDirs = Arrays.asList(filesAndDirs);

		for(File file : filesDirs) {
			if(file.isFile()) {
				result.add(file);
			}
		}
		return result;
	}

	private void findAllDates() {
		long start = System.currentTimeMillis();

		File f = new File(dir);
		List<File> files;
		if(!f.exists()) {
			throw new IllegalArgumentException("Cannot find directory" + dir);
		} else {
			if(this.findResursively) {
				files = getAllFilesRecursively(f);
			} else {
				files = getAllFiles(f);
			}
		}

		DateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
		// Strict parsing: 20151340 matches the regex but fails here. The error is logged and that
		// file adds no date.
		df.setLenient(false);
		Pattern regexPattern = Pattern.compile(regExpression);
		for(File file : files) {
			Matcher regexMatcher = regexPattern.matcher(file.getName());
			int check = 0;
			while(regexMatcher.find()) {
				// A second match in the same name throws, after the first match's date has already
				// been recorded.
				if(++check > 1) {
					throw new IllegalArgumentException("Date parsing error, more than one date extracted from filename: " + file.getName());
				}

				try {
					Date date = df.parse(file.getName().subSequence(regexMatcher.start(), regexMatcher.end()).toString());
					addDate(file.getName(), JodaDateUtils.fromDate(date));
				} catch(ParseException e) {
					Logger.getLogger(getClass()).error(e.getMessage());
				}
			}
		}

		DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);

		for(LocalDate d : getAllDates()) {
			// Each date is formatted as yyyyMMdd and turned back into a LocalDate inside
			// findModelNamesForDate to find which prefixes have files on that day.
			datesToModelNamesMap.put(d, findModelNamesForDate(formatter.format(JodaDateUtils.fromLocalDate(d))));
		}

		// Union of model names over all dates; each name then gets the dates on which it is
		// complete.
		SortedSet<String> modelNames = new TreeSet<String>();
		for(SortedSet<String> names : datesToModelNamesMap.values()) {
			modelNames.addAll(names);
		}
		for(String model : modelNames) {
			modelNamesToDatesMap.put(model, findDatesForModel(model));
		}

		LOG.debug("Date searching time: " + (System.currentTimeMillis() - start) + " msec");
	}

	/**
	 * Builds a fresh union of every prefix's dates on each call.
	 */
	public final SortedSet<LocalDate> getAllDates() {
		SortedSet<LocalDate> dates = new TreeSet<LocalDate>();

		for(Map.Entry<String, SortedSet<LocalDate>> e : dateMap.entrySet()) {
			dates.addAll(e.getValue());
		}

		return Collections.unmodifiableSortedSet(dates);
	}

	private void addDate(String name, LocalDate date) {
		// Assumes the date text is as long as the pattern and is followed by a four-character
		// extension. For DbMaster-US-20150320.jar (24 chars), end is 24 - (8 + 4) = 12. That gives
		// DbMaster-US-, and DbMaster-US once the dash is stripped.
		int end = name.length() - (dateFormat.length() + ".jar".length());
		String strippedName = name.substring(0, end);
		if(strippedName.endsWith("-")) {
			strippedName = strippedName.substring(0, strippedName.length() - 1);
		}
		SortedSet<LocalDate> s = dateMap.get(strippedName);
		if(s == null) {
			s = new TreeSet<LocalDate>();
			dateMap.put(strippedName, s);
		}

		s.add(date);
	}

	/**
	 * Intersection of the master, asset and model prefixes' dates for the model. Empty if any of
	 * the three prefixes was never seen.
	 */
	private SortedSet<LocalDate> findDatesForModel(String modelID) {
		SortedSet<LocalDate> dates = new TreeSet<LocalDate>();

		String master = checkMaster(modelID);
		String asset = checkAsset(modelID);
		String model = DB_MODEL + modelID;

		SortedSet<LocalDate> masterDates = dateMap.get(master);
		SortedSet<LocalDate> assetDates = dateMap.get(asset);
		SortedSet<LocalDate> modelDates = dateMap.get(model);

		if(masterDates == null || assetDates == null || modelDates == null) {
			return dates;
		}
		dates.addAll(masterDates);
		dates.retainAll(assetDates);
		dates.retainAll(modelDates);

		return Collections.unmodifiableSortedSet(dates);
	}

	/**
	 * The three special model names map to short country codes for the asset and master prefixes,
	 * while their model prefix keeps the full name. Any other ID is used unchanged.
	 */
	private String checkAsset(String modelID) {
		String id = modelID;

		if(id.equals("US Teltavo")) {
			id = "US";
		}
		if(id.equals("UKTeltavo")) {
			id = "UK";
		}
		if(id.equals("TWTeltavo")) {
			id = "TW";
		}

		return DB_ASSET + id;
	}

	/**
	 * Same mapping as checkAsset, applied to the master prefix.
	 */
	private String checkMaster(String modelID) {
		String id = modelID;

		if(id.equals("US Teltavo")) {
			id = "US";
		}
		if(id.equals("UKTeltavo")) {
			id = "UK";
		}
		if(id.equals("TWTeltavo")) {
			id = "TW";
		}

		return DB_MASTER + id;
	}

	/**
	 * Returns a read-only view of the live internal set, or a new empty set for an unknown prefix.
	 */
	public SortedSet<LocalDate> getDatesForPrefix(String prefix) {
		SortedSet<LocalDate> date = dateMap.get(prefix);
		if (date != null) {
			return Collections.unmodifiableSortedSet(date);
		} else {
			return new TreeSet<LocalDate>();
		}
	}

	private SortedSet<String> findModelNamesForDate(String dateString) {
		SortedSet<String> candidates = new TreeSet<String>();

		for(Map.Entry<String, SortedSet<LocalDate>> e : dateMap.entrySet()) {
			String model = e.getKey();
			if(e.getValue().contains(JodaDateUtils.fromDate(DateHelper.parse(dateString)))) {
				candidates.add(model);
			}
		}

		return filterModelNames(candidates);
	}

	/**
	 * Each DbMaster-X candidate names a model X when the matching asset and model prefixes also
	 * have files on the same date.
	 */
	private SortedSet<String> filterModelNames(SortedSet<String> candidates) {
		SortedSet<String> toCheck = new TreeSet<String>();

		for(String s : candidates) {
			if(s.startsWith(DB_MASTER)) {
				String modelName = s.substring(DB_MASTER.length());
				toCheck.add(modelName);
			}
		}

		SortedSet<String> names = new TreeSet<String>();
		for(String model : toCheck) {
			// The three special codes need the model prefix under the full model name. Without it
			// they fall through to the generic check, so US can still be accepted through
			// DbAsset-US and DbModel-US.
			if("US".equals(model) && candidates.contains("DbAsset-US") && candidates.contains("DbModel-US Teltavo")) {
				names.add("US Teltavo");

			} else if("UK".equals(model) && candidates.contains("DbAsset-UK") && candidates.contains("DbModel-UKTeltavo")) {
				names.add("UKTeltavo");

			} else if("TW".equals(model) && candidates.contains("DbAsset-TW") && candidates.contains("DbModel-TWTeltavo")) {
				names.add("TWTeltavo");

			} else if(candidates.contains(DB_ASSET + model) && candidates.contains(DB_MODEL + model)) {
				names.add(model);
			}
		}

		return Collections.unmodifiableSortedSet(names);
	}

	/**
	 * Returns a copy, so callers may change it without affecting the finder.
	 */
	public SortedSet<LocalDate> getDatesForModel(String model) {
		SortedSet<LocalDate> dates = modelNamesToDatesMap.get(model);

		if(dates == null) {
			return new TreeSet<LocalDate>();
		}
		return new TreeSet<LocalDate>(dates);
	}

	public SortedSet<String> getModelNamesForDate(LocalDate date) {
		SortedSet<String> names = datesToModelNamesMap.get(date);

		if(names == null) {
			return new TreeSet<String>();
		}
		return new TreeSet<String>(names);
	}
}
