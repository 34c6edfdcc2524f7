/*
 * Declares the lifecycle of a launched process: start it synchronously or asynchronously, wait,
 * poll, stop, and read its outcome.
 */
package com.teltavo.processlauncher;

public interface IProcessLauncher {

	public void launchAndWait() throws ProcessLauncherException;

	public void launchAsync() throws ProcessLauncherException;

	public void waitFor();

	public boolean isDone();

	public int getExitCode();

	public void stop();

	public boolean isLaunched();

	public boolean isSuccess();
}
