/*
 * Abstract holder for one dated value of type T, tied to a task instance id and a data column
 * display name, with toString inherited from BaseDTO.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

public abstract class AbstractBaseTaskInstanceResultDTO<T> extends BaseDTO {

    protected Integer taskInstanceId;
    protected LocalDate date;
    /**
     * Protected, so subclasses can assign val directly and bypass the NaN check in setValue.
     */
    protected T val;
    private String dataColumnDisplayName;

    public void setTaskInstanceId(Integer taskInstanceId) {
        this.taskInstanceId = taskInstanceId;
    }

    public Integer getTaskInstanceId() {
        return taskInstanceId;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public String getDataColumnDisplayName() {
        return dataColumnDisplayName;
    }

    public void setDataColumnDisplayName(String dataColumnDisplayName) {
        this.dataColumnDisplayName = dataColumnDisplayName;
    }

    public T getValue() {
        return val;
    }

    public void setValue(T value) {
        /**
         * Double.NaN is stored as NULL
         */
        if (value instanceof Double && Double.isNaN((Double) value)) {
            this.val = null;
        } else {
            this.val = value;
        }
    }

}
