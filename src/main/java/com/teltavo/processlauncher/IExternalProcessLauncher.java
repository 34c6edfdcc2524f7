/*
 * Extends the basic process lifecycle with accessors for an external command launcher's naming,
 * command line, status listener, progress ticks and output file names. It also adds setters for
 * the process factory and for the abort timeout used when stopping.
 */
package com.teltavo.processlauncher;

import com.teltavo.event.IEventObservable;
import com.teltavo.processlauncher.external.IExternalProcessFactory;
import com.teltavo.processlauncher.utils.StatusListener;

import org.apache.commons.exec.CommandLine;

public interface IExternalProcessLauncher extends IProcessLauncher {

	public IEventObservable<Void> getEventSink();

	public Integer[] getSuccessStatusValues();

	public String getTypeName();

	public String getUniqueInstanceName();

	public CommandLine getCommandLine();

	public StatusListener getStatusListener();

	/**
	 * In the shown implementation, this asks the status listener when one exists and otherwise
	 * returns the launcher's additional ticks alone.
	 */
	public int getComputedTotalProgressTicks();

	public String getConsoleOutputFilename();

	public String getErrorOutputFilename();

	public void setExternalProcessFactory(IExternalProcessFactory extProcFactory);

	public void setSecsToWaitForProcessToAbort(int secsToWaitForProcessToAbort);

}
