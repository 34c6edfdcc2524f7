/*
 * Imports master corporate action models by handing the configured models and the
 * `MASTER_CORPORATE_ACTION` data type to the shared corporate-action base class, which calls
 * `getFamily` per model.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.parser.TeltavoDataType;

/**
 *
 * Command for importing master corporate action models.
 *
 */
public class MasterCorporateActionImporterCommand extends AbstractCorporateActionCommand
{
    public MasterCorporateActionImporterCommand(String name, IDataController dataController,
            MasterCorporateActionImporterParameters params)
    {
        super("MasterCorporateActionImporter-" + System.nanoTime(), name, dataController, params, 
                params.getModels(), TeltavoDataType.MASTER_CORPORATE_ACTION);
    }

    @Override
    protected String getFamily(String model)
    {
        // The family name comes from the data type's own mapping for the given model name.
        return TeltavoDataType.MASTER_CORPORATE_ACTION.getModelFamilyName(model);
    }
}
