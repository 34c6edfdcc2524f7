package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.transformer.PortfolioReturnsParser;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ProgressiveParsedFile;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Reads the reference value file (rows of date and value) into a map by date and puts it in the
 * context under "REFERENCE_VALUE_MAP", where the transform command looks up each portfolio's
 * specific reference value. Without a reference value file nothing is put in the context.
 */
public class PortfolioImporterReferenceValueProcessorCommand extends AbstractFlatFileImporterCommand
{
  private static final Logger LOG = Logger.getLogger(PortfolioImporterReferenceValueProcessorCommand.class);

  private final PortfolioImporterParameters params;

  /**
   * The data controller is not needed to read the file.
   */
  public PortfolioImporterReferenceValueProcessorCommand(String taskName, IDataController dc, PortfolioImporterParameters params)
  {
    super("PortfolioImporterReferenceValueProcessor-" + System.nanoTime(), taskName, params);
    this.params = params;
  }

  @Override
  public String getPurposeMessage()
  {
    return "Portfolio import reference values for file:" + this.params.getReferenceValueFilePath() + ".";
  }

  @Override
  protected void preProcess(ImporterCommandContext context)
  {
    if (isCancelled())
    {
      broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
      lifecycleContinue = false;
      commandResult = false;
      return;
    }
    // No reference value file is not an error: the portfolios then get no specific reference value.
    if (StringUtils.isEmpty(this.params.getReferenceValueFilePath()))
    {
      lifecycleContinue = false;
    }
  }

  @Override
  protected void process(ImporterCommandContext context)
  {
    String filePath = this.params.getReferenceValueFilePath();
    ParsedFileParameters pfParams = new ParsedFileParameters();
    pfParams.setSep(this.params.getColumnDelimiter());
    ProgressiveParsedFile ppf = FlatFileParseDataUtil.initProgressiveParsedFile(filePath, pfParams, eventHandler, eventFactory);
    if (ppf == null)
    {
      logError("Unable to read reference value file:" + filePath + ", specific reference values will not be set.", null);
      return;
    }

    try
    {
      // The rows have the same layout as a portfolio returns file: a date, then a value.
      Map<LocalDate, Double> referenceValueMap = new PortfolioReturnsParser(ppf, eventFactory, eventHandler).parse();
      context.put(FlatFileImporterConstants.CONTEXT_REFERENCE_VALUE_MAP, referenceValueMap);
      String message = "Read " + referenceValueMap.size() + " reference value(s) from file:" + filePath + ".";
      LOG.info(message);
      eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    }
    catch (IOException e)
    {
      logError("Error reading reference value file:" + filePath + " (" + e.getMessage() + ").", e);
    }
    finally
    {
      ppf.close();
    }
  }

  @Override
  protected void postProcess(ImporterCommandContext context)
  {
  }

  private void logError(String message, Exception e)
  {
    LOG.error(message, e);
    eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
  }
}
