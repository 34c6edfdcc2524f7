package com.teltavo.datacontroller.model;

/**
 * The database schema version this API is written for. The schema_version row of the database
 * must hold exactly these three parts.
 */
public final class ApiSchemaVersion {
    private static final ApiSchemaVersion INSTANCE = new ApiSchemaVersion(1, 0, 0);

    private final int major;
    private final int minor;
    private final int revision;

    private ApiSchemaVersion(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    public static ApiSchemaVersion getInstance() {
        return INSTANCE;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + revision;
    }
}
