/*
 * Each constant pairs the name sent to the server as the rs:Format parameter with the file
 * extension used when the output is saved.
 */
package com.teltavo.sqlserverreportconnector;

public enum ReportFormat {
    PDF("PDF", "pdf"),
    HTML("HTML4.0", "html"),
    CSV("CSV", "csv"),
    EXCEL("EXCEL", "xls"),
    WORD("WORD", "doc"),
    IMAGE("IMAGE", "jpg"),
    XML("XML", "xml");
    
    private final String format;
    private final String extension;
    
    private ReportFormat(String format, String extension) {
        this.format = format;
        this.extension = extension;
    }
    
    public String getFormat() {
        return this.format;
    }

	public String getExtension() {
		return extension;
	}
}
