/*
 * Imports one file of portfolio level returns for a portfolio that is already saved, as one
 * command in the flat file import lifecycle. preProcess stops the run on cancel or when no
 * portfolio name is set. process looks up the portfolio's holdings attribute name through the data
 * controller, parses the file into returns by date, turns them into an attribute time series under
 * that name and saves it. A missing portfolio, an unreadable file or a read error is logged and
 * broadcast as an error event, not thrown.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.transformer.PortfolioReturnsParser;
import com.teltavo.datapump.importer.flatfile.command.transformer.PortfolioReturnsTransformer;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ProgressiveParsedFile;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Reads the portfolio returns file (rows of date and return) given as the file path and saves it
 * as the "returns" time series of the holdings attribute of the portfolio named by the data name,
 * where the analytics look for user returns. Runs after the portfolios were saved.
 */
public class PortfolioImporterPortfolioLevelReturnsProcessorCommand extends AbstractFlatFileImporterCommand
{
  private static final Logger LOG = Logger.getLogger(PortfolioImporterPortfolioLevelReturnsProcessorCommand.class);

  private final PortfolioImporterParameters params;
  private final IDataController dc;

  public PortfolioImporterPortfolioLevelReturnsProcessorCommand(String taskName, IDataController dc, PortfolioImporterParameters params)
  {
    // nanoTime makes the command name differ between instances.
    super("PortfolioImporterPortfolioLevelReturnsProcessor-" + System.nanoTime(), taskName, params);
    this.params = params;
    this.dc = dc;
    // The check follows the assignment, so a null controller fails at construction rather than
    // later in process.
    Preconditions.checkNotNull(this.dc, "Data Controller is required");
  }

  @Override
  public String getPurposeMessage()
  {
    return "Portfolio import portfolio level returns for file:" + this.params.getFilePath() + ".";
  }

  @Override
  protected void preProcess(ImporterCommandContext context)
  {
    // A cancel stops the lifecycle and marks the command failed; a missing portfolio name below
    // only stops the lifecycle and leaves commandResult as it is.
    if (isCancelled())
    {
      broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
      lifecycleContinue = false;
      commandResult = false;
      return;
    }
    if (StringUtils.isEmpty(this.params.getDataName()))
    {
      logError("Portfolio name is not set, portfolio level returns from file:" + this.params.getFilePath() + " will not be saved.", null);
      lifecycleContinue = false;
    }
  }

  @Override
  protected void process(ImporterCommandContext context)
  {
    String portfolioName = this.params.getDataName();
    String filePath = this.params.getFilePath();
    // The returns are stored under the portfolio's holdings attribute name; a null result means
    // the controller has no such portfolio.
    String holdingsAttributeName = dc.getHoldingsAttributeNameForPortfolio(portfolioName);
    if (holdingsAttributeName == null)
    {
      logError("Portfolio " + portfolioName + " not found, portfolio level returns from file:" + filePath + " will not be saved.", null);
      return;
    }

    ParsedFileParameters pfParams = new ParsedFileParameters();
    // Only the column delimiter is taken from the import parameters.
    pfParams.setSep(this.params.getColumnDelimiter());
    ProgressiveParsedFile ppf = FlatFileParseDataUtil.initProgressiveParsedFile(filePath, pfParams, eventHandler, eventFactory);
    if (ppf == null)
    {
      logError("Unable to read portfolio returns file:" + filePath + ", portfolio level returns will not be saved.", null);
      return;
    }

    try
    {
      // The whole file is parsed before anything is saved, so a read error saves no returns.
      Map<LocalDate, Double> returns = new PortfolioReturnsParser(ppf, eventFactory, eventHandler).parse();
      AttributeTimeSeriesMetadata<Double> returnsSeries = new PortfolioReturnsTransformer<Double>().transform(returns, holdingsAttributeName);
      String message = "Saving " + returns.size() + " portfolio level return(s) for portfolio " + portfolioName
          + " from file:" + filePath + ".";
      LOG.info(message);
      eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
      // Only IOException is caught below, so an exception from the save itself leaves this method.
      dc.saveAttributeTimeSeriesMetadata(returnsSeries);
    }
    catch (IOException e)
    {
      logError("Error reading portfolio returns file:" + filePath + " (" + e.getMessage() + ").", e);
    }
    finally
    {
      // Closes the file on every path, including after a read error.
      ppf.close();
    }
  }

  @Override
  protected void postProcess(ImporterCommandContext context)
  {
  }

  /**
   * Logs with the exception when one is given, but broadcasts only the message.
   */
  private void logError(String message, Exception e)
  {
    LOG.error(message, e);
    eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
  }
}
