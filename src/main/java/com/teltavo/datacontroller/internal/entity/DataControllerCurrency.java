/*
 * Provides currencies by name through the injected CurrencyManager, checking for null names and
 * entities before forwarding. Saves pass the user name and active-transaction flag from the
 * inherited context, while lookups pass neither. The listing copies the manager's set into a new
 * TreeSet, so a caller who changes the returned set does not affect the collection the manager
 * gave back.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerCurrency;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.CurrencyManager;
import com.teltavo.model.currency.Currency;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class DataControllerCurrency extends AbstractDataController implements IDataControllerCurrency
{
    /**
     * Set once by the injected constructor.
     */
    private final CurrencyManager mgr;

    @Inject
    private DataControllerCurrency(CurrencyManager mgr)
    {
        this.mgr = mgr;
    }

    @Override
    public void clearCaches()
    {
        // Cache clearing is delegated to the manager.
        mgr.clearCaches();
    }

    @Override
    public Currency getCurrency(String name)
    {
        Preconditions.checkNotNull(name, "name");
        // Looks up by name alone, with no date or user name involved.
        return mgr.get(name);
    }

    @Override
    public SortedSet<Currency> getCurrencySet()
    {
        // The copy gives the caller a separate sorted set; adding to it or removing from it does
        // not touch the manager's set.
        return new TreeSet<>(mgr.getSet());
    }

    @Override
    public void saveCurrency(Currency entity)
    {
        Preconditions.checkNotNull(entity, "entity");
        // Besides the entity, the manager receives the caller's user name and the current
        // transaction flag.
        mgr.save(entity, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    @Override
    public void saveCurrencySet(Set<? extends Currency> entities)
    {
        Preconditions.checkNotNull(entities);
        // This check has no message, so a null set fails with a NullPointerException that has no
        // detail text.
        mgr.saveSet(entities, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    /**
     * {@inheritDoc}<p/>
     * <b>Note:</b>The delete function is not yet implemented in this implementation of the interface.
     */
    @Override
    public void deleteCurrency(String name)
    {
        // The name check runs before the unsupported-operation error, so null still raises
        // NullPointerException.
        Preconditions.checkNotNull(name, "name");
        
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * {@inheritDoc}<p/>
     * <b>Note:</b>The rename function is not yet implemented in this implementation of the interface.
     */
    @Override
    public void renameCurrency(String oldName, String newName)
    {
        Preconditions.checkNotNull(oldName, "oldName");
        Preconditions.checkNotNull(newName, "newName");
        
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
