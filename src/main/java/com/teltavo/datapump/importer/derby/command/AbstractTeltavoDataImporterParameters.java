/*
 * Holds the date and data path shared by importer commands, and keeps a yyyyMMdd string of the
 * date next to the date. Values are read by key from a string multimap, with keys matched
 * regardless of case, and the date can be copied into another parameter object.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.google.common.collect.Multimap;

import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.joda.time.LocalDate;

/**
 * Parameter object for Teltavo Data Importer commands.
 */
public abstract class AbstractTeltavoDataImporterParameters extends AbstractStringMultimapCommandParameters {
  /** Parameter. */
  private static final String PARAM_DATE = "date";

  /** Parameter. */
  private static final String PARAM_DATA_DIR = "dataPath";

  /** Parameter. */
  private LocalDate date;

  private String dateString;

  /** Parameter. */
  private String dataPath;

  public LocalDate getDate() {
    return date;
  }

  /**
   * Sets both fields together, for example 2015-03-07 gives "20150307". A null date throws on
   * toString before either field is assigned.
   */
  public void setDate(final LocalDate date) {
    this.dateString = date.toString("yyyyMMdd");
    this.date = date;
  }

  public String getDateString() {
    return dateString;
  }

  public void setDateString(final String dateString) {

  }

  public String getDataPath() {
    return dataPath;
  }

  public void setDataPath(final String dataPath) {
    this.dataPath = dataPath;
  }

  /**
   * Copies only the date into params, through setDate so that the target's date string is updated
   * too.
   */
  public void setBaseParameters(final AbstractTeltavoDataImporterParameters params) {
    params.setDate(date);
  }

  /**
   * Null or empty values and any keys other than date and dataPath are skipped. If a key appears
   * more than once, the last entry in iteration order wins. The date text must be parseable by
   * Joda LocalDate, such as "2015-03-07", or the constructor throws.
   */
  public void setBaseParametersFromMultimap(final AbstractTeltavoDataImporterParameters params, final Multimap<String, String> map) {
    for (Map.Entry<String, String> entry : map.entries()) {
      if ((entry.getValue() != null) && !entry.getValue().isEmpty()) {
        if (entry.getKey().equalsIgnoreCase(PARAM_DATE)) {
          params.setDate(new LocalDate(entry.getValue()));
        }
        if (entry.getKey().equalsIgnoreCase(PARAM_DATA_DIR)) {
          params.setDataPath(entry.getValue());
        }
      }
    }
  }

  @Override
  public String toString() {
    // Uses reflection to print every field on its own line, including dateString.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
  }
}
