/*
 * Lists every item of the built-in analytics catalog with its description, return type and
 * parameters. It then builds and prints an asset table whose universe is limited to three named
 * assets. The two parts share no data; the table part prints through the row helpers of
 * AbstractExample.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.catalog.Catalog;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.table.AssetAnalyticColumn;
import com.teltavo.ati.table.AssetTable;
import com.teltavo.ati.table.AssetTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.universe.NamedAssetUniverse;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * CatalogExample is an example program that demonstrates how to access the list of items in the analytics
 * catalog.
 */
public final class CatalogExample
{
   // Prevent instantiation.
   private CatalogExample()
   {
   }

   static final String DELIM = "|";
   /**
    * Printed once before an item's details and twice before each parameter line, which gives the
    * output two nesting levels.
    */
   static final String INDENT = "\t";

   public static void main( String[] args )
   {
      Catalog catalog = Catalog.createTeltavoCatalog();

      for ( CatalogItem item : catalog.getItems() )
      {
         System.out.println("Analytic " + item.getName() + ":");
         System.out.println(INDENT + item.getDescription());
         System.out.println(INDENT + "returns: " + item.getReturnType());

         ImmutableList<ParameterDefinition> parameters = item.getParameters();
         // Items without parameters still get an explicit line, so every item prints the same
         // number of header lines before its parameter block.
         if ( parameters.isEmpty() )
         {
            System.out.println(INDENT + "no parameters");
         }
         else
         {
            System.out.println(INDENT + "parameters:");
            for ( ParameterDefinition param : parameters )
            {
               System.out.println(INDENT + INDENT + param.getName() + " - " + param.getType());
            }
         }
         System.out.println();
      }

      // ///////////////////////////////////////////////////////////////////
      // In addition to the catalog, this example builds an asset table
      // with the asset universe limited to three assets, and prints out
      // the rows contained in the table.
      //
      IDataController controller = SampleDataController.getInstance();

      AnalyticsContext context = new AnalyticsContext(controller, SampleDataController.DATE, "USD",
                                                      "price", "exchangeRates", "desc");

      // A set, so adding a symbol twice would still leave three entries; the symbols become the
      // NamedAssetUniverse that defines the table's rows.
      Set<String> assets = new HashSet<String>();
      assets.add("A1");
      assets.add("A2");
      assets.add("A4");
      AssetAnalytic<Double> universe = new NamedAssetUniverse(assets);

      // Left empty, so the configuration carries only the universe and the table has no analytic
      // columns.
      List<AssetAnalyticColumn<?>> columns = Lists.newArrayList();
      AssetTableConfiguration config = new AssetTableConfiguration(universe, columns);
      AssetTable table = TableFactory.createAssetTable(config, context);

      // print rather than println, so the header row printed next continues on this line.
      System.out.print("AID|Desc");
      AbstractExample.printSummaryRow(table.getHeaderRow());
      for ( Asset a : table.getRowKeys() )
      {
         AbstractExample.printAssetRow(table.getRow(a));
      }
   }

}
