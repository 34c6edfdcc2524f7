/*
 * Pairs a table's column layout with the generator that fills it.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;

public interface TableSchemaDescription {
    DatabaseTableDescription getTableDescription();

    TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription);
}
