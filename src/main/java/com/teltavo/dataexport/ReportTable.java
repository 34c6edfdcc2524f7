/*
 * Holds a table name and its rows in creation order; rows are made only through addRow, which
 * appends each new row before returning it, and the varargs form also fills it with the given
 * cells.
 */
package com.teltavo.dataexport;

import java.util.ArrayList;
import java.util.List;

public final class ReportTable {

  private final List<ReportRow> rows = new ArrayList<ReportRow>();
  private final String tableName;

  protected ReportTable(String tableName) {
    this.tableName = tableName;
  }

  public String getTableName() {
    return tableName;
  }

  public ReportRow addRow() {
    ReportRow r = new ReportRow();
    rows.add(r);
    return r;
  }

  public ReportRow addRow(Object... values) {
    ReportRow r = new ReportRow();
    rows.add(r);
    r.addCells(values);
    return r;
  }

  public List<ReportRow> getRows() {
    return rows;
  }
}
