/*
 * Declares the ra_factor_types lookup table, an int id with name and description text columns. It
 * pairs the table with RaFactorTypesDataGenerator, which fills these three fields once per factor
 * type.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaFactorTypesTableSchema implements TableSchemaDescription
{

    @Override
    public DatabaseTableDescription getTableDescription()
    {
        DatabaseTableDescription table = new DatabaseTableDescription("ra_factor_types");
        
        table.addIntColumn("factor_type_id");
        table.addStringColumn("name");
        table.addStringColumn("description");
        
        return table;
    }

    @Override
    public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription)
    {
        return new RaFactorTypesDataGenerator(tableDescription);
    }

}
