package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;

import java.util.Map;
import java.util.Set;

/**
 * This example is used to examine the behavior of rebasing a risk model to 
 * another base currency at run-time as a function of the base currency
 * specified in the {@link AnalyticsContext}.
 * 
 * The risk model is queried twice with the same date and exchange rate attribute,
 * once with a USD context and once with a EUR context.
 * 
 * @see AnalyticsContext#getFactorRiskModel(String, Set)
 */
public class RiskModelRebasingExample
{
  // Entry point 
  // 
  public static void main(String[] args)
  {
    // Get the data controller
    IDataController data = SampleDataController.getInstance();
    
    // Display the Exchange Rates. This block is not required to exercise risk model rebasing feature. 
    //
    CurrencyAttribute exRates = data.getCurrencyAttribute("exchangeRates", SampleDataController.DATE);   
    // Shown for reference only; the rebasing below does not read exRates.
    System.out.println("\n Currency Exchange Rates:");
    // Lines are printed in the map's iteration order, not sorted by currency.
    for (Map.Entry<Currency, Double> currencyExchangeRate : exRates.entrySet())
    {
      Currency currency       = currencyExchangeRate.getKey();
      Double   exchangeRate   = currencyExchangeRate.getValue();
     
      System.out.println(" " + currency.getID() + " exchange rate = " + exchangeRate );
    }
    
    // Set up the risk model with default context.
    //------------------------------------------------------------------------------------------
    // |        risk model         | special attributes | context base currency 
    //------------------------------------------------------------------------------------------
    //   1st call: GlobalRiskModel | exchangeRates      |  USD
    //------------------------------------------------------------------------------------------
    //  
    AnalyticsContext contextUS = new AnalyticsContext( data, 
                                                       SampleDataController.DATE,
                                                       "USD",
                                                       "price",
                                                       "exchangeRates",
                                                       "desc");
    // The same restricted set goes into both model requests, so the two models differ only in the
    // context's base currency.
    Set<Asset> restrictedSet = null;
    
    // make use of risk model rebasing feature at run-time
    FactorRiskModel frmUS = contextUS.getFactorRiskModel("GlobalRiskModel", restrictedSet);
    
    // print model properties (before use of rebase)
    System.out.println();
    // Printing the properties shows the base currency the model carries under the USD context.
    printRiskModelProps(frmUS);
    System.out.println();

    // print the risk model covariance and factor exposure (before use of rebase)
    String factorID1 = "USD";
    // Both IDs are "USD", so the printed value is the diagonal covariance entry for that factor,
    // that is, its variance.
    String factorID2 = "USD";
    printCovariance(frmUS, factorID1, factorID2);
    // The same asset A2 is used for both models, so the two exposure lines can be compared
    // directly.
    Asset asset = data.getAsset("A2");
    // The exposure is read for the same "USD" factor ID used for the covariance.
    printExposure(frmUS, factorID1, asset);  
    System.out.println();
    
    // Use a EUR context with the same exchange rate attribute.
    //------------------------------------------------------------------------------------------
    // |        risk model         | special attributes | context base currency 
    //------------------------------------------------------------------------------------------
    //   2nd call: GlobalRiskModel | exchangeRates      |  EUR
    //------------------------------------------------------------------------------------------
    //  
    AnalyticsContext contextEURO = new AnalyticsContext( data, 
                                                         SampleDataController.DATE,
                                                         "EUR",
                                                         "price",
                                                         "exchangeRates",
                                                         "desc");

    // make use of the risk model rebasing feature at run-time
    FactorRiskModel frmEURO = contextEURO.getFactorRiskModel("GlobalRiskModel", restrictedSet);
    
    // print model properties again (after use of rebase)
    System.out.println();
    // Same helper as before, so the only differences in the output come from the EUR context.
    printRiskModelProps(frmEURO);
    System.out.println();
    
    // print the risk model covariance and factor exposure (after use of rebase)
    printCovariance(frmEURO, factorID1, factorID2);
    // The factor ID and asset are the same as in the USD call, so any change is due to the context
    // currency.
    printExposure(frmEURO, factorID1, asset);
    System.out.println();

  }
  
  // Print properties of the risk model
  // 
  private static void printRiskModelProps(FactorRiskModel frm)
  {
    // Print model properties  
    Currency frmCurrency = frm.getBaseCurrency();
    // The base currency is read from the returned model, not from the context.
    System.out.println(" Risk Model[" + frm.getName() + "] base currency = " + frmCurrency.getID());
    
    // Print factors that are common to the model and restricted set
    System.out.print(" Factors(" + frm.getFactorCount() + "):");
    // The factor names print in the returned set's iteration order.
    RiskModelRebasingExample.printComponents(frm.getFactorNames(), "\t");
    
    // Print universe that are common to the model and restricted set
    System.out.print("\n Asset(" + frm.getAllAssets().size() + "):");
    // getAllAssets is called twice, once for the count and once for the listing.
    printAssetComponents(frm.getAllAssets(), "\t");
  }


  // Helper method to print components of a Set
  // @param elements Set of strings object to print 
  // @param label Identifying string to the left of [, ] enclosure
  // 
  private static void printComponents(Set<String> elements,  String label)
  {
    // The pre-increment compares the 1-based position with the set size; for 3 elements the
    // separators are ", ", ", ", "]", giving "[ a, b, c]". An empty set prints "[ " with no
    // closing bracket.
    int index=0;    
    System.out.print(label + "[ ");
    for(String id : elements)
    {
      System.out.print(id);
      System.out.print((++index < (elements.size())) ? ", " : "]");
    }
  }

  // Helper method to print components of a Set
  // @param elements Set of Asset object to print 
  // @param label Identifying string to the left of [, ] enclosure
  // 
  private static void printAssetComponents(Set<Asset> elements,  String label)
  {
    // Same counting as printComponents; the symbol printed for each asset comes from getSymbol.
    int index=0;    
    System.out.print(label + "[ ");
    for(Asset asset : elements)
    {
      String id = asset.getSymbol();
      System.out.print(id);
      System.out.print((++index < (elements.size())) ? ", " : "]");
    }
  }

  // Helper method to print covariance from factor model
  // @param frm is the FactorRiskModel object to query covariance from 
  // @param factorId1 is the factor 1 in the covariance matrix  
  // @param factorId2 is the factor 2 in the covariance matrix
  //   
  private static void printCovariance(FactorRiskModel frm, String factorID1, String factorID2)
  {
    // The arguments go to getCovariance in the order given.
    System.out.println(" Covariance[\"" + factorID1 + "\", \"" + factorID2  + "\"] = " + frm.getCovariance(factorID1, factorID2));
  }
  
  // Helper method to print factor exposure from factor model
  // @param frm is the FactorRiskModel object to query factor exposure from
  // @param factorId is the factor to evaluate exposure
  // @param asset is the Asset to evaluate exposure 
  
  private static void printExposure(FactorRiskModel frm, String factorID, Asset asset)
  {
    System.out.println(" Exposure[\"" + factorID + "\", \"" + asset.getSymbol() + "\"] = " + frm.getFactorExposure(factorID, asset));
  }
  
}
