/*
 * Runs an external command line through an IExternalProcess obtained from a factory, alongside a
 * StatusListener whose URI is put into the command line's substitution map before the process is
 * created. launchAndWait sets up and starts the listener, launches, waits and tears it down.
 * launchAsync leaves the listener running, so the caller later calls waitFor or stop, and both of
 * these tear it down. After waiting, the console and error output files are copied to the log and,
 * on failure, error lines become error events on the event sink. stop escalates from an abort
 * signal file and a listener abort message to a forced stop after a timeout, and waitFor, isDone,
 * getExitCode, isSuccess and stop throw IllegalStateException before launch.
 */
package com.teltavo.processlauncher.external;

import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.IEventObservable;
import com.teltavo.processlauncher.IExternalProcessLauncher;
import com.teltavo.processlauncher.ProcessLauncherException;
import com.teltavo.processlauncher.utils.ExternalProcess;
import com.teltavo.processlauncher.utils.IExternalProcess;
import com.teltavo.processlauncher.utils.IStringMatchParser;
import com.teltavo.processlauncher.utils.NoOpMatchParser;
import com.teltavo.processlauncher.utils.RealExternalProcessFactory;
import com.teltavo.processlauncher.utils.StatusListener;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.log4j.Logger;

public class ExternalProcessLauncher implements IExternalProcessLauncher {

	/**
	 * Placeholder for the command line: commons-exec substitution replaces ${...} with the map
	 * entry whose key is STATUS_LISTENER_URI, so the two names must stay in step.
	 */
	public static final String STATUS_LISTENER_URI_VARIABLE = "${status_listener_uri}";

	private static final Logger LOG = Logger.getLogger(ExternalProcessLauncher.class);

	/**
	 * Key written into the command line's substitution map by setupStatusListener.
	 */
	private static final String STATUS_LISTENER_URI = "status_listener_uri";

    /**
     * Message for the IllegalStateException that Preconditions.checkState throws when no process
     * exists yet.
     */
    private static final String NO_PROCESS_LAUNCHED = "No process has been launched.";

	/**
	 * The value is in seconds.
	 */
    private static final int DEFAULT_SECS_TO_WAIT_FOR_PROCESS_TO_ABORT = 15;

	private final CommandLine cmdLine;

	/**
	 * Not checked for null; it is passed unchanged to the factory and returned by
	 * getSuccessStatusValues.
	 */
	private final Integer[] alternateSuccessExitValues;

	/**
	 * May be null: it is handed to each StatusListener, and sendErrorToEventSink skips
	 * broadcasting when it is absent.
	 */
	private final IEventObservable<Void> eventSink;

	// These are used to create events
	private final String typeName;

	private final String uniqueInstanceName;

	/**
	 * Holds both the base path for the process output files and the abort signal file that stop
	 * creates.
	 */
	private final String tempDirName;

	/**
	 * Replaced by a freshly connected listener on each launch and not cleared by teardown, so
	 * getStatusListener returns the last one created.
	 */
	private StatusListener statusListener;

	/**
	 * Assigned by launch() as soon as the factory returns, before the process is started, so
	 * isLaunched is true even when starting the process throws.
	 */
	private IExternalProcess extProcess;

	/**
	 * Left null unless set; launch() then fills in a RealExternalProcessFactory, so a replacement
	 * must be set before launching.
	 */
	private IExternalProcessFactory extProcessFactory;

	/**
	 * stop() converts this to milliseconds with int arithmetic, so the default of 15 becomes a
	 * 15000 ms grace period.
	 */
	private int secsToWaitForProcessToAbort = DEFAULT_SECS_TO_WAIT_FOR_PROCESS_TO_ABORT;

	/**
	 * Passed to every StatusListener, and returned alone by getComputedTotalProgressTicks while no
	 * listener exists.
	 */
	private final int additionalProgressTicks;

	/**
	 * Allowed to be null, in which case error lines reach events unchanged; the shorter
	 * constructor supplies a NoOpMatchParser instead.
	 */
	private final IStringMatchParser matchParser;

	/**
	 * Preconditions.checkArgument throws IllegalArgumentException for null names, a null temp
	 * directory, a command line without an executable or negative ticks; eventSink, the success
	 * values and the parser are not checked.
	 */
	public ExternalProcessLauncher(String typeName, String uniqueInstanceName, CommandLine cmdLine, IEventObservable<Void> eventSink, Integer[] alternateSuccessExitValues, String tempDirName, int additionalProgressTicks, IStringMatchParser matchParser) {
		Preconditions.checkArgument(uniqueInstanceName != null, "uniqueInstanceName was null");
		Preconditions.checkArgument(typeName != null, "typeName was null");
		Preconditions.checkArgument(cmdLine != null, "cmdLine object was null");
		Preconditions.checkArgument(tempDirName != null, "Temporary directory name was null");
		Preconditions.checkArgument(cmdLine.getExecutable() != null, "cmdLine.targetExecutable was null");
		Preconditions.checkArgument(additionalProgressTicks >= 0);
		this.cmdLine = cmdLine;
		this.alternateSuccessExitValues = alternateSuccessExitValues;
		this.uniqueInstanceName = uniqueInstanceName;
		this.typeName = typeName;
		this.tempDirName = tempDirName;
		this.additionalProgressTicks = additionalProgressTicks;
		this.eventSink = eventSink;
		this.matchParser = matchParser;
	}

	public ExternalProcessLauncher(String typeName, String uniqueInstanceName, CommandLine cmdLine, IEventObservable<Void> eventSink, Integer[] alternateSuccessExitValues, String tempDirName, int additionalProgressTicks) {
		this(typeName, uniqueInstanceName, cmdLine, eventSink, alternateSuccessExitValues, tempDirName, additionalProgressTicks, new NoOpMatchParser());
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#setExternalProcessFactory(com.teltavo.processlauncher.external.IExternalProcessFactory)
	 */
	@Override
	public void setExternalProcessFactory(IExternalProcessFactory epf){
		this.extProcessFactory = epf;
	}

	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#setSecsToWaitForProcessToAbort(int)
	 */
	@Override
	public void setSecsToWaitForProcessToAbort(int secondsToSet) {
		secsToWaitForProcessToAbort = secondsToSet;
	}

	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#launchAndWait()
	 */
	@Override
	public void launchAndWait() throws ProcessLauncherException  {
		LOG.debug("Launching sync for " + getUniqueInstanceName());
		// Setup happens before the process is created because the factory receives cmdLine, and
		// its substitution map must already hold the listener URI.
		setupStatusListener();
		try{
			startStatusListener();
			launch();

			LOG.debug("Waiting for process finish for " + getUniqueInstanceName());
			// waitFor tears the listener down itself; the finally below also covers a failure in
			// startStatusListener or launch, before waitFor is reached.
			waitFor();
		}finally{
			tearDownStatusListener();
		}
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#launchAsync()
	 */
	@Override
	public void launchAsync() throws ProcessLauncherException {
		LOG.debug("Launching async for " + getUniqueInstanceName());
		setupStatusListener();
		// Tracks success so the listener is torn down only when launching fails; after a
		// successful launch it must keep running to receive status from the process.
		boolean launched = false;
		try{
			startStatusListener();
			// On success the listener keeps running until waitFor or stop is called.
			launch();
			launched = true;
		}finally{
			if(!launched){
				tearDownStatusListener();
			}
		}
	}

	private void launch() throws ExternalProcess.ExternalProcessException {
		if(extProcessFactory == null){
			extProcessFactory = new RealExternalProcessFactory();
		}

		// Create the output filenames
		String outputFilenameBase = this.tempDirName + File.separatorChar + "RMMConsole";

		// For example, tempDirName "/tmp/run_101234" gives the base "/tmp/run_101234/RMMConsole";
		// the real console and error file names are read back later from the process.
		extProcess = extProcessFactory.create(cmdLine, outputFilenameBase, alternateSuccessExitValues);
		LOG.debug("Launching process for " + getUniqueInstanceName());
		extProcess.launch();
	}

	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#waitFor()
	 */
	@Override
	public void waitFor(){
		Preconditions.checkState(extProcess != null, NO_PROCESS_LAUNCHED);

		try{
			LOG.debug("Waiting for process finish for " + getUniqueInstanceName());
			extProcess.waitFor();
			LOG.debug("Process finished for " + getUniqueInstanceName());
		}finally{
			// Runs even if waiting throws, so the output is still logged and the listener still
			// stopped; grabLogs calls isSuccess, which is safe here because extProcess was checked
			// above.
			grabLogs();
			tearDownStatusListener();
		}
	}

	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#isDone()
	 */
	@Override
    public boolean isDone()
    {
        Preconditions.checkState(extProcess != null, NO_PROCESS_LAUNCHED);
        return extProcess.isDone();
    }

	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getExitCode()
	 */
	@Override
	public int getExitCode(){
		Preconditions.checkState(extProcess != null, NO_PROCESS_LAUNCHED);
		return extProcess.getExitValue();
	}

	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#isLaunched()
	 */
	@Override
	public boolean isLaunched() {
		// Becomes true once launch() has obtained a process from the factory, whether or not
		// starting it then succeeded.
		return (extProcess != null);
	}

	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#isSuccess()
	 */
	@Override
	public boolean isSuccess() {
		Preconditions.checkState(extProcess != null, NO_PROCESS_LAUNCHED);
		return extProcess.isSuccess();
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#stop()
	 */
	@Override
	public void stop(){
		Preconditions.checkState(extProcess != null, NO_PROCESS_LAUNCHED);

		try {
			// Tries the gentle signals first, the file and then the listener message, so the
			// process gets a chance to exit on its own before the forced stop.
			createKillSignalFile();
			if (statusListener != null) {
				abortViaStatusListenerMessage();
			}
			// Waits at most the grace period, 15000 ms with the default, returning earlier if the
			// process finishes.
			extProcess.waitFor(1000*secsToWaitForProcessToAbort);
			// Forced termination happens only when the process is still running after the grace
			// period; unlike waitFor, stop does not copy the output files to the log.
			if (!extProcess.isDone()) {
				extProcess.stop();
			}
		} finally {
			tearDownStatusListener();
		}
	}

	/**
	 * Creates a file on disk to signal to an application that it should abort. If the file cannot be created log an
	 * error message
	 */
	private void createKillSignalFile() {
		// The file goes into the launcher's temporary directory as abort_signal.txt.
		String killFilename = tempDirName + File.separatorChar + "abort_signal.txt";
		File f = new File(killFilename);
		try {
			// The boolean result is ignored, so a file that already exists counts the same as a
			// new one.
			f.createNewFile();
		} catch (IOException e) {
			// Only logged, so stop still goes on to the listener message and the timed wait.
			LOG.error("Unable to create a kill signal file at \"" + f.getAbsolutePath() + "\"", e);
		}
	}

	private void abortViaStatusListenerMessage() {
		statusListener.abort();
	}

	private void startStatusListener() throws StatusListener.StatusListenerException {
        if(statusListener == null){
            LOG.debug("No status listener for " + getUniqueInstanceName() + " so none started");
            return;
        }

        LOG.debug("Starting the StatusListener for " + getUniqueInstanceName());
		statusListener.listen();
	}

	private void setupStatusListener() throws StatusListener.StatusListenerException{
		// Each launch replaces the field, so a relaunch talks to a new listener with a new URI.
		statusListener = createStatusListener();
		String uri = statusListener.getURI();
		// CommandLine may have no map yet; a new one is created and attached so that later
		// substitution sees the URI.
		Map substMap = cmdLine.getSubstitutionMap();
		if (substMap == null) {
			substMap = new HashMap<String,Object>();
			cmdLine.setSubstitutionMap(substMap);
		}
		// Overwrites any URI left by an earlier launch.
		substMap.put(STATUS_LISTENER_URI, uri);
	}


	private void tearDownStatusListener() {
		if(statusListener!=null){
		    statusListener.stop();
		}
	}


    private void grabLogs()
    {
        // Console lines are logged at debug level only, so the file is not read at all unless
        // debug is enabled, while the error file is always read.
        if (LOG.isDebugEnabled())
        {
            dumpConsoleOutputToLog();
        }
        // The process outcome decides whether error lines are also published as events.
        dumpErrorOutputToLogAndEventSink(isSuccess());
    }

	// Write out the console as debug stuff to the log
	private void dumpConsoleOutputToLog() {
		BufferedReader reader = null;
		try {

			reader = getConsoleReader();
			String line = reader.readLine();
			while(line != null){
				LOG.debug("Console--> " + line);
				line = reader.readLine();
			}
		} catch (FileNotFoundException fnfe) {
			// A missing output file is reported at info level and is not treated as an error.
			LOG.info("Console output file \"" + extProcess.getConsoleOutputFilename() + "\" not dumped to the log...it was not found. " + fnfe.getMessage());
		} catch (IOException e) {
			LOG.error("Error dumping console output file to the log", e);
		}finally{
			Closeables.closeQuietly(reader);
		}
	}

	// Write out the error output both to the logger and to the event sink
	private void dumpErrorOutputToLogAndEventSink(boolean success) {
		EventFactory<Void> eventFactory = null;
		// The factory is created only for a failed process, and its null value also suppresses
		// events when the process succeeded.
		if(!success){
			eventFactory = new EventFactory<Void>(typeName, uniqueInstanceName);
		}

		BufferedReader reader = null;
		try{
			reader=getErrorReader();
			String line = reader.readLine();
			while(line != null){
				LOG.error("Error--> " + line);
				if(eventFactory != null){
					// The raw line has already been logged; the parsed form is used only for the
					// event, and an empty result drops that line from the events.
					line = (matchParser == null) ? line : matchParser.parseMatch(line);
					if(!"".equals(line)){
						sendErrorToEventSink(eventFactory,line);
					}
				}
				line = reader.readLine();
			}

		}catch(FileNotFoundException fnfe){
			LOG.info("Console error file \"" + extProcess.getErrorOutputFilename() + "\" not dumped to the log...it was not found. " + fnfe.getMessage());
		}catch(IOException e){
			LOG.error("Error dumping error output file to the log", e);
		}finally{
			Closeables.closeQuietly(reader);
		}
	}

	/**
	 * Opens the console file named by the process; subclasses can override this to supply another
	 * reader, and FileNotFoundException is logged at info by the caller.
	 */
	protected BufferedReader getConsoleReader() throws FileNotFoundException{
		String name = extProcess.getConsoleOutputFilename();
		File cons = new File(name);

		return getBufferedReader(cons);
	}

	/**
	 * Same as getConsoleReader, but for the process's error output file.
	 */
	protected BufferedReader getErrorReader() throws FileNotFoundException{
		String name = extProcess.getErrorOutputFilename();
		File cons = new File(name);

		return getBufferedReader(cons);
	}

	private BufferedReader getBufferedReader(File file) throws FileNotFoundException{
		// InputStreamReader without a charset decodes with the platform default encoding.
		return new BufferedReader(new InputStreamReader(new FileInputStream(file)));
	}


	private void sendErrorToEventSink(EventFactory<Void> eventFactory, String line) {
		Event<Void> event = eventFactory.getGeneralErrorEvent(null, line);
		// The event is built even when there is no sink; it is only broadcast when one exists.
		if(eventSink != null){
			eventSink.broadcastEvent(event);
		}
	}


	/**
	 * Package-private and overridable; connect() is called here, before setupStatusListener reads
	 * the URI and before startStatusListener calls listen().
	 */
	StatusListener createStatusListener() throws StatusListener.StatusListenerException{
		StatusListener sl = new StatusListener(typeName, uniqueInstanceName, eventSink, additionalProgressTicks);
        LOG.debug("Created StatusListener for " + getUniqueInstanceName());
		sl.connect();
		return sl;
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getEventSink()
	 */
	@Override
	public IEventObservable<Void> getEventSink() {
		return eventSink;
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getSuccessStatusValues()
	 */
	@Override
	public Integer[] getSuccessStatusValues() {
		return alternateSuccessExitValues;
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getTypeName()
	 */
	@Override
	public String getTypeName() {
		return typeName;
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getUniqueInstanceName()
	 */
	@Override
	public String getUniqueInstanceName() {
		return uniqueInstanceName;
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getCommandLine()
	 */
	@Override
	public CommandLine getCommandLine() {
		return cmdLine;
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getStatusListener()
	 */
	@Override
	public StatusListener getStatusListener() {
		return statusListener;
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getComputedTotalProgressTicks()
	 */
	@Override
	public int getComputedTotalProgressTicks(){
		// Before the first launch there is no listener, so only the configured additional ticks
		// are returned.
		if(statusListener != null){
			return statusListener.getComputedTotalProgressTicks();
		}
		return additionalProgressTicks;
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getConsoleOutputFilename()
	 */
	@Override
	public String getConsoleOutputFilename() {
		// Only valid after launch: unlike the lifecycle methods there is no checkState, and
		// extProcess is null until then.
		return extProcess.getConsoleOutputFilename();
	}


	/* (non-Javadoc)
	 * @see com.teltavo.processlauncher.IExternalProcessLauncher#getErrorOutputFilename()
	 */
	@Override
	public String getErrorOutputFilename() {
		return extProcess.getErrorOutputFilename();
	}


	/**
	 * Create a name that can be used for a run/action/etc. The last 6 digits of
	 * System.nanoTime() are appended to the incoming name after an underscore.
	 *
	 * @param dirName Name that is the basis of the new name.
	 * @return The new name
	 */
	public static String createUniqueName(String dirName) {
		String nanoNow = Long.toString(System.nanoTime());
		// Takes the last six characters of nanoTime, so 98765432101234 with "run" gives
		// "run_101234"; this needs a nanoTime string of at least six characters.
		return dirName + '_' + nanoNow.substring(nanoNow.length() - 6);
	}

	/**
	 * Create the directory at the given path.
	 *
	 * @param fullPath Path of the directory to create
	 * @return Absolute pathname of the created directory
	 * @throws IOException if the directory could not be created
	 */
	public static String createTempDirectory(String fullPath) throws IOException {
		File tmpDir = new File(fullPath);
		// File.mkdir creates only the last path component, so it returns false and this throws
		// when the parent is missing or the directory already exists.
		if (!tmpDir.mkdir()) {
			throw new IOException("Unable to create temporary directory " + fullPath);
		}
		return tmpDir.getAbsolutePath();
	}


	/**
	 * Create a directory with the given name inside the given base directory.
	 *
	 * @param baseDir The full path to the directory within which this new directory should live
	 * @param dirName Name of the new directory
	 * @return Absolute pathname of the created directory
	 * @throws IOException if the directory could not be created
	 */
	public static String createTempDirectory(String baseDir, String dirName) throws IOException {
		// For example, "/tmp" and "run_101234" give "/tmp/run_101234" on a system whose separator
		// is "/".
		String fullPath = baseDir + File.separator + dirName;
		return createTempDirectory(fullPath);
	}
}
