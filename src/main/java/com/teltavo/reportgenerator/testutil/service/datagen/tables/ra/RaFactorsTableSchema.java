/*
 * Describes the three-column "ra_factors" table and hands that description to an
 * RaFactorsDataGenerator, whose field names must match the columns added here.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaFactorsTableSchema implements TableSchemaDescription {

	@Override
	public DatabaseTableDescription getTableDescription() {
		final DatabaseTableDescription table = new DatabaseTableDescription("ra_factors");
		
		// Two int columns then one string column, matching the Integer ids and String name the
		// generator sets.
		table.addIntColumn("factor_id");
		table.addIntColumn("factor_type_id");
		table.addStringColumn("name");
		return table;
	}
	
	@Override
	public TableDataGenerator getTableDataGenerator(final DatabaseTableDescription tableDescription) {
		return new RaFactorsDataGenerator(tableDescription);
	}
}
