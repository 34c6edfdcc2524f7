/*
 * Tests cache generations, the table and column directory caches that reread an entry only after
 * its generation changes, the schema version, and savepoints in a transaction, all against a
 * freshly reset schema. A direct SQL update leaves a cache entry as it was until
 * increaseGeneration is called for that name. The savepoint test runs inside one transaction
 * opened on SqlMapClient and always ends it in finally.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.UserDTO;
import com.teltavo.datacontroller.internal.util.SchemaVersionCheckUtil;
import com.teltavo.datacontroller.model.ApiSchemaVersion;
import com.teltavo.db.commons.dao.SchemaVersionDAO;
import com.teltavo.db.commons.dto.SchemaVersionDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Cache generations, the generation-checked caches of the table and column directories, the schema version and
 * savepoints against PostgreSQL.
 */
public class CacheAndSchemaDAOTest {

    private Injector injector;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
    }

    @Test
    public void cacheGenerationIsStartedAndIncreasedByName() throws Exception {
        CacheGenerationsDAO dao = injector.getInstance(CacheGenerationsDAO.class);
        // Generation of a name that was never increased; the later lookup of "other" must equal
        // it.
        IGeneration none = dao.findGenerationsByName("prices");

        dao.increaseGenerationByName("prices", "alice");
        IGeneration first = dao.findGenerationsByName("prices");
        // Trace: the first increase changes the value from none, a second read without an increase
        // matches, and the increase by bob changes it again.
        assertFalse(none.equals(first));
        assertEquals(first, dao.findGenerationsByName("prices"));
        dao.increaseGenerationByName("prices", "bob");
        assertFalse(first.equals(dao.findGenerationsByName("prices")));
        assertEquals(none, dao.findGenerationsByName("other"));
    }

    @Test
    public void tableDirectoryCacheRereadsATableWhoseGenerationChanged() throws Exception {
        IDataTableDirectoryCache cache = injector.getInstance(IDataTableDirectoryCache.class);
        DataTableDirectoryDAO dao = injector.getInstance(DataTableDirectoryDAO.class);
        String tableName = LibraryFixtures.dataTable(injector, DataTableType.MARKET_ASSET, "market_asset_prices");
        // The cache maps a table's display name to the physical name that dataTable returned; an
        // unknown name gives null.
        assertEquals(tableName, cache.getTableName("market_asset_prices"));
        assertNull(cache.getTable("market_asset_none"));

        // a change that leaves the generation as it was is not seen
        LibraryFixtures.sql("UPDATE data_table_directory SET table_name = 'market_asset_moved'");
        assertEquals(tableName, cache.getTableName("market_asset_prices"));
        dao.increaseGeneration("market_asset_prices", "alice");
        assertEquals("market_asset_moved", cache.getTableName("market_asset_prices"));

        // Deleting the directory entry must also drop it from the cache.
        dao.deleteDataTableDirectory(cache.getTable("market_asset_prices").getDataTableId());
        assertNull(cache.getTable("market_asset_prices"));
    }

    @Test
    public void columnDirectoryCacheRereadsColumnsWhoseGenerationChanged() throws Exception {
        IDataColumnDirectoryCache cache = injector.getInstance(IDataColumnDirectoryCache.class);
        DataColumnDirectoryDAO dao = injector.getInstance(DataColumnDirectoryDAO.class);
        LibraryFixtures.dataTable(injector, DataTableType.MARKET_ASSET, "market_asset_prices");
        LibraryFixtures.dataColumn(injector, "market_asset_prices", "Price", "NUMBER");
        LibraryFixtures.dataColumn(injector, "market_asset_prices", "Volume", "NUMBER");
        // The display name Price maps to the physical name price.
        assertEquals("price", cache.getColumn("Price").getColumnName());
        // The unknown name None is left out, which gives 2, and the map is keyed by the
        // upper-cased display name, which is why VOLUME is looked up.
        Map<String, DataColumnDirectoryDTO> columns = cache.getColumns(ImmutableList.of("Price", "Volume", "None"));
        assertEquals(2, columns.size());
        assertNotNull(columns.get("VOLUME"));
        assertNull(cache.getColumn("None"));

        // a change that leaves the generation as it was is not seen
        LibraryFixtures.sql("UPDATE data_column_directory SET column_description = 'changed'");
        // The description is still null because only the table was updated; Price's generation has
        // not changed yet.
        assertNull(cache.getColumn("Price").getColumnDescription());
        dao.increaseGeneration("Price", "alice");
        assertEquals("changed", cache.getColumn("Price").getColumnDescription());
        // Only Price's generation was increased, so Volume still has its cached null description.
        assertNull(cache.getColumns(ImmutableList.of("Volume")).get("Volume").getColumnDescription());

        dao.delete(cache.getColumn("Volume").getDataColumnId());
        assertNull(cache.getColumn("Volume"));
    }

    @Test
    public void schemaVersionIsTheOneTheApiExpects() throws Exception {
        // The database's major, minor and revision must equal the API's; validateCompatibility
        // throwing would fail the test.
        SchemaVersionDTO version = injector.getInstance(SchemaVersionDAO.class).getSchemaVersion();
        ApiSchemaVersion api = ApiSchemaVersion.getInstance();
        assertEquals(api.getMajor(), version.getMajor().intValue());
        assertEquals(api.getMinor(), version.getMinor().intValue());
        assertEquals(api.getRevision(), version.getRevision().intValue());
        SchemaVersionCheckUtil.validateCompatibility(TestDatabase.dataSourceProperties(), api);
    }

    @Test
    public void savepointsRollBackPartOfATransaction() throws Exception {
        SqlMapClient client = injector.getInstance(SqlMapClient.class);
        SavepointDAO savepointDAO = injector.getInstance(SavepointDAO.class);
        UserDAO userDAO = injector.getInstance(UserDAO.class);
        // A savepoint outside a transaction is expected to fail with SQLException.
        try {
            savepointDAO.setSavepoint("outside");
            fail("a savepoint needs a transaction");
        } catch (SQLException expected) {
            // no transaction is open
        }

        // Trace: alice is saved, afterAlice is set, and bob is saved then rolled back to
        // afterAlice; carol is saved after afterRollback, which is released, and the commit keeps
        // alice and carol only.
        client.startTransaction();
        try {
            userDAO.saveOrUpdate(user("alice"));
            savepointDAO.setSavepoint("afterAlice");
            userDAO.saveOrUpdate(user("bob"));
            savepointDAO.rollbackSavepoint("afterAlice");
            savepointDAO.setSavepoint("afterRollback");
            userDAO.saveOrUpdate(user("carol"));
            savepointDAO.releaseSavepoint("afterRollback");
            client.commitTransaction();
        } finally {
            // endTransaction runs in finally, so the transaction is closed even if a step throws.
            client.endTransaction();
        }
        assertNotNull(userDAO.findByUsername("alice"));
        assertNull(userDAO.findByUsername("bob"));
        assertNotNull(userDAO.findByUsername("carol"));
    }

    /**
     * Only the username is set; it is the key the assertions look up.
     */
    private static UserDTO user(String username) {
        UserDTO user = new UserDTO();
        user.setUsername(username);
        return user;
    }
}
