/*
 * Holds one generated row as a map from column name to value, filled by a table generator and read
 * back by name.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import java.util.HashMap;
import java.util.Map;

public class ReportTableData {

    private final Map<String,Object> fieldValues = new HashMap<>();

    public void setFieldValue(String fieldName, Object fieldValue) {
        fieldValues.put(fieldName, fieldValue);
    }

    /**
     * Returns null for a name that was never set; setting the same name twice keeps only the last
     * value.
     */
    public Object getFieldValue(String fieldName) {
        return fieldValues.get(fieldName);
    }
}
