/*
 * Declares the thirty-seven-column "ra_timeseries" table and pairs it with
 * RaTimeseriesDataGenerator, which sets each of these names.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaTimeseriesTableSchema implements TableSchemaDescription {

	@Override
	public DatabaseTableDescription getTableDescription() {
		final DatabaseTableDescription table = new DatabaseTableDescription("ra_timeseries");
		
		// period_id comes first and is filled from a counter shared across reports, while
		// report_data_id groups the rows of one report.
		table.addIntColumn("period_id");
		table.addIntColumn("report_data_id");
		// This is the only date column, yet the generator supplies a "yyyy-MM-dd" string for it:
		// the description types it as a date while the row value is that formatted text.
		table.addDateColumn("period_date");
		table.addStringColumn("portfolio");
		table.addFloatColumn("reference_value");
		table.addFloatColumn("long_value");
		table.addFloatColumn("short_value");
		table.addFloatColumn("net_value");
		table.addFloatColumn("cash_value_curr");
		// These four name counts and period_num_asset_no_return are int columns that hold the
		// row's day index in generated data; apart from the two id columns, every other measure is
		// a float.
		table.addIntColumn("total_names_rejected");
		table.addIntColumn("total_names");
		table.addIntColumn("long_names");
		table.addIntColumn("short_names");
		table.addFloatColumn("leverage");
		table.addFloatColumn("predicted_beta");
		table.addFloatColumn("total_predict_risk");
		table.addFloatColumn("total_predict_risk_with_alpha");
		table.addFloatColumn("specific_risk");
		table.addFloatColumn("factor_risk");
		table.addFloatColumn("benchmark_predict_risk");
		table.addFloatColumn("active_predict_beta");
		table.addFloatColumn("active_predict_risk");
		table.addFloatColumn("active_predict_risk_alpha");
		table.addFloatColumn("active_specific_risk");
		table.addFloatColumn("active_factor_risk");
		table.addIntColumn("period_num_asset_no_return");
		table.addFloatColumn("period_return");
		table.addFloatColumn("period_long_return");
		table.addFloatColumn("period_short_return");
		table.addFloatColumn("period_factor_return");
		table.addFloatColumn("period_specific_return");
		table.addFloatColumn("period_benchmark_return");
		table.addFloatColumn("period_active_return");
		table.addFloatColumn("period_overwt_return");
		table.addFloatColumn("period_underwt_return");
		table.addFloatColumn("period_active_factor_return");
		table.addFloatColumn("period_active_specific_return");
		
		return table;
	}
	
	@Override
	public TableDataGenerator getTableDataGenerator(final DatabaseTableDescription tableDescription) {
		// A new generator is made on each call around the supplied description.
		return new RaTimeseriesDataGenerator(tableDescription);
	}
}
