/*
 * Contract for a task that is initialised with parameters and then writes its tables' generated
 * data through a writer.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import java.io.IOException;

public interface TaskReportDataGenerator {
    void init(ReportDataParameters param);
    int generate(DatabaseSchemaDescription dbSchema, ReportDataParameters param, ReportDataWriter dataWriter) throws IOException;
}
