/*
 * Immutable pair of a report type and an output format, compared by value and written as
 * TYPE|FORMAT text that fromString parses back.
 */
package com.teltavo.reportgenerator.parameters;

import com.teltavo.reportgenerator.ReportType;
import com.teltavo.sqlserverreportconnector.ReportFormat;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ReportRenderingItem {
	private final ReportType type;
	private final ReportFormat format;
	
	
	public ReportRenderingItem(ReportType type, ReportFormat format) {
		super();
		this.type = type;
		this.format = format;
	}

	public ReportType getType() {
		return type;
	}

	public ReportFormat getFormat() {
		return format;
	}

	@Override
	public String toString() {
		// The format part is the enum name, which fromString reads back with ReportFormat.valueOf.
		return type.toString() + "|" + getFormat().name();
	}

	/**
	 * Splits on a literal pipe; a string without one throws ArrayIndexOutOfBoundsException, and an
	 * unknown name makes valueOf throw IllegalArgumentException. Reading back toString output
	 * needs ReportType.toString to return the constant name.
	 */
	public static ReportRenderingItem fromString(String serializeReportItem) {
		String[] parts = serializeReportItem.split("\\|");
		return new ReportRenderingItem(ReportType.valueOf(parts[0]), ReportFormat.valueOf(parts[1]));
	}
	
	/**
	 * Built from the same two fields as equals, so the two stay consistent in hashed collections.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append(type);
		hashCodeBuilder.append(format);
		return hashCodeBuilder.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Object.equals is an identity check here, used as a shortcut before the field comparison.
		if (super.equals(obj)) {
			return true;
		}
		
		if (!(obj instanceof ReportRenderingItem)) {
			return false;
		}
		
		ReportRenderingItem reportItem = (ReportRenderingItem)obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(type, reportItem.getType());
		equalsBuilder.append(format, reportItem.getFormat());
		return equalsBuilder.isEquals();
	}
}
