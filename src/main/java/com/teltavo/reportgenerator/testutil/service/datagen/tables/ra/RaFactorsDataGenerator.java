/*
 * Builds one "ra_factors" row per factor name in the inherited factorTypes map, walking its keys
 * in the map's iteration order. Factors are numbered across all types, and each type gets an id
 * counted from a caller-supplied start. The generator reports itself as static and as none of the
 * RA, factor-PA or returns-PA kinds.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link RaFactorsDataGenerator} class generates data for the "ra_factors" database table in the RiskAnalytics data model.
 */
public class RaFactorsDataGenerator extends AbstractTableDataGenerator {
	
	public RaFactorsDataGenerator(final DatabaseTableDescription dbTable) {
		super(dbTable);
	}
	
	@Override
	public boolean isStatic() {
		// Returning true marks these rows as static; the report id passed to getReportData is not
		// written into them.
		return true;
	}

	@Override
	public List<ReportTableData> getReportData(final int reportDataId, final ReportDataGeneratorParameters parameters) {
		final Integer startingOffset = (Integer) parameters.getRequired("factorTypesStartingId");
		// factor_id restarts at 0 on every call, while factor_type_id begins at the required
		// "factorTypesStartingId"; with start 10 and types of 2 and 3 factors, rows get ids 0 to 4
		// with type ids 10, 10, 11, 11, 11.
		int factorTypeIndex = startingOffset;
		int factorIndex = 0;
		final List<ReportTableData> data = new ArrayList<ReportTableData>();
		for (final String key : factorTypes.keySet()) {
			final List<String> factors = factorTypes.get(key);
			for (final String factorName : factors) {
				final ReportTableData report = new ReportTableData();
				report.setFieldValue("factor_id", Integer.valueOf(factorIndex++));
				report.setFieldValue("factor_type_id", Integer.valueOf(factorTypeIndex));
				report.setFieldValue("name", factorName);
				data.add(report);
			}
			// Advanced after each key even when its list is empty, so an empty type still uses up
			// one type id.
			factorTypeIndex++;
		}
		return data;
	}
	
	@Override
	public boolean isRaGenerator() {
		return false;
	}

	@Override
	public boolean isFactorPaGenerator() {
		return false;
	}

	@Override
	public boolean isReturnsPaGenerator() {
		return false;
	}
}
