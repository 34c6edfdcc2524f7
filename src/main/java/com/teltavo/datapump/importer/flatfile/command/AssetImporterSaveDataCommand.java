/*
 * Saves the assets that an earlier command put in the shared context under ASSETS_TO_SAVE_LIST.
 * preProcess ends the lifecycle when the command was cancelled. process reads the list, removes
 * duplicates with a hash set and passes the set to the data controller in one bulk save.
 * postProcess then clears the context entry.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.command.AbstractCommandParameters;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.model.asset.Asset;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

public class AssetImporterSaveDataCommand extends AbstractFlatFileImporterCommand {

    public static final String ASSETS_TO_SAVE_LIST = "ASSETS_TO_SAVE_LIST";

    private final IDataController dc;

    public AssetImporterSaveDataCommand(String taskName, IDataController dc, AbstractCommandParameters params) {
        // Appending System.nanoTime() gives each instance a distinct command name.
        super("AssetImporterSaveData-" + System.nanoTime(), taskName, params);
        this.dc = dc;
        Preconditions.checkNotNull(this.dc, "Data Controller is required");
    }

    @Override
    public String getPurposeMessage() {
        return "Asset import save for file:" + params.getFilePath() + ".";
    }

    @Override
    protected void preProcess(ImporterCommandContext context) {
        if(isCancelled()) {
            broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
            lifecycleContinue = false;
            commandResult = false;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void process(ImporterCommandContext context) {

        List<Asset> assets = (List<Asset>) context.get(ASSETS_TO_SAVE_LIST);

        // check if there is anything to save
        if(assets == null || assets.isEmpty()) {
            // An absent or empty list ends the lifecycle without changing commandResult, unlike
            // cancellation.
            lifecycleContinue = false;
            return;
        }

        // Put the assets in a set to remove duplicates.
        Set<Asset> assetSet = Sets.newHashSet();
        // Duplicates are decided by Asset's equals and hashCode, so a list with three entries, two
        // of them equal, gives a two-element set.
        assetSet.addAll(assets);

        // Now save the assets in bulk
        String message = "Saving " + assets.size() + " asset(s) for taskName:" + getTaskName() + " (commandName:" + getName() + ").";
        eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));

        dc.saveAssetSet(assetSet);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void postProcess(ImporterCommandContext context) {

        List<Asset> assets = (List<Asset>) context.get(ASSETS_TO_SAVE_LIST);

        if(assets != null && !assets.isEmpty()) {
            // The context entry is cleared only when the list is non-empty.
            context.put(ASSETS_TO_SAVE_LIST, null);
            assets = null;
        }
    }
}
