package com.teltavo.utils;

/** Quarter defines the Quarters. */
public enum Quarter {

    /**
     * Declared in calendar order, so ordinal() runs from 0 for FIRST to 3 for FOURTH.
     */
    FIRST, SECOND, THIRD, FOURTH;
}
