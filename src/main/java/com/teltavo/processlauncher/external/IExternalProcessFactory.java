package com.teltavo.processlauncher.external;

import com.teltavo.processlauncher.utils.IExternalProcess;

import org.apache.commons.exec.CommandLine;

/**
 * Creates the IExternalProcess objects run by the ExternalProcessLauncher.
 * When no factory is set, the launcher uses a RealExternalProcessFactory.
 */
public interface IExternalProcessFactory {
	/**
	 * outputFilenameBase is the launcher's temp directory plus "RMMConsole";
	 * alternateSuccessExitValues is passed through unchecked and may be null.
	 */
	public IExternalProcess create(CommandLine cmdLine, String outputFilenameBase, Integer[] alternateSuccessExitValues);
}
