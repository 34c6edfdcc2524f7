package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.model.account.Account;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Cache to store Account objects.
 */
@ThreadSafe
public final class AccountCache extends BaseObjectCache<Account> {

    /**
     * Default constructor.
     */
    public AccountCache() {
        super("account");
    }

    /**
     * Get the Account object from the Cache.
     *
     * @param cacheKey CacheKey to identify the Account object within the Cache.
     * @param closure Closure with retrieve method to get the Account object if it is not cached.
     * @return Account
     */
    public Account getAccount(final CacheKey cacheKey, final RetrieveClosure<Account> closure) {
        return get(cacheKey, closure);
    }

    /**
     * Evict one Account from the Cache.
     *
     * @param account the Account to evict from the Cache.
     * @param closure Closure with evict method to evict the Account if needed.
     */
    public void evictAccount(final Account account, final EvictionClosure closure) {
        // The key is built from the Account object, while the String overload builds it from a
        // name. Both reach the same entry only when CacheKey.create yields equal keys for them.
        evictElement(CacheKey.create(account), closure);
    }

    /**
     * Evict one Account from the Cache.
     *
     * @param name the Account to evict from the Cache.
     * @param closure Closure with evict method to evict the Account if needed.
     */
    public void evictAccount(final String name, final EvictionClosure closure) {
        evictElement(CacheKey.create(name), closure);
    }

    /**
     * Evict Accounts from the Cache.
     *
     * @param accounts a Set of Account to evict from the Cache.
     * @param closure Closure with evict method to evict the Account if needed.
     */
    public void evictAccounts(final Set<? extends Account> accounts, final EvictionClosure closure) {
        // All keys are built first and evicted in one call rather than one eviction per Account.
        evictElements(CacheKey.createKeys(accounts), closure);
    }

}
