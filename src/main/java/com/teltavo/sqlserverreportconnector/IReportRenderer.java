package com.teltavo.sqlserverreportconnector;

/**
 * Writes a finished report to a destination chosen by the implementation. Failures surface as
 * RenderingException.
 */
public interface IReportRenderer {
	
	/**
	 * Renders report to specified destination.
	 * Destination is defined by concrete implementation 
	 * 
	 * @throws RenderingException
	 */
	void render(Report report)
		throws RenderingException;

}
