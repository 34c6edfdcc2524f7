package com.teltavo.datacontroller;

/**
 * Interface for the context that is passed to the DataController object and
 * is used for determining details like the roles/permissions for the
 * logged-in user, whether a transaction is open, etc.
 * 
 */
public interface IDataControllerContext {
    /**
     * Fixed when the context is built; the factory makes one context for each controller.
     */
    IUserCredentials getUserCredentials();
    
    boolean isActiveTransaction();
    
    void setActiveTransaction(boolean activeTransaction);
}
