package com.teltavo.datacontroller.internal.cache.listener;

/**
 * Interface to handle operations
 */
public interface OperationHandler<T> {
    /**
     * Callback taking one parameter; it returns nothing and declares no checked exception.
     */
    void handle(T param);
}
