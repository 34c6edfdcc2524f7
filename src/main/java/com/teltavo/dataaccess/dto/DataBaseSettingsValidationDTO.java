package com.teltavo.dataaccess.dto;

import java.util.Map;

/**
 * Represents the result of validating database settings.
 */
public class DataBaseSettingsValidationDTO {
    private final Map<String, String> invalidSettings;

    public DataBaseSettingsValidationDTO(Map<String, String> invalidSettings) {
        // Keeps the given map, not a copy. A null map makes isValid throw NullPointerException,
        // and later changes to the map change its answer.
        this.invalidSettings = invalidSettings;
    }

    /**
     * Verifies if the settings are valid.
     *
     * @return true if there are no invalid settings
     */
    public boolean isValid() {
        return invalidSettings.isEmpty();
    }

    /**
     * Returns a map with info about invalid settings.
     *
     * @return a map with info about invalid settings
     */
    public Map<String, String> getInvalidSettings() {
        return invalidSettings;
    }
}
