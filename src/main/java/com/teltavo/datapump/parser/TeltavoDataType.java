/*
 * Names the kinds of data files the importer reads and builds their file names and paths. Each
 * constant carries a file-name prefix. getFileName picks a naming pattern by constant, and
 * getFilePath resolves the directory for the date, switching to a UNC form when the local file is
 * absent.
 */
package com.teltavo.datapump.parser;

import com.teltavo.utils.FileHelper;
import com.teltavo.utils.StringInterpolator;

import java.io.File;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public enum TeltavoDataType {

  /**
   * Both corporate-action types share the CorpActions prefix and differ only in how getFileName
   * uses the entity ID.
   */
  ASSET("DbAsset"), CLASSIFICATION("DbClassification"), COMPOSITE("DbComposite"), INDEX("DbIndex"), MASTER("DbMaster"), META("DbMeta"), MODEL("DbModel"), SHORTFALL(
      "DbShortfall"), COUNTRY("Countries"), MASTER_CORPORATE_ACTION("CorpActions"), COMPOSITE_CORPORATE_ACTION("CorpActions");

  private static final Logger LOG = Logger.getLogger(TeltavoDataType.class);

  private String prefix;

  private TeltavoDataType(String prefix) {
    this.prefix = prefix;
  }

  public String getPrefix() {
    return prefix;
  }

  /**
   * For example, ASSET with entity X gives DbAsset-X-<yyyyMMdd>.jar. COUNTRY ignores the entity
   * and puts a dot before the date with .att, and MASTER_CORPORATE_ACTION uses the model family
   * name with .xml.
   */
  public String getFileName(String entityId, LocalDate date) {
    final String fileName;
    String dateFormat = "yyyyMMdd";

    if (equals(META)) {
      fileName = prefix + "-" + date.toString(dateFormat) + ".jar";
    } else if (equals(COUNTRY)) {
      fileName = prefix + "." + date.toString(dateFormat) + ".att";
    } else if (equals(MASTER_CORPORATE_ACTION)) {
      fileName = prefix + "-" + getModelFamilyName(entityId) + "-" + date.toString(dateFormat) + ".xml";
    } else if (equals(COMPOSITE_CORPORATE_ACTION)) {
      fileName = prefix + "-" + entityId + "-" + date.toString(dateFormat) + ".xml";
    } else {
      fileName = prefix + "-" + entityId + "-" + date.toString(dateFormat) + ".jar";
    }
    return fileName;
  }

  public String getFilePath(String dir, String entityId, LocalDate date) {
    String baseDir = StringInterpolator.resolve(dir, date);
    String filePath = baseDir + File.separator + getFileName(entityId, date);
    File f = new File(filePath);

    // The path switches to its UNC form only when the local file is missing, and the UNC path is
    // returned without being checked.
    if (!f.exists()) {
      LOG.debug(filePath + " DOES NOT exist. switch to UNC path");
      filePath = FileHelper.getUNCpath(filePath);
      LOG.debug("UNC path: " + filePath);
    }

    return filePath;
  }

  public boolean fileExists(String dir, String entityId, LocalDate date) {
    String baseDir = StringInterpolator.resolve(dir, date);
    return DbParser.connectionFileExists(getFilePath(baseDir,entityId, date));
  }

  /**
   * Example: "ABCD-2" becomes "ABCD", then "AB". A family part shorter than two characters makes
   * substring throw StringIndexOutOfBoundsException.
   */
  public String getModelFamilyName(String entityId) {
    String familyName = entityId;

    // Cut off anything after the hyphen
    int hyphenIndex = familyName.indexOf('-');
    if (hyphenIndex != -1) familyName = entityId.substring(0, hyphenIndex);

    // drop the last two characters of the model name
    return familyName.substring(0, familyName.length() - 2);
  }

}
