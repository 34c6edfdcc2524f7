/*
 * Attribute import base whose parsed file is typed as ProgressiveParsedFile and whose parameters
 * must be AttributeImporterSingleFormatParameters, a subtype accepted by the base constructor.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.ProgressiveParsedFile;

public abstract class AbstractAttributeImporterProgressiveParseDataCommand extends AbstractAttributeImporterParseDataBaseCommand {

	public AbstractAttributeImporterProgressiveParseDataCommand(final String name, final String taskName, final IDataController dc,
			final AttributeImporterSingleFormatParameters params, final ImportType importType, final IAssetResolver assetResolver,
			final CurrencyResolver currencyResolver) {
		super(name, taskName, dc, params, importType, assetResolver, currencyResolver);
	}

	public void setPf(ProgressiveParsedFile pf){
		this.pf = pf ;
	}

	/**
	 * The cast holds as long as pf was set through setPf with a ProgressiveParsedFile; any other
	 * parsed-file type in the field throws ClassCastException.
	 */
	public ProgressiveParsedFile getPf(){
		return (ProgressiveParsedFile) this.pf;
	}


}
