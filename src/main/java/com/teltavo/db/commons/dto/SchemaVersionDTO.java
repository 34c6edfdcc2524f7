package com.teltavo.db.commons.dto;

/**
 * The version of the schema in the database (the schema_version row): major, minor and revision.
 */
public class SchemaVersionDTO {

	private Integer major;
	private Integer minor;
	private Integer revision;

	public Integer getMajor() {
		return major;
	}

	public void setMajor(Integer major) {
		this.major = major;
	}

	public Integer getMinor() {
		return minor;
	}

	public void setMinor(Integer minor) {
		this.minor = minor;
	}

	public Integer getRevision() {
		return revision;
	}

	public void setRevision(Integer revision) {
		this.revision = revision;
	}
}
