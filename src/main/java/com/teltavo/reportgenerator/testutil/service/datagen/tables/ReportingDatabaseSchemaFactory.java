/*
 * Assembles the full reporting schema from table schema descriptions: one parameters table, eight
 * ra tables and ten pa tables. Each description object supplies both a table layout and its data
 * generator, so adding a table means writing a TableSchemaDescription and registering it in this
 * method. The class is only a holder for the static method and cannot be instantiated.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseSchemaDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaAssetContribFactorTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaAssetDetailsReturnTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaClassifLinkedInfoReturnTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaFactorStatsFactorTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaGroupingResultsFactorTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaGroupingResultsReturnTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaPortResultsDecompFactorTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaPortfolioResultsTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaSubperiodResultsFactorTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.pa.PaSubperiodResultsReturnTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.ra.RaAssetDetailsFactorValueTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.ra.RaAssetDetailsTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.ra.RaFactorTimeseriesTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.ra.RaFactorTypeTimeseriesTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.ra.RaFactorsTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.ra.RaRiskDecompositionTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.ra.RaSummaryTableSchema;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.ra.RaTimeseriesTableSchema;

public final class ReportingDatabaseSchemaFactory {

    /**
     * The private constructor means the factory can be used only through its static method.
     */
    private ReportingDatabaseSchemaFactory() {
        /* do nothing */
    }

    public static DatabaseSchemaDescription getReportingDatabaseSchema() {
        // Every call creates new description objects, so schemas returned by separate calls share
        // no instances created here.
        DatabaseSchemaDescription schema = new DatabaseSchemaDescription();

        //parameters
        schema.addTableDescription(new ParametersTableSchema());

        //ra
        schema.addTableDescription(new RaFactorsTableSchema());
        // The eight ra schemas are registered after the parameters table.
        schema.addTableDescription(new RaAssetDetailsTableSchema());
        schema.addTableDescription(new RaSummaryTableSchema());
        schema.addTableDescription(new RaAssetDetailsFactorValueTableSchema());
        schema.addTableDescription(new RaRiskDecompositionTableSchema());
        schema.addTableDescription(new RaTimeseriesTableSchema());
        schema.addTableDescription(new RaFactorTimeseriesTableSchema());
        schema.addTableDescription(new RaFactorTypeTimeseriesTableSchema());

        //pa
        schema.addTableDescription(new PaPortfolioResultsTableSchema());
        // The ten pa schemas are registered last.
        schema.addTableDescription(new PaAssetDetailsReturnTableSchema());
        schema.addTableDescription(new PaAssetContribFactorTableSchema());
        schema.addTableDescription(new PaClassifLinkedInfoReturnTableSchema());
        schema.addTableDescription(new PaFactorStatsFactorTableSchema());
        schema.addTableDescription(new PaPortResultsDecompFactorTableSchema());
        schema.addTableDescription(new PaSubperiodResultsFactorTableSchema());
        schema.addTableDescription(new PaSubperiodResultsReturnTableSchema());
        schema.addTableDescription(new PaGroupingResultsFactorTableSchema());
        schema.addTableDescription(new PaGroupingResultsReturnTableSchema());

        // Returned with all nineteen table descriptions added.
        return schema;
    }
}
