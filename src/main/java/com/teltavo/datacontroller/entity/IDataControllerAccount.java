package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.Tag;
import com.teltavo.model.account.Account;

import java.util.Set;
import java.util.SortedSet;

/**
 * Subset of IDataController interface which provides methods for managing Accounts
 * in the system.
 */
public interface IDataControllerAccount extends IDataControllerContextPass,
												IDataControllerCacheAware {

    /**
     * @param header
     * @return
     */
    Account getAccount(Account header);
    
    /**
     * @param accountName
     * @return
     */
    SortedSet<Account> getAccountHeaders(String accountName);
    
    /**
     * @return
     */
    SortedSet<String> getAccountNames();
    
    /**
     * @param tag
     * @return
     */
    SortedSet<Account> getAccountHeadersForTag(Tag tag);
    
    /**
     * @param tag
     * @return
     */
    SortedSet<String> getAccountNamesForTag(Tag tag);
    
    /**
     * @param name
     * @return
     */
    Set<Tag> getTagsForAccountName(String name);
    
    /**
     * @param account
     */
    void saveAccount(Account account);

    /**
     * @param accountList
     */
    void saveAccountSet(Set<? extends Account> accountList);
    
    /**
     * @param oldName
     * @param newName
     */
    void renameAccount(String oldName, String newName);
    
    /**
     * @param accountName
     */
    void deleteAccount(final String accountName);
}
