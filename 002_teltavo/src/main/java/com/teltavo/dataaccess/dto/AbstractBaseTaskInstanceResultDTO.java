package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

/**
 * Base class for one value of type T, tied to a task instance and a date. Subclasses choose T.
 */
public abstract class AbstractBaseTaskInstanceResultDTO<T> extends BaseDTO {

    private static final long serialVersionUID = 1L;
    protected Integer taskInstanceId;
    protected LocalDate date;
    /**
     * This field is protected, so a subclass that assigns it directly skips the NaN-to-null
     * mapping in setValue.
     */
    protected T val;
    private String dataColumnDisplayName;
    
    /**
     * @param taskInstanceId the taskInstanceId to set
     */
    public void setTaskInstanceId(Integer taskInstanceId) {
        this.taskInstanceId = taskInstanceId;
    }
    
    /**
     * @return the taskInstanceId
     */
    public Integer getTaskInstanceId() {
        return taskInstanceId;
    }
    
    /**
     * @return the date
     */
    public LocalDate getDate() {
        return date;
    }
    
    /**
     * @param date the date to set
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * @return the dataColumnDisplayName
     */
    public String getDataColumnDisplayName() {
        return dataColumnDisplayName;
    }
    
    /**
     * @param dataColumnDisplayName the dataColumnDisplayName to set
     */
    public void setDataColumnDisplayName(String dataColumnDisplayName) {
        this.dataColumnDisplayName = dataColumnDisplayName;
    }
    
    /**
     * @return the value
     */
    public T getValue() {
        return val;
    }
    
    /**
     * @param value the value to set
     */
    public void setValue(T value) {
        // NaN values are stored as null
        if (value instanceof Double && Double.isNaN((Double) value)) {
            // Only a Double NaN is mapped to null. A Float NaN, or any other type, is stored as
            // given.
            this.val = null;
        } else {
            this.val = value;
        }
    }
    
}
