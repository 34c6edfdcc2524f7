/*
 * Immutable description of one sampling period: the trading day before it, its start, its last
 * trading day, its end and its number. The constructor rejects a start after the end, and a last
 * trading day equal to the previous trading day. Equality, hashing and ordering use only the
 * period number, so two periods with the same number but different dates are treated as the same.
 */
package com.teltavo.timeseries;

import java.io.Serializable;

import org.joda.time.LocalDate;

public final class SinglePeriod implements Comparable<SinglePeriod>, Serializable {

	private static final long serialVersionUID = 1L;
	
	private final int periodNo;
	private final LocalDate beginingOfPeriod;
	private final LocalDate endOfPeriod;
	private final LocalDate lastTradingDayOfPeriod;
	private final LocalDate previousTradingDay;
	
	public SinglePeriod(LocalDate previousTradingDay, LocalDate startOfPeriod, LocalDate lastTradingDay, LocalDate endOfPeriod, int periodNo) {
	    
	    // A start equal to the end passes, giving a one-day period.
	    if (startOfPeriod.isAfter(endOfPeriod)) {
	    		throw new IllegalArgumentException("Start date: " + startOfPeriod.toString() + " cannot be afer end date: " + endOfPeriod.toString());
	    }
	    
	    // Only equality is rejected; the order of these two days is not checked.
	    if(lastTradingDay.equals(previousTradingDay)) {
	        throw new IllegalArgumentException("lastTradingDay equals previousTradingDay");
	    }
	    
	    this.previousTradingDay = previousTradingDay;
	    this.beginingOfPeriod = startOfPeriod;
	    this.lastTradingDayOfPeriod = lastTradingDay;
	    this.endOfPeriod = endOfPeriod;
	    this.periodNo = periodNo;
	}
	
	public LocalDate getStartOfPeriod() {
	    return this.beginingOfPeriod;
	}
	
	public LocalDate getEndOfPeriod() {
		return this.endOfPeriod;
	}
	
	public LocalDate getLastTradingDayOfPeriod() {
	    return this.lastTradingDayOfPeriod;
	}
	
	@Override
	public String toString() {
		// Shows only start and end, not the trading days or the number.
		return "Start: " + this.beginingOfPeriod + ", End: " + this.endOfPeriod;
	}

	public int getPeriodNo() {
		return periodNo;
	}

	public LocalDate getPreviousTradingDay() {
		return previousTradingDay;
	}

	@Override
	public int compareTo(SinglePeriod o) {
        // The sign of the difference orders by number, for example period 3 against period 5 gives
        // -2.
        return this.periodNo - o.getPeriodNo();
	}
	
	@Override
    public boolean equals(Object o) {
	    if (o instanceof SinglePeriod) {
	        // Dates are ignored, matching compareTo and hashCode.
	        return this.periodNo == ((SinglePeriod)o).getPeriodNo();
	    }
	    return false;
	}

	@Override
	public int hashCode() {
		return periodNo;
	}
	
}
