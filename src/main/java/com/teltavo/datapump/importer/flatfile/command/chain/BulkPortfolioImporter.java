/*
 * Runs a portfolio import over many files, producing one PortfolioImporter per file path and
 * optionally adding two portfolio-level steps around the base class's commands. addCommands reads
 * the template's parameter map: a referenceValueFilePath adds a reference-value command ahead of
 * the base commands, and a portfolioReturnsFilePath adds a portfolio-returns command after them.
 * Every per-file parameter object, including those for these two extra files, comes from
 * createParamsForFile. That method copies the bulk settings and re-applies the template's asset
 * aliases and default risk model name.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterPortfolioLevelReturnsProcessorCommand;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterReferenceValueProcessorCommand;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.result.writer.NullImportResultsWriter;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.IEventObserver;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;

public class BulkPortfolioImporter extends AbstractBulkAttributeImporter
{
    public BulkPortfolioImporter(String taskName,
                                 IDataController dc,
                                 IAssetResolver assetResolver,
                                 CurrencyResolver currencyResolver,
                                 BulkImporterParameters<PortfolioImporterParameters> params,
                                 IEventObserver<Void> observer,
                                 EventRetentionStrategy eventRetStrat,
                                 IImportResultsWriter importResultsWriter)
    {
        super("BulkPortfolioImporter", taskName, ImportType.PORTFOLIO, dc, assetResolver, currencyResolver, params, observer, eventRetStrat, importResultsWriter);
    }

    /**
     * Same as the full constructor with the event retention strategy fixed at RETAIN.
     */
    public BulkPortfolioImporter(String taskName,
                                 IDataController dc,
                                 IAssetResolver assetResolver,
                                 CurrencyResolver currencyResolver,
                                 BulkImporterParameters<PortfolioImporterParameters> params,
                                 IEventObserver<Void> observer,
                                 IImportResultsWriter importResultsWriter)
    {
        this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, importResultsWriter);
    }

    /**
     * Also supplies a NullImportResultsWriter in place of a caller-given results writer.
     */
    public BulkPortfolioImporter(String taskName,
                                 IDataController dc,
                                 IAssetResolver assetResolver,
                                 CurrencyResolver currencyResolver,
                                 BulkImporterParameters<PortfolioImporterParameters> params,
                                 IEventObserver<Void> observer)
    {
        this(taskName, dc, assetResolver, currencyResolver, params, observer, EventRetentionStrategy.RETAIN, new NullImportResultsWriter());
    }

    @Override
    protected void addCommands()
    {
        // A missing key gives null and skips the step; the extra commands reuse
        // createParamsForFile, so they see the same template settings pointed at their own file.
        String referenceValueFilePath = getTemplateParameter("referenceValueFilePath");
        if (referenceValueFilePath != null)
        {
            // if using reference values then add a preliminary step to load the ref values
            addCommand(new PortfolioImporterReferenceValueProcessorCommand(getTaskName(),
                                                                           dc,
                                                                           createParamsForFile(referenceValueFilePath)));
        }
        
        // The base commands sit between the two optional steps, so the reference-value command is
        // added before them and the returns command after them.
        super.addCommands();
        
        String portfolioReturnsFilePath = getTemplateParameter("portfolioReturnsFilePath");
        if (portfolioReturnsFilePath != null)
        {
            // if using portfolio returns file, process it.
            addCommand(new PortfolioImporterPortfolioLevelReturnsProcessorCommand(getTaskName(),
                                                                                  dc,
                                                                                  createParamsForFile(portfolioReturnsFilePath)));
        }
    }

    /**
     * Each file gets fresh parameters but shares the data controller, resolvers, retention
     * strategy and results writer with this importer; the observer is passed as null.
     */
    @Override
    public PortfolioImporter getImporterForFile(String filePath)
    {
        PortfolioImporterParameters dayParams = createParamsForFile(filePath);
        
        //we are not making a deep copy of the currency and asset resolvers, so we can't reset them here
        return new PortfolioImporter(getTaskName(), dc, assetResolver, currencyResolver, dayParams, null, getEventRetentionStrategy(), importResultsWriter);
    }
    
    @Override
    protected PortfolioImporterParameters createParamsForFile(String filePath)
    {
        // Unchecked cast for typed access to the template's getters; it matches the parameter type
        // every constructor here accepts.
        @SuppressWarnings("unchecked")
        BulkImporterParameters<PortfolioImporterParameters> pParams = (BulkImporterParameters<PortfolioImporterParameters>) params;
        
        // do a copy of the params for each processing of a portfolio file
        PortfolioImporterParameters dayParams = PortfolioImporterParameters.getInstance(params.toStringMultimap());
        
        // update the params for the new file to be processed
        dayParams.setFilePath(filePath);
        
        // copy the asset aliases from the template to be sure they are set
        dayParams.setAssetAliases(pParams.getParamTemplate().getAssetAliases());

        // copy the default risk model name from the template
        dayParams.setDefaultRiskModelName(pParams.getParamTemplate().getDefaultRiskModelName());
        
        return dayParams;
    }
    
    private String getTemplateParameter(String parameterName)
    {
        // Returns null when the key is absent; the value is cast to String, so a non-String value
        // throws ClassCastException.
        return (String) params.getParamTemplate().getParameterMap().get(parameterName);
    }
    
}
