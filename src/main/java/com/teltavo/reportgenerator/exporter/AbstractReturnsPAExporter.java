package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.classification.CombineClassifications;
import com.teltavo.ati.analytics.classification.SelectClassificationLevel;
import com.teltavo.ati.table.AbstractColumn;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.report.PAReportData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * An abstract exporter for the returns PA report.
 *
 * @param <A> the class of the analytic being used for the report
 * @param <C> the class of the column to be implemented
 * @param <T> the class of the table to be implemented
 * @param <R> the class of reducer to be used for the column
 * @param <O> the object class of the column to be added
 */
public abstract class AbstractReturnsPAExporter<A extends Analytic<?, ?>, C extends AbstractColumn<A>, T extends AbstractTable<?, ?>, R, O> extends AbstractReportExporter<PAReportData, T> {

    /**
     * columns and columnNamesIndexMap are kept in step. The index stored for a name is the
     * column's position in this list, which is also the index passed to row.getValue.
     */
    private final List<C> columns = Lists.newArrayList();
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();

    private String[] classifLevels;
    private String classificationName;

    private ClassificationAnalytic classification;
    private ClassificationAnalytic combinedClassification;

    public AbstractReturnsPAExporter(IDataController dataController, IEventManager eventManager) {
        super(dataController, eventManager);
    }

    @Override
    protected void init(ReportSettingsParameters params) {
        eventManager.logInitializing();
        // PA specific - this may refer to more than one "level" - "|" separator
        classifLevels = params.getClassificationLevels().split("\\|");
        classificationName = params.getClassificationName();
    }

    public String[] getClassifLevels() {
        return classifLevels;
    }

    /**
     * Helper to get the classification select analytic from the top level
     * {@link #classification}. Note it can have multiple level like 'Country|Industry'
     * 
     * @return an instance of class {@link ClassificationAnalytic}
     */
    public ClassificationAnalytic getSelectClassifLvlAnalaytic() {
    	// Built once per instance and then reused. It reads classifLevels, so init must have run
    	// before the first call.
    	if (combinedClassification == null) {
    		combinedClassification = createCombinedClassication();
    	}
        return combinedClassification;
    }

    /**
     * Helper to get the main classification. Note it can have multiple level like
     * 'Country|Industry'
     * 
     * @return an instance of class {@link ClassificationAnalytic}
     */
    public ClassificationAnalytic getClassificationForAllLevels() {
    	// Built once per instance from the classification name set in init.
    	if (classification == null) {
    		classification = new ClassificationLookup(classificationName);
    	}
        return classification;
    }

    private ClassificationAnalytic createCombinedClassication() {

        ClassificationAnalytic clsf = getClassificationForAllLevels();

        // handle multiple classification levels

        ClassificationAnalytic combinedClassif = new SelectClassificationLevel(clsf, classifLevels[0]);

        for (int index = 1; index < classifLevels.length; index++) {
            combinedClassif = new CombineClassifications(combinedClassif, new SelectClassificationLevel(clsf, classifLevels[index]));
        }

        return combinedClassif;
    }
    
    public List<C> getColumns() {
        return columns;
    }

    /**
     * Add this column with a given name and column analytic to the columns and related data structures. 
     * 
     * @param name name of the new column
     * @param analytic the column analytic
     */
    protected void addColumn(String name, A analytic) {
        // Passes null accumulator, reducer and linker, so buildNewColumn implementations must
        // accept nulls.
        addColumn(name, analytic, null, null, null);
    }
    
    /**
     * Add this column with a given name and column analytic to the columns and related data structures. Method overloaded
     * to incorporate Summary Carino linker and reducer.
     * 
     * @param name column name
     * @param analytic column analytic
     * @param accumulator accumulator instance.
     * @param reducer reducer instance
     * @param linker linker instance
     */
    protected void addColumn(String name, A analytic, TSAccumulator<O> accumulator, R reducer, TSLinker<LocalDate, String, O> linker) {
        // If a name is added twice, both columns stay in the list but the name then points only to
        // the later one.
        columns.add(buildNewColumn(name, analytic, accumulator, reducer, linker));
        
        // we add this index after it is added to the columns so it is correct and valid
        columnNamesIndexMap.put(name, columns.size() - 1);
    }
    
    /* 
     * return the column value for a given row, or null if the column name is unknown
     */
    protected <K> Double getColumnValue(String columnName, Table.Row<TimeSeriesRowKey<K>> row) {
        Double value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        if (columnIndex != null) {
            // The cell is cast to Double, so a column holding another type throws
            // ClassCastException.
            value = (Double) row.getValue(columnIndex);
        }
        return value;
    }
    
    /* 
     * return the column value for a given row as an Integer, or null if the column name is unknown or the value is null
     */
    protected Integer getColumnValueInteger(String columnName, Table.Row<TimeSeriesRowKey<Object>> row) {
        Double value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        if (columnIndex != null) {
            value = (Double) row.getValue(columnIndex);
        }
        if (value != null) {	
	        // intValue truncates toward zero, so 3.9 gives 3 and -3.9 gives -3.
	        return value.intValue();
        }
        return null;
    }
    
    /* 
     * return the column value for a given row as a String, or null if the column name is unknown or the value is null
     */
    protected String getColumnValueString(String columnName, Table.Row<TimeSeriesRowKey<Asset>> row) {
        String value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        if (columnIndex != null) {
            // The cell is cast to String, so the column must hold String values.
            value = (String) row.getValue(columnIndex);
        }
        if (value != null) {	
	        return value;
        }
        return null;
    }
    
    /**
     * Create a new column with the given parameters.
     * Method overloaded to incorporate Summary Carino linker and reducer.
     * 
     * @param name column name
     * @param analytic column analytic
     * @param accumulator accumulator instance.
     * @param reducer reducer instance
     * @param linker linker instance
     * @return the new column instance.
     */
    protected abstract C buildNewColumn(String name, A analytic, TSAccumulator<O> accumulator, R reducer, TSLinker<LocalDate, String, O> linker); 

    /**
     * Utility to clean up the column by performing string subtractions.
     * 
     * @param string original string
     * @param prefix what we want to remove
     * @param replacement can be empty string.
     * @return cleaned up string
     */
    protected String cleanup(String string, String prefix, String replacement) {
        // Replaces every literal occurrence, not just a leading one. For example, cleanup("A.B.A",
        // "A", "") gives ".B.".
        return string.replace(prefix, replacement);
    }
    
    
}
