/*
 * Reads and sets a cache's heap and disk entry limits, and reports its heap count.
 */
package com.teltavo.datacontroller.internal.cache;

public interface ICacheConfiguration {
    void setMaxElementsInMemory(long maxElementsInMemory);

    void setMaxElementsOnDisk(long maxElementsOnDisk);

    long getMaxElementsInMemory();

    long getMaxElementsOnDisk();

    long getCurrentElementsOnMemory();
}
