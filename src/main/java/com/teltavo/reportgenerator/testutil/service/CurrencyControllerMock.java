/*
 * Keeps currencies for tests in a sorted set and finds one by its ID.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.currency.Currency;
import com.google.common.collect.Sets;

import java.util.SortedSet;

public class CurrencyControllerMock extends DataControllerUnsupported
{
    /**
     * getCurrencySet returns this set itself, so callers who change the result change the mock.
     * Adding a currency that compares equal to a held one keeps the held one.
     */
    SortedSet<Currency> currencies = Sets.newTreeSet();

    @Override
    public SortedSet<Currency> getCurrencySet()
    {
        return currencies;
    }

    @Override
    public void saveCurrency(Currency currency)
    {
        currencies.add(currency);
    }

    @Override
    public Currency getCurrency(String name)
    {
        Currency currencyRequired = null;
        // Linear scan that stops at the first currency whose ID equals name; no match leaves the
        // result null.
        for (Currency currency : currencies)
        {
            if (currency.getID().equals(name))
            {
                currencyRequired = currency;
                break;
            }
        }
        
        return currencyRequired;
    }
}
