package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLevelAttribute;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.table.TSAssetPropTableConfiguration;
import com.teltavo.ati.table.TSAssetStringColumn;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSAssetPropertyTable;
import com.teltavo.ati.table.timeseries.reducer.PeriodMapDataReducer;
import com.teltavo.ati.table.timeseries.reducer.StringSetReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Example of how to build a {@link TSAssetPropertyTable}.
 * 
 */
public class TSAssetPropTableExampleDB extends AbstractExample {
    public static void main(String[] args) throws IOException, TimeSeriesException {
        // The controller comes from TSReturnsPAAssetTableExampleDB, so the connection settings
        // used here are the ones defined in that class.
        IDataController controller = TSReturnsPAAssetTableExampleDB.getDataController();
        /**
         * First open a Data Controller. The data controller is the entity that provides data from the database to the
         * ATI.
         */
        
        String portfolioName = "Portfolio Example";
        String benchmarkID = "market.Sample Benchmark";
        
        /**
         * The Contexts define the environment that the analytics will be computed in.
         */
        TimeSeriesContext context = new TimeSeriesContext(controller,
                "USD",  "market.Price", "Exchange Rate", "market.Description");
        // The "portfolioId" set on the context must name the same portfolio that is passed to the
        // table configuration below.
        context.setParameter("portfolioId", portfolioName);

        /**
         * Create the definition how classification columns will be parsed in the holdings table.
         */
        String sectorLevel = "Sectors";
        ClassificationAnalytic clsf = new ClassificationLookup("GICS");
        List<TSAssetStringColumn> stringColumns = Lists.newArrayList();
        AssetStringAnalytic sectorNames = new ClassificationLevelAttribute(clsf, sectorLevel);
        // Each asset's sector names for each period are joined into one string with ";" by the
        // StringSetReducer, and PeriodMapDataReducer applies that reduction per period.
        stringColumns.add(new TSAssetStringColumn("sector", sectorNames, null, 
                new PeriodMapDataReducer<>(new StringSetReducer(";"))));
        TSAssetPropTableConfiguration config = new TSAssetPropTableConfiguration(stringColumns, portfolioName,
                benchmarkID);

        /**
         * Create the definition of the report and its parameters.
         */
        ReportTsParameters tsp = new ReportTsParameters(Frequency.ENTIRE);
        // The element id and the element type are set together so that trading days are taken from
        // the factor risk model named "US2TeltavoMH".
        tsp.setTradingDayElementId("US2TeltavoMH");
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        tsp.setStartDate(new LocalDate("2009-05-31"));
        tsp.setEndDate(new LocalDate("2009-06-3"));

        /**
         * Finally, create a table with the following parameters.
         */
        TSAssetPropertyTable table = TableFactory.createTimeSeriesAssetPropertyTable(config, context, tsp, true);
        // Printing reuses the helper in TSReturnsPAAssetTableExampleDB.
        TSReturnsPAAssetTableExampleDB.printTable(table);

    }
}
