/*
 * Declares the "ra_risk_decomposition" table as two int keys, ten string hierarchy levels and nine
 * float measures, and pairs it with RaRiskDecompositionDataGenerator.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaRiskDecompositionTableSchema implements TableSchemaDescription {

	@Override
	public DatabaseTableDescription getTableDescription() {
		final DatabaseTableDescription table = new DatabaseTableDescription("ra_risk_decomposition");
		
		// Each name added here must match a key the generator passes to setFieldValue; the
		// generator writes all twenty-one of them.
		table.addIntColumn("report_data_id");
		table.addIntColumn("line_num");
		table.addStringColumn("level_1");
		table.addStringColumn("level_2");
		table.addStringColumn("level_3");
		table.addStringColumn("level_4");
		table.addStringColumn("level_5");
		table.addStringColumn("level_6");
		table.addStringColumn("level_7");
		table.addStringColumn("level_8");
		table.addStringColumn("level_9");
		table.addStringColumn("level_10");
		// These are float columns, yet the generator fills them with Double values or null
		// depending on the row's place in the tree.
		table.addFloatColumn("factor_volatility");
		table.addFloatColumn("net_exposure");
		table.addFloatColumn("active_exposure");
		table.addFloatColumn("factor_mctr");
		table.addFloatColumn("factor_mcar");
		table.addFloatColumn("risk_decomp_std_dev");
		table.addFloatColumn("risk_decomp_pct_variance");
		table.addFloatColumn("risk_decomp_cov_dist_con_var");
		table.addFloatColumn("risk_decomp_cov_dist_pct_var");
		
		return table;
	}

	@Override
	public TableDataGenerator getTableDataGenerator(final DatabaseTableDescription tableDescription) {
		// A fresh generator is created on each call around the given description.
		return new RaRiskDecompositionDataGenerator(tableDescription);
	}
}
