/*
 * Collects named tables of rows of loosely typed cells and writes them out as plain text, a CSV
 * file or an XLSX workbook. Callers build content through addTable, then ReportTable.addRow and
 * ReportRow.addCell, and the buffer keeps tables in the order they were added. Each emitter walks
 * tables, rows and cells in that order and handles null, String, Integer and Double cells in its
 * own way, writing any other object through toString. The XLSX emitter disposes every row it
 * writes, so it has to be the last emit call made on a buffer.
 */
package com.teltavo.dataexport;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportBuffer {

  private static final Logger LOG = Logger.getLogger(ReportBuffer.class);
  /**
   * Tables in the order addTable created them; every emitter iterates this list, which fixes the
   * output order.
   */
  private final List<ReportTable> tables = new ArrayList<ReportTable>();

  public ReportTable addTable(String tableName) {
    ReportTable t = new ReportTable(tableName);
    tables.add(t);
    return t;
  }

  @Override
  public String toString() {
    // Joins cells with commas, ends each row with the platform line separator and adds one extra
    // separator between tables; a null cell appears as the text null. For example, two tables
    // holding rows [a,1] and [b] give a,1, a newline, a blank line, then b and a newline.
    final StringBuffer buf = new StringBuffer();
    int tableCounter = 1;
    for (ReportTable table : tables) {
      for (ReportRow row : table.getRows()) {
        int cellCounter = 1;
        for (Object cell : row.getCells()) {
          buf.append(cell);
          if (cellCounter++ < row.getCells().size()) {
            buf.append(',');
          }
        }
        buf.append(System.getProperty("line.separator"));
      }

      if (tableCounter++ < tables.size()) {
        buf.append(System.getProperty("line.separator"));
      }
    }
    return buf.toString();
  }

  /**
   * Defaults to quoting every field.
   */
  public void emitAsCsvFile(String filename, char delim) throws IOException {
    emitAsCsvFile(filename, delim, true);
  }

  /**
   * Emits the content of the buffer as a CSV file.
   * @param filename target filename
   * @param delim CSV field delimiter
   * @param quoteFields if true, then double quotes fields. False, no quoting.
   * @throws IOException
   */
  public void emitAsCsvFile(String filename, char delim, boolean quoteFields) throws IOException {

    CSVWriter writer = null;
    if (quoteFields) {
      writer = new CSVWriter(new FileWriter(filename), delim);
    }
    else {
      // '\0' is opencsv's no-quote character, so fields are written bare and a value containing
      // the delimiter is not wrapped.
      writer = new CSVWriter(new FileWriter(filename), delim, '\0');
    }

    // Single-cell empty row written between tables.
    String[] emptyRow = new String[] {""};
    // for toArray(), to give required object type.
    String[] typeIndicator = new String[] {""};
    // Uses the default-locale number format with grouping off and up to 16 fraction digits, so
    // 1234.5 is written as 1234.5 rather than 1,234.5, and small fractions are not cut to the
    // default three digits; the decimal separator still follows the default locale.
    NumberFormat fmt = NumberFormat.getNumberInstance();
    fmt.setMaximumFractionDigits(16);
    fmt.setGroupingUsed(false);

    int tablesProcessed = 0;
    for (ReportTable table : tables) {

      // Write an empty row to separate this table from any earlier tables.
      if (tablesProcessed > 0) writer.writeNext(emptyRow);

      // Write normal rows
      for (ReportRow row : table.getRows()) {

        List<String> rowStrings = new ArrayList<String>();
        for (Object cell : row.getCells()) {
          if (cell == null) {
            rowStrings.add("");
          } else if (cell instanceof String) {
            rowStrings.add(cell.toString());
          } else if (cell instanceof Integer) {
            rowStrings.add(cell.toString());
          } else if (cell instanceof Double) {

            Double d = (Double) cell;
            // NaN bypasses the formatter, so it is always written as the literal NaN.
            if (Double.isNaN(d)) {
              rowStrings.add("NaN");
            } else {
              rowStrings.add(fmt.format(d));
            }
          } else {
            rowStrings.add(cell.toString());
          }
        }
        // toArray fills typeIndicator in place when the row has exactly one cell and allocates a
        // new String[] otherwise; writeNext consumes the array before the next row can reuse it.
        writer.writeNext(rowStrings.toArray(typeIndicator));
      }

      tablesProcessed++;
    }
    writer.close();
  }

  public void emitAsXlsxFile(String filename) throws IOException {
    Workbook wb = new XSSFWorkbook();

    int tableCount = 0;
    for (ReportTable table : tables) {
      String name = table.getTableName();
      // A name longer than 30 characters keeps only its first 29 characters.
      if (name.length() > 30) {
        name = name.substring(0, 29); // XLSX sheet names are limited to 31 chars.
      }
      Sheet sheet = wb.createSheet(name);
      tableCount++;
      int rowCount = 0;
      for (ReportRow row : table.getRows()) {
        // Row and cell indexes are zero-based list positions, so a null cell still takes its
        // column as an empty cell.
        Row xlrow = sheet.createRow(rowCount++);
        int cellCount = 0;
        for (Object cell : row.getCells()) {
          if (cell == null) {
            xlrow.createCell(cellCount);
          } else if (cell instanceof String) {
            xlrow.createCell(cellCount).setCellValue(cell.toString());
          } else if (cell instanceof Integer) {
            xlrow.createCell(cellCount).setCellValue(((Integer) cell).intValue());
          } else if (cell instanceof Double) {
            xlrow.createCell(cellCount).setCellValue(((Double) cell).doubleValue());
          } else {
            xlrow.createCell(cellCount).setCellValue(cell.toString());
          }
          cellCount++;
        }
        // Clears and drops the row's cell list once it is copied into the sheet; afterwards
        // getCells returns null, so toString and emitAsCsvFile can no longer read this buffer.
        row.dispose();
      }
    }

    // Write the output to a file
    FileOutputStream fileOut = new FileOutputStream(filename);
    // The finally block closes the stream even when write throws.
    try {
      wb.write(fileOut);
    } finally {
      fileOut.close();
    }
  }
}
