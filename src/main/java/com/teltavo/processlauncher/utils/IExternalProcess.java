package com.teltavo.processlauncher.utils;

/**
 * Interface that defines what an external process must do
 *
 */

public interface IExternalProcess {
	
	/**
	 * Launch the process 
	 */
	public void launch() throws ExternalProcess.ExternalProcessException;

	/**
	 * Wait until the process completes
	 */
	public void waitFor();
	
	/**
	 * The same as {@link IExternalProcess#waitFor} but only waits for matter 
	 * of millis and then do other logic   
	 */
	public void waitFor(int millis);
	
	/**
	 * Whether this process is done
	 * @return true if the process has finished
	 */
	public boolean isDone();
	
	/**
	 * Get the exit value of the process
	 * @return the exit value of the process
	 */
	public int getExitValue();
	
	/**
	 * Whether or not the process succeeded.  It needs to have exited in order
	 * to know the exit value, so this should only be called if isDone() returns
	 * true.
	 * @return true if the exit code is one that means success
	 */
	public boolean isSuccess();
		
	/**
	 * Get the filename for the console output of the process
	 * @return the filename for the console output of the process
	 */
	public String getConsoleOutputFilename();
	
	/**
	 * Get the filename for the error output of the process
	 * @return the filename for the error output of the process
	 */
	public String getErrorOutputFilename();
	
	/**
	 * Stop the process
	 */
	public void stop();
	
}
