/*
 * Declares the thirty-six-column "ra_summary" table, with report_data_id, long_count and
 * short_count as ints and everything else as floats, and links it to RaSummaryDataGenerator.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaSummaryTableSchema implements TableSchemaDescription {

	@Override
	public DatabaseTableDescription getTableDescription() {
		final DatabaseTableDescription table = new DatabaseTableDescription("ra_summary");
		
		// Column order is fixed here, and each name must match one set in
		// RaSummaryDataGenerator.buildReport, which fills every column listed.
		table.addIntColumn("report_data_id");
		table.addFloatColumn("total_risk");
		table.addFloatColumn("total_risk_with_alpha");
		table.addFloatColumn("total_factor_risk");
		table.addFloatColumn("total_specific_risk");
		table.addFloatColumn("total_factor_risk_variance");
		table.addFloatColumn("total_specific_risk_variance");
		table.addFloatColumn("historical_beta");
		table.addFloatColumn("predicted_beta");
		table.addFloatColumn("total_return_at_risk");
		table.addFloatColumn("total_value_at_risk");
		table.addFloatColumn("r_squared");
		table.addFloatColumn("adjusted_r_squared");
		table.addFloatColumn("benchmark_risk");
		table.addFloatColumn("active_risk");
		table.addFloatColumn("active_risk_with_alpha");
		table.addFloatColumn("active_factor_risk");
		table.addFloatColumn("active_specific_risk");
		table.addFloatColumn("active_factor_risk_variance");
		table.addFloatColumn("active_specific_risk_variance");
		table.addFloatColumn("active_predicted_beta");
		table.addFloatColumn("active_return_at_risk_pct");
		table.addFloatColumn("active_return_at_risk_curr");
		table.addFloatColumn("active_r_squared");
		// The two count columns are ints because the generator stores Integer values for them,
		// while the other measures come from the random helpers.
		table.addIntColumn("long_count");
		table.addFloatColumn("long_value_curr");
		table.addIntColumn("short_count");
		table.addFloatColumn("short_value_curr");
		table.addFloatColumn("cash_value_curr");
		table.addFloatColumn("net_value");
		table.addFloatColumn("reference_value");
		table.addFloatColumn("long_short_ratio");
		table.addFloatColumn("expected_return");
		table.addFloatColumn("transfer_coefficient");
		table.addFloatColumn("predict_info_ratio");
		table.addFloatColumn("probability_level");
		
		// A new description is built on every call, so changing one returned object does not
		// affect later calls.
		return table;
	}

	@Override
	public TableDataGenerator getTableDataGenerator(final DatabaseTableDescription tableDescription) {
		// Each call wraps the given description in a new generator rather than reusing one.
		return new RaSummaryDataGenerator(tableDescription);
	}
}
