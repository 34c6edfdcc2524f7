/*
 * Saves the portfolios an earlier command left in the context, as one step of the flat file import
 * lifecycle. preProcess stops the run when it is cancelled or when the context has no import
 * result. process records each portfolio in the import result's task summary item, warns about and
 * skips portfolios that hold no assets, and saves the rest in one call. postProcess then clears
 * the list from the context.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.summary.task.FlatFileTaskSummaryItem;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Saves the portfolios the transform command left in the context under "PORTFOLIOS_LIST".
 */
public class PortfolioImporterSaveDataCommand extends AbstractFlatFileImporterCommand
{
  private static final Logger LOG = Logger.getLogger(PortfolioImporterSaveDataCommand.class);

  private final IDataController dc;

  public PortfolioImporterSaveDataCommand(String taskName, IDataController dc, PortfolioImporterParameters params)
  {
    // nanoTime makes the command name differ between instances.
    super("PortfolioImporterSaveData-" + System.nanoTime(), taskName, params);
    this.dc = dc;
    Preconditions.checkNotNull(this.dc, "Data Controller is required");
  }

  @Override
  public String getPurposeMessage()
  {
    return "Portfolio import save for file:" + params.getFilePath() + ".";
  }

  @Override
  protected void preProcess(ImporterCommandContext context)
  {
    // A cancel marks the command failed but does not return, so the import result check below
    // still runs and may also broadcast a warning.
    if (isCancelled())
    {
      broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
      lifecycleContinue = false;
      commandResult = false;
    }

    // The task summary lives on the import result, so without one nothing is saved.
    if (context.getImportResult() == null)
    {
      String message = "No ImportResult found in Context, not saving portfolios.";
      LOG.warn(message);
      eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
      lifecycleContinue = false;
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void process(ImporterCommandContext context)
  {
    // A missing or empty list is not an error; the lifecycle just stops without saving.
    List<AbstractPortfolio> portfolios = (List<AbstractPortfolio>)context.get(FlatFileImporterConstants.CONTEXT_PORTFOLIOS_LIST);
    if (portfolios == null || portfolios.isEmpty())
    {
      lifecycleContinue = false;
      return;
    }

    // Every portfolio is recorded in the task summary as imported; like attributes, only the
    // ones holding assets are saved.
    FlatFileTaskSummaryItem taskSummItem = getTaskSummaryItemFromContext(context);
    // A set, so portfolios that are equal by their own equals are saved once.
    Set<AbstractPortfolio> portfoliosToSave = Sets.newHashSet();
    for (AbstractPortfolio portfolio : portfolios)
    {
      // Null entries are skipped without a summary record.
      if (portfolio == null)
      {
        continue;
      }
      // Recorded before the asset check, so empty portfolios appear as imported in the summary
      // even though they are not saved.
      taskSummItem.addDataElementsImported(new Pair<LocalDate, String>(portfolio.getDate(), portfolio.getName()));
      if (portfolio.getAssetCount() > 0)
      {
        portfoliosToSave.add(portfolio);
      }
      else
      {
        String message = "Portfolio " + portfolio.getName() + " for date:" + portfolio.getDate() +
            " will not be saved because it holds no assets.";
        LOG.warn(message);
        eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
      }
    }

    // There is no save call when every portfolio was empty or null.
    if (!portfoliosToSave.isEmpty())
    {
      String message = "Saving " + portfoliosToSave.size() + " portfolio(s) for taskName:" + getTaskName() +
          " (commandName:" + getName() + ").";
      LOG.info(message);
      eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
      // All remaining portfolios go to the controller in one call.
      dc.savePortfolioSet(portfoliosToSave);
    }
  }

  @Override
  protected void postProcess(ImporterCommandContext context)
  {
    // Clears the list so the same portfolios are not saved again from this context.
    context.put(FlatFileImporterConstants.CONTEXT_PORTFOLIOS_LIST, null);
  }

  /**
   * The summary item is created on first use and stored back on the import result.
   */
  private FlatFileTaskSummaryItem getTaskSummaryItemFromContext(ImporterCommandContext context)
  {
    // The cast requires any item already set on the import result to be a FlatFileTaskSummaryItem.
    FlatFileTaskSummaryItem taskSummItem = (FlatFileTaskSummaryItem) context.getImportResult().getTaskSummaryItem();
    if (taskSummItem == null)
    {
      taskSummItem = new FlatFileTaskSummaryItem();
      context.getImportResult().setTaskSummaryItem(taskSummItem);
    }
    return taskSummItem;
  }
}
