package com.teltavo.datapump.importer.command;

import com.teltavo.event.EventPriority;

/**
 * Result of the catch up filter for one file: whether the file is included,
 * its timestamp, and the message (with its priority) to report.
 * Filled by {@link CatchUpFilterUtil#includeFile}.
 */
public class CatchUpFilterBean {
	private String filePath;
	private long fileTimestamp;
	private boolean includeFile;
	private String message;
	private EventPriority priority;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileTimestamp() {
		return fileTimestamp;
	}

	public void setFileTimestamp(long fileTimestamp) {
		this.fileTimestamp = fileTimestamp;
	}

	public boolean isIncludeFile() {
		return includeFile;
	}

	public void setIncludeFile(boolean includeFile) {
		this.includeFile = includeFile;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public EventPriority getPriority() {
		return priority;
	}

	public void setPriority(EventPriority priority) {
		this.priority = priority;
	}
}
