package com.teltavo.model.task;

import com.google.common.base.Preconditions;

/**
 * This class defines the basic list of Task types.
 */
public enum TaskType implements ITaskType {

    /**
     * Teltavo Data Import Task
     */
    IMPORT_TELTAVO_DATA("Import Teltavo Data", "IMP_AXD"),

    /**
     * Attribute Data Import Task
     */
    IMPORT_ATTRIBUTE_DATA("Import Attribute Data", "IMP_ATT"),

    /**
     * Portfolio Data Import Task
     */
    IMPORT_PORTFOLIO_DATA("Import Portfolio Data", "IMP_POR"),

    /**
     * Composite Data Import Task
     */
    IMPORT_COMPOSITE_DATA("Import Composite Data", "IMP_CMP"),

    /**
     * Factor Based Performance Attribution Task
     */
    PERFORMANCE_ATTRIBUTION_FACTOR("Factor Performance Attribution", "PA_FAC"),

    /**
     * Returns Based Performance Attribution Task
     */
    PERFORMANCE_ATTRIBUTION_RETURNS("Returns Performance Attribution", "PA_RET"),

    /**
     * Returns Based Style Analysis Task
     */
    STYLE_ANALYSIS_RETURNS("Returns Based Style Analysis", "SA_RET"),

    /**
     * Risk Model Machine Task
     */
    RISK_MODEL_MACHINE("Risk Model Machine", "RMM"),

    /**
     * Risk Analysis Task
     */
    RISK_ANALYSIS("Risk Analysis", "RA"),

    /**
     * Report Task
     */
    REPORT("Report", "REPORT");

    /**
     * Lookups return the first constant that matches, so descriptions and short names must stay
     * unique for each lookup to find its own constant.
     */
    private final String description;
    private final String shortName;

    private TaskType(String description, String shortName) {
        this.description = description;
        this.shortName = shortName;
    }

    /**
     * Returns an object instance of this (if available) from a description.
     * 
     * @param description
     * @return an object instance of this (if available) from a description
     * @throws NullPointerException if the passed description is null
     */
    public static TaskType fromDescription(String description) {
        Preconditions.checkNotNull(description, "description cannot be null");

        for (TaskType t : TaskType.values()) {
            // The match ignores case. An unknown description returns null.
            if (t.getDescription().equalsIgnoreCase(description)) return t;
        }
        return null;
    }

    /**
     * Returns an object instance of this (if available) from a short name.
     * 
     * @param shortName
     * @return an object instance of this (if available) from a short name
     * @throws NullPointerException if the passed short name is null
     */
    public static TaskType fromShortName(String shortName) {
        Preconditions.checkNotNull(shortName, "shortName cannot be null");

        for (TaskType t : TaskType.values()) {
            // The match ignores case, so "imp_axd" gives IMPORT_TELTAVO_DATA. An unknown short name
            // returns null.
            if (t.getShortName().equalsIgnoreCase(shortName)) return t;
        }
        return null;
    }

    @Override
    public String getName() {
        // Returns the constant's Java name, for example RISK_ANALYSIS, not its description;
        // Task.compareTo orders types by this value.
        return name();
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
