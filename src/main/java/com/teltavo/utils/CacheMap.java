package com.teltavo.utils;

import com.google.common.collect.ForwardingMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe map of bounded size: once it holds more than its capacity, the least recently
 * used entry is dropped. Reads count as use.
 */
public class CacheMap<K, V> extends ForwardingMap<K, V> {

    private final Map<K, V> delegate;

    public CacheMap(final int capacity) {
        // An access-ordered LinkedHashMap keeps the least recently used entry first.
        delegate = Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        });
    }

    @Override
    protected Map<K, V> delegate() {
        return delegate;
    }

}
