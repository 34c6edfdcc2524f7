/*
 * Describes one table as an ordered list of named columns, each paired with the formatter that
 * turns its values into CSV text. The order of the add calls becomes the order of fields in every
 * written row.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DatabaseTableDescription {
	/**
	 * Whole numbers with no decimals or grouping. Booleans share it, and DecimalFormat formats
	 * only numbers.
	 */
	private static final Format DECIMAL_FORMAT = new DecimalFormat("0");
	/**
	 * Always six decimal places, e.g. 1.5 is written as 1.500000.
	 */
	private static final Format FLOAT_FORMAT = new DecimalFormat("0.000000");
	private static final Format STRING_FORMAT = new MessageFormat("{0}");

	private final String name;
	private final List<DatabaseColumnDescription> columns;

	public DatabaseTableDescription(String name) {
		this.name = name;
		columns = new ArrayList<DatabaseColumnDescription>();
	}

	public void addIntColumn(String columnName) {
		columns.add(new DatabaseColumnDescription(columnName, DECIMAL_FORMAT));
	}

	public void addStringColumn(String columnName) {
		columns.add(new DatabaseColumnDescription(columnName, STRING_FORMAT));
	}

	/**
	 * Date and time columns share the string formatter rather than using a date-specific one.
	 */
	public void addDateTimeColumn(String columnName) {
		columns.add(new DatabaseColumnDescription(columnName, STRING_FORMAT));
	}

	public void addDateColumn(String columnName) {
		columns.add(new DatabaseColumnDescription(columnName, STRING_FORMAT));
	}

	public void addBooleanColumn(String columnName) {
		columns.add(new DatabaseColumnDescription(columnName, DECIMAL_FORMAT));
	}

	public void addFloatColumn(String columnName) {
		columns.add(new DatabaseColumnDescription(columnName, FLOAT_FORMAT));
	}

	public String getName() {
		return name;
	}

	public List<DatabaseColumnDescription> getColumns() {
		return columns;
	}

}
