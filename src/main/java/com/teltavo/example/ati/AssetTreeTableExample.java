package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationFromScheme;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.classification.CombineClassifications;
import com.teltavo.ati.analytics.classification.SelectClassificationLevel;
import com.teltavo.ati.analytics.classification.SelectClassificationSchemeNode;
import com.teltavo.ati.table.AssetAnalyticColumn;
import com.teltavo.ati.table.AssetTableConfiguration;
import com.teltavo.ati.table.AssetTreeTable;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.MissingExchangeRateEvaluationException;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;

import java.util.List;

/**
 * AssetTreeTableExample is an example program that demonstrates the use of the AssetTreeTable data structure.
 * AssetTreeTables are basically asset tables but with an additional Classification property which allows
 * for grouping assets by distinct group sets.
 */
public final class AssetTreeTableExample extends AbstractExample
{
   private AssetTreeTableExample()
   {
      // Constructor is private to avoid instantiation.
   }

   public static void main( String[] args )
   {
      IDataController controller = SampleDataController.getInstance();
      AnalyticsContext context = new AnalyticsContext(controller, SampleDataController.DATE, "USD", "price", "exchangeRates", "desc");
      AssetAnalytic<?> universe = defineAssetUniverse();
      List<AssetAnalyticColumn<?>> columns = defineAssetColumns();

      // The third argument names the classification used to group the rows into a tree.
      AssetTableConfiguration config = new AssetTableConfiguration(universe, columns, "TestModelClassification");
      AssetTreeTable table = TableFactory.createAssetTreeTable(config, context);

      System.out.print("ID|Desc");
      printSummaryRow(table.getHeaderRow());
      for ( Asset a : table.getRowKeys() )
      {
         printAssetRow(table.getRow(a));
      }
      System.out.println();
      System.out.println("Treetable ? " + table.isTreeTable());
      System.out.println();

      // The classification tree is walked only when the table reports a tree structure.
      if ( table.isTreeTable() )
      {
         ClassificationNode rootNode = table.getClassification().getClassificationScheme().getRoot();
         ClassificationUtils.traverseDepthFirst(rootNode, new NodePrinter(table), false, 0);
         System.out.println();
      }
      System.out.println();

      ////////////////////////////////////////////////////////////////
      // Now let's play with constructing various kinds of classifications.
      //

      // Construct a combined classification based on a level in the
      // TestModelClassification classification and a model lookup classification.
      // The tree returned here should have a root, at least the leaves for the factors
      // in the TestModelClassification scheme, and an extra level in the tree having the
      // nodes defined in MarketCapBuckets model classification.
      ClassificationAnalytic clsf = new SelectClassificationLevel("TestModelClassification", "factors");
      // Adds the MarketCapBuckets nodes as an extra level under the factor level selected above.
      clsf = new CombineClassifications(clsf, new ClassificationLookup("MarketCapBuckets"));
      // Universe and columns stay the same; only the classification changes between these tables.
      config = new AssetTableConfiguration(universe, columns, clsf);
      table = TableFactory.createAssetTreeTable(config, context);
      printTable(table);

      // Construct a classification from a classification scheme, automatically traversing to the root.
      // The tree returned here should have a root, plus the classification tree defined by GlobalRiskModel.Common Factors.
      clsf = new ClassificationFromScheme("GlobalRiskModel.Common Factors");
      config = new AssetTableConfiguration(universe, columns, clsf);
      table = TableFactory.createAssetTreeTable(config, context);
      printTable(table);

      // Construct a classification from a classification scheme, traversing from the subnode identified by the
      // "Style" name.
      // The tree returned here should consist solely of the "Style" node and its children (in the
      // GlobalRiskModel.Common Factors classification). Rows without column values are reported
      // in the table's exceptions list, which printTable prints.
      clsf = new ClassificationFromScheme(new SelectClassificationSchemeNode("GlobalRiskModel.Common Factors",
                                                                             "Style"));
      config = new AssetTableConfiguration(universe, columns, clsf);
      table = TableFactory.createAssetTreeTable(config, context);
      printTable(table);
   }

   /**
    * Prints the rows by walking the classification depth-first from the scheme root, then lists
    * the evaluation exceptions collected by the table.
    */
   private static void printTable( AssetTreeTable table )
   {
      ClassificationNode rootNode = table.getClassification().getClassificationScheme().getRoot();
      ClassificationUtils.traverseDepthFirst(rootNode, new NodeRowPrinter(table), false, 0);

      for ( RuntimeException e : table.getExceptions() )
      {
         // Assumes every collected exception is an EvaluationException; any other RuntimeException
         // type would throw ClassCastException here.
         EvaluationException ee = (EvaluationException) e;
         // The column suffix is printed only when the exception is tied to a column.
         System.out.println("Exception: " + ee.getMessage() +
                                      (ee.getColumn() == null ? "" : " [column '" + ee.getColumn().getName() + "']"));
         // Exchange-rate failures also print the underlying currency conversion message.
         if ( ee instanceof MissingExchangeRateEvaluationException )
         {
            MissingExchangeRateEvaluationException xee = (MissingExchangeRateEvaluationException) ee;
            System.out.println("   " + xee.getCurrencyConversionException().getMessage());
         }
      }
   }
}
