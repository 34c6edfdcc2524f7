/*
 * Runs an external risk-model executable for one task instance and loads its result files back
 * into the data store. preProcess checks statistical models against their fundamental base model
 * and creates a unique work directory. It then writes the parameter and database properties files,
 * builds a command line whose ${...} placeholders resolve to paths in that directory, and creates
 * the process launcher. process requires that launcher, holds a license feature while the
 * executable runs and stores the progress-tick total in the context. persist reads the summary and
 * factor result files back in batches, and postProcess deletes the directory those files live in
 * unless KeepRMMFiles is set.
 */
package com.teltavo.rmm.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.processlauncher.IExternalProcessLauncher;
import com.teltavo.processlauncher.ProcessLauncherException;
import com.teltavo.processlauncher.external.ExternalProcessLauncher;
import com.teltavo.processlauncher.utils.RMMErrorEventMatcher;
import com.teltavo.rmm.perioddata.IPeriodFactorDataReader;
import com.teltavo.rmm.perioddata.IPeriodSummaryDataReader;
import com.teltavo.rmm.perioddata.impl.PeriodFactorDataReaderProgressive;
import com.teltavo.rmm.perioddata.impl.PeriodSummaryDataReaderProgressive;
import com.teltavo.rmm.util.PathBuilder;
import com.teltavo.utils.ConfigurationUtils;
import com.teltavo.utils.DateHelper;
import com.teltavo.utils.license.LicenseManager;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Runs the RMM executable
 */
public class RMMRunCommand extends AbstractRMMCommand {
    /**
     * Used as both a system property name and an environment variable name by getKeepRMMFilesVar;
     * "true" in any case, or "1", keeps the work directory.
     */
    public static final String ENV_KEEP_RMM_FILES = "KeepRMMFiles";
    /**
     * Holds the platform line separator rather than a fixed CR LF, and ends each line of the
     * database properties file.
     */
    public static final String CRLF = System.getProperty("line.separator");
    private static final Logger LOG = Logger.getLogger(RMMRunCommand.class);
    
    private static final String RMM_PROPERTIES_FILENAME = "properties_filename";
    /**
     * Each placeholder is "${key}"; resolveCommandLineVariables stores the bare key in the command
     * line's substitution map, and Commons Exec replaces "${key}" with the mapped value when the
     * arguments are expanded.
     */
    private static final String RMM_PROPERTIES_FILENAME_VAR = "${" + RMM_PROPERTIES_FILENAME + '}';
    private static final String RMM_FACTOR_RESULTS_FILENAME = "factor_results_filename";
    private static final String RMM_FACTOR_RESULTS_FILENAME_VAR = "${" + RMM_FACTOR_RESULTS_FILENAME + '}';
    private static final String RMM_SUMMARY_RESULTS_FILENAME = "summary_results_filename";
    private static final String RMM_SUMMARY_RESULTS_FILENAME_VAR = "${" + RMM_SUMMARY_RESULTS_FILENAME + '}';
    private static final String RMM_DBPROPS_FILENAME = "dbprops_filename";
    private static final String RMM_DBPROPS_FILENAME_VAR = "${" + RMM_DBPROPS_FILENAME + '}';
    /**
     * Four flag and placeholder pairs. Each placeholder resolves to an absolute file path inside
     * tempDirname.
     */
    private static final String RMM_EXECUTABLE_PARAMS[] =
            new String[] { "-f", RMM_PROPERTIES_FILENAME_VAR, "-d", RMM_DBPROPS_FILENAME_VAR, "-r",
                    RMM_FACTOR_RESULTS_FILENAME_VAR, "-q", RMM_SUMMARY_RESULTS_FILENAME_VAR };

    /**
     * Added only when an observer was supplied. resolveCommandLineVariables adds no map entry for
     * this placeholder.
     */
    private static final String RMM_STATUS_LISTENER_FLAG = "-s";
    private static final String RMM_STATUS_LISTENER_VAR = "${status_listener_uri}";

    /**
     * Absolute path of this run's directory. Every file named below is created inside it, and
     * postProcess deletes it as a whole.
     */
    protected final String tempDirname;
    /**
     * The four file names all derive from the task name; task "T1" gives T1.properties,
     * T1_db.properties, T1.factor.results and T1.summary.results.
     */
    protected final String rmmPropertiesFilename;
    protected final String dbPropertiesFilename;
    protected final String factorResultsFilename;
    protected final String summaryResultsFilename;
    protected final BaseRMMCommandParameters rmmParams;
    protected final IEventObserver<Void> observer;

    /**
     * Stays null until preProcess reaches its last step; process rejects a null launcher, while
     * cancel and isCancelled fall back to the base behaviour.
     */
    protected IExternalProcessLauncher processLauncher;

    /**
     * A non-null observer is registered for events and also makes buildCommandLine append the
     * status listener arguments.
     */
    public RMMRunCommand(String name, TaskInstance taskInstance, BaseRMMCommandParameters params,
            DataSourceProperties dsp, IEventObserver<Void> observer) {
        super(name, taskInstance, params, dsp);
        this.tempDirname = computeTempDirname(taskInstance.getName());
        this.rmmPropertiesFilename = taskInstance.getName() + ".properties";
        this.dbPropertiesFilename = taskInstance.getName() + "_db" + ".properties";
        this.factorResultsFilename = taskInstance.getName() + ".factor.results";
        this.summaryResultsFilename = taskInstance.getName() + ".summary.results";
        this.rmmParams = params;
        this.observer = observer;

        if(observer != null)
            addObserver(observer);
    }

    String getTempDirName() {
        return this.tempDirname;
    }

    String getRMMPropertiesFilePath() {
        return this.tempDirname + File.separatorChar + this.rmmPropertiesFilename;
    }

    IExternalProcessLauncher getProcessLauncher() {
        return this.processLauncher;
    }

    /**
     * Only computes the path: the unique name from createUniqueName is placed under
     * java.io.tmpdir, and the directory itself is created later by preProcess.
     */
    private String computeTempDirname(String taskName) {
        String tmp = ExternalProcessLauncher.createUniqueName(taskName);
        //  Unique subdirectory path under the system temp directory
        String systemTempDir = System.getProperty("java.io.tmpdir");
        File f = new File(systemTempDir + File.separatorChar + tmp);
        return f.getAbsolutePath();
    }

    @Override
    public String getPurposeMessage() {
        return "RMMRunCommand for risk model " + params.getCustomRiskModelName();
    }

    @Override
    protected boolean preProcess(RMMCommandContext context) {
        boolean okToContinue = true;
        LOG.debug("RMMRunCommand pre-process...");
        
        if (!doModelRuntimeValidation()) {
            return false;
        }

        try {
            createTempDirectory(this.tempDirname);
        }
        catch (IOException ioe) {
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(ioe)));
            LOG.error("Error occurred creating temporary work directory", ioe);
            okToContinue = false;
        }

        if (!okToContinue) return okToContinue;

        okToContinue = saveParametersToFile();
        if (!okToContinue) return okToContinue;

        CommandLine cmdLine = buildCommandLine();

        resolveCommandLineVariables(cmdLine);
        LOG.debug("Command line computed as " + cmdLine.toString());

        // Extra progress ticks another step may have left in the context; they are handed to the
        // launcher.
        int additionalProgressTicks = getAdditionalProgressTicks(context);

        RMMErrorEventMatcher matchParser = new RMMErrorEventMatcher();
        this.processLauncher = createProcessLauncher(getName(), getTaskName(), cmdLine, this.tempDirname, additionalProgressTicks, matchParser);
        
        LOG.debug("Process launcher created");
    
        return okToContinue;
    }

    /**
     * Only statistical-model parameters are validated; other parameter types pass straight
     * through. Failures to obtain the data controller become error events and a false result.
     */
    private boolean doModelRuntimeValidation() {
        boolean ok = true;

        if (rmmParams instanceof RMMCommandStatisticalModelParameters) {
            IDataController dc = null;
            try {
                dc = getDataController();

                ok = doStatModelRuntimeValidation(dc);

            } catch (DataException de) {
                LOG.error(de);
                broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(de)));
                ok = false;
            } catch (ValidationException ve) {
                LOG.error(ve);
                broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(ve)));
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Turns an IllegalArgumentException from the check, including one from name derivation, into
     * an error event and false.
     */
    private boolean doStatModelRuntimeValidation(IDataController dc) {
        boolean ok = true;

        try {

            checkCorrespondingFundamentalBaseRiskModelExistsForEncompassingDateRange(dc);

            LOG.debug("Verified that the corresponding fundamental base risk model for "
                    + rmmParams.getCustomRiskModelName() + " exists for same date range as statistical base risk model.");

        } catch (IllegalArgumentException e) {
            LOG.error(e);
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(e)));
            ok = false;
        }

        return ok;
    }

    /**
     * Two checks in order: the derived fundamental model name must be among the stored factor risk
     * model names, then DateHelper.datesAreEncompassed must accept the two models' date sets.
     * Either failure throws with a user-facing message.
     */
    private void checkCorrespondingFundamentalBaseRiskModelExistsForEncompassingDateRange(IDataController dataController) {

        String baseStatisticalRiskModelName = params.getBaseRiskModelName(); 
        String baseFundRiskModelName = getEquivalentBaseFundamentalRiskModelName(baseStatisticalRiskModelName);

        if (!riskModelExists(dataController, baseFundRiskModelName))
            throw new IllegalArgumentException(
                    "Customizing a statistical risk model requires that you load the fundamental risk model for the same region and horizon."); 
    
        if (!riskModelExistsWithinEncompassingDateRangeAsOther(dataController, baseStatisticalRiskModelName, baseFundRiskModelName))
            throw new IllegalArgumentException(
                    "Customizing a statistical risk model requires that you load the fundamental risk model for the same date range as the base statistical model."); 
    }


    private boolean riskModelExists(IDataController dataController, String baseFundRiskModelName) {
        SortedSet<String> frmNames = dataController.getFactorRiskModelNames();
        return frmNames.contains(baseFundRiskModelName);
    }

    private boolean riskModelExistsWithinEncompassingDateRangeAsOther(IDataController dataController, String baseStatRiskModelName, String baseFundRiskModelName) {
        SortedSet<LocalDate> baseStatModelDates = dataController.getFactorRiskModelDates(baseStatRiskModelName, null, null);
        SortedSet<LocalDate> baseFundModelDates = dataController.getFactorRiskModelDates(baseFundRiskModelName, null, null);
        // The statistical model's dates are passed first and the fundamental model's second;
        // swapping them changes what is checked.
        return DateHelper.datesAreEncompassed(baseStatModelDates, baseFundModelDates);

    }

    /**
     * Cuts the name at the first "-S": "ABC-S" gives "ABC", and "AB-SX-S" gives "AB" because
     * indexOf finds the earliest match. A name without "-S" throws.
     */
    private String getEquivalentBaseFundamentalRiskModelName(String baseStatisticalRiskModelName) {
        final int suffixPos = baseStatisticalRiskModelName.indexOf("-S");
        if (suffixPos == -1) throw new IllegalArgumentException("The base risk model, \"" + baseStatisticalRiskModelName + "\", for this statistical model does not appear to be a statistical risk model itself.");
        return baseStatisticalRiskModelName.substring(0, suffixPos);
    }

    /**
     * A missing key yields 0. A present value must be an Integer, or the cast throws.
     */
    private int getAdditionalProgressTicks(RMMCommandContext context) {
        Integer exportDays = (Integer)context.get("AdditionalProgressTicks");
        if(exportDays != null)
            return exportDays.intValue();
        return 0;
    }

    protected void createTempDirectory(String tempDirName) throws IOException {
        ExternalProcessLauncher.createTempDirectory(tempDirName);
    }

    /**
     * The executable path comes first, then the program name as the first argument, then the fixed
     * pairs. handleQuoting is false so the placeholders are added exactly as written.
     */
    private CommandLine buildCommandLine() {
        CommandLine cmdLine = new CommandLine(PathBuilder.buildExecutablePath());
        cmdLine.addArgument(PathBuilder.buildProgramName());
        cmdLine.addArguments(RMM_EXECUTABLE_PARAMS, false);

      //empty map needs to be added to do variable substitution
      cmdLine.setSubstitutionMap(new HashMap<String, String>());
      
      // resolveCommandLineVariables fetches and fills this same map later; with no map set,
      // getSubstitutionMap would give it nothing to write into.
      if (this.observer != null) {
          //  If we have an observer, set up the RMM status listener parameter
          cmdLine.addArgument(RMM_STATUS_LISTENER_FLAG).addArgument(RMM_STATUS_LISTENER_VAR);
      }

        return cmdLine;
    }

    /**
     * Overridable factory for the launcher; it shares this command's eventHandler so launcher
     * events reach the same observers.
     */
    IExternalProcessLauncher createProcessLauncher(String name, String taskName, CommandLine cmdLine, String tempDirName, int additionalProgressTicks, RMMErrorEventMatcher matchParser) {
        return new ExternalProcessLauncher(name, taskName, cmdLine, this.eventHandler, null, tempDirName, additionalProgressTicks, matchParser);
    }

    /**
     * The database file is written only when the parameters file was saved, so a false result may
     * mean either file failed.
     */
    boolean saveParametersToFile() {
        // Save properties to file.
      boolean ok = saveRMMParametersToFile();
      if (ok) ok = saveDBParametersToFile();
      return ok;
    }

    boolean saveRMMParametersToFile() {
        PropertiesConfiguration config = getParametersAsPropertiesConfig();
        return saveConfiguration(config, this.tempDirname, this.rmmPropertiesFilename);
    }

    /**
     * Writes four key=value lines with the values raw, without the escaping Properties.store would
     * apply. On an IOException it broadcasts an error event and returns false; closeQuietly in
     * finally releases the writer if a write threw before close.
     */
    boolean saveDBParametersToFile() {
      boolean worked = true;
      String outputPath = this.tempDirname + File.separatorChar + this.dbPropertiesFilename;
      OutputStreamWriter writer = null;

      try {
        writer = new OutputStreamWriter(new FileOutputStream(outputPath));

        writer.write("dbUser=" + this.dataSrcProperties.getUser() + CRLF);
        writer.write("dbPass=" + this.dataSrcProperties.getPass() + CRLF);
        writer.write("dbDriver=" + this.dataSrcProperties.getDriver() + CRLF);
        writer.write("dbUrl=" + this.dataSrcProperties.getUrl() + CRLF);
        writer.close();
      }
      catch(IOException ioe) {
        worked = false;
        String msg = "Unable to save database properties file " + outputPath;
        LOG.error(msg, ioe);
        broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(msg)));
      }
      finally {
        IOUtils.closeQuietly(writer);
      }

      return worked;
    }

    /**
     * Points the configuration at dirname/filename before saving; a ConfigurationException is
     * reported as an error event and a false result rather than thrown.
     */
    boolean saveConfiguration(PropertiesConfiguration config, String dirname, String filename) {
        boolean ok = true;

        config.setBasePath(dirname);
        config.setFileName(filename);

        try {
            config.save();
        }
        catch(ConfigurationException e) {
            String msg = "Unable to save properties to file " + config.getFileName() + " in directory " + config.getBasePath();
            LOG.error(msg, e);
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(msg)));
            ok = false;
        }

        return ok;
    }

    /**
     * Same four database keys as the file written by saveDBParametersToFile, returned as a
     * Properties object.
     */
    protected Properties buildPropertiesFromDSP(DataSourceProperties dsp) {
        Properties p = new Properties();
        
        p.setProperty("dbUser", dsp.getUser());
        p.setProperty("dbPass", dsp.getPass());
        p.setProperty("dbUrl", dsp.getUrl());
        p.setProperty("dbDriver", dsp.getDriver());
        
        return p;
    }

    /**
     * Flattens the parameters multimap into a configuration; saveRMMParametersToFile writes this
     * as the parameters file.
     */
    protected PropertiesConfiguration getParametersAsPropertiesConfig() {
        return ConfigurationUtils.convertFromMultiMap(rmmParams.toStringMultimap());
    }

    /**
     * Maps only placeholders actually present among the arguments. With tempDirname "/tmp/X" and
     * task "T1", "${factor_results_filename}" becomes "/tmp/X/T1.factor.results". The cast relies
     * on buildCommandLine having set a String map.
     */
    private void resolveCommandLineVariables(CommandLine cmdLine) {
        Map<String, String> varMap = (Map<String, String>) cmdLine.getSubstitutionMap();

        for(String parameter : cmdLine.getArguments()) {
            if(parameter.equals(RMM_PROPERTIES_FILENAME_VAR))
                varMap.put(RMM_PROPERTIES_FILENAME, this.tempDirname + File.separatorChar + this.rmmPropertiesFilename);
            else if(parameter.equals(RMM_DBPROPS_FILENAME_VAR))
                varMap.put(RMM_DBPROPS_FILENAME, this.tempDirname + File.separatorChar + this.dbPropertiesFilename);
            else if(parameter.equals(RMM_FACTOR_RESULTS_FILENAME_VAR))
                varMap.put(RMM_FACTOR_RESULTS_FILENAME, this.tempDirname + File.separatorChar + this.factorResultsFilename);
            else if(parameter.equals(RMM_SUMMARY_RESULTS_FILENAME_VAR))
                varMap.put(RMM_SUMMARY_RESULTS_FILENAME, this.tempDirname + File.separatorChar + this.summaryResultsFilename);
        }
    }

    @Override
    protected boolean process(RMMCommandContext context) {
        Preconditions.checkState(this.processLauncher != null, "No ProcessLauncher is configured");

        boolean continueOn = false;
        String baseFrmName = params.getBaseRiskModelName();
        String frmFeatureName = "RMM_TASK_" + baseFrmName;
        boolean licenseCheckedOut = false;

        try {
            LOG.info("Launching process for taskName " + getTaskName());

            LicenseManager.getInstance().checkoutFeature(frmFeatureName);
            licenseCheckedOut = true;
            broadcastEvent(eventFactory.getStartedInfoEvent(null, "Generating risk model " + params.getCustomRiskModelName()));

            // Blocks until the external process ends; isSuccess then decides the result.
            processLauncher.launchAndWait();
            
            continueOn = processLauncher.isSuccess();

            String successStr = continueOn ? "successfully" : "unsuccessfully";
            LOG.info("RMM process " + getTaskName() + " finished " + successStr);
            
        }
        catch(ProcessLauncherException e) {
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(e)));
            String msg = "PLException occurred launching process for taskName " + getTaskName();
            LOG.error(msg, e);
        }
        catch(RuntimeException e) {
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(e)));
            LOG.error("Exception occurred launching process for taskName " + getTaskName() + ".", e);
        }
        finally {
            // The flag keeps a feature whose checkout threw from being checked in. A checkin
            // failure is only a warning and leaves the result unchanged.
            if (licenseCheckedOut) {
                try {
                    LicenseManager.getInstance().checkinFeature(frmFeatureName);
                } catch(IllegalArgumentException e) {
                    broadcastEvent(eventFactory.getChainGeneralWarningEvent(e.getMessage()));
                    LOG.warn("Error during checkin feature for taskName " + getTaskName() + ".", e);
                }
            }
        }

        // The tick total is stored for later steps only after a successful run.
        if (continueOn) {
            context.put("ComputedTotalProgressTicks", new Integer(processLauncher.getComputedTotalProgressTicks()));
        }

        return continueOn;
    }

    @Override
    public void cancel() {
        super.cancel();
        
        if(processLauncher == null)
            return;
        
        LOG.debug("Attempting to cancel process " + getTaskName());
        broadcastEvent(eventFactory.getCancelWarningEvent(null, "RMMRunCommand for " + getTaskName() + " has been canceled."));

        if(processLauncher.isLaunched()) {
            processLauncher.stop();
            processLauncher.waitFor();
            LOG.debug("Canceled process " + getTaskName());
        }
        else {
            LOG.debug("Process for " + getTaskName() + " had not been launched...nothing to cancel");
        }
    }

    @Override
    public boolean isCancelled() {
        if (processLauncher == null) {
            return super.isCancelled();
        }
        
        if (!processLauncher.isLaunched()) {
            return super.isCancelled();
        }
        
        return super.isCancelled() && processLauncher.isDone();
    }

    @Override
    protected boolean postProcess(RMMCommandContext context) {
        boolean ok = true;
        try {
            deleteTemporaryFiles();
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /**
     * A null data controller skips saving without an error. Summary data is saved before factor
     * data, and a summary failure propagates, so factor data is then not saved.
     */
    private void saveDiagnosticData() throws Exception {
        IDataController dc = getDC();
        if (dc != null) {
            broadcastEvent(eventFactory.getStartedInfoEvent(null, "Saving risk model data for " + params.getCustomRiskModelName()));
            saveSummaryDiagnosticData(dc);
            saveFactorDiagnosticData(dc);
        }
    }

    /**
     * Reads batches until the reader returns null or an empty set, saving each batch separately.
     * The error is broadcast and logged before being rethrown, and the reader is closed in every
     * case.
     */
    private void saveSummaryDiagnosticData(IDataController dc) throws Exception {
        IPeriodSummaryDataReader reader = null;
        try {
            reader = getPeriodSummaryDataReader();
            Set<PeriodSummaryData> data = reader.get();
            int setCount = 0;
            while(data != null && !data.isEmpty()) {
                LOG.debug("Saving summary diagnostic data set " + ++setCount + " for risk model \"" + params.getCustomRiskModelName() + "\"");
                dc.saveTaskInstanceResultSummaryData(taskInstance, data);
                data = reader.get();
            }
        }
        catch (Exception e) {
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(e)));
            String msg = "Exception occurred saving period summary data results for taskName " + getTaskName();
            LOG.error(msg, e);
            throw e;
        } finally {
            if(reader != null)
                reader.close();
        }
    }

    /**
     * Same batch loop as the summary save, for the factor results file and entity data.
     */
    private void saveFactorDiagnosticData(IDataController dc) throws Exception {
        IPeriodFactorDataReader reader = null;
        try {
            reader = getPeriodFactorDataReader();
            Set<PeriodEntityData> data = reader.get();
            int setCount = 0;
            while(data != null && !data.isEmpty()) {
                LOG.debug("Saving factor diagnostic data set " + ++setCount + " for risk model \"" + params.getCustomRiskModelName() + "\"");
                dc.saveTaskInstanceResultEntityData(taskInstance, data);
                data = reader.get();
            }
        }
        catch (Exception e) {
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(getFullErrorMessage(e)));
            String msg = "Exception occurred saving period entity (factor) data results for taskName " + getTaskName();
            LOG.error(msg, e);
            throw e;
        } finally {
            if(reader != null)
                reader.close();
        }
    }

    /**
     * Reads from the same path that resolveCommandLineVariables passed to the executable after
     * "-q".
     */
    protected IPeriodSummaryDataReader getPeriodSummaryDataReader() throws IOException {
        return createPeriodSummaryDataReader(params.getCustomRiskModelName(), this.tempDirname + File.separatorChar + this.summaryResultsFilename);
    }

    /**
     * Reads from the same path that resolveCommandLineVariables passed to the executable after
     * "-r".
     */
    protected IPeriodFactorDataReader getPeriodFactorDataReader() throws IOException {
        return createPeriodFactorDataReader(params.getCustomRiskModelName(), this.tempDirname + File.separatorChar + this.factorResultsFilename);
    }

    /**
     * Deletes the whole directory recursively and quietly. The "were deleted" message is logged
     * even if deletion partly failed.
     */
    private void deleteTemporaryFiles() {
        String keepRMMFilesVar = getKeepRMMFilesVar();

        if (shouldDeleteTempFiles(keepRMMFilesVar)) {
            FileUtils.deleteQuietly(new File(this.tempDirname));
            LOG.info("Files in " + this.tempDirname + " were deleted.");
        }
        else {
            LOG.info("Files in " + this.tempDirname + " were NOT deleted due to env var " + ENV_KEEP_RMM_FILES + '=' + keepRMMFilesVar);
        }
    }

    /**
     * The system property wins; the environment variable is read only when the property is missing
     * or empty.
     */
    private String getKeepRMMFilesVar() {
        String keepRMMFiles = System.getProperty(ENV_KEEP_RMM_FILES);
        
        if (keepRMMFiles == null || keepRMMFiles.length() == 0) {
            keepRMMFiles = System.getenv(ENV_KEEP_RMM_FILES);
        }
        
        return keepRMMFiles;
    }

    /**
     * "TRUE", "true" or "1" keep the files; "yes", "0", an empty string or null let them be
     * deleted.
     */
    private boolean shouldDeleteTempFiles(String keepRMMFilesVar) {
        if(keepRMMFilesVar != null && (keepRMMFilesVar.equalsIgnoreCase("true") || keepRMMFilesVar.equals("1")))
            return false;
        return true;
    }

    @Override
    protected boolean persist(RMMCommandContext context) {
        boolean ok = true;
        try {
            saveDiagnosticData();
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    protected IPeriodFactorDataReader createPeriodFactorDataReader(String riskModelName, String resultsFilePath) throws IOException {
        // Parsing errors reported by the factor reader are broadcast as chain error events; the
        // summary reader below gets no such callback.
        return new PeriodFactorDataReaderProgressive(riskModelName, resultsFilePath, 100, new PeriodFactorDataReaderProgressive.LogClosure() {
            @Override
            public void logParsingError(String message) {
                broadcastEvent(eventFactory.getChainGeneralErrorEvent(message));
            }
        });
    }

    protected IPeriodSummaryDataReader createPeriodSummaryDataReader(String riskModelName, String resultsFilePath) throws IOException {
        return new PeriodSummaryDataReaderProgressive(riskModelName, resultsFilePath, 100);
    }

    @Override
    protected boolean postPersist(RMMCommandContext context) {
        return true;
    }
}
