package com.teltavo.datacontroller.internal.manager;

import com.teltavo.datacontroller.enums.EncryptionType;

import java.util.Set;

/**
 * Canonical save signature for the IDataManagers whose data can be encrypted before saving.
 */
public interface IDataManagerSaveEncrypted<T> {

    /**
     * encType selects the encryption applied to the data before it is written.
     */
    void save(T object, String username, boolean activeTransaction, EncryptionType encType);

    /**
     * activeEncFields is passed with the set; encType applies to every object.
     */
    void saveSet(Set<? extends T> objects,
            String username,
            boolean activeTransaction,
            EncryptionType encType,
            Set<String> activeEncFields);
}
