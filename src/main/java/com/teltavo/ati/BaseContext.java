/*
 * Holds the settings shared by the dated and time-series contexts: the data controller, the names
 * of the base currency, prices, exchange rates and asset descriptions, and two per-context stores.
 * Parameters are string pairs used by substituteParameters to fill ${key} placeholders in names.
 * Variables map a name to an analytic. Both setters reject null keys and values.
 */
package com.teltavo.ati;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.datacontroller.IDataController;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Properties;

public class BaseContext {
    protected final String baseCurrencyName;
    protected final String pricesName;
    protected final String exchangeRatesName;
    protected final String assetDescriptionsName;
    /**
     * Filled by setParameter and read by substituteParameters; a context starts with no
     * parameters.
     */
    protected final Properties parameters = new Properties();
    protected final Map<String, Analytic<?, ?>> variables = Maps.newHashMap();
    protected final IDataController controller;

    /**
     * Every name except assetDescriptions is required, so only assetDescriptionsName may be null.
     */
    protected BaseContext(IDataController controller, String baseCurrency, String prices, String exchangeRates,
                          String assetDescriptions) {
        Preconditions.checkNotNull(controller, "Data controller cannot be null");
        Preconditions.checkNotNull(exchangeRates, "Exchange rates cannot be null");
        Preconditions.checkNotNull(baseCurrency, "Base currency code cannot be null");
        Preconditions.checkNotNull(prices, "Price group id cannot be null");

        this.controller = controller;
        this.baseCurrencyName = baseCurrency;
        this.pricesName = prices;
        this.exchangeRatesName = exchangeRates;
        this.assetDescriptionsName = assetDescriptions;
    }

    public String getBaseCurrencyName() {
        return baseCurrencyName;
    }
    
    public String getPricesName() {
        return pricesName;
    }

    public String getExchangeRatesName() {
        return exchangeRatesName;
    }
    
    public String getAssetDescriptionsName() {
    	return assetDescriptionsName;
    }

    public IDataController getController() {
        return this.controller;
    }

    public void setParameter(String param, String value) {
        Preconditions.checkNotNull(param, "parameter can't be null");
        Preconditions.checkNotNull(value, "value can't be null");
        // Setting an existing key replaces its earlier value.
        parameters.setProperty(param, value);
    }

    public String getParameter(String param) {
        return parameters.getProperty(param);
    }

    public void setVariable(String varName, Analytic<?, ?> analytic) {
        Preconditions.checkNotNull(varName, "variable name can't be null");
        Preconditions.checkNotNull(analytic, "analytic can't be null");
        // Reusing a name replaces the analytic stored earlier under it.
        variables.put(varName, analytic);
    }

    public Analytic<?, ?> getVariable(String varName) {
        return variables.get(varName);
    }

    private static String substituteParameter(String property, String paramKey, String paramValue) {
        return property.replace("${" + paramKey + "}", paramValue);
    }
    
    /**
     * Example: with a=x, "risk.${a}" becomes "risk.x", and placeholders with no matching key are
     * left as they are. Properties does not fix the order it iterates in, so whether a value that
     * itself contains ${...} gets expanded depends on that order. A null property is returned as
     * is when there are no parameters; otherwise replace throws.
     */
    protected String substituteParameters(String property) {
        String subProperty = property;
        for (@SuppressWarnings("rawtypes") Map.Entry entry : parameters.entrySet()) {
            subProperty = substituteParameter(subProperty, (String)entry.getKey(), (String)entry.getValue());
        }        
        return subProperty;
    }
}
