package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.table.AssetAnalyticColumn;
import com.teltavo.ati.table.AssetTable;
import com.teltavo.ati.table.AssetTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;

import java.util.List;

/**
 * AssetTableExample is an example program that demonstrates how to construct an asset table query and how
 * to access the row headers, rows, and columns of the asset table.
 */
public final class AssetTableExample extends AbstractExample
{
   private AssetTableExample()
   {
      // Private constructor to avoid instantiation.
   }

   public static void main( String[] args )
   {
      IDataController controller = SampleDataController.getInstance();
      // Prices come from "messedUpPrices", unlike the "price" name used by the other examples.
      AnalyticsContext context = new AnalyticsContext(controller, SampleDataController.DATE, "USD", "messedUpPrices", "exchangeRates", "desc");
      AssetAnalytic<?> universe = defineAssetUniverse();

      List<AssetAnalyticColumn<?>> columns = defineAssetColumns();
      // Prints each column's analytic before the table is built.
      for ( AssetAnalyticColumn<?> col : columns )
         System.out.println(col.getAnalytic().toString());

      AssetTableConfiguration config = new AssetTableConfiguration(universe, columns);
      AssetTable table = TableFactory.createAssetTable(config, context);

      // No line break here, so the header row printed next continues this line.
      System.out.print("AID|Desc");
      printSummaryRow(table.getHeaderRow());

      // One printed line per asset key in the table.
      for ( Asset a : table.getRowKeys() )
      {
         printAssetRow(table.getRow(a));
      }
   }

}
