/*
 * Shared helpers for the table examples. They print asset, aggregate, risk, variance and summary
 * rows as pipe-delimited text, formatting each cell by its type. They also build column lists that
 * chain lookups, holdings and risk analytics by identifier, and they evaluate a portfolio's
 * holdings so a decomposition table can be printed as flat leaf rows and then as a depth-first
 * tree. The only shared state is the delimiter and the static formatters, configured once in the
 * static initializer; all output goes to System.out.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.aggregator.LinearAggregator;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.asset.AssetMctrAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.asset.CurrencyValueAttributeLookup;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.asset.StringAttributeLookup;
import com.teltavo.ati.analytics.classification.ClassificationLevelAttribute;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskfactor.RiskDecompositionAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorExposureAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorPowerAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.holdings.AttributeFilteredHoldings;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.holdings.SpecificHoldings;
import com.teltavo.ati.table.AssetAnalyticColumn;
import com.teltavo.ati.table.RiskFactorColumn;
import com.teltavo.ati.table.RiskFactorTable;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.timeseries.TSRiskFactorColumn;
import com.teltavo.ati.universe.NamedAssetUniverse;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.currency.CurrencyValue;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbstractExample{

  static final String DELIM="|"; // delimiter in the string representation of a table

  // local formatters
  static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
  /**
   * Default-locale formatters shared by every print method; NumberFormat is not synchronized, so
   * concurrent printing would need external locking.
   */
  static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
  static final NumberFormat percentFormat=NumberFormat.getPercentInstance();


  static{
    // Percent output always shows exactly four decimals: 0.012345 prints as 1.2345%. Plain numbers
    // show exactly two: 1234.5 prints as 1,234.50 in an English locale.
    percentFormat.setMaximumFractionDigits(4);
    percentFormat.setMinimumFractionDigits(4);
    numberFormat.setMinimumFractionDigits(2);
    numberFormat.setMaximumFractionDigits(2);
  }

  //print cell with the type depending formatting
  public static void printCell(Object cell){
    // The empty default lets a null cell still print as a bare delimiter, which keeps later cells
    // aligned.
    String s="";
    if(cell instanceof CurrencyValue){
      CurrencyValue v=(CurrencyValue)cell;
      // Only getValue() is formatted, in the default locale's currency style, so the symbol comes
      // from the locale, not from the value.
      s=currencyFormat.format(v.getValue());
    } 
    else if(cell instanceof Double){
      // Checked before the generic branch so that doubles get two decimals instead of full
      // toString precision.
      s=numberFormat.format(cell);
    } else {
      if(cell!=null){
        s=cell.toString();
      }
    }
    System.out.print(DELIM+s);
  }

  //print a row of data in an asset table
  public static void printAssetRow(Table.Row<Asset> row ){
    // A null key skips the symbol and description; the value cells are printed in either case.
    Asset a=row.getKey();
    if(a!=null){
      System.out.print(a.getSymbol());
      // printCell adds the leading delimiter, so a row reads SYMBOL|description|cell|cell.
      printCell(row.getDescription());
    }
    for(int i=0;i<row.getColumnCount();i++){
      printCell(row.getValue(i));        
    }
    System.out.println();
  }

  //print a row of data in an aggregation table
  public static void printAggregateRow(Table.Row<ClassificationNode> row ){
    ClassificationNode n=row.getKey();
    if(n!=null){
      System.out.print(n.getName());
      printCell(n.getDescription());
    }
    for(int i=0;i<row.getColumnCount();i++){
      printCell(row.getValue(i));        
    }
    System.out.println();
  }

  //print a row of data in a risk decomposition table - converting Double values to percents 'cos they
  //represent sigma.
  public static void printRiskRow(Table.Row<ClassificationNode> row, double value ){
    ClassificationNode n=row.getKey();
    if(n!=null){
      System.out.print(n.getName());
      printCell(n.getDescription());
    }
    for(int i=0;i<row.getColumnCount();i++){
      Object o=row.getValue(i);
      if(o==null){
        // A null prints as an empty field so later columns stay aligned.
        System.out.print(DELIM);
      } else if(o instanceof Double){
        // Cells hold variances: the square root gives a standard deviation, and dividing by value
        // gives a fraction, so variance 400 with value 1000 prints 2.0000%. A zero value yields
        // Infinity, and a negative variance yields NaN.
        System.out.print(DELIM+percentFormat.format(Math.sqrt((Double)o)/value));        
      } else {
        System.out.print(DELIM+o.toString());        
      }
    }
    System.out.println();
  }

  //print a row of data in a risk decomposition table - converting
  //Double values to percents 'cos they represent variance.
  public static void printVarianceRow(Table.Row<ClassificationNode> row){
    ClassificationNode n=row.getKey();
    if(n!=null){
      System.out.print(n.getName());
      printCell(n.getDescription());
    }
    for(int i=0;i<row.getColumnCount();i++){
      Object o=row.getValue(i);
      if(o==null){
        System.out.print(DELIM);
      } else if(o instanceof Double){
        // Doubles are printed unchanged as percentages, so they must already be fractions: 0.25
        // prints as 25.0000%.
        System.out.print(DELIM+percentFormat.format(o));        
      } else {
        System.out.print(DELIM+o.toString());        
      }
    }  
    System.out.println();
  }

  //print a row of data in a summary table (header or footer)
  public static void printSummaryRow(Table.Row<?> row){
    // No key column is printed, and string concatenation turns a null value into the text null.
    for(int i=0;i<row.getColumnCount();i++){
      System.out.print(DELIM+row.getValue(i));        
    }  
    System.out.println();
  }

  //utility to define an asset universe of four assets
  public static AssetAnalytic<?> defineAssetUniverse(){
    // A HashSet, so the iteration order of the four identifiers is not defined and any duplicate
    // would collapse.
    Set<String> assets=Sets.newHashSet();
    assets.add("Cash");
    assets.add("A1");
    assets.add("A2");
    assets.add("A4");
    return new NamedAssetUniverse(assets);
  }

  //utility to define typical asset columns
  public static List<AssetAnalyticColumn<?>> defineAssetColumns() {
    List<AssetAnalyticColumn<?>> columns=Lists.newArrayList();
    //simple columns showing basic asset characteristics
    columns.add(new AssetAnalyticColumn("Ticker",new StringAttributeLookup("ticker")));
    columns.add(new AssetAnalyticColumn("Price",new CurrencyValueAttributeLookup("price")));
    // H2S is the only column here given a LinearAggregator.
    columns.add(new AssetAnalyticColumn("H2S", new DoubleAttributeLookup("hardToSell"),new LinearAggregator()));
    //MCTR for pf3
    //note that the analytic does not have linear aggregator - the times when summing up MCTR is misguided.
    PortfolioHoldings pfh3=new PortfolioHoldings("pf3");
    FactorRiskModelLookup frm= new FactorRiskModelLookup("TestModel");
    columns.add(new AssetAnalyticColumn("pf3-MCTR", new AssetMctrAnalytic(frm,pfh3)));
    //some additional columns shown to prove the point
    columns.add(new AssetAnalyticColumn("pf3 currency",pfh3));
    // Holdings scaled by pf3's reference value, looked up by the same portfolio name.
    columns.add(new AssetAnalyticColumn("pf3 weights",new AssetScaleAnalytic(pfh3,new PortfolioReferenceValue(new PortfolioLookup("pf3")))));
    //same but for portfolio with holdings filtered by hard to sell
    AttributeFilteredHoldings pfh3Filtered=new AttributeFilteredHoldings(pfh3,new DoubleAttributeLookup("hardToSell"));
    columns.add(new AssetAnalyticColumn("pf3-filtered-MCTR", new AssetMctrAnalytic(frm, pfh3Filtered)));
    columns.add(new AssetAnalyticColumn("pf3-filtered",pfh3Filtered));
    // Ad hoc holdings keyed by asset identifier: 200 of A1 and 100 of A4, with Cash and A2 absent.
    Map<String,Double> adHocHoldings=Maps.newHashMap();
    adHocHoldings.put("A1",200d);
    adHocHoldings.put("A4",100d);
    SpecificHoldings adHoc=new SpecificHoldings(adHocHoldings);
    columns.add(new AssetAnalyticColumn("adhoc-MCTR", new AssetMctrAnalytic(frm, adHoc)));
    columns.add(new AssetAnalyticColumn("adhoc currency",adHoc));
    columns.add(new AssetAnalyticColumn("Size",new ClassificationLevelAttribute("MarketCapBuckets", "level 1")));
    return columns;
  }
  
  /**
   * Builds four risk-factor columns from two decompositions of pf, which differ only in their
   * boolean flag. Each column rescales one of them by a summary analytic: the total variance of pf
   * under frm, the reference value pfRef, or pfRef multiplied by itself.
   */
  public static List<RiskFactorColumn> defineRiskDecompColumns(PortfolioHoldings pf,SummaryDoubleAnalytic pfRef, FactorRiskModelAnalytic frm){
    List<RiskFactorColumn> columns = Lists.newArrayList();
    
    // construct some summary analytics
    SummaryDoubleAnalytic half=new DoubleWrapper(0.5);
    SummaryDoubleAnalytic totalVariance = new TotalVarianceAnalytic(frm, pf);
    SummaryDoubleAnalytic totalValSq = new DoubleOperator(pfRef, pfRef, "*");
    
    // construct some risk factor analytics
    RiskFactorAnalytic variance = new RiskDecompositionAnalytic(pf, false);
    RiskFactorAnalytic varianceCD = new RiskDecompositionAnalytic(pf, true);
    RiskFactorAnalytic pctVariance = new RiskFactorScaleAnalytic(variance, totalVariance);
    RiskFactorAnalytic pctVarianceCD = new RiskFactorScaleAnalytic(varianceCD, totalVariance);
    // Each factor's variance is raised to the power 0.5 and then scaled by pfRef, the per-factor
    // counterpart of what printRiskRow computes from a row value.
    RiskFactorAnalytic pctRisk = new RiskFactorScaleAnalytic(new RiskFactorPowerAnalytic(variance, half), pfRef);
    RiskFactorAnalytic pctContribVarCD = new RiskFactorScaleAnalytic(varianceCD, totalValSq);
    
    // and some columns using them
    columns.add(new RiskFactorColumn("RD-stddev(%)", pctRisk));
    columns.add(new RiskFactorColumn("RD-%Variance", pctVariance));
    columns.add(new RiskFactorColumn("RDCD-contribToVar(%)", pctContribVarCD));
    columns.add(new RiskFactorColumn("RDCD-%variance", pctVarianceCD));
    
    return columns;
  }
  
  /**
   * Repeats the chain in defineRiskDecompColumns with time-series columns and adds a fifth column
   * of factor exposures. The first four columns match only while both builders are changed
   * together.
   */
  public static List<TSRiskFactorColumn> defineTSRiskDecompColumns(PortfolioHoldings pf,SummaryDoubleAnalytic pfRef, FactorRiskModelAnalytic frm){
    List<TSRiskFactorColumn> columns = Lists.newArrayList();
    
    // construct some summary analytics
    SummaryDoubleAnalytic half=new DoubleWrapper(0.5);
    SummaryDoubleAnalytic totalVariance = new TotalVarianceAnalytic(frm, pf);
    SummaryDoubleAnalytic totalValSq = new DoubleOperator(pfRef, pfRef, "*");
    
    // construct some risk factor analytics
    RiskFactorAnalytic variance = new RiskDecompositionAnalytic(pf, false);
    RiskFactorAnalytic varianceCD = new RiskDecompositionAnalytic(pf, true);
    RiskFactorAnalytic pctVariance = new RiskFactorScaleAnalytic(variance, totalVariance);
    RiskFactorAnalytic pctVarianceCD = new RiskFactorScaleAnalytic(varianceCD, totalVariance);
    RiskFactorAnalytic pctRisk = new RiskFactorScaleAnalytic(new RiskFactorPowerAnalytic(variance, half), pfRef);
    RiskFactorAnalytic pctContribVarCD = new RiskFactorScaleAnalytic(varianceCD, totalValSq);
    
    // and some columns using them
    columns.add(new TSRiskFactorColumn("RD-stddev(%)", pctRisk));
    columns.add(new TSRiskFactorColumn("RD-%Variance", pctVariance));
    columns.add(new TSRiskFactorColumn("RDCD-contribToVar(%)", pctContribVarCD));
    columns.add(new TSRiskFactorColumn("RDCD-%variance", pctVarianceCD));
    columns.add(new TSRiskFactorColumn("Factor exposure", new RiskFactorExposureAnalytic(pf)));
    
    return columns;
  }
  
  //utility to evaluate the specified holdings
  public static Map<Asset,Double> getHoldings(AnalyticsContext context, PortfolioHoldings pf){
    // Evaluates the holdings over every asset in the context's asset descriptions, with a new
    // EvaluationContext for each call.
    return pf.evaluate(new EvaluationContext(context),context.getAssetDescriptions().getAssets());
  }

  //utility to calculate the sum of holdings for the specified portfolio
  public static double calculateSum(Map<Asset,Double> assetValues){
    // An empty map sums to 0, and a null value throws NullPointerException when it is unboxed.
    double sum=0;
    for(Map.Entry<Asset,Double> entry:assetValues.entrySet()){
      sum+=entry.getValue();
    }
    return sum;
  }

  //utility to print some information about risk decomposition table
  public static void printRiskDecompositionTableInfo(RiskFactorTable table, PortfolioHoldings pf, String pfName, AnalyticsContext context){
    //remember the portfolio value 
    Map<Asset,Double> hold = getHoldings(context,pf);
    // The value is only printed here; the rows below go through printVarianceRow, which never
    // divides by it.
    double value=calculateSum(hold);
    System.out.println("portfolio="+pfName);
    System.out.println("value="+value);
    System.out.println();
    System.out.println(table.getRiskDecompositionScheme().toStringTree());
    System.out.println();
    //print the nodes in tabular form
    for(ClassificationNode node:ClassificationUtils.getAllLeafNodes(table.getRiskDecompositionScheme())){
      printVarianceRow(table.getRow(node));
    }
    System.out.println();
    //print the nodes in a tree ordered way
    printNodes(table.getRiskDecompositionScheme().getRoot(),table);
  }
  
  /**
   * Pre-order depth-first walk: each node's row is printed before its children's, and the
   * recursion depth equals the tree depth.
   */
  static void printNodes(ClassificationNode node, RiskFactorTable table){
    printVarianceRow(table.getRow(node));
    // Children are read only for non-leaf nodes.
    if(!node.isLeaf()){
      for(ClassificationNode child:node.getChildren()){
        printNodes(child,table);
      }
    }
  }
}
