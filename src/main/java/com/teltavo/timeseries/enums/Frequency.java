/*
 * Maps frequencies to display names. getFrequency matches a name ignoring case, so "monthly" gives
 * MONTHLY, and returns null when nothing matches.
 */
package com.teltavo.timeseries.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Frequency {
    DAILY("Daily"),
    WEEKLY("Weekly"),
    MONTHLY("Monthly"),
    QUARTERLY("Quarterly"),
    CUSTOM("Custom"),
    ENTIRE("Entire");

    private String type;

    Frequency(String typeName) {
        type = typeName;
    }

    public String toString() {
        return type;
    }

    static public Frequency getFrequency(String type) {
        for (Frequency result : Frequency.values()) {
    	  	if (result.toString().equalsIgnoreCase(type)) {
    			return result;
    	  	}
    	}
    	return null;
    }
    
    static public List<Frequency> getFrequencyList() {
        // Returns a new mutable list containing only DAILY, WEEKLY, MONTHLY and QUARTERLY.
        List<Frequency> periodTypes = new ArrayList<Frequency>(Arrays.asList(Frequency.class.getEnumConstants()));
        periodTypes.remove(CUSTOM);
        periodTypes.remove(ENTIRE);
        return periodTypes;
    }
}
