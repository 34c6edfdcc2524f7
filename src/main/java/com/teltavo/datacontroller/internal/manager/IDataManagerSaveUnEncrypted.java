package com.teltavo.datacontroller.internal.manager;

import java.util.Set;

/**
 * Canonical save signature for the IDataManagers whose data is saved without encryption.
 */
public interface IDataManagerSaveUnEncrypted<T> {

    /**
     * Saves the object as is, with no encryption step.
     */
    void save(T object, String username, boolean activeTransaction);

    void saveSet(Set<? extends T> objects, String username, boolean activeTransaction);
}
