package com.teltavo.model.task;

import com.teltavo.model.ModelBeanBase;

/**
 * The result of a {@link TaskInstance}, kept as one string (an XML document).
 */
public class TaskInstanceResult extends ModelBeanBase {

    private static final long serialVersionUID = 1L;

    private final String result;

    public TaskInstanceResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
