package com.teltavo.datapump.importer.derby.command.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltavo.command.ICommand;
import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.datapump.importer.command.CatchUpFilterBean;
import com.teltavo.datapump.importer.command.CatchUpFilterUtil;
import com.teltavo.datapump.importer.derby.command.MasterImporterCommand;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The day commands the bulk vendor data import builds: one per weekday of the range or list, and per day only the
 * files the catch-up filter lets through (those newer than the last load).
 */
public class BulkTeltavoDataImporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static BulkTeltavoDataImporter bulk(String... keyValues) {
        Multimap<String, String> map = LinkedListMultimap.create();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return new BulkTeltavoDataImporter("t", new InMemoryDataController(),
                BulkTeltavoDataImporterParameters.getInstance(map), null, EventRetentionStrategy.RETAIN);
    }

    @Test
    public void weekendDaysGetNoDayImporter() throws Exception {
        // each day imports the country file: Friday 2013-06-28 to Tuesday 2013-07-02 gives Friday, Monday, Tuesday
        String dir = folder.getRoot().getPath();
        assertEquals(3, bulk("startDate", "2013-06-28", "endDate", "2013-07-02", "countryDataPath", dir).getCommands().size());
        // a listed Saturday is dropped
        assertEquals(1, bulk("datesToProcess", "2013-06-29", "datesToProcess", "2013-07-01", "countryDataPath", dir)
                .getCommands().size());
    }

    @Test
    public void catchUpLeavesOutFilesNotNewerThanTheLastLoad() throws Exception {
        File master = folder.newFile("DbMaster-M1-20130628.jar");
        File asset = folder.newFile("DbAsset-M1-20130628.jar");
        master.setLastModified(1_000_000L);
        asset.setLastModified(3_000_000L);
        String dir = folder.getRoot().getPath();

        CatchUpFilterBean older = CatchUpFilterUtil.includeFile(true, master.getPath(), 2_000_000L, null);
        assertFalse(older.isIncludeFile());
        assertEquals(1_000_000L, older.getFileTimestamp());
        assertTrue(CatchUpFilterUtil.includeFile(true, asset.getPath(), 2_000_000L, null).isIncludeFile());
        assertFalse(CatchUpFilterUtil.includeFile(true, asset.getPath(), 3_000_000L, null).isIncludeFile());
        CatchUpFilterBean missing = CatchUpFilterUtil.includeFile(true, dir + "/none.jar", 0L, null);
        assertFalse(missing.isIncludeFile());
        assertEquals(EventPriority.WARNING, missing.getPriority());
        assertTrue(CatchUpFilterUtil.includeFile(false, dir + "/none.jar", 0L, null).isIncludeFile());

        // the asset file is newer than the last load, so the model's master import runs; after a later load it does not
        List<ICommand<Void>> commands = bulk("datesToProcess", "2013-06-28", "catchUp", "true", "latestFileTimestamp", "2000000",
                "riskModelNames", "M1", "masterDataPath", dir).getCommands();
        assertEquals(1, commands.size());
        assertTrue(commands.get(0) instanceof MasterImporterCommand);
        assertTrue(bulk("datesToProcess", "2013-06-28", "catchUp", "true", "latestFileTimestamp", "3000000",
                "riskModelNames", "M1", "masterDataPath", dir).getCommands().isEmpty());
    }
}
