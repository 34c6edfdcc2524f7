/*
 * Declares the sink that receives one report's generated data along with the schema that describes
 * its tables.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import java.io.IOException;

public interface ReportDataWriter {
    void writeReport(DatabaseSchemaDescription dbSchema, ReportData reportData) throws IOException;
}
