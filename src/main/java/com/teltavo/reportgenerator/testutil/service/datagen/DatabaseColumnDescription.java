package com.teltavo.reportgenerator.testutil.service.datagen;

import java.text.Format;
import java.text.MessageFormat;

/**
 * A column of a report table: its name and the format its values are written with in the CSV.
 */
public class DatabaseColumnDescription {
	private final String name;
	private final Format format;

	public DatabaseColumnDescription(String name, Format format) {
		this.name = name;
		this.format = format;
	}

	public String getName() {
		return name;
	}

	/**
	 * A MessageFormat takes its arguments as an array, so the value is wrapped in one.
	 */
	public String formatValue(Object value) {
		if (format instanceof MessageFormat) {
			return format.format(new Object[] { value });
		}
		return format.format(value);
	}

}
