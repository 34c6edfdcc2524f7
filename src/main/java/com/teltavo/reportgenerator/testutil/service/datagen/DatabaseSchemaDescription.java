/*
 * Holds a reporting schema's table descriptions and sorts each table's data generator into lists
 * by role. addTableDescription records the table and files its generator as static or dynamic. It
 * also adds the generator to each of the RA, factor PA and returns PA lists whose flag it reports,
 * so one generator can sit in several lists. The getters return the lists held here, which the
 * task generators iterate for each report.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

import java.util.ArrayList;
import java.util.List;

public class DatabaseSchemaDescription {
	private final List<DatabaseTableDescription> tableDescriptions;
	private final List<TableDataGenerator> staticGenerators;
	private final List<TableDataGenerator> dynamicGenerators;
	private final List<TableDataGenerator> raGenerators;
	private final List<TableDataGenerator> factorPaGenerators;
	private final List<TableDataGenerator> returnsPaGenerators;

	public DatabaseSchemaDescription() {
		tableDescriptions = new ArrayList<DatabaseTableDescription>();
		staticGenerators = new ArrayList<TableDataGenerator>();
		dynamicGenerators = new ArrayList<TableDataGenerator>();
		raGenerators = new ArrayList<TableDataGenerator>();
		factorPaGenerators = new ArrayList<TableDataGenerator>();
		returnsPaGenerators = new ArrayList<TableDataGenerator>();
	}

	/**
	 * The order of registration fixes the order of table lookup and of generator runs. The
	 * generator is built from the description just stored, tying the two together.
	 */
	public void addTableDescription(TableSchemaDescription table) {
		DatabaseTableDescription tableDescription = table.getTableDescription();
		tableDescriptions.add(tableDescription);

		TableDataGenerator dataGenerator = table.getTableDataGenerator(tableDescription);
		// Each generator lands in exactly one of static or dynamic; the three role checks below
		// are independent of this and of each other.
		if (dataGenerator.isStatic()) {
			staticGenerators.add(dataGenerator);
		} else {
			dynamicGenerators.add(dataGenerator);
		}

		if (dataGenerator.isRaGenerator()) {
			raGenerators.add(dataGenerator);
		}

		if (dataGenerator.isFactorPaGenerator()) {
			factorPaGenerators.add(dataGenerator);
		}

		if (dataGenerator.isReturnsPaGenerator()) {
			returnsPaGenerators.add(dataGenerator);
		}
	}

	public List<DatabaseTableDescription> getTables() {
		return tableDescriptions;
	}

	/**
	 * Linear search by exact name, so the first match wins if names repeat. Returns null when no
	 * table matches, and a null name throws from equals.
	 */
	public DatabaseTableDescription getTable(String name) {
		for (DatabaseTableDescription table : tableDescriptions) {
			if (name.equals(table.getName())) {
				return table;
			}
		}
		return null;
	}

	public List<TableDataGenerator> getStaticTableGenerators() {
		return staticGenerators;
	}

	public List<TableDataGenerator> getDynamicTableGenerators() {
		return dynamicGenerators;
	}

	public List<TableDataGenerator> getRaTableGenerators() {
		return raGenerators;
	}

	public List<TableDataGenerator> getFactorPaTableGenerators() {
		return factorPaGenerators;
	}

	public List<TableDataGenerator> getReturnsPaTableGenerators() {
		return returnsPaGenerators;
	}
}
