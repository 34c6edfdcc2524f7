/*
 * Contract for exporters that write user data to disk through export().
 */
package com.teltavo.datapump.exporter.extractuserdata.strategy;

import java.io.IOException;

public interface IExportUserDataStrategy {
	void export() throws IOException;
}
