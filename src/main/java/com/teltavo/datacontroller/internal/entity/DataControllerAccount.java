/*
 * Handles account queries and saves by forwarding each call to AccountManager. Most calls also
 * pass the current user's name from the controller context, and saves pass whether a transaction
 * is active. Null arguments are rejected with Preconditions before the manager is reached.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerAccount;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.datacontroller.internal.manager.AccountManager;
import com.teltavo.model.Tag;
import com.teltavo.model.account.Account;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

/**
 * Data Controller implementation for {@link IDataControllerAccount}.
 */
public final class DataControllerAccount extends AbstractDataController implements IDataControllerAccount {
    /**
     * Injected once, this manager holds all the account logic that this controller reaches.
     */
    private final AccountManager accountManager;

    /**
     * Constructor with Google Guice support.
     */
    @Inject
    private DataControllerAccount(AccountManager accountManager) {
        // The constructor is private, so other classes cannot call it directly, but Guice can
        // still use it because it is marked @Inject.
        this.accountManager = accountManager;
    }

    @Override
    public void clearCaches() {
        accountManager.clearCaches();
    }

    @Override
    public Account getAccount(Account accountHeader) {
        Preconditions.checkNotNull(accountHeader, "accountHeader");
        // The manager expands the header into a full account, and the current user's name is
        // passed along with it.
        return accountManager.getFromHeader(accountHeader, getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<Account> getAccountHeaders(@Nullable String accountName) {
        // A null account name goes to the manager unchanged, and ResultType.HEADER asks the
        // manager for header results.
        return accountManager.getSet(accountName, ResultType.HEADER,
                getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<Account> getAccountHeadersForTag(Tag tag) {
        Preconditions.checkNotNull(tag, "tag");
        return accountManager.getSetForTag(tag, ResultType.HEADER,
                getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<String> getAccountNames() {
        // Unlike the header queries, the name and tag queries pass no username to the manager.
        return accountManager.getNames();
    }

    @Override
    public SortedSet<String> getAccountNamesForTag(Tag tag) {
        Preconditions.checkNotNull(tag, "tag");
        return accountManager.getNamesForTag(tag);
    }

    @Override
    public Set<Tag> getTagsForAccountName(String name) {
        Preconditions.checkNotNull(name, "name");
        return accountManager.getTagsForName(name);
    }

    @Override
    public void renameAccount(String oldName, String newName) {
        Preconditions.checkNotNull(oldName, "oldName");
        Preconditions.checkNotNull(newName, "newName");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void deleteAccount(String name) {
        Preconditions.checkNotNull(name, "name");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void saveAccount(Account entity) {
        Preconditions.checkNotNull(entity, "account");
        // The name is checked as well as the account, so an unnamed account fails here with a
        // NullPointerException that mentions "account name".
        Preconditions.checkNotNull(entity.getName(), "account name");
        accountManager.save(entity, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    @Override
    public void saveAccountSet(Set<? extends Account> entities) {
        Preconditions.checkNotNull(entities, "accounts");
        // An empty set fails with IllegalArgumentException before any manager call. The
        // single-account save has no equivalent check.
        Preconditions.checkArgument(!entities.isEmpty());
        accountManager.saveSet(entities, getContext().getUserCredentials().getUsername(),
                getContext().isActiveTransaction());
    }
}
