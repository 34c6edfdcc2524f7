package com.teltavo.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * This class contains methods to resolve local paths to UNC paths
 */
public final class FileHelper {

	/**
	 * Start of an interpolation marker; cleanDatePattern cuts the path where the marker begins.
	 */
	private static final String DATE_PATTERN = "${date(";
	private static final char UNIX_SEPARATOR = '/';
	private static final char WINDOWS_SEPARATOR = '\\';
	
	/**
	 * Null until the first lookup; read and written only under the class lock in getDriveMap.
	 */
	private static Map<String, String> driveMap = null;
	
	private FileHelper(){
		
	}
	
	public static FileStatus getFileStatus(String filePath){
		Preconditions.checkNotNull(filePath, "filePath cannot be null");
		FileStatus result = null;
		File f = new File(filePath);
		// The UNC retry is done only on Windows.
		if (!f.exists() && isWindows()){
			f = new File(FileHelper.getUNCpath(filePath));
		}
		if (f.exists()&&f.canRead()){
			result = FileStatus.READABLE;
		}else if (f.exists()&&!f.canRead()){
			result = FileStatus.NON_READABLE;
		}else{
			result = FileStatus.NON_EXISTENT;
		}
		return result;
	}
	
	/**
	 * Resolves a local path to UNC path
	 * @param absolutePath
	 * @return
	 */
	public static String getUNCpath(String absolutePath) {
		// Treats the first two characters as a drive such as "T:" (case-insensitive) and swaps
		// them for the mapped remote root, e.g. "t:\r\a.csv" with T: mapped to "\\host\share"
		// gives "\\host\share\r\a.csv". Unmapped drives and non-Windows hosts get the trimmed
		// input back.
		String filePath = absolutePath.trim();
		getDriveMap();
		if (filePath.length() >= 2 && !driveMap.isEmpty()) {
			String drive = filePath.substring(0, 2).toUpperCase();
			String path = filePath.substring(2);
			if (driveMap.get(drive) != null) {
				filePath = driveMap.get(drive) + path;
			}
		}
		return filePath;
	}

	/**
	 * This service looks for a match of a driveLetter string (e.g. "T:") in the local machine to UNC paths
	 * @param driveLetter The path to be resolved to determine the UNC path
	 * @return The absolutePath of the file
	 */
	public static String getMappedPath(String driveLetter) {
		// driveLetter must not be null; returns null when nothing is mapped.
		getDriveMap();
		return driveMap.get(driveLetter.toUpperCase());
	}
	
	/**
	 * Lazily builds the drive letter to UNC path map, once, under a lock on the class.
	 */
	private static void getDriveMap() {
		// Built once per process under the class lock, so concurrent first callers never see a
		// partial map. Drives mapped later are not picked up, and a failed command leaves an empty
		// map for good.
		synchronized (FileHelper.class) {
			if (driveMap == null) {
				driveMap = Maps.newHashMap();
				if (isWindows()) {
					Runtime runTime = Runtime.getRuntime();
					try {
						// Get response of command "net use"
						Process process = runTime.exec("net use");
						InputStream inStream = process.getInputStream();
						InputStreamReader inputStreamReader = new InputStreamReader(inStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

						String line = null;
						String[] components = null;
						while ((line = bufferedReader.readLine()) != null) {
							components = line.split("\\s+");
							// Keeps "net use" rows whose second token is a drive like "T:" and
							// takes the third token as the remote path; a remote path containing
							// spaces is cut at the first space.
							if ( ( components.length >= 3 ) && ( components[1].length() == 2 ) && ( components[1].charAt(1) == ':' ) ) {
								driveMap.put(components[1].toUpperCase(), components[2]);
							}
						}
						bufferedReader.close();
					} catch (IOException e) {
			            e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Gets the current date and time in the format {@link DateHelper#TELTAVO_DATETIME_FORMAT}
	 * @return
	 * 	The formated date and time string
	 */
	public static String getDateTimeNowForNameSuffix(){
		return DateHelper.TELTAVO_DATETIME_FORMAT.print(new DateTime());
	}

	public static String getDateTimeForNameSuffix(DateTime dateTime) {
		return DateHelper.TELTAVO_DATETIME_FORMAT.print(dateTime);
	}

	/**
	 * Validates a String to be a writable directory, or it can be used to create a directory in the file system.
	 * @param filePath
	 * @return
	 */
	public static boolean validateOrCreateWritableDirectory(String filePath) {
		// Existing path: must be a writable directory. Otherwise the UNC form is tried on Windows,
		// then the path is cut before its first date marker and created, e.g.
		// "/out/${date(yyyyMMdd)}" creates "/out". Returns mkdirs' result.
		File f = new File(filePath);
		boolean good = false;
		if (f.exists()){
			good = f.isDirectory() && f.canWrite();
		}else{
			if (isWindows()){
				String uncPath = FileHelper.getUNCpath(filePath);
				f = new File(uncPath);
			}
			if (f.exists()){
				good = f.isDirectory() && f.canWrite();
			}else{
				File cleanedFile = cleanDatePattern(f);
				if (cleanedFile.exists()) {
					good = cleanedFile.isDirectory() && cleanedFile.canWrite();
				} else {
					good = cleanedFile.mkdirs();
				}
			}
		}
		return good;
	}

	/**
	 * Returns the root part of a path: "~user/x" gives "~user/", "C:x" gives "C:", "C:\x" gives
	 * "C:\", "\\host\share\x" gives "\\host\share\", "/x" gives "/", and a relative path gives "".
	 * Returns null for a leading ':' or a non-letter drive.
	 */
	public static String getPrefix(String filename) {
		if (filename == null) {
			return null;
		}
		if (filename.isEmpty()) {
			return "";
		}
		if (filename.charAt(0) == ':') {
			return null;
		}
		if (filename.length() == 1) {
			return getPrefixHelperOne(filename);
		}
		if (filename.charAt(0) == '~') {
			return getPrefixHelperUnix(filename);
		}
		if (filename.length() >= 2 && filename.charAt(1) == ':') {
			return getPrefixHelperWindowsDriveLetter(filename);
		}
		if (filename.length() >= 2 && isSeparator(filename.charAt(0)) && isSeparator(filename.charAt(1))) {
			return getPrefixHelperUNC(filename);
		}
		if (isSeparator(filename.charAt(0))) {
			return filename.substring(0, 1);
		}

		return "";
	}

	private static String getPrefixHelperOne(String filename) {
		if (filename.length() != 1) {
			return null;
		}
		if (filename.charAt(0) == '~') {
			return "~/";
		}
		if (isSeparator(filename.charAt(0))) {
			return filename;
		}
		return "";
	}

	private static String getPrefixHelperUnix(String filename) {
		if (filename == null) {
			return null;
		}
		if (filename.charAt(0) == '~') {
			// A tilde prefix ends at the first separator of either kind; "~user" alone gets a
			// trailing '/'.
			int posUnix = filename.indexOf(UNIX_SEPARATOR, 1);
			int posWin = filename.indexOf(WINDOWS_SEPARATOR, 1);
			if (posUnix == -1 && posWin == -1) {
				return filename + UNIX_SEPARATOR;
			}
			posUnix = posUnix == -1 ? posWin : posUnix;
			posWin = posWin == -1 ? posUnix : posWin;
			int pos = Math.min(posUnix, posWin) + 1;
			if (filename.length() > pos) {
				return filename.substring(0, pos);
			}
			return filename.substring(0, pos - 1) + UNIX_SEPARATOR;
		}
		return null;
	}

	private static String getPrefixHelperWindowsDriveLetter(String filename) {
		if (filename == null) {
			return null;
		}
		if (filename.length() >= 2 && filename.charAt(1) == ':') {
			char driveLetter = Character.toUpperCase(filename.charAt(0));
			if (driveLetter < 'A' || driveLetter > 'Z') {
				return null;
			}
			if (filename.length() == 2) {
				return filename;
			}
			if (filename.length() >= 3 && isSeparator(filename.charAt(2)) == false) {
				return filename.substring(0, 2);
			}
			return filename.substring(0, 3);
		}
		return null;
	}

	private static String getPrefixHelperUNC(String filename) {
		if (filename == null) {
			return null;
		}
		if (filename.length() >= 2 && isSeparator(filename.charAt(0)) && isSeparator(filename.charAt(1))) {
			int posUnix = filename.indexOf(UNIX_SEPARATOR, 2);
			int posWin = filename.indexOf(WINDOWS_SEPARATOR, 2);
			// "\\" with no further separator, or a separator right after it, is not a valid UNC
			// root.
			if ((posUnix == -1 && posWin == -1) || posUnix == 2 || posWin == 2) {
				return null;
			}
	        // Only an all-backslash UNC path takes host and share; "//host/share/x" gives just
	        // "//host/".
	        if (filename.charAt(0) == WINDOWS_SEPARATOR && filename.charAt(1) == WINDOWS_SEPARATOR && posWin > 0) {
	            int newPos = filename.indexOf(WINDOWS_SEPARATOR, posWin + 1);
	            if (newPos > posWin) {
	                posWin = newPos;
	            } else if (posWin < filename.length() - 1) {
	                posWin = filename.length();
	            }
	        }
			posUnix = posUnix == -1 ? posWin : posUnix;
			posWin = posWin == -1 ? posUnix : posWin;
			int pos = Math.min(posUnix, posWin) + 1;
			if (filename.length() > pos) {
				return filename.substring(0, pos);
			}
			return filename.substring(0, pos - 1) + filename.charAt(0);
		}

		return null;
	}

	private static boolean isSeparator(char ch) {
		return (ch == UNIX_SEPARATOR || ch == WINDOWS_SEPARATOR);
	}

	/**
	 * Removes interpolation date pattern from a file path.
	 * 
	 * @param f
	 *            the file that needs to have the date pattern removed.
	 * @return The file path without the date pattern.
	 */
	public static File cleanDatePattern(File f) {
		File file = f;
		String path = f.getPath();
		String datePattern = DATE_PATTERN;

		if (isWindows()) {
			// The marker must follow a separator of the host OS, so on Windows "/${date(" is not
			// cut.
			datePattern = WINDOWS_SEPARATOR + datePattern;
		} else {
			datePattern = UNIX_SEPARATOR + datePattern;
		}

		int firstOccurrence = path.indexOf(datePattern);
		if (firstOccurrence > -1) {
			file = new File(path.substring(0, firstOccurrence));
		}

		return file;
	}

	/**
	 * @return wether the OS is Windows or not
	 */
	private static boolean isWindows() {
		// Any os.name containing "Win" counts as Windows.
		return System.getProperty("os.name").indexOf("Win") >= 0;
	}
}
