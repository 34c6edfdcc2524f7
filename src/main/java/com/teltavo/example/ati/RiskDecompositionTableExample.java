package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.DefaultCommonFactorsScheme;
import com.teltavo.ati.analytics.portfolio.PortfolioAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.RiskFactorColumn;
import com.teltavo.ati.table.RiskFactorTable;
import com.teltavo.ati.table.RiskFactorTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * This example illustrates creating a Risk Factor Table for Risk Decomposition.
 * 
 * The table uses the risk model "GlobalRiskModel" and the portfolio "pf1".
 * The table will show the portfolio's risk decomposition to each factor group or factor,
 * depending on the table settings. 
 */
public class RiskDecompositionTableExample extends AbstractExample
{
  /**
   * Builds one risk decomposition table for pf1 on GlobalRiskModel and prints it three times: in
   * full, then as level 1 rows with the Factor node expanded, then as Factor children only in
   * sorted order.
   */
  public static void main(String[] args)
  {
    IDataController controller = SampleDataController.getInstance();           
    AnalyticsContext context = new AnalyticsContext(controller,
                                                    SampleDataController.DATE,
                                                    "USD",
                                                    "price",
                                                    "exchangeRates",
                                                    "desc");     
    //The portfolio
    PortfolioAnalytic pfa = new PortfolioLookup("pf1");  
    // The holdings and the reference value wrap the same pfa lookup, so every column refers to one
    // portfolio.
    PortfolioHoldings pf = new PortfolioHoldings(pfa);
    
    // Passed with the holdings to the column definitions; replacing pfa in one place but not the
    // other would mix two portfolios in one table.
    SummaryDoubleAnalytic pfRef = new PortfolioReferenceValue(pfa);

    //The risk model to be used in the table
    FactorRiskModelAnalytic frm = new FactorRiskModelLookup("GlobalRiskModel");
    
    //Build the columns of risk metrics to display in the table
    List<RiskFactorColumn> columns = defineRiskDecompColumns(pf, pfRef, frm);

    //Define all common factors
    ClassificationSchemeAnalytic scheme = new DefaultCommonFactorsScheme(frm);

    //Define the table setup
    RiskFactorTableConfiguration config = new RiskFactorTableConfiguration(frm, columns, scheme);

    //Build the table
    RiskFactorTable table = TableFactory.createRiskFactorTable(config, context);
    
    //Show the contents of the table.
    printRiskDecompositionTableInfo(table, pf, "pf1", context);
    
    
    System.out.println();
    System.out.println("--- ERO-4690 ------------------------");

    //Show only the level 1 nodes, plus level 2 nodes below the "Factor" node
    System.out.print("Node|Desc");
    // Uses print, not println, above, so the header cells continue the "Node|Desc" line.
    printSummaryRow(table.getHeaderRow());

    // The level name is read from the table's effective scheme rather than typed in, so the lookup
    // follows whatever name that scheme gives its first level.
    String level = table.getRiskDecompositionScheme().getLevelName(1);
    for (ClassificationNode node : ClassificationUtils.getAllNodesAtLevel(level, table.getRiskDecompositionScheme()))
    {
      //Rows in the effective Risk Decomposition Scheme are multi-level:
      //- Factor: 2nd level
      //- Risk bucket: 1st level
      //- Security Specific: 1st level
      if (node.getName().equals("Factor"))
      {
        //Show the factor nodes
        for (ClassificationNode factorChild : node.getChildren())
        {
          //Remove the rows whose name ends in "-Covariance"
          if (!factorChild.getName().endsWith("-Covariance"))
          {
            // Only Factor children whose names do not end in "-Covariance" get a row; the Factor
            // node itself is never printed.
            printAggregateRow(table.getRow(factorChild));
          }
        }
      }
      else
      {
        // Level 1 nodes other than Factor are printed as they are, without descending into their
        // children.
        printAggregateRow(table.getRow(node));  
      }
    }

    System.out.println();
    System.out.println("--- ERO-5048 ------------------------");

    //Show only the level 2 nodes below the "Factor" node, sorted by factor group
    System.out.print("Node|Desc");
    // Same header layout as the first listing, so both listings line up with the same columns.
    printSummaryRow(table.getHeaderRow());

    level = table.getRiskDecompositionScheme().getLevelName(1);
    // The level 1 nodes are copied into a fresh list before iteration.
    List<ClassificationNode> nodes = Lists.newArrayList(ClassificationUtils.getAllNodesAtLevel(level, table.getRiskDecompositionScheme()));
    for (ClassificationNode node : nodes)
    { 
      // Unlike the previous pass, level 1 nodes other than Factor are skipped entirely here.
      if (node.getName().equals("Factor"))
      {
        // Sorting a copy leaves the scheme's own child order untouched; the unsorted pass above
        // relies on that order.
        List<ClassificationNode> children = Lists.newArrayList(node.getChildren());
        // The order comes from FactorGroupComparatorExample; the "-Covariance" filter runs after
        // sorting, so it only removes rows and never reorders them.
        Collections.sort(children, new FactorGroupComparatorExample());
        
        //Show the factor nodes
        for (ClassificationNode factorChild : children)
        {
          //Remove the rows whose name ends in "-Covariance"
          if (!factorChild.getName().endsWith("-Covariance"))
          {
            printAggregateRow(table.getRow(factorChild));
          }
        }
      }
    }
  }  

}
