/*
 * Contract for a generator of rows for one named table: it reports which report kinds it belongs
 * to and builds the rows for a given report id.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables;

import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;

import java.util.List;

public interface TableDataGenerator {
    String getTableName();

    boolean isStatic();

    boolean isRaGenerator();

    boolean isFactorPaGenerator();

    boolean isReturnsPaGenerator();

    /**
     * Returns the rows for one report id; ParametersDataGenerator returns exactly one.
     */
    List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters);
}
