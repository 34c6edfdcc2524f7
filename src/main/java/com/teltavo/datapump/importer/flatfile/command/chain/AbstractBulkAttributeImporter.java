/*
 * Runs one attribute import over many flat files as a single chain. At construction, addCommands
 * resolves the files, either an explicit list or files matched by a pattern over a date range,
 * passes each through the catch-up filter, and adds a per-file importer from the subclass's
 * getImporterForFile for every accepted file, followed by one task summary command. Validation
 * checks the bulk parameters and is run before execution if the validate step was skipped.
 * Execution then sets the context's result and status, records the newest file timestamp seen, and
 * waits on the results writer.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.chain.CommandChain;
import com.teltavo.command.ICommandContext;
import com.teltavo.command.IStringMultimapCommandParameters;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.CatchUpFilterBean;
import com.teltavo.datapump.importer.command.CatchUpFilterUtil;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterUpdateTaskSummaryCommand;
import com.teltavo.datapump.importer.flatfile.command.FlatFileImporterParameters;
import com.teltavo.datapump.importer.result.FlatFileImportResult;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.event.Event;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.FileFinder;
import com.teltavo.utils.FileHelper;
import com.teltavo.utils.JodaDateUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public abstract class AbstractBulkAttributeImporter extends CommandChain<Void> {

  private static final Logger LOG = Logger.getLogger(AbstractBulkAttributeImporter.class);

  protected final IImportResultsWriter importResultsWriter;

  protected final IDataController dc;
  protected final IAssetResolver assetResolver;
  protected final CurrencyResolver currencyResolver;
  protected final BulkImporterParameters<?> params;
  protected final ImportType importType;
  protected CatchUpFilterBean filter;
  /**
   * Largest timestamp the catch-up filter reported across every file examined in
   * addCommandsForFilePaths, included or skipped; stays 0 when no file was examined.
   */
  protected long maxFileTimestamp;
  /**
   * Lets executeAbstract run doValidate itself when the chain is executed without its validate
   * step.
   */
  private boolean validateCalled;
  /**
   * Starts true and becomes false once any file passes the catch-up filter; executeAbstract uses
   * it so that a catch-up run which skipped every file is not marked as failed.
   */
  private boolean noFilesToCatchUp = true;

  public AbstractBulkAttributeImporter(String name, 
                                       String taskName, 
                                       ImportType type,
                                       IDataController dc, 
                                       IAssetResolver assetResolver, 
                                       CurrencyResolver currencyResolver,
                                       BulkImporterParameters<?> params,
                                       IEventObserver<Void> observer, 
                                       EventRetentionStrategy eventRetStrat,
                                       IImportResultsWriter importResultsWriter) {
    // The nanoTime suffix gives each bulk chain instance its own name under a shared task name.
    super(name + "-" + System.nanoTime(), taskName, eventRetStrat);
    this.importType = type;
    this.params = params;
    this.dc = dc;
    this.assetResolver = assetResolver;
    this.currencyResolver = currencyResolver;
    this.importResultsWriter = importResultsWriter;
    if (observer != null) {
      addObserver(observer);
    }
    // Runs during construction, after params and the collaborators are set, because addCommands
    // reads params and the subclass factory methods read dc, the resolvers and the writer; fields
    // declared in a subclass are not yet initialized at this point.
    addCommands();
  }

  @Override
  protected void validateAbstract(ICommandContext<Void> context) {
    super.validateAbstract(context);
    doValidate();
  }

  @Override
  protected boolean executeAbstract(ICommandContext<Void> context) {
    boolean result = super.executeAbstract(context);
    // doValidate only reports problems through events, so execution continues here whatever it
    // finds.
    if (!validateCalled) {
      doValidate();
    }
    ImporterCommandContext impContext = (ImporterCommandContext) context;
    if (impContext.getImportResult() == null) {
      impContext.setImportResult(new FlatFileImportResult(importType));
    }

    // Example: status set, all assets dropped, catchUp false gives FAILURE. The same with catchUp
    // true and every file filtered out (noFilesToCatchUp still true) gives SUCCESS, since nothing
    // was due for import. Every other case, including a null status, overwrites the status with
    // SUCCESS.
    if (impContext.getStatus() != null
        && impContext.isAllAssetsDropped()
        && (!params.isCatchUp() || !noFilesToCatchUp)) {
      impContext.setStatus(ICommandContext.Status.FAILURE);
    } else {
      impContext.setStatus(ICommandContext.Status.SUCCESS);
    }
    
    // For example 300 when the filtered files had timestamps 100, 300 and 200.
    impContext.getImportResult().setMaxFileTimestamp(maxFileTimestamp);
    
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    // Returns only after the writer's waitUntilDone call returns; the StopWatch logs how long that
    // call took, in milliseconds.
    importResultsWriter.waitUntilDone();
    stopWatch.stop();
    LOG.info("waitUnitlDone time:" + stopWatch.getTime());
    
    return result;
  }

  protected void addCommands() {
    // Counts files requested before catch-up filtering: the size of the given list, or the number
    // of dated-series matches; it stays 0 for any other file source.
    int numFilesRequested = 0;
    if (params.getFileSource().equals(BulkImporterParameters.FileSource.SPECIFIC_LIST)) {
      LOG.debug("addCommands using SPECIFIC LIST");
      // With a null or empty list no importer is added and a general error event is broadcast, but
      // the summary command is still added after this branch.
      if (params.getFilePaths() != null && params.getFilePaths().size() > 0) {
        addCommandsForFilePaths(params.getFilePaths());
      } else {
        String msg = "filePaths must be provided when using SPECIFIC_LIST.";
        LOG.error(msg);
        eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, msg));
      }
      numFilesRequested = params.getFilePaths() == null ? 0 : params.getFilePaths().size();
    }

    else if (params.getFileSource().equals(BulkImporterParameters.FileSource.DATED_SERIES)) {
      LOG.debug("addCommands using DATED SERIES");
      // Found files come back in File order (path comparison), and the per-file importers are
      // added in that order.
      Set<File> files = findFilesForDatedSeries();

      List<String> filePaths = getFilePaths(files);
      LOG.debug("   addCommands found " + filePaths.size() + " files");
      if (!filePaths.isEmpty()) {
        addCommandsForFilePaths(filePaths);
      }
      numFilesRequested = filePaths.size();
    }

    // One final command to update the task summary
    addCommand(new AttributeImporterUpdateTaskSummaryCommand(getTaskName(), dc, createParamsForFile(null), numFilesRequested, importResultsWriter));
  }

  /**
   * Converts found files to absolute path strings and, when the pattern starts with a drive such
   * as "Z:", rewrites paths that begin with that drive's mapped location back to drive form.
   * Example: if FileHelper maps "Z:" to M and a file's absolute path is M followed by "\in\a.csv",
   * the result is "Z:\in\a.csv". A null or empty set yields an empty list.
   */
  private List<String> getFilePaths(Set<File> files) {
    List<String> filePaths = Lists.newArrayList();
    if (files != null && !files.isEmpty()) {

      String mappedPath = null;
      String driveLetter = null;
      // Only the first two characters of the trimmed pattern are examined; the lookup uses the
      // upper-cased drive, while rewritten paths keep the letter as typed in the pattern.
      if (params.getFilePattern().trim().length() >= 2) {
        driveLetter = params.getFilePattern().trim().substring(0, 2);
        // in windows environment, file path start with drive letter
        if (driveLetter.charAt(1) == ':') {
          mappedPath = FileHelper.getMappedPath(driveLetter.toUpperCase());
          LOG.debug("file pattern has drive:" + driveLetter + " mapped to: " + mappedPath);
        }
      }

      for (File f : files) {
        String absolutePath = f.getAbsolutePath();
        // Paths outside the mapped location are added unchanged.
        if (mappedPath != null && absolutePath.startsWith(mappedPath)) {
          // replace the full mapped path with the drive letter
          LOG.debug("change file name from [" + absolutePath + "]");
          absolutePath = driveLetter + absolutePath.substring(mappedPath.length());
          LOG.debug(" to [" + absolutePath + "]");
        } 
        filePaths.add(absolutePath);
      }
      
      return filePaths;
    }
    return filePaths;
  }

  /**
   * allDatesInDirectory searches from 1970-01-01 through today; specificDateRange searches from
   * startDate through endDate, with endDate defaulting to today. If both flags are set
   * allDatesInDirectory is used, and if neither is set the empty TreeSet is returned.
   */
  private SortedSet<File> findFilesForDatedSeries() {
    SortedSet<File> files = new TreeSet<File>();
    if (params.isImportAllDatesIndirectory()) {
      LOG.debug("   addCommands allDatesInDirectory");
      files = FileFinder.findFiles(params.getFilePattern(), new LocalDate("1970-01-01"), new LocalDate());
    } else if (params.isImportSpecificDateRange()) {
      LOG.debug("   addCommands specificDateRange");
      LocalDate startDate = params.getStartDate();
      LocalDate endDate = params.getEndDate();
      if (endDate == null){
        endDate = new LocalDate();
      }
      
      // With up-to-most-recent set, the end date, whether given or defaulted, is replaced by
      // JodaDateUtils.getClosestPreviousWeekday applied to today.
      if (params.isImportUpToMostRecentDate()){
        String msg = "isMostRecentDate true, using endDate:"+endDate+".";
        eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, msg));
        LOG.info(msg); 
        //Use closest previous weekday now
        endDate = JodaDateUtils.getClosestPreviousWeekday(new LocalDate());
      }
      
      
      files = FileFinder.findFiles(params.getFilePattern(), startDate, endDate);
    }
     
    return files;
  }

  /**
   * For each path, CatchUpFilterUtil decides from the catch-up flag and the latest imported
   * timestamp whether to include the file, and supplies its timestamp, log message and priority.
   * Included files get a per-file importer; every path, included or not, produces one GENERAL
   * event carrying the filter's message.
   */
  private void addCommandsForFilePaths(List<String> filePaths) {
    Preconditions.checkNotNull(filePaths, "filePaths cannot be null");
    for (String filePath : filePaths) {
      String messageFileDetails = "for portfolio";
      CatchUpFilterBean filter = CatchUpFilterUtil.includeFile(params.isCatchUp(), filePath, params.getLatestFileTimestamp(), messageFileDetails);

      // The maximum is taken before the include check, so skipped files still raise
      // maxFileTimestamp.
      if (maxFileTimestamp < filter.getFileTimestamp()) {
        maxFileTimestamp = filter.getFileTimestamp();
      }

      if (filter.isIncludeFile()) {
        AbstractAttributeImporter importer = getImporterForFile(filePath);
        // Events already held by the new importer are rebroadcast from this chain, because the
        // subclass factories create it with no observer of its own.
        for (Event<Void> e : importer.getAllEvents()) {
          broadcastEvent(e);
        }
        addCommand(importer);
        noFilesToCatchUp = false;
      }
      LOG.info(filter.getMessage());
      Event<Void> event = new Event<Void>(EventType.GENERAL, 
                                          filter.getPriority(), 
                                          null,
                                          getName(),
                                          getTaskName(),
                                          filter.getMessage());
      eventHandler.broadcastEvent(event);
    }

  }

  /**
   * Only logs and broadcasts events: null parameters and an illegal single-format attribute name
   * are errors that end the check, while file-source problems are warnings. Nothing here throws or
   * removes the commands already added in the constructor.
   */
  private void doValidate() {
    validateCalled = true;
    
    if (params == null) {
      String msg = "Parameters are null.";
      LOG.error(msg);
      eventHandler.broadcastEvent(eventFactory.getValidationErrorEvent(null, msg));
      return;
    }
    
    //If file format is single, check the data Name, make sure it doesn't contain a dot.  This is not allowed for
    //Portfolio Attribute name.
    IStringMultimapCommandParameters paramTemplate = this.params.getParamTemplate();
    if (paramTemplate instanceof AttributeImporterSingleFormatParameters) {
      AttributeImporterSingleFormatParameters aisfp = (AttributeImporterSingleFormatParameters)paramTemplate;
      String attributeName = aisfp.getDataName();
      //Only validate if populated.
      if (!StringUtils.isBlank(attributeName)) { 
        if (!ImporterUtil.isValidAttributeName(attributeName)) {
          String msg = "Attribute name \"" + attributeName + "\" is illegal (contains a period).  Skipping import of this attribute.";
          LOG.error(msg);
          eventHandler.broadcastEvent(eventFactory.getValidationErrorEvent(null, msg));
          return;
        }
      }
    }
    
    params.getParamTemplate();
    
    // SPECIFIC_LIST needs a non-empty list; DATED_SERIES needs a non-empty pattern and exactly one
    // date mode, and specificDateRange also needs startDate plus either endDate or the
    // up-to-most-recent flag. Example: specificDateRange with startDate set, endDate null and
    // up-to-most-recent true raises no warning.
    if (params.getFileSource().equals(BulkImporterParameters.FileSource.SPECIFIC_LIST)) {
      if (params.getFilePaths() == null || params.getFilePaths().size() < 1) {
        String msg = "Invalid parameters, for fileSource SPECIFIC_LIST filePaths must be set provided.";
        LOG.warn(msg);
        eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, msg));
      }
    } else if (params.getFileSource().equals(BulkImporterParameters.FileSource.DATED_SERIES)) {
      if (params.getFilePattern() == null || params.getFilePattern().isEmpty()) {
        String msg = "Invalid parameters, for fileSource DATED_SERIES filePattern must be specified.";
        LOG.warn(msg);
        eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, msg));
      }
      if (params.isImportAllDatesIndirectory() && params.isImportSpecificDateRange()) {
        String msg = "Invalid parameters, for fileSource DATED_SERIES only ONE of allDatesInDirectory or specificDateRange may be true.";
        LOG.warn(msg);
        eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, msg));
        // Returning here skips the remaining date checks, so setting both flags yields a single
        // warning.
        return;
      }
      if (!params.isImportAllDatesIndirectory() && !params.isImportSpecificDateRange()) {
        String msg = "Invalid parameters, for fileSource DATED_SERIES at least ONE of allDatesInDirectory or specificDateRange must be true.";
        LOG.warn(msg);
        eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, msg));
      } else if (!params.isImportAllDatesIndirectory() && params.isImportSpecificDateRange() 
                 && (params.getStartDate() == null || (params.getEndDate() == null && !params.isImportUpToMostRecentDate()))) {
        String msg = "Invalid parameters, for fileSource DATED_SERIES using specificDateRange startDate and endDate (or mostRecentDate) must be set.";
        LOG.warn(msg);
        eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, msg));
      }
    } else {
      String msg = "Invalid parameters, fileSource must be either SPECIFIC_LIST or DATED_SERIES.";
      LOG.warn(msg);
      eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, msg));
    }

  }

  
  //This constructs an importer which handles a single file.
  protected abstract AbstractAttributeImporter getImporterForFile(String filePath);

  //This constructs a parameters object of the correct type, but is not
  //the same exact parameters which are passed into the bulk import.
  protected abstract FlatFileImporterParameters createParamsForFile(String filePath);
}
