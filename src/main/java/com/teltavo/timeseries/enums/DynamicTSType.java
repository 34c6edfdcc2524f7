/*
 * Pairs each dynamic period type with a sampling frequency, and provides lookups by frequency, by
 * display name, or by the pair. Every lookup scans the constants in declaration order and returns
 * the first match.
 */
package com.teltavo.timeseries.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum DynamicTSType {

    YTD_DAILY(DynamicPeriodType.YTD, Frequency.DAILY),
    YTD_MONTHLY(DynamicPeriodType.YTD, Frequency.MONTHLY),
    YTD_QUARTERLY(DynamicPeriodType.YTD, Frequency.QUARTERLY),

    MTD_DAILY(DynamicPeriodType.MTD, Frequency.DAILY),

    QTD_DAILY(DynamicPeriodType.QTD, Frequency.DAILY),
    QTD_MONTHLY(DynamicPeriodType.QTD, Frequency.MONTHLY),

    LCM_DAILY(DynamicPeriodType.LCM, Frequency.DAILY),
    LCM_MONTHLY(DynamicPeriodType.LCM, Frequency.MONTHLY),
    LCQ_DAILY(DynamicPeriodType.LCQ, Frequency.DAILY),
    LCQ_MONTHLY(DynamicPeriodType.LCQ, Frequency.MONTHLY),
    LCQ_QUARTERLY(DynamicPeriodType.LCQ, Frequency.QUARTERLY),
    LCY_DAILY(DynamicPeriodType.LCY, Frequency.DAILY),
    LCY_MONTHLY(DynamicPeriodType.LCY, Frequency.MONTHLY),
    LCY_QUARTERLY(DynamicPeriodType.LCY, Frequency.QUARTERLY),
    LTM_DAILY(DynamicPeriodType.LTM, Frequency.DAILY),
    LTM_MONTHLY(DynamicPeriodType.LTM, Frequency.MONTHLY),
    LTQ_DAILY(DynamicPeriodType.LTQ, Frequency.DAILY),
    LTQ_MONTHLY(DynamicPeriodType.LTQ, Frequency.MONTHLY),
    LTQ_QUARTERLY(DynamicPeriodType.LTQ, Frequency.QUARTERLY),
    LTY_DAILY(DynamicPeriodType.LTY, Frequency.DAILY),
    LTY_MONTHLY(DynamicPeriodType.LTY, Frequency.MONTHLY),
    LTY_QUARTERLY(DynamicPeriodType.LTY, Frequency.QUARTERLY),
    LT3Y_DAILY(DynamicPeriodType.LT3Y, Frequency.DAILY),
    LT3Y_MONTHLY(DynamicPeriodType.LT3Y, Frequency.MONTHLY),
    LT3Y_QUARTERLY(DynamicPeriodType.LT3Y, Frequency.QUARTERLY),
    LT5Y_DAILY(DynamicPeriodType.LT5Y, Frequency.DAILY),
    LT5Y_MONTHLY(DynamicPeriodType.LT5Y, Frequency.MONTHLY),
    LT5Y_QUARTERLY(DynamicPeriodType.LT5Y, Frequency.QUARTERLY),
    LC3Y_DAILY(DynamicPeriodType.LC3Y, Frequency.DAILY),
    LC3Y_MONTHLY(DynamicPeriodType.LC3Y, Frequency.MONTHLY),
    LC3Y_QUARTERLY(DynamicPeriodType.LC3Y, Frequency.QUARTERLY),
    LC5Y_DAILY(DynamicPeriodType.LC5Y, Frequency.DAILY),
    LC5Y_MONTHLY(DynamicPeriodType.LC5Y, Frequency.MONTHLY),
    LC5Y_QUARTERLY(DynamicPeriodType.LC5Y, Frequency.QUARTERLY);

    private final DynamicPeriodType dynPeriodType;
    private final Frequency pType;

    private DynamicTSType(DynamicPeriodType dynPeriodType, Frequency pType) {
        this.dynPeriodType = dynPeriodType;
        this.pType = pType;
    }

    public Frequency getPeriodType() {
        return pType;
    }

    public DynamicPeriodType getDynamicPeriodType() {
        return this.dynPeriodType;
    }

    public String toString() {
        // The display name is the period type's text, a space, then the frequency name, for
        // example the YTD text followed by " Monthly".
        return this.dynPeriodType.toString() + " " + this.pType.toString();
    }

    static public List<DynamicTSType> getDynamicTSTypes() {
        // Arrays.asList gives a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList(DynamicTSType.class.getEnumConstants());
    }

    /**
     * Example: QUARTERLY yields 9 constants, from YTD_QUARTERLY through LC5Y_QUARTERLY; WEEKLY
     * yields an empty list. A null frequency throws NullPointerException at the equals call.
     */
    static public List<DynamicTSType> getDynamicTSTypes(Frequency type) {
        List<DynamicTSType> list = new ArrayList<DynamicTSType>();

        for (DynamicTSType tsType : getDynamicTSTypes()) {
            if (type.equals(tsType.pType)) {
                list.add(tsType);
            }
        }
        return list;
    }

    /**
     * Matches the display name ignoring case. A null or unknown name throws
     * IllegalArgumentException.
     */
    static public DynamicTSType getDynamicTSType(String name) {
        for (DynamicTSType t : getDynamicTSTypes()) {
            if (t.toString().equalsIgnoreCase(name)) {
                return t;
            }
        }
        throw new IllegalArgumentException("Cannot find " + name);
    }

    /**
     * Returns null when either argument is null or the pair is not declared, for example MTD with
     * MONTHLY.
     */
    static public DynamicTSType getDynamicType(DynamicPeriodType newTsType, Frequency frequency) {
        if (!(newTsType == null || frequency == null)) {
            for (DynamicTSType t : getDynamicTSTypes()) {
                if (newTsType.equals(t.getDynamicPeriodType()) && frequency.equals(t.getPeriodType())) {
                    return t;
                }
            }
        }

        return null;
    }
}
