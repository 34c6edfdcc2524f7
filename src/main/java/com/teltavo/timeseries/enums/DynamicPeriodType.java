package com.teltavo.timeseries.enums;

/**
 * A period relative to the end date: to date (MTD, QTD, YTD), last complete (LC*) or last trailing
 * (LT*). The date arithmetic is in TimeSeriesPeriodData.Builder.
 */
public enum DynamicPeriodType {
    MTD("MTD"),
    QTD("QTD"),
    YTD("YTD"),
    LCM("LCM"),
    LCQ("LCQ"),
    LCY("LCY"),
    LTM("LTM"),
    LTQ("LTQ"),
    LTY("LTY"),
    LT3Y("LT3Y"),
    LT5Y("LT5Y"),
    LC3Y("LC3Y"),
    LC5Y("LC5Y");

    private String type;

    DynamicPeriodType(String typeName) {
        type = typeName;
    }

    public String toString() {
        return type;
    }

    /**
     * Case-insensitive on the code, so "ytd" and "YTD" both give YTD. No match returns null.
     */
    static public DynamicPeriodType getDynamicPeriodType(String type) {
        for (DynamicPeriodType result : DynamicPeriodType.values()) {
            if (result.toString().equalsIgnoreCase(type)) {
                return result;
            }
        }
        return null;
    }
}
