package com.teltavo.datacontroller.internal;

import com.teltavo.datacontroller.IDataControllerContext;
import com.teltavo.datacontroller.IUserCredentials;

/**
 * {@link DataControllerContext} is an object that holds the context data that that {@link DataController} requires. Data such as user
 * credentials and the transaction state are encompassed here. This class holds data that is per controller - meaning
 * that you cannot share it across the local VM simultaneously changing from one state to another.
 */
public class DataControllerContext implements IDataControllerContext {
    /**
     * Fixed at construction and not checked, so it may be null.
     */
    private final IUserCredentials userCredentials;
    /**
     * Starts false and is switched by AbstractDataController when a transaction starts and ends.
     * It is unsynchronized, so concurrent use of one context can see stale state.
     */
    private boolean activeTransaction;

    public DataControllerContext(IUserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    @Override
    public IUserCredentials getUserCredentials() {
        return userCredentials;
    }

    @Override
    public boolean isActiveTransaction() {
        return activeTransaction;
    }
    
    @Override
    public void setActiveTransaction(boolean activeTransaction) {
        this.activeTransaction = activeTransaction;
    }
}
