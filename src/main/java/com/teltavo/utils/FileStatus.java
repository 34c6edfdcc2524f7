package com.teltavo.utils;

/**
 * Whether a file exists and can be read, as told by {@link FileHelper#getFileStatus(String)}.
 */
public enum FileStatus {

	NON_EXISTENT, NON_READABLE, READABLE;

}
