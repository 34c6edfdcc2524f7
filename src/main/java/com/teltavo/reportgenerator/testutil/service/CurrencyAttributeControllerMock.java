/*
 * Serves currency attributes to tests by forwarding each lookup, header query and save to a single
 * DataControllerDelegate. The constructors and both save methods fill it, and the getters return
 * the delegate's answers unchanged. The only local step is wrapping a lone saved attribute in a
 * list, so single and bulk saves reach the delegate through the same call.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.Tag;
import com.teltavo.model.currency.CurrencyAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public class CurrencyAttributeControllerMock extends DataControllerUnsupported
{

    /**
     * The only store in this mock; each getter and save method reads from it or writes to it.
     */
    private final DataControllerDelegate<CurrencyAttribute> delegate = new DataControllerDelegate<CurrencyAttribute>();

    public CurrencyAttributeControllerMock()
    {
    }

    public CurrencyAttributeControllerMock(CurrencyAttribute... currencyAttributes)
    {
        // Turns the varargs into a list and defers to the collection constructor, so both
        // constructors seed the delegate the same way.
        this(Arrays.asList(currencyAttributes));
    }

    public CurrencyAttributeControllerMock(Collection<CurrencyAttribute> currencyAttributes)
    {
        delegate.setIdentities(currencyAttributes);
    }

    @Override
    public CurrencyAttribute getCurrencyAttribute(CurrencyAttribute name)
    {
        return delegate.getIdentity(name);
    }

    @Override
    public CurrencyAttribute getCurrencyAttribute(String name, LocalDate date)
    {
        return delegate.getIdentity(name, date);
    }

    @Override
    public SortedSet<LocalDate> getCurrencyAttributeDates(String name, LocalDate date1, LocalDate date2)
    {
        return delegate.getIdentityDates(name, date1, date2);
    }

    @Override
    public SortedSet<CurrencyAttribute> getCurrencyAttributeHeaders(String name, LocalDate date1, LocalDate date2)
    {
        return delegate.getIdentityHeaders(name, date1, date2);
    }

    @Override
    public SortedSet<CurrencyAttribute> getCurrencyAttributeHeadersForTag(Tag tag, LocalDate date1, LocalDate date2)
    {
        return delegate.getIdentityHeadersForTag(tag, date1, date2);
    }

    @Override
    public SortedSet<String> getCurrencyAttributeNames()
    {
        return delegate.getIdentityNames();
    }

    @Override
    public SortedSet<String> getCurrencyAttributeNamesForTag(Tag tag)
    {
        return delegate.getIdentityNamesForTag(tag);
    }

    @Override
    public void saveCurrencyAttribute(CurrencyAttribute currencyAttribute)
    {
        // A one-element list lets a single attribute use the same setIdentities call as
        // saveCurrencyAttributes.
        List<CurrencyAttribute> identities = new ArrayList<CurrencyAttribute>();
        identities.add(currencyAttribute);
        delegate.setIdentities(identities);
    }

    @Override
    public void saveCurrencyAttributes(Set<CurrencyAttribute> currencyAttributes)
    {
        delegate.setIdentities(currencyAttributes);
    }

    @Override
    public String getPrimarySymbolDesc()
    {
        // Returns a fixed constant, independent of the stored currency attributes.
        return "AXIOMAID";
    }
}
