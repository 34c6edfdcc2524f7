package com.teltavo.datapump.importer.command;

import com.teltavo.datapump.importer.derby.command.TeltavoDataImporterUtil;
import com.teltavo.event.EventPriority;
import com.teltavo.utils.DateHelper;
import com.teltavo.utils.FileHelper;
import com.teltavo.utils.FileStatus;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Utility to handle the 'catch up' importer parameter.
 * 
 * When catch up is enabled, a file is included for parsing only if it exists,
 * is readable and its timestamp is newer than the timestamp of the previous
 * load. When catch up is disabled, the file is always included.
 */
public final class CatchUpFilterUtil {
	/** Log. */
	private static final Logger LOG = Logger.getLogger(CatchUpFilterUtil.class);

	private CatchUpFilterUtil() {

	}

	/**
	 * For a given task, provided the file name and other parameters, determine
	 * if the file will be included or excluded from parsing.
	 * 
	 * @param catchUpEnabled
	 *            - parameter. Whether catch up is enabled or not.
	 *            True means catch up data should be excluded
	 * @param filePath
	 *            - the full file name path to this file. May be local or a UNC
	 *            (starts with "\\")
	 * @param lastFileTimestampMillis
	 *            - the timestamp of when the data was last loaded.
	 * @param messageFileDetails
	 *            - this allows the caller to provide additional information in
	 *            the event message, for example put something like "for
	 *            security data" or "(reference data on the assets)".
	 *            
	 * @return the CatchUpFilterBean with filter determinations
	 */
	public static CatchUpFilterBean includeFile(final boolean catchUpEnabled, final String filePath, final long lastFileTimestampMillis, @Nullable final String messageFileDetails) {
		// A null filePath throws NullPointerException.
		Preconditions.checkNotNull(filePath, "filePath is required");
		
		CatchUpFilterBean bean = new CatchUpFilterBean();
		
		// fall back to the UNC file path if the file is not found locally
		LOG.debug("catch up filter processing file:" + filePath);
		File file = new File(filePath);
		// The timestamp comes from the UNC fallback when the local path is missing, but the status
		// check below still uses the original filePath.
		if (!file.exists()) {
			String uncFilePath = FileHelper.getUNCpath(filePath);
			file = new File(uncFilePath);
		}

		LOG.debug("   lastFileTimestamp:" + lastFileTimestampMillis);
		
		long currentFileTimestamp = TeltavoDataImporterUtil.getFileTimestamp(file);
		LOG.debug("   currentFileTimestamp:" + currentFileTimestamp);
		bean.setFileTimestamp( currentFileTimestamp );
		bean.setFilePath( filePath );

		// show "0" when there is no timestamp
		String currentFileTimestampString = "0";		
		// A timestamp of 0 or less prints as "0" instead of a date.
		if( currentFileTimestamp > 0 ) {
			currentFileTimestampString = DateHelper.TELTAVO_DATETIME_FORMAT.print(new DateTime(currentFileTimestamp));  
		}
		
		String lastFileTimestampString = "0";
		if( lastFileTimestampMillis > 0 ) {
			lastFileTimestampString = DateHelper.TELTAVO_DATETIME_FORMAT.print(new DateTime(lastFileTimestampMillis));  
		}

		String messagePrefix = null;
		
		// Null details give "File"; otherwise the details follow "File " directly.
		if( messageFileDetails == null ) {
			messagePrefix = "File";
		}
		else {
			messagePrefix = "File " + messageFileDetails;
		}
		
		// if "catch up" is enabled, then determine whether to include or exclude the file
		if( catchUpEnabled ) {
			// Missing or unreadable files are checked before timestamps; each gives a WARNING and
			// exclusion.
			FileStatus status = FileHelper.getFileStatus(filePath);

			if (status.equals(FileStatus.NON_EXISTENT) ) {
				bean.setPriority(EventPriority.WARNING);
				bean.setMessage( 
						messagePrefix + " not found. File path:" + filePath + "." );
				bean.setIncludeFile(false);
			}
			else if ( status.equals(FileStatus.NON_READABLE) ) {
				bean.setPriority(EventPriority.WARNING);
				bean.setMessage( 
						messagePrefix + " not readable. File path:" + filePath + "." );
				bean.setIncludeFile(false);
			}
			// file exists, include it only if it is newer than the last load
			else if( currentFileTimestamp > 0 && lastFileTimestampMillis < currentFileTimestamp ) {

				bean.setPriority(EventPriority.INFO);
				bean.setMessage( 
						messagePrefix + " will be INCLUDED:" + filePath + " timestamp:" + currentFileTimestampString
								+ " (catch up enabled and newer than lastFileTimestamp:"
								+ lastFileTimestampString + ")." );
				bean.setIncludeFile(true);
			} 
			else {
				bean.setPriority(EventPriority.DEBUG);
				bean.setMessage( 
						messagePrefix + " will be EXCLUDED:" + filePath + " timestamp:" + currentFileTimestampString
								+ " (catch up enabled and equal to or older than lastFileTimestamp:"
								+ lastFileTimestampString + ")." );
				bean.setIncludeFile(false);
			}
		}
		else {
			// catch up disabled, always include the file
			bean.setPriority(EventPriority.INFO);
			bean.setMessage( 
					messagePrefix + " will be INCLUDED:" + filePath
							+ " (catch up disabled)." );
			bean.setIncludeFile(true);
		}

		return bean;
	}
		
}
