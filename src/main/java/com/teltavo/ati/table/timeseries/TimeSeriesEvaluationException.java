/*
 * Runtime exception for a failure while evaluating a time series table, carrying the time series
 * context, the period and an EvaluationException. Its message joins with pipes the period's
 * previous trading day in yyyyMMdd form, the column name, the catalog instance when wrapping an
 * EvaluationException, and the cause message. The date and column parts are left out when null.
 * Wrapping an EvaluationException keeps it as is; wrapping any other exception builds a new
 * EvaluationException from the failing date's point-in-time context and the column's analytic.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.table.Column;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.timeseries.SinglePeriod;

import org.joda.time.LocalDate;

public class TimeSeriesEvaluationException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    private final TimeSeriesContext context;
    private final SinglePeriod period;
    private final EvaluationException evalEx;

    /**
     * Without a column the message has no column part.
     */
    public TimeSeriesEvaluationException(EvaluationException e, TimeSeriesContext context, SinglePeriod period){
        this(e,context,period,null);
    }
    
    public TimeSeriesEvaluationException(EvaluationException e, TimeSeriesContext context, SinglePeriod period, Column<?> column) {
        super(getMessage(e, context, period, column), e);
        this.context = context;
        this.period = period;
        this.evalEx = e;
    }
    
    public TimeSeriesEvaluationException(Exception e, TimeSeriesContext context, LocalDate date, SinglePeriod period, Column<?> column) {
        super(getMessage(e, context, period, column), e);
        this.context = context;
        this.period = period;
        // This form needs a non-null column and context, since both are dereferenced here.
        this.evalEx = new EvaluationException(e.getMessage(), context.getPointInTimeContext(date), column.getAnalytic());
        evalEx.setColumn(column);
    }
    
    public TimeSeriesContext getTimeSeriesContext(){
        return this.context;
    }
    
    public SinglePeriod getPeriod(){
        return this.period;
    }
    
    public EvaluationException getEvalEx(){
        return this.evalEx;
    }
    
    private static String getMessage(EvaluationException e, TimeSeriesContext context, SinglePeriod period, Column<?> column) {
        StringBuilder sb = new StringBuilder();
        
        if( period != null){
           sb.append(period.getPreviousTradingDay().toString("yyyyMMdd")).append("|");
        }
        
        if(column != null){
            sb.append(column.getName()).append("|");
        }
        // The catalog instance appears only in messages built from an EvaluationException; the
        // other overload goes straight from column name to message.
        sb.append(e.getCatalogInstance()).append("|");
        sb.append(e.getMessage());
        
        return sb.toString();
    }
    
    private static String getMessage(Exception e, TimeSeriesContext context, SinglePeriod period, Column<?> column) {
        StringBuilder sb = new StringBuilder();
        
        if( period != null){
           sb.append(period.getPreviousTradingDay().toString("yyyyMMdd")).append("|");
        }
        
        if(column != null){
            sb.append(column.getName()).append("|");
        }
        sb.append(e.getMessage());
        
        return sb.toString();
    }

}
