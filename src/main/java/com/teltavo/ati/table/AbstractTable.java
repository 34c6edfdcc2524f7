package com.teltavo.ati.table;

import com.teltavo.ati.EvaluationContext;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Abstract class to be used as the basis for tables. 
 */
public abstract class AbstractTable<K,C extends Column<?>> implements Table<K,C> {
   
    /** The columns of the table. The order of this list defines the order of the columns in the header row. */
   protected final List<C> columns;
   
   /** The errors thrown during the evaluation phase. */
   protected final List<RuntimeException> exceptions = Lists.newArrayList();
    
   /**
    * Constructs a new instance and initializes the columns.
    * @param cols the columns of the table
    */
   protected AbstractTable(List<C> cols) {
       // The list is stored as given, not copied, and getColumns returns that same list. Changes
       // to it change the table's columns and header.
       columns = cols;
   }
   
   /**
    * Evaluates all the columns of the table. Exceptions raised during the evaluation are collected in the exceptions list.
    * @param context the context to use for the evaluation
    */
   protected abstract void evaluateAll(EvaluationContext context);
   
    @Override
    public List<C> getColumns() {
        return columns;
    }
    
    @Override
    public Table.Row<Object> getHeaderRow() {
        List<Object> headers = Lists.newArrayList();
        for (C col : columns) {
            headers.add(col.getName());
        }
        // The header row has a null key, and its values are the column names in column order.
        return new DefaultRow<Object>(null, "Column header", headers);
    }
    
    @Override
    public int getColumnCount() {
        return columns.size();
    }
    
    @Override
    public int getRowCount() {
        // Follows getRowKeys, so it is only valid once the subclass has row keys.
        return getRowKeys().size();
    }
    
    @Override
    public List<RuntimeException> getExceptions() {
        // This is the live list. This class never clears it, so exceptions accumulate across
        // evaluations.
        return exceptions;
    }
    
    /**
     * Non-static inner class, so every row needs an enclosing table instance.
     */
    public class DefaultRow<RK> implements Row<RK> {
        
        private final RK key;
        
        private final String desc;
        
        private final List<Object> values;
        
        public DefaultRow(RK k, String desc, List<Object> values) {
            // Values are required. Key and description may be null, as in the header row.
            this.values = Preconditions.checkNotNull(values, "Row's values cannot be null.");
            this.key = k;
            this.desc = desc;
        }
        
        @Override
        public RK getKey() {
            return key;
        }
        
        @Override
        public String getDescription() {
            return desc;
        }
        
        @Override
        public int getColumnCount() {
            return values.size();
        }
        
        @Override
        public Object getValue(int colIndex) {
            // An index outside the values list throws IndexOutOfBoundsException.
            return values.get(colIndex);
        }
    }
}
