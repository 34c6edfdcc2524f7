/*
 * Exercises the table and column directory DAOs against a freshly reset PostgreSQL schema. The
 * checks cover both the directory rows the DAOs write and the physical tables and columns they
 * create or drop. Tables and columns are created through the DAOs. columnType and query open
 * separate JDBC connections to read the catalog, so those checks see only work the DAOs have
 * committed. Named statements are run straight through SqlMapClient to pin down the name-numbering
 * query. Each test builds its own tables from scratch, because setUp resets the schema every time.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Injector;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.testutil.TestDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The table and column directories: name prefixes and unique physical names, the table index per
 * type and suffix, the run-time DDL behind them and the refusals on drop.
 */
public class DataTableDirectoryDAOTest {

    /**
     * Kept so tests can fetch the SqlMapClient and run the directory's named statements directly.
     */
    private Injector injector;
    private DataTableDirectoryDAO tableDAO;
    private DataColumnDirectoryDAO columnDAO;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        tableDAO = injector.getInstance(DataTableDirectoryDAO.class);
        columnDAO = injector.getInstance(DataColumnDirectoryDAO.class);
    }

    /**
     * The type is passed by its enum name, and the suffix may be null. The returned DTO carries
     * the physical table name the DAO chose, which can differ from the display name.
     */
    private DataTableDirectoryDTO createTable(DataTableType type, String displayName, String suffix) throws SQLException {
        DataTableDirectoryDTO table = new DataTableDirectoryDTO();
        table.setDataTableTypeName(type.name());
        table.setTableDisplayName(displayName);
        table.setDataTableIndexesSuffix(suffix);
        return tableDAO.saveOrUpdate(table);
    }

    /**
     * The table is referred to by its display name. Currency awareness is set exactly for the
     * PRICE unit, matching the currency column the DAO adds for price columns.
     */
    private DataColumnDirectoryDTO createColumn(String table, String name, String unitType, String encryption) throws SQLException {
        DataColumnDirectoryDTO column = new DataColumnDirectoryDTO();
        column.setDataTableDisplayName(table);
        column.setColumnDisplayName(name);
        column.setUnitTypeName(unitType);
        column.setEncryptionTypeName(encryption);
        column.setCurrencyAware("PRICE".equals(unitType));
        return columnDAO.saveOrUpdate(column);
    }

    /** Column name to its SQL type, as PostgreSQL describes the table. */
    private static String columnType(String table, String column) throws SQLException {
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT data_type FROM information_schema.columns WHERE table_name = '"
                     + table + "' AND column_name = '" + column + "'")) {
            // A missing column gives null, which the drop tests use to prove a column is gone.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static String query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql)) {
            // Returns the first column of the first row, or null when the query yields no rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void tableNameNeedsThePrefixOfItsType() throws Exception {
        try {
            // The display name carries the market_asset_ prefix, which is not the prefix of the
            // MODEL_ASSET type.
            createTable(DataTableType.MODEL_ASSET, "market_asset_x", "x");
            fail("a model asset table must start with model_asset_");
        } catch (IllegalArgumentException expected) {
            // refused before anything is written
        }
        // Neither a directory row nor a table index for suffix x exists after the refusal.
        assertTrue(tableDAO.findAll().isEmpty());
        assertNull(tableDAO.findCurrentTableIndex(DataTableType.MODEL_ASSET, "x"));
    }

    @Test
    public void tablesGetUniquePhysicalNamesAndTheirDdl() throws Exception {
        // "axb" first: an unescaped '_' in the LIKE of findMaxTableName would take model_asset_axb001
        createTable(DataTableType.MODEL_ASSET, "model_asset_axb", null);
        // Upper case is folded to lower, so the name clashes with model_asset_axb and gets the
        // three-digit number 001.
        assertEquals("model_asset_axb001", createTable(DataTableType.MODEL_ASSET, "model_asset_AXB", null).getTableName());
        // The space becomes an underscore, and the name is still free.
        assertEquals("model_asset_a_b", createTable(DataTableType.MODEL_ASSET, "model_asset_a b", null).getTableName());
        // The hyphen also maps to an underscore and the result is taken, so the name gets number
        // 001. The dot in the next call maps the same way and gets 002.
        assertEquals("model_asset_a_b001", createTable(DataTableType.MODEL_ASSET, "model_asset_a-b", null).getTableName());
        assertEquals("model_asset_a_b002", createTable(DataTableType.MODEL_ASSET, "model_asset_a.b", null).getTableName());
        SqlMapClient client = injector.getInstance(SqlMapClient.class);
        // The argument is a LIKE pattern with each underscore escaped by '!', and the answer is
        // the highest name taken on that base: model_asset_a_b002.
        assertEquals("model_asset_a_b002", client.queryForObject("datatabledirectory.findMaxTableName", "model!_asset!_a!_b"));
        // model_asset_a is only a prefix of the taken names, and nothing comes back. The query
        // therefore does not return every name that merely begins with the base.
        assertNull(client.queryForObject("datatabledirectory.findMaxTableName", "model!_asset!_a"));

        // The display name keeps its hyphen and maps to the physical name that was numbered for
        // it.
        assertEquals("model_asset_a_b001", tableDAO.findTableNameByTableDisplayName("model_asset_a-b"));
        assertEquals(5, tableDAO.findAllByTableType(DataTableType.MODEL_ASSET).size());
        // All five MODEL_ASSET tables were created with a null suffix, and the index for that
        // suffix counts them.
        assertEquals(Integer.valueOf(5), tableDAO.findCurrentTableIndex(DataTableType.MODEL_ASSET, null));
        assertEquals(Integer.valueOf(400), tableDAO.getMaxNumberOfColumns(DataTableType.MODEL_ASSET));
        // the table itself, keyed by asset and date, with the comment of its type
        assertEquals("integer", columnType("model_asset_a_b002", "asset_id"));
        assertEquals("date", columnType("model_asset_a_b002", "dt"));
        // obj_description reads the comment PostgreSQL stores on the table, and it must be the one
        // the type declares.
        assertEquals(DataTableType.MODEL_ASSET.getTableComment(), query("SELECT obj_description('model_asset_a_b002'::regclass)"));
        // The remaining types are each checked through one characteristic column of the table the
        // DAO creates for them.
        assertEquals("integer", columnType(createTable(DataTableType.MODEL_FACTOR, "model_factor_m_1", "m").getTableName(), "factor_id"));
        assertEquals("double precision", columnType(createTable(DataTableType.MODEL_SPECIFIC_COVARIANCE, "msc_m_1", "m").getTableName(),
                "specific_cov_value"));
        assertEquals("integer", columnType(createTable(DataTableType.MARKET_CURRENCY, "market_currency_1", null).getTableName(), "currency_id"));
        assertEquals("integer", columnType(createTable(DataTableType.MARKET_COUNTRY, "market_country_1", null).getTableName(), "country_id"));
        assertEquals("integer", columnType(createTable(DataTableType.TASK_INSTANCE_RESULT_ENTITY, "tir_entity_data_t_1", "t").getTableName(),
                "entity_id"));
        assertEquals("integer", columnType(createTable(DataTableType.DATA_COLUMN_METADATA, "user_dc_md_u_1", "u").getTableName(),
                "data_column_id"));
    }

    @Test
    public void tableIndexCountsTablesPerTypeAndSuffix() throws Exception {
        createTable(DataTableType.MODEL_FACTOR, "model_factor_m_1", "m");
        createTable(DataTableType.MODEL_FACTOR, "model_factor_m_2", "m");
        createTable(DataTableType.MODEL_FACTOR, "model_factor_n_1", "n");
        // The index counts tables per type and suffix, so the two m tables give 2 whatever the n
        // table adds.
        assertEquals(Integer.valueOf(2), tableDAO.findCurrentTableIndex(DataTableType.MODEL_FACTOR, "m"));
        List<DataTableDirectoryDTO> tables = tableDAO.findAllByTableTypeAndSuffix(DataTableType.MODEL_FACTOR, "m");
        // The second entry of the m listing is the second table created, and it reports its type
        // by enum name.
        assertEquals("model_factor_m_2", tables.get(1).getTableDisplayName());
        assertEquals("MODEL_FACTOR", tables.get(1).getDataTableTypeName());

        // One index row is removed for type and suffix m. After that the m tables are no longer
        // listed, while the n index still counts 1.
        assertEquals(1, tableDAO.deleteDataTableIndex(DataTableType.MODEL_FACTOR, "m"));
        assertTrue(tableDAO.findAllByTableTypeAndSuffix(DataTableType.MODEL_FACTOR, "m").isEmpty());
        assertEquals(Integer.valueOf(1), tableDAO.findCurrentTableIndex(DataTableType.MODEL_FACTOR, "n"));
    }

    @Test
    public void columnsGetUniqueNamesAndTheTypeOfTheirUnitAndEncryption() throws Exception {
        createTable(DataTableType.MARKET_ASSET, "market_asset_1", null);
        DataColumnDirectoryDTO beta = createColumn("market_asset_1", "Beta", "NUMBER", null);
        // The physical column name is the display name in lower case.
        assertEquals("beta", beta.getColumnName());
        // Trimming and lower-casing make these names collide with beta, and column names are
        // numbered with four digits, unlike the three used for tables.
        assertEquals("beta0001", createColumn("market_asset_1", "Beta ", "NUMBER", null).getColumnName());
        assertEquals("beta0002", createColumn("market_asset_1", " beta ", "NUMBER", null).getColumnName());
        // The NUMBER unit gives a double precision column.
        assertEquals("double precision", columnType("market_asset_1", "beta0002"));
        // The named query returns the highest physical name taken on the base beta.
        assertEquals("beta0002", injector.getInstance(SqlMapClient.class).queryForObject("datacolumndirectory.findMaxColumnName", "beta"));

        // hidden values: scrambled doubles as bigint, scrambled text as bytea
        createColumn("market_asset_1", "Hidden Beta", "NUMBER", "Hide Value");
        createColumn("market_asset_1", "Hidden Name", "TEXT", "Hide Value and Membership");
        // The space in the display name becomes an underscore in the physical name.
        assertEquals("bigint", columnType("market_asset_1", "hidden_beta"));
        assertEquals("bytea", columnType("market_asset_1", "hidden_name"));
        // The encryption type is kept by its name in the directory row.
        assertEquals("Hide Value and Membership", columnDAO.findByColumnDisplayName("Hidden Name").getEncryptionTypeName());
        try {
            // Asking for encryption on a PRICE column is refused before anything is created.
            createColumn("market_asset_1", "Hidden Price", "PRICE", "Hide Value");
            fail("PRICE has no encrypted SQL type");
        } catch (IllegalArgumentException expected) {
            // the unit type has no sql_encrypted_data_type
        }

        // a price column has a currency column of currency ids
        DataColumnDirectoryDTO price = createColumn("market_asset_1", "Close", "PRICE", null);
        // The currency column is named after the price column with a _crnc ending.
        assertEquals("close_crnc", price.getCurrencyColumnName());
        assertEquals("integer", columnType("market_asset_1", "close_crnc"));
        // Looked up by physical name; the result also carries the table's name and type and the
        // unit name.
        DataColumnDirectoryDTO found = columnDAO.findByColumnName("close");
        assertTrue(found.isCurrencyAware());
        assertEquals("market_asset_1", found.getDataTableName());
        assertEquals("MARKET_ASSET", found.getDataTableTypeName());
        assertEquals("PRICE", found.getUnitTypeName());
        assertEquals(7, columnDAO.findAllByTableName("market_asset_1").size());
        // The table DAO's column count agrees with the number of directory rows listed for the
        // table.
        assertEquals(Integer.valueOf(7), tableDAO.getCurrentNumberOfColumns("market_asset_1"));
        // Hidden Name is the only TEXT column.
        assertEquals(1, columnDAO.findAllByUnitType("TEXT").size());
        // display names match ignoring case (the result readers ask for them upper-cased)
        assertEquals(2, columnDAO.findAllByColumnDisplayNameList(Arrays.asList("BETA", "Close", "Nothing")).size());
        // Checks the physical name, not the display name.
        assertTrue(columnDAO.columnNameExists("close"));

        // the description and display name can be changed; the physical name stays
        found.setColumnDescription("closing price");
        found.setColumnDisplayName("Closing Price");
        // The directory row already has its id, so this save updates it instead of creating a new
        // column.
        columnDAO.saveOrUpdate(found);
        assertEquals("closing price", columnDAO.findByColumnName("close").getColumnDescription());
        // Nothing is found under the old display name any more, while the physical name close
        // still finds the row.
        assertNull(columnDAO.findByColumnDisplayName("Close"));
    }

    @Test
    public void nonEmptyColumnsAndTablesAreOnlyDroppedBySuperDelete() throws Exception {
        DataTableDirectoryDTO table = createTable(DataTableType.MARKET_ASSET, "market_asset_1", null);
        DataColumnDirectoryDTO price = createColumn("market_asset_1", "Close", "PRICE", null);
        DataColumnDirectoryDTO beta = createColumn("market_asset_1", "Beta", "NUMBER", null);
        // Goes around the DAOs to give the table one row, in which beta holds a value and close
        // stays empty.
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement()) {
            statement.execute("INSERT INTO asset_type (name) VALUES ('T')");
            statement.execute("INSERT INTO asset (primary_symbol, asset_type_id) SELECT 'A', asset_type_id FROM asset_type WHERE name = 'T'");
            statement.execute("INSERT INTO market_asset_1 (asset_id, dt, beta) SELECT asset_id, DATE '2012-01-02', 1.5 FROM asset");
        }

        try {
            columnDAO.delete(beta.getDataColumnId());
            fail("a column holding data must not be dropped");
        } catch (IllegalArgumentException expected) {
            // statement.checkEmptyColumn found a value
        }
        assertEquals("double precision", columnType("market_asset_1", "beta"));
        // close holds no values, so it is dropped together with its currency column, and one
        // directory row is deleted.
        assertEquals(1, columnDAO.delete(price.getDataColumnId()));
        assertNull(columnType("market_asset_1", "close"));
        assertNull(columnType("market_asset_1", "close_crnc"));

        try {
            // The table still has a directory column, so the delete fails with a database error.
            tableDAO.delete(table.getDataTableId());
            fail("a table with columns must not be deleted");
        } catch (SQLException expected) {
            // data_column_directory refers to it
        }
        // superDelete drops the column even though it holds data.
        columnDAO.superDelete(beta.getDataColumnId());
        assertNull(columnType("market_asset_1", "beta"));
        try {
            tableDAO.delete(table.getDataTableId());
            fail("a table holding rows must not be dropped");
        } catch (IllegalArgumentException expected) {
            // the directory row is put back
        }
        // The table is looked up again instead of reusing the earlier id, because the refused
        // delete put the directory row back.
        DataTableDirectoryDTO restored = tableDAO.findByTableDisplayName("market_asset_1");
        tableDAO.superDelete(restored.getDataTableId());
        assertNull(tableDAO.findByTableDisplayName("market_asset_1"));
        // to_regclass gives null when no relation of that name exists, which proves the table was
        // dropped.
        assertNull(query("SELECT to_regclass('market_asset_1')"));
    }

    @Test
    public void generationsChangeWhenIncreased() throws Exception {
        createTable(DataTableType.MARKET_ASSET, "market_asset_1", null);
        createColumn("market_asset_1", "Beta", "NUMBER", null);
        createColumn("market_asset_1", "Analyst's View", "TEXT", null);

        // Captured before the increase so the two generations can be compared.
        IGeneration table = tableDAO.findGeneration("market_asset_1");
        tableDAO.increaseGeneration("market_asset_1", "tester");
        assertFalse(table.equals(tableDAO.findGeneration("market_asset_1")));

        // Column generations are looked up by display name.
        IGeneration beta = columnDAO.findGeneration("Beta");
        columnDAO.increaseGeneration("Beta", "tester");
        Map<String, IGeneration> generations = columnDAO.findGenerations(Arrays.asList("Beta", "Analyst's View", "Nothing"));
        // Names with no column, such as Nothing, are left out of the map.
        assertEquals(2, generations.size());
        assertFalse(beta.equals(generations.get("Beta")));
        // A generation that was not increased equals its own single lookup, so IGeneration is
        // compared by value; the apostrophe in the name does not get in the way of the lookup.
        assertEquals(columnDAO.findGeneration("Analyst's View"), generations.get("Analyst's View"));
    }
}
