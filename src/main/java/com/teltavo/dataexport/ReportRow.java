/*
 * Holds one row's cells in insertion order as untyped objects, nulls included; dispose clears and
 * nulls the list, after which getCells returns null and addCell throws NullPointerException.
 */
package com.teltavo.dataexport;

import java.util.ArrayList;
import java.util.List;

public final class ReportRow {
  private List<Object> cells = new ArrayList<Object>();

  protected ReportRow() {}

  public void addCell(Object value) {
    cells.add(value);
  }

  public void addCells(String label, double value) {
    addCell(label);
    addCell(value);
  }

  public void addCells(Object... values) {
    for (Object value : values) {
      addCell(value);
    }
  }

  public List<Object> getCells() {
    return cells;
  }

  public void dispose() {
    cells.clear();
    cells = null;
  }
}
