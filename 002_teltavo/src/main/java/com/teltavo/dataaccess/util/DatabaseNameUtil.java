package com.teltavo.dataaccess.util;

public final class DatabaseNameUtil {

    private DatabaseNameUtil() {
        // for a utility class
    }
    /**
     * This method is to ensure that the dbName is valid in any supported database.
     * 1. It is at most 24 characters.
     * 2. It doesn't have any illegal characters.
     * 3. It doesn't start with a non letter.
     * @param dbName the requested name
     * @return the trimmed, lower-cased and corrected name
     */
    public static String getValidDbName(String dbName){

        // Null input throws, and empty or blank input makes substring(0, 1) throw.
        String newName = dbName.trim().toLowerCase();
        //prefix names that don't start with a letter
        if(!newName.substring(0, 1).matches("[a-zA-Z]")) {
            newName = "a_" + newName;
        }
        //convert any illegal chars to underscore
        if (!newName.matches("[a-zA-Z_0-9]*")) {
            // \W is anything but letters, digits and underscore, so "my-db 1" becomes "my_db_1".
            newName = newName.replaceAll("\\W", "_");
        }
        //limit to 24 characters
        if (newName.length() > 24) {
            newName = newName.substring(0, 24);
        }

        return newName;
    }
}
