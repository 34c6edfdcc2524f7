package com.teltavo.testutil;

import com.teltavo.dataaccess.dao.guicy.module.TeltavoDAOModule;
import com.teltavo.datacontroller.internal.manager.AssetManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultEntityDataManager;
import com.teltavo.db.commons.guicy.module.TeltavoDBModule;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

/**
 * The PostgreSQL database of the tests (.ci/postgres starts it): the connection comes from the system
 * properties test.db.url, test.db.user and test.db.pass, with the local defaults below.
 */
public final class TestDatabase {

    public static final String URL = System.getProperty("test.db.url", "jdbc:postgresql://localhost:5432/teltavo_test");
    public static final String USER = System.getProperty("test.db.user", "teltavo");
    public static final String PASS = System.getProperty("test.db.pass", "teltavo");
    public static final String DRIVER = "org.postgresql.Driver";

    private TestDatabase() {}

    public static DataSourceProperties dataSourceProperties() {
        return new DataSourceProperties(USER, PASS, URL, DRIVER);
    }

    /**
     * Drops everything and applies the shipped schema scripts (sql/postgres/*.sql, in name order). The
     * static asset and entity caches are cleared too: they would remember rows of the dropped schema.
     */
    public static void resetSchema() throws Exception {
        File dir = new File(TestDatabase.class.getResource("/sql/postgres").toURI());
        File[] scripts = dir.listFiles((d, name) -> name.endsWith(".sql"));
        Arrays.sort(scripts);
        try (Connection connection = DriverManager.getConnection(URL, USER, PASS);
             Statement statement = connection.createStatement()) {
            statement.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public");
            for (File script : scripts) {
                statement.execute(new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
            }
        }
        SqlMapClientProvider.flushProviderMapCache();
        AssetManager.clearAssetCache();
        TaskInstanceResultEntityDataManager.clearEntityCache();
    }

    /** The data-access injector as the program builds it. */
    public static Injector daoInjector() {
        return Guice.createInjector(new TeltavoDBModule(dataSourceProperties()), new TeltavoDAOModule());
    }
}
