/*
 * Builds ExternalProcess instances, backed by Apache Commons Exec, for callers of
 * IExternalProcessFactory.
 */
package com.teltavo.processlauncher.utils;

import com.teltavo.processlauncher.external.IExternalProcessFactory;

import org.apache.commons.exec.CommandLine;

/**
 * Factory for creating external processes
 *
 */
public class RealExternalProcessFactory implements IExternalProcessFactory {

	/** {@inheritDoc} */
	@Override
	public IExternalProcess create(CommandLine cli, String consoleOutputFilename, Integer[] successExitValues) {
		// The filename is used as a base, with ".out" and ".err" appended for the console and
		// error output files.
		return new ExternalProcess(cli, consoleOutputFilename, successExitValues);
	}

}
