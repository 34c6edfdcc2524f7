/*
 * Hands the schema's returns PA table generators to the shared PA task logic in the base class;
 * init needs no setup here.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;

import java.util.List;

public class ReturnsPAReportDataGenerator extends AbstractPaTaskReportDataGenerator {

    @Override
    public void init(ReportDataParameters param) {
    }

    @Override
    protected List<TableDataGenerator> getTableGenerators(DatabaseSchemaDescription dbSchema) {
        return dbSchema.getReturnsPaTableGenerators();
    }
}
