package com.teltavo.dataaccess.util;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public final class StringSanitizer {

    private StringSanitizer() {
        // For a utility class
    }

    /**
     * Helper method to sanitize the input of quotes for use inside a quoted SQL literal.
     * 
     * every single quote is doubled, so the string foo'bar becomes foo''bar
     * 
     * @param name - input string
     * @return sanitized string
     */
    public static String sanitize(String name) {
        // A single quote means nothing special in a regex or a replacement, so it is replaced
        // literally. Null input throws.
        return name.replaceAll("'", "''");
    }

    /**
     * returns a list with all its strings sanitized according to sanitize(String name).
     * @param names collection of strings
     * @return sanitized list of strings, or null if names is null
     */
    public static List<String> sanitize(Collection<String> names) {

        if (names == null) {
            return null;
        } else {

            List<String> sanitizedNames = Lists.newArrayList();

            // Elements keep their order in a new list, and the input is not changed. A null
            // element throws from sanitize(String).
            for (String name : names) {
                sanitizedNames.add(sanitize(name));
            }

            return sanitizedNames;
        }
    }
}
