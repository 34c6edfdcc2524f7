package com.teltavo.dataaccess.util;

import java.sql.Date;
import java.util.Map;

import org.joda.time.LocalDate;

public final class TaskInstanceResultAssetDAOUtil {

    private TaskInstanceResultAssetDAOUtil() {
        // for a utility class
    }

    /**
     * Returns the cached instance equal to the row's value, caching the value if none is present.
     */
    public static <V> V deduplicate(Map<String, Object> rowMap, String key, Map<V,V> cache,
            Class<V> vClass) {
        // cast throws ClassCastException for a value that is not a V; null passes.
        V newObject = vClass.cast(rowMap.get(key));
        V cachedObject = cache.get(newObject);
        // A cached null counts as absent.
        if(cachedObject == null) {
            cachedObject = newObject;
            cache.put(newObject, newObject);
        }
        return cachedObject;
    }

    /**
     * Converts the row's date to a LocalDate, reusing the instance cached for an equal Date.
     */
    public static LocalDate deduplicateDate(Map<String, Object> rowMap, String key, Map<Date, LocalDate> cache) {
        // Keyed by the java.sql.Date, so equal dates share one LocalDate. fromDateFields reads the
        // fields in the JVM's default zone.
        Date newObject = (Date) rowMap.get(key);
        LocalDate cachedObject = cache.get(newObject);
        if(cachedObject == null) {
            cachedObject = LocalDate.fromDateFields(newObject);
            cache.put(newObject, cachedObject);
        }
        return cachedObject;
    }
}
