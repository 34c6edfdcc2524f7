package com.teltavo.utils;

import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Utility class that provides a variety of services related to file searching
 */
public final class FileFinder
{
	/**
	 * Date format used when no file name pattern is given; fixed width, which extractDate's
	 * sliding window relies on.
	 */
	private static final String DEFAULT_PATTERN = "yyyyMMdd";
	
	private FileFinder() {
		
	}
	
	/**
	 * Finds files to process for the given configured file pattern (directory +
	 * filename pattern) and optionally, a dates interval.
	 * 
	 * @param filenamePattern
	 *            Root directory + optional filename pattern. The filename
	 *            pattern will use wildcard (*, ?) pattern matching. This might
	 *            have a ${date(PATTERN)} interpolation pattern, where the actual
	 *            pattern might be "yyyyMMdd", etc
	 * @param startDate
	 *            The optional first date of the currently executing increment of
	 *            time
	 * @param endDate
	 *            The optional last date of the currently executing increment of
	 *            time
	 * @return The set of resolved file names found for the given
	 *         filenamePattern and increment dates interval
	 */
	public static NavigableSet<File> findFiles(String filenamePattern, LocalDate startDate, LocalDate endDate) {
		// One concrete path per day of the interval, or the pattern itself when it has no
		// ${date(...)} marker.
		NavigableSet<String> interpolatedPaths = resolveDateInterpolation(filenamePattern, startDate, endDate);
		// A TreeSet, so a file matched under several dates appears once, ordered by path.
		NavigableSet<File> result = new TreeSet<File>();
		for (String interpolatedPath : interpolatedPaths) {
			result.addAll(resolveWildCardPath(interpolatedPath));
		}
		return result;
	}

	/**
	 * Splits the path into a root prefix and an Ant include pattern relative to it, e.g.
	 * "C:\data\*.csv" gives base "C:\" and pattern "data\*.csv"; a relative path gives base "".
	 */
	public static List<File> resolveWildCardPath(String path) {
		String baseDir = FileHelper.getPrefix(path);
		String pattern = path.substring(baseDir.length());
		List<String> paths = IOHelper.pathDirectoryScanner(baseDir, pattern);
		List<File> result = new ArrayList<File>();
		for (String p : paths) {
			String filepath = baseDir + p;
			File file = new File(filepath);
			// The scanner may have searched the UNC form of baseDir, so a hit missing locally is
			// retried under the mapped drive; it is added even if that path is also missing.
			if (!file.exists()) {
				filepath = FileHelper.getUNCpath(filepath);
				file = new File(filepath);
			}
			result.add(file);
		}
		return result;
	}

	/**
	 * Finds files of potential interested in the specified top level folder for
	 * the specified filename patter. If recursively is set to true, the
	 * subdirectories will be searched as well.
	 * 
	 * @param topFolder
	 *            The top level folder where to start the filter
	 * @param pattern
	 *            A string representing a regex expression
	 * @param recursively
	 *            Indicates whether to search subdirectories
	 * @return A TreeSet containing the files that matched the give criteria.
	 */
	public static NavigableSet<File> findFiles(File topFolder, String pattern, boolean recursively) {
		if (topFolder == null) {
			throw new IllegalArgumentException("topFolder parameter cannot be null");
		}
		// A null pattern matches every file; a regex must match the whole file name, not the path.
		IOFileFilter fileFilter = (pattern == null) ? TrueFileFilter.INSTANCE : new RegexFileFilter(pattern);
		// A null directory filter makes FileUtils.listFiles stay in topFolder; when recursive,
		// hidden subdirectories are not entered.
		IOFileFilter dirFilter = null;
		if (recursively) {
			dirFilter = new AndFileFilter(TrueFileFilter.INSTANCE, FileFinder.getHiddenFileFilter());
		}
		// Hidden files are excluded in both modes.
		fileFilter = new AndFileFilter(fileFilter, FileFinder.getHiddenFileFilter());
		return new TreeSet<File>(FileUtils.listFiles(topFolder, fileFilter, dirFilter));
	}

	/**
	 * Deletes files of potential interested in the specified top level folder
	 * for the specified filename patter. If recursively is set to true, the
	 * subdirectories will be searched as well.
	 * 
	 * @param topFolder
	 *            The top level folder where to start the filter
	 * @param pattern
	 *            A string representing a regex expression
	 * @param recursively
	 *            Indicates whether to search subdirectories
	 */
	public static void deleteFiles(File topFolder, String pattern, boolean recursively) {
		NavigableSet<File> files = FileFinder.findFiles(topFolder, pattern, recursively);
		for (File file : files) {
			// Failures are ignored and nothing is thrown, so files may remain; hidden files are
			// never selected.
			FileUtils.deleteQuietly(file);
		}
	}

	/**
	 * Finds files of potential interested in the specified top level folder for
	 * the specified filename pattern. If recursively is set to true, the
	 * subdirectories will be searched as well. The pattern parameter is a string
	 * that needs to follow the convention described in the Joda DateTimeFormat
	 * documentation.
	 * 
	 * @param topFolder
	 *            The top level folder where to start the filter
	 * @param startDate
	 *            The first date of the increment of time; must be less than or
	 *            equal to endDate
	 * @param endDate
	 *            The last date of the increment of time; must be greater than
	 *            startDate
	 * @param filteringDates
	 *            The preferred dates to be used as filtering; startDate and
	 *            endDate may be null
	 * @param pattern
	 *            The pattern that represents a file name, or the date suffix of
	 *            the file; if it is null, {@link #DEFAULT_PATTERN} is used
	 * @param recursively
	 *            Indicates whether to search subdirectories
	 * @return A TreeSet containing the files that matched the give criteria.
	 */
	public static NavigableSet<File> findFiles(File topFolder, LocalDate startDate, LocalDate endDate,
			Set<LocalDate> filteringDates, String pattern, boolean recursively) {
		if (topFolder == null) {
			throw new IllegalArgumentException("topFolder parameter cannot be null");
		}
		String patternToUse = pattern;
		if (patternToUse == null) {
			patternToUse = DEFAULT_PATTERN;
		}
		// Any non-null set, even an empty one, takes the filtering path, which then matches no
		// files.
		if (filteringDates != null) {
			return resolveFindFilesWithFilteringDates(topFolder, startDate, endDate, filteringDates, patternToUse,
					recursively);
		}

		return resolveFindFilesWithNoFilteringDates(topFolder, startDate, endDate, patternToUse, recursively);
	}

	/**
	 * Finds the file(s) for a given increment. The increment (time window) is
	 * determined by the startDate and the endDate.
	 * 
	 * This service will look at patterns that include a ${date()} specifier but
	 * will only handle datetime interpolation. Every resolved directory that
	 * exists is searched recursively.
	 * 
	 * @param directoryPattern
	 *            Directory + optional filename pattern. The filename pattern
	 *            will use wildcard (*, ?) pattern matching. This might have a
	 *            ${date(PATTERN)} interpolation pattern, where the actual
	 *            pattern might be "yyyyMMdd", etc
	 * @param filenamePattern
	 *            The date pattern of the file names; may be null
	 * @param startDate
	 *            The first date of the interval of time
	 * @param endDate
	 *            The last date of the interval of time
	 * @return The files found in the increment; empty if none found.
	 */
	public static NavigableSet<File> findFiles(String directoryPattern, String filenamePattern, LocalDate startDate,
			LocalDate endDate) {
		Preconditions.checkNotNull(directoryPattern, "DirectoryPattern cannot be null");
		// Each resolved directory that exists is searched recursively, using filenamePattern as
		// the date format of the file names, or yyyyMMdd when it is null.
		NavigableSet<String> concretePaths = resolveDateInterpolation(directoryPattern, startDate, endDate);
		NavigableSet<File> result = new TreeSet<File>();
		for (String path : concretePaths) {
			File folder = new File(path);
			if (folder.exists()) {
				result.addAll(findFiles(folder, startDate, endDate, null, filenamePattern, true));
			}
		}
		return result;
	}

	/**
	 * A null startDate means 1970-01-01, so an open start expands to one path per day since then;
	 * a null endDate means today.
	 */
	private static NavigableSet<String> resolveDateInterpolation(String directoryPattern, LocalDate startDate,
			LocalDate endDate) {
		NavigableSet<String> concretePaths = new TreeSet<String>();
		if (StringInterpolator.isDateInterpolated(directoryPattern)) {
			LocalDate startDatePrivate = startDate;
			if (startDate == null) {
				startDatePrivate = new LocalDate(1970, 1, 1);
			}
			LocalDate endDatePrivate = endDate;
			if (endDate == null) {
				endDatePrivate = new LocalDate();
			}
			// Walks back from endDate to startDate inclusive, e.g. Jan 1 to Jan 3 gives 3 dates.
			// If startDate is after endDate, only the loop runs and the set stays empty.
			LocalDate currentDate = endDatePrivate;
			while (currentDate.isAfter(startDatePrivate.minusDays(1))) {
				String concretePath = StringInterpolator.resolve(directoryPattern, currentDate);
				// Patterns coarser than a day, such as a month, resolve to the same path on many
				// days; the set keeps one.
				concretePaths.add(concretePath);
				currentDate = currentDate.minusDays(1);
			}
		} else {
			concretePaths.add(directoryPattern);
		}
		return concretePaths;
	}

	/**
	 * This method behaves just as the one above, using the given date as both
	 * the start and the end of the interval. It is used to retrieve a single
	 * date.
	 * 
	 * @param directoryPattern
	 *            Directory + optional filename pattern. The filename pattern
	 *            will use wildcard (*, ?) pattern matching. This might have a
	 *            ${date(PATTERN)} interpolation pattern, where the actual
	 *            pattern might be "yyyyMMdd",etc
	 * @param filePattern
	 *            The date pattern of the file names; may be null
	 * @param date
	 *            The date to search for
	 * @return the files found for the given date
	 */
	public static NavigableSet<File> findFiles(String directoryPattern, String filePattern, LocalDate date) {
		return findFiles(directoryPattern, filePattern, date, date);
	}

	/**
	 * Method used to find only the files in a folder that have been modified
	 * after a certain date.
	 * 
	 * @param topFolder
	 *            The folder to search
	 * @param cutoffDate
	 *            The date used to match files that have been modified after
	 *            that
	 * @param recursively
	 *            Indicates whether to search subdirectories
	 * @return The set of file objects that have been modified after the given
	 *         cutoff date
	 */
	public static Set<File> findModifiedFiles(File topFolder, LocalDate cutoffDate, boolean recursively) {
		Preconditions.checkNotNull(topFolder, "topFolder parameter cannot be null");
		Preconditions.checkNotNull(cutoffDate, "cutoffDate parameter cannot be null");
		// The cutoff is midnight at the start of cutoffDate in the default time zone.
		IOFileFilter ageFileFilter = FileFilterUtils.ageFileFilter(JodaDateUtils.fromLocalDate(cutoffDate), false);
		// Only regular files are returned; unlike the other finders, hidden files are not excluded
		// here.
		IOFileFilter filesOnlyFileFilter = FileFileFilter.FILE;
		IOFileFilter fileFilter = FileFilterUtils.and(ageFileFilter, filesOnlyFileFilter);
		IOFileFilter dirFilter = null;
		if (recursively) {
			dirFilter = TrueFileFilter.INSTANCE;
		}
		// Unordered, unlike the sorted sets returned elsewhere.
		return new HashSet<File>(FileUtils.listFiles(topFolder, fileFilter, dirFilter));
	}

	/**
	 * Find the first date in the specified string, by performing date pattern
	 * matching by looking at all contiguous sub-strings, of the same specified
	 * pattern length, starting at index 0. The pattern string parameter needs to
	 * follow the convention described in the Joda DateTimeFormat documentation.
	 * 
	 * @param pattern
	 *            The pattern of the date; cannot be null
	 * @param string
	 *            The string to match; cannot be null
	 * @return The date if the pattern matched a date in the given string, null
	 *         otherwise
	 */
	static LocalDate extractDate(String pattern, String string) {
		if (pattern == null) {
			throw new IllegalArgumentException("Pattern cannot be null");
		}
		if (string == null) {
			throw new IllegalArgumentException("String parameter cannot be null");
		}
		int i = 0;
		DateTime result = null;
		// Tries every window of exactly pattern.length() characters from the left; the first that
		// parses wins. "data_20200115.csv" with yyyyMMdd fails at indexes 0 to 4 and parses at 5.
		// A string shorter than the pattern returns null.
		while (i + pattern.length() <= string.length()) {
			String substring = string.substring(i, i + pattern.length());
			try {
				DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendPattern(pattern).toFormatter();
				result = formatter.parseDateTime(substring);
				return result.toLocalDate();
			} catch (IllegalArgumentException e) {
				i++;
			}
		}
		return null;
	}

	private static NavigableSet<File> resolveFindFilesWithNoFilteringDates(File topFolder, LocalDate startDate,
			LocalDate endDate, String pattern, boolean recursively) {
		// With either bound missing the date cannot be built into a regex, so every file's name is
		// parsed and tested instead.
		if (startDate == null || endDate == null) {
			return resolveOpenInterval(topFolder, startDate, endDate, pattern, recursively);
		}

		return resolveCloseInterval(topFolder, startDate, endDate, pattern, recursively);
	}

	private static NavigableSet<File> resolveOpenInterval(File topFolder, LocalDate startDate, LocalDate endDate,
			String pattern, boolean recursively) {
		// A null pattern lists all non-hidden files; non-matching ones are then removed.
		NavigableSet<File> allFiles = findFiles(topFolder, null, recursively);

		Iterator<File> iterator = allFiles.iterator();
		while (iterator.hasNext()) {
			File file = iterator.next();
			if (!validateFileInOpenInterval(file, pattern, startDate, endDate)) {
				iterator.remove();
			}
		}
		return allFiles;
	}

	private static boolean validateFileInOpenInterval(File file, String pattern, LocalDate startDate, LocalDate endDate) {
		LocalDate extractedDate = extractDate(pattern, file.getName());
		if (extractedDate != null) {
			return isInInterval(startDate, endDate, extractedDate);
		}
		// Files whose names hold no parsable date are dropped.
		return false;
	}

	private static NavigableSet<File> resolveCloseInterval(File topFolder, LocalDate startDate, LocalDate endDate,
			String pattern, boolean recursively) {
		if (startDate.isAfter(endDate)) {
			throw new IllegalArgumentException(
					"startDate " + startDate.toString() + " cannot be after endDate + " + endDate.toString());
		}
		// Builds one alternation, e.g. ".*20200103.*|.*20200102.*|.*20200101.*" for Jan 1 to 3;
		// '|' goes only between terms, so there is none at the end. The date text is not
		// regex-escaped.
		StringBuffer buffer = new StringBuffer();
		LocalDate temp = endDate;
		try {
			while (temp.isAfter(startDate.minusDays(1))) {
				String regex = ".*" + temp.toString(pattern) + ".*";
				buffer.append(regex);
				temp = temp.minusDays(1);
				if (temp.isAfter(startDate.minusDays(1))) {
					buffer.append('|');
				}
			}
		} catch (IllegalArgumentException e) {
			return new TreeSet<File>();
		}
		return findFiles(topFolder, buffer.toString(), recursively);
	}

	private static NavigableSet<File> resolveFindFilesWithFilteringDates(File topFolder, LocalDate startDate,
			LocalDate endDate, Set<LocalDate> filteringDates, String pattern, boolean recursively) {
		StringBuffer buffer = new StringBuffer();
		for (LocalDate localDate : filteringDates) {
			if (isInInterval(startDate, endDate, localDate)) {
				// The leading '|' adds an empty alternative that only an empty name could match.
				// If no date falls in the interval the regex is "", which matches no files; this
				// differs from a null pattern, which matches all.
				buffer.append("|.*" + localDate.toString(pattern) + ".*");
			}
		}
		return findFiles(topFolder, buffer.toString(), recursively);
	}

	/**
	 * Both bounds are inclusive; a null bound is unbounded on that side.
	 */
	private static boolean isInInterval(LocalDate startDate, LocalDate endDate, LocalDate localDate) {
		boolean startDateBoundary = startDate == null || startDate.isBefore(localDate) || startDate.isEqual(localDate);
		boolean endDateBoundary = endDate == null || endDate.isAfter(localDate) || endDate.isEqual(localDate);
		return startDateBoundary && endDateBoundary;
	}

	/**
	 * Uses File.isHidden: dot-prefixed names on Unix, the hidden attribute on Windows.
	 */
	private static IOFileFilter getHiddenFileFilter() {
		return new AbstractFileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.isHidden();
			}

		};
	}
}
