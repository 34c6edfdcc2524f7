package com.teltavo.resolver;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.currency.Currency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Resolves currencies by id from the currency set of the data controller.
 */
public class CurrencyResolver {

    private static final Logger LOG = Logger.getLogger(CurrencyResolver.class);
    private Map<String, Currency> supportedCurrenciesMap = null;

    public CurrencyResolver(IDataController dataController) {
        populateCurrencyMap(dataController);
    }

    /**
     * The map is built once, at construction; currencies loaded afterwards are not resolvable by
     * this instance.
     */
    private void populateCurrencyMap(IDataController dc) {
        Set<Currency> cSet = dc.getCurrencySet();
        if (cSet.isEmpty()) {
            LOG.warn("No currency data loaded, no currencies will be resolvable until currency data is loaded.");
        }
        supportedCurrenciesMap = new HashMap<String, Currency>();
        for (Currency c : cSet) {
            // If two currencies share an ID, the one iterated last replaces the earlier one.
            supportedCurrenciesMap.put(c.getID(), c);
        }
    }

    /**
     * Returns the supported currency for the given id (upper-cased), or null if the id is null or unknown.
     * 
     * @param currencyId
     * @return
     */
    public Currency getCurrencyFor(final String currencyId) {
        if (currencyId == null) {
            return null;
        }
        // The id is upper-cased before lookup, so "usd" finds a currency stored under "USD", while
        // IDs stored in lower case are never found.
        return supportedCurrenciesMap.get(currencyId.toUpperCase());
    }

    /**
     * Returns the list of currencies, or an empty list if the input parameter is null or empty.
     * 
     * @param currencyIds
     * @return
     */
    public List<Currency> getCurrenciesFor(final String[] currencyIds) {
        List<Currency> retList = new ArrayList<Currency>();
        if (currencyIds != null) {
            for (String currency : currencyIds) {
                // Null or unknown ids add a null element, so the result keeps the length and order
                // of the input array.
                retList.add(getCurrencyFor(currency));
            }
        }
        return retList;
    }
}
