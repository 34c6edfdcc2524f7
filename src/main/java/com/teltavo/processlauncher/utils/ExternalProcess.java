package com.teltavo.processlauncher.utils;

import com.teltavo.processlauncher.ProcessLauncherException;
import com.google.common.base.Preconditions;
import com.google.common.io.Flushables;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.apache.commons.exec.ExecuteStreamHandler;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * IExternalProcess implementation based on Apache Commons Exec
 *
 */
public class ExternalProcess implements IExternalProcess {
	
	/**
	 * Checked exception for failures to open the output files or start the process.
	 */
	public static class ExternalProcessException extends ProcessLauncherException {
		private static final long serialVersionUID = 1L;
		public ExternalProcessException(String message, Throwable cause) {
			super(message, cause);
		}
		public ExternalProcessException(String message) {
			super(message);
		}
		
	}
	
	/** log4j logger */
	private static final Logger LOG = Logger.getLogger(ExternalProcess.class);
	
	/** Used to kill the process */
	private ExecuteWatchdog watchdog;
	/** What executes the process */
	private Executor executor;
	/** Used for async notification of process completion */
	private DefaultExecuteResultHandler resultHandler;
	
	/** The cli to launch */
	private final CommandLine cli;
	/** Output filename for process console output */
	private final String consoleOutputFilename;
	/** Output filename for process error stream */
	private final String errorOutputFilename;
	/** Stream receiving the process console output */
	private OutputStream consoleOs;
	/** Stream receiving the process error output */
	private OutputStream errorOs;
	/** True if this process has already been launched */
	private boolean launched;
	/** List of "success" exit values.  If null, the executor's default is used. */
	private final Integer[] successExitValues;
		 
	/**
	 * Ctor - constructs an ExternalProcess
	 * @param cli the cli to execute
	 * @param outputFilenameBase the base name for the files (".out" and ".err") which will contain the console
	 * and error streams produced when the process runs
	 * @param exitValue success exit values, may be null
	 */
	ExternalProcess(CommandLine cli, String outputFilenameBase, Integer[] exitValue) {
		// Both are checked before use so a null base can't silently yield files named "null.out"
		// and "null.err".
		Preconditions.checkNotNull(cli, "CommandLine argument was null");
		Preconditions.checkNotNull(outputFilenameBase, "Output base filename was null");
		this.cli = cli;
		// A base of "run1" gives "run1.out" for console output and "run1.err" for errors.
		this.consoleOutputFilename = outputFilenameBase + ".out";
		this.errorOutputFilename = outputFilenameBase + ".err";
		this.successExitValues = exitValue;
		launched = false;
	}

	
	/**
	 * Get the filename for the error output of the process
	 * @return the filename for the error output of the process
	 */
	public String getErrorOutputFilepath() {
		return errorOutputFilename;
	}
	
	/**
	 * Creates the executor
	 * @param watchdog for killing the process
	 * @return a new executor using the given watchdog
	 */
	protected Executor getExecutor(ExecuteWatchdog watchdog) {
		final DefaultExecutor defaultExecutor = new DefaultExecutor();
		defaultExecutor.setWatchdog(watchdog);
		return defaultExecutor;
	}
	
	/**
	 * With an infinite timeout the watchdog never kills the process on its own; only stop() ends
	 * it early.
	 */
	protected ExecuteWatchdog getExecuteWatchdog() {
		return new ExecuteWatchdog(ExecuteWatchdog.INFINITE_TIMEOUT);
	}
	
	protected DefaultExecuteResultHandler getDefaultExecuteResultHandler() {
		return new DefaultExecuteResultHandler();
	}
	
	/** {@inheritDoc} */
	@Override
	public void launch() throws ExternalProcessException {
		// launched is set only after a successful start, so a failed launch may be retried, but a
		// successful one may not.
		Preconditions.checkState(!launched, "Process has already been launched");
		// Each attempt builds a fresh watchdog, executor and result handler.
		init();
		try {
			doLaunch();
			launched = true;
			LOG.debug("Successfully launched " + cli.toString());
		} catch (ExternalProcessException epe) {
			LOG.error("Error launching " + cli.toString(), epe);
			// Closes whichever files were opened before the failure; closeQuietly accepts null
			// streams.
			IOUtils.closeQuietly(consoleOs);
			IOUtils.closeQuietly(errorOs);
			throw epe;
		}
	}
	
	/** 
	 * Called within launch() before launching the actual process
	 */
	private void init() {
		watchdog = getExecuteWatchdog();		
		executor = getExecutor(watchdog);
		resultHandler = getDefaultExecuteResultHandler();

		if (successExitValues!=null){
			// Every element must be non-null or the conversion throws.
			int[] primitives = ArrayUtils.toPrimitive(successExitValues);
			LOG.debug("Success exit values set: " + ArrayUtils.toString(successExitValues, "none"));
			// Replaces the executor's default success value, so with {0, 2} an exit code of 2 also
			// counts as success.
			executor.setExitValues(primitives);
		}
	}
	
	/**
	 * Open the console output file for appending
	 */
	protected OutputStream openConsoleFile() throws FileNotFoundException{
		return openOutputFile(new File(consoleOutputFilename));
	}
	
	/**
	 * Open the error output file for appending
	 */
	protected OutputStream openErrorFile() throws FileNotFoundException{
		return openOutputFile(new File(errorOutputFilename));
	}
	
	private OutputStream openOutputFile(final File file) throws FileNotFoundException {
		// Opened in append mode, so relaunching with the same base adds to existing files rather
		// than replacing them.
		return new FileOutputStream(file, true); // open for append		
	}
	
	/** 
	 * Opens the output files and launches the actual process
	 */
	protected void doLaunch() throws ExternalProcessException {
		File consoleOutputFile = new File(consoleOutputFilename);
		try {
			consoleOs = openConsoleFile();
		} catch (FileNotFoundException fnfe) {
			throw new ExternalProcessException("Unable to create console output file at " + consoleOutputFilename, fnfe);
		}
		File errorOutputFile = new File(errorOutputFilename);
		try {
			errorOs = openErrorFile();
		} catch (FileNotFoundException fnfe) {
			throw new ExternalProcessException("Unable to create error output file at " + errorOutputFilename, fnfe);
		}

		LOG.debug("Process console output going to " + consoleOutputFile.getAbsolutePath());
		LOG.debug("Process error output going to " + errorOutputFile.getAbsolutePath());
		
		// Pump the process output and error streams into the files
		ExecuteStreamHandler myStreamHandler = new PumpStreamHandler(consoleOs,errorOs);
		executor.setStreamHandler(myStreamHandler);
		
		// launch it
		LOG.debug("Launching " + cli.toString());
		try {
			// With a result handler, execute returns at once; completion and exit value arrive
			// later through resultHandler.
			executor.execute(cli, resultHandler);
			launched = true;	
		} catch (ExecuteException e) {
			LOG.error("Error launching " + cli.toString());
			throw new ExternalProcessException("Exception occurred launching", e);
		} catch (IOException e) {
			LOG.error("Error launching " + cli.toString());
			throw new ExternalProcessException("Exception occurred launching", e);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void waitFor() {
		// -1 means wait with no limit.
		waitFor(-1);
	}
	
	/** {@inheritDoc} */
	@Override
	public void waitFor(int millis){
		Preconditions.checkState(launched, "Process was not successfully launched");
		try {
			if (!resultHandler.hasResult()) {
				try {
					if (millis == -1) {
						LOG.debug("No result yet...waiting forever for process to finish");
						resultHandler.waitFor();
					} else {
						LOG.debug("No result yet...waiting at most " + millis + " milliseconds for process to finish");
						resultHandler.waitFor(millis);
					}
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, is logged and the interrupt status is kept;
					// callers should check isDone() afterwards.
					LOG.debug("InterruptedException happened while timed wait for resultHandler notification", e);
					Thread.currentThread().interrupt();
				}
			} else {
				LOG.debug("Result was already available before the timed wait");
			}
	
			if (resultHandler.hasResult()) {
				final ExecuteException ee = resultHandler.getException();
				
				// Process failures are logged here, not thrown; callers read the outcome through
				// isSuccess() or getExitValue().
				if (ee != null) {
					LOG.error("Error running process " + cli.toString(), ee);
				}
			}
			
		} finally {

			// We are done with the files only once the process has finished
			if (resultHandler.hasResult()) {
				IOUtils.closeQuietly(consoleOs);
				// The files stay open if the wait ended before the process finished.
				IOUtils.closeQuietly(errorOs);
			}
		}
	}
	
	
	/** {@inheritDoc} */
	@Override
	public boolean isDone() {
		Preconditions.checkState(launched, "Process was not successfully launched");
		return resultHandler.hasResult();
	}

	
	/** {@inheritDoc} */
	@Override
	public int getExitValue() {
		// isDone() also enforces that the process was launched.
		Preconditions.checkState(isDone(), "Cannot get the exit value since the process has not finished");
		return resultHandler.getExitValue();
	}

	
	/** {@inheritDoc} */
	@Override
	public boolean isSuccess() {
		Preconditions.checkState(isDone(), "Cannot determine success since the process has not finished");
		// Uses the same executor, so the configured success exit values decide the result.
		return !executor.isFailure(getExitValue());
	}
	
	/** {@inheritDoc} */
	@Override
	public String getConsoleOutputFilename() {
		return consoleOutputFilename;
	}

	
	/** {@inheritDoc} */
	@Override
	public String getErrorOutputFilename() {
		return errorOutputFilename;
	}

	
	/** {@inheritDoc} */
	@Override
	public void stop() {
		Preconditions.checkState(launched, "Process was not successfully launched");
		LOG.debug("Stop requested");

		// Flush the streams 
		Flushables.flushQuietly(consoleOs);
		Flushables.flushQuietly(errorOs);

		try {
			if (!resultHandler.hasResult()) {
				LOG.debug("Process is still running...calling destroyProcess");
				// Only a still-running process is destroyed; a finished one is left as is.
				watchdog.destroyProcess();				
			} else {
				LOG.debug("Process already completed...no need to destroyProcess");
			}			
		} finally {
			IOUtils.closeQuietly(consoleOs);
			IOUtils.closeQuietly(errorOs);
		}
	}
}
