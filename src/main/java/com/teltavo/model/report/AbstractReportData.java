/*
 * Base for report data that holds settable report parameters and makes each subclass define its
 * own equals and hashCode.
 */
package com.teltavo.model.report;

public abstract class AbstractReportData {

    protected ReportParameters parameters;

    public ReportParameters getParameters() {

        return parameters;

    }

    public void setParameters(ReportParameters parameters) {

        this.parameters = parameters;
    }

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

}
