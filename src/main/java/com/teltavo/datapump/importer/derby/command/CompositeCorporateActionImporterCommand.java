package com.teltavo.datapump.importer.derby.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.parser.TeltavoDataType;

public class CompositeCorporateActionImporterCommand extends AbstractCorporateActionCommand
{
    public CompositeCorporateActionImporterCommand(String taskName, IDataController dataController, CompositeCorporateActionImporterParameters params)
    {
        // The composite regions serve as the models this command imports corporate actions for.
        super("CompositeCorporateActionImporter-" + System.nanoTime(), taskName, dataController, params, params.getCompositeRegions(),
                TeltavoDataType.COMPOSITE_CORPORATE_ACTION);
    }

    /**
     * Returns the family given the model that it belongs to.
     * 
     * @param model String - The model that the file belongs to
     * @return String - The family within the set of composite models
     */
    @Override
    protected String getFamily(String model)
    {
        // Each composite model is its own family, so the model name is returned unchanged.
        return model;
    }

}
