package com.teltavo.utils;

/**
 * A file read by one of the parsers.
 */
public interface IParsedFile {

  /**
   * @return the name of the file that was read
   */
  String getFilename();

}
