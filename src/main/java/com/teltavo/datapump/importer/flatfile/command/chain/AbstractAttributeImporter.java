/*
 * Base for chains that import one flat file of attributes. The constructor stores the shared data
 * controller, resolvers, parameters and results writer, then calls the subclass's addCommands so
 * the commands it builds can already read those fields. Validation reports missing parameters as a
 * validation error event. Execution runs the parent chain's step first, then fills in a default
 * import result and status on the context only where none was set.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.chain.CommandChain;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.FlatFileImporterParameters;
import com.teltavo.datapump.importer.result.FlatFileImportResult;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

import org.apache.log4j.Logger;

/**
 * Base class for all attribute importers that will be run as chains.
 */
public abstract class AbstractAttributeImporter extends CommandChain<Void> {

  private static final Logger LOG = Logger.getLogger(AbstractAttributeImporter.class);

  /**
   * May be null; validateAbstract reports that case rather than the constructor rejecting it.
   */
  protected final FlatFileImporterParameters            params;
  protected final IDataController dc;
  protected final IAssetResolver assetResolver;
  protected final CurrencyResolver currencyResolver;
  protected final ImportType importType;    
  protected final IImportResultsWriter importResultsWriter;

  public AbstractAttributeImporter(String name, String taskName, 
                                   ImportType type, 
                                   IDataController dc, IAssetResolver assetResolver, CurrencyResolver currencyResolver,
                                   FlatFileImporterParameters params,
                                   IEventObserver<Void> observer, EventRetentionStrategy eventRetStrat,
                                   IImportResultsWriter importResultsWriter) {  
    // A name "X" becomes "X-" followed by the current nanoTime, so instances built one after
    // another normally get distinct chain names while sharing the task name.
    super(name+"-"+System.nanoTime(), taskName, eventRetStrat);
    this.importType = type;
    this.params = params;
    this.dc = dc;
    this.assetResolver = assetResolver;
    this.currencyResolver = currencyResolver;
    this.importResultsWriter = importResultsWriter;
    if (observer != null) {
      addObserver(observer);
    }
    // Called last, after every field is assigned, because subclass implementations build their
    // commands from params, dc and the resolvers; it runs inside this constructor, before any
    // subclass field initializers have run.
    addCommands();
  }
  
  @Override
  protected void validateAbstract(ICommandContext<Void> context) {
    super.validateAbstract(context);
    // Null parameters are only logged and broadcast as a validation error event; this method does
    // not throw.
    if (params == null) {
      String msg = "Parameters are null.";
      LOG.error(msg);
      eventHandler.broadcastEvent(eventFactory.getValidationErrorEvent(null, msg));
    } 
  }   
      
  @Override
  protected boolean executeAbstract(ICommandContext<Void> context) {
    boolean result = super.executeAbstract(context);
    // The context must be an ImporterCommandContext, or this cast throws ClassCastException.
    ImporterCommandContext impContext = (ImporterCommandContext)context;
    // Defaults are applied only when missing, so a result or a FAILURE status already on the
    // context is kept; a context with neither ends with an empty FlatFileImportResult of this
    // importType and SUCCESS.
    if (impContext.getImportResult() == null) {
      impContext.setImportResult(new FlatFileImportResult(importType));
    }
    if (impContext.getStatus() == null) {
      impContext.setStatus(ICommandContext.Status.SUCCESS);
    }
    return result;
  }
  
  protected abstract void addCommands ();
    
}
