package com.teltavo.model.report;

/**
 * A factor type of the RA reports, known by its display name.
 */
public interface IRAFactorType {

    String getName();
}
