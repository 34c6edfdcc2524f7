/*
 * Supplies the factor PA table generators to the inherited three-report PA flow; init does nothing
 * because this generator keeps no state of its own.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;

import java.util.List;

public class FactorPAReportDataGenerator extends AbstractPaTaskReportDataGenerator {

	@Override
	public void init(ReportDataParameters param) {
	}

	@Override
	protected List<TableDataGenerator> getTableGenerators(DatabaseSchemaDescription dbSchema) {
		return dbSchema.getFactorPaTableGenerators();
	}
}
