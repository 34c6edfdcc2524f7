/*
 * Turns the result of a portfolio analytic into a value-by-asset map expressed in the context's
 * base currency. The static block registers a catalog entry bound to the constructor taking a
 * PortfolioAnalytic, and the String constructor wraps a name in a PortfolioLookup before
 * delegating to it. evaluate first evaluates the portfolio through the context, then picks its
 * holdings and converts them with the base context's prices, exchange rates and base currency. A
 * missing price or exchange rate is rethrown as an evaluation exception that carries the base
 * context and this analytic.
 */
package com.teltavo.ati.holdings;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.AssetPriceNotFoundException;
import com.teltavo.analytics.CurrencyConversionException;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AbstractAssetDoubleAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.ati.table.MissingExchangeRateEvaluationException;
import com.teltavo.ati.table.MissingPriceEvaluationException;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PortfolioHoldings extends AbstractAssetDoubleAnalytic {

    public static final CatalogItem CATALOG_ITEM;
    
    private final PortfolioAnalytic folioAnalytic;

    static {
        List<ParameterDefinition> parameters = Lists.newArrayList();
        parameters.add(ParameterDefinition.createParameter(ParameterType.PORTFOLIO, "portfolio", "The portfolio to be converted to analytics holdings"));
        CatalogItem cItem = null;
        try {
            // The catalog binds only to the PortfolioAnalytic constructor; if that lookup fails,
            // CATALOG_ITEM stays null and getCatalogItem returns null.
            Constructor<PortfolioHoldings> ctor = PortfolioHoldings.class.getConstructor(PortfolioAnalytic.class);
            cItem = new CatalogItem(
                    "portfolio-as-currency",
                    "Analytic returning the given portfolio converted to base currency",
                    ctor,
                    ParameterType.ASSET_DOUBLE,
                    parameters);
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        CATALOG_ITEM = cItem;
    }
    
    public PortfolioHoldings(String portName) {
        this(new PortfolioLookup(portName));
    }
    
    public PortfolioHoldings(PortfolioAnalytic folio) {
        super(Lists.newArrayList(folio));
        this.folioAnalytic = folio;
    }
    
    @Override
    public CatalogItem getCatalogItem() {
        return CATALOG_ITEM;
    }
    
    @Override
    public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> restrictedSet) { 
        Map<Asset, Double> portfolioHoldings = null;
        // Unlike the conversion step, the portfolio evaluation receives restrictedSet, so any
        // narrowing applies to the portfolio before its holdings are read.
        AbstractPortfolio pf = context.evaluate(folioAnalytic, restrictedSet);
        try {
            Attribute<?> holdings;
            // A weight-based portfolio supplies getCurrencyHoldings instead of getHoldings, so
            // both kinds reach the conversion as an Attribute.
            if (pf instanceof WeightBasedPortfolio) {
                WeightBasedPortfolio wbf = (WeightBasedPortfolio)pf;
                holdings = wbf.getCurrencyHoldings();
            } else {
                holdings = pf.getHoldings();
            }
            // This flag is fixed at true, so every evaluation calls the conversion with the same
            // setting for assets lacking a price.
            boolean isSkipeMissingPriceAsset = true;
            portfolioHoldings = Analytics.computeBaseCurrencyAttribute(holdings, context.getBaseContext().getPrices(), context.getBaseContext().getExchangeRates(), context.getBaseContext().getBaseCurrency(),isSkipeMissingPriceAsset);
        } catch (AssetPriceNotFoundException e) {
            // Both catch blocks translate the library's checked exceptions into evaluation
            // exceptions that record which analytic and base context failed.
            throw new MissingPriceEvaluationException(e, context.getBaseContext(), this); 
        } catch (CurrencyConversionException e) {
            throw new MissingExchangeRateEvaluationException(e, context.getBaseContext(), this); 
        }
        return portfolioHoldings;
    }
}
