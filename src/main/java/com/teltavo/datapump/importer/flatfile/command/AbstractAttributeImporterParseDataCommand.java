/*
 * Attribute import base whose parsed file is typed as ParsedFile, set through the setter and read
 * back with a cast.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.ParsedFile;

public abstract class AbstractAttributeImporterParseDataCommand extends
		AbstractAttributeImporterParseDataBaseCommand {

	public AbstractAttributeImporterParseDataCommand(String name, String taskName, IDataController dc,
			FlatFileImporterParameters params, ImportType importType, IAssetResolver assetResolver,
			CurrencyResolver currencyResolver) {
		super(name, taskName, dc, params, importType, assetResolver, currencyResolver);
	}

	public void setPf(ParsedFile pf){
		this.pf = pf;
	}

	/**
	 * The cast assumes pf was stored through setPf; any other IParsedFile in the field makes this
	 * throw ClassCastException.
	 */
	public ParsedFile getPf(){
		return (ParsedFile) this.pf;
	}
}
