/*
 * Each test resets the schema and builds controllers through DataControllerFactory from the test
 * data source as user tester. The tests cover testConnection, the refusals that follow from
 * schema_version or the validateDBSettings function, a cached controller that keeps serving a read
 * until a save or delete goes through it, and explicit transactions that keep nothing unless
 * committed. The sql helper puts the database into those states over its own JDBC connection. The
 * beta helpers write and read a one-asset attribute on a fixed date.
 */
package com.teltavo.datacontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableSet;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.IncompatibleSchemaException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.testutil.TestDatabase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * DataControllerFactory against PostgreSQL: the checks before a controller is handed out, the
 * cached controller, and explicit transactions.
 */
public class DataControllerFactoryTest {

    private static final LocalDate D1 = new LocalDate(2013, 6, 28);
    private static final Asset IBM = AssetFactory.getSimpleAsset("IBM");

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
    }

    /**
     * getInstance runs the schema-version and settings checks, so this helper throws whenever they
     * fail.
     */
    private static IDataController plain() throws ValidationException {
        return DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), "tester", "tester");
    }

    private static Attribute<Double> beta(double value) {
        Attribute<Double> beta = Attribute.getDoubleInstance("market.Beta", "beta", D1, UnitType.NUMBER);
        beta.put(IBM, value);
        return beta;
    }

    /**
     * Returns NaN when no attribute exists, so a missing attribute fails the numeric assertion
     * instead of throwing a NullPointerException.
     */
    private static double betaOf(IDataController dc) {
        Attribute<?> beta = dc.getAttribute("market.Beta", D1);
        return beta == null ? Double.NaN : (Double) beta.get(IBM);
    }

    /**
     * Each call opens its own connection in the JDBC default auto-commit mode, so the change is
     * visible to the controllers at once.
     */
    private static void sql(String statement) throws Exception {
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement st = connection.createStatement()) {
            st.execute(statement);
        }
    }

    @Test
    public void connectionIsTestedAndAControllerOfTheUserIsMade() throws Exception {
        // testConnection returns null on success and an error message on failure.
        assertNull(DataControllerFactory.testConnection(TestDatabase.dataSourceProperties()));
        // .ci/postgres gives the role teltavo_pw the password "secret", checked by the server
        DataSourceProperties wrongPassword = new DataSourceProperties("teltavo_pw", "wrong", TestDatabase.URL, TestDatabase.DRIVER);
        assertEquals("Unable to connect to " + TestDatabase.URL + ".", DataControllerFactory.testConnection(wrongPassword));

        IDataController dc = plain();
        // The controller's context carries the username it was built with.
        assertEquals("tester", dc.getContext().getUserCredentials().getUsername());
        assertTrue(dc.isDataSourceValid());
    }

    @Test
    public void otherSchemaVersionOrBadSettingsAreRefused() throws Exception {
        // Raising the revision makes the database 1.0.1 against the API's 1.0.0, and the factory
        // refuses it.
        sql("UPDATE schema_version SET revision = revision + 1");
        try {
            plain();
            fail("schema 1.0.1 is not the api's 1.0.0");
        } catch (IncompatibleSchemaException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("dbSchemaVersion=1.0.1, apiSchemaVersion=1.0.0"));
        }
        // A version of all zeros is reported as "not defined" rather than as a mismatch.
        sql("UPDATE schema_version SET major = 0, minor = 0, revision = 0");
        try {
            plain();
            fail("no schema version");
        } catch (IncompatibleSchemaException expected) {
            assertEquals("Schema version not defined in the DB", expected.getMessage());
        }
        // Revision and minor are 0 after the previous update, so setting major to 1 restores
        // 1.0.0, and the settings check is the next to be reached.
        sql("UPDATE schema_version SET major = 1");

        // The replacement function reports a single wrong setting; the message lists each one as
        // "setting: message" under a header line.
        sql("CREATE OR REPLACE FUNCTION validateDBSettings() RETURNS TABLE (setting text, message text)"
                + " AS $$ SELECT 'datestyle'::text, 'is wrong'::text $$ LANGUAGE sql");
        try {
            plain();
            fail("a setting is reported wrong");
        } catch (ValidationException expected) {
            assertEquals("Database settings are incorrect. See details:\ndatestyle: is wrong", expected.getMessage());
        }
        // Once the function is gone, the settings cannot be checked, and that is also a refusal.
        sql("DROP FUNCTION validateDBSettings()");
        try {
            plain();
            fail("settings cannot be checked");
        } catch (ValidationException expected) {
            assertTrue(expected.getMessage().contains("'validateDBSettings' is not present"));
        }
    }

    @Test
    public void cachedControllerAnswersAsThePlainOneAndServesASecondReadFromItsCache() throws Exception {
        IDataController cached = DataControllerFactory.getInstanceWithCache(TestDatabase.dataSourceProperties(), "tester", "tester",
                CacheConfigurationFilepaths.getDefaults());
        // the ehcache caches are shared in the JVM: drop what earlier tests left there
        cached.clearCaches();
        IDataController plain = plain();
        // The asset is saved before the attribute that holds a value for it.
        plain.saveAssetSet(ImmutableSet.of(IBM));
        plain.saveAttribute(beta(1.5));
        // The first read goes to the database and fills the cache.
        assertEquals(1.5, betaOf(cached), 0.0);
        assertEquals(IBM, cached.getAsset("IBM"));

        // a change made behind the cache's back is not seen: the second read came from the cache
        plain.saveAttribute(beta(2.5));
        // The plain controller sees 2.5, so the database did change.
        assertEquals(2.5, betaOf(plain), 0.0);
        assertEquals(1.5, betaOf(cached), 0.0);
        // a save through the cached controller evicts the entry
        cached.saveAttribute(beta(3.5));
        assertEquals(3.5, betaOf(cached), 0.0);
    }

    @Test
    public void cachedControllerServesNoFactorAttributeThatWasDeleted() throws Exception {
        IDataController cached = DataControllerFactory.getInstanceWithCache(TestDatabase.dataSourceProperties(), "tester", "tester",
                CacheConfigurationFilepaths.getDefaults());
        cached.clearCaches();
        Attribute<Double> size = Attribute.getDoubleInstance("M.Size", "size", D1, UnitType.NUMBER);
        size.put(IBM, 1.0);
        // The factor attribute below is keyed by M.Size, the model's only factor, so the model is
        // saved first. The 1×1 covariance matrix matches that one factor.
        cached.saveFactorRiskModel(new FactorRiskModel("M", "", D1, null, Collections.singletonList(size),
                new Array2DRowRealMatrix(new double[][] {{0.04}}), new Currency("USD", "US Dollar"), null), EncryptionType.NONE);
        cached.saveFactorAttribute(new FactorAttribute("M.Returns", "", D1, Collections.singletonMap("M.Size", 0.02), null));
        // This read puts the factor attribute into the cache, so the null after the delete shows
        // the delete evicted it.
        assertEquals(0.02, cached.getFactorAttribute("M.Returns", D1).get("M.Size"), 0.0);
        cached.deleteFactorAttribute("M.Returns", D1);
        assertNull(cached.getFactorAttribute("M.Returns", D1));
    }

    @Test
    public void transactionThatCouldNotStartLeavesTheNextOneFreeToStart() throws Exception {
        // The controller is built before the database stops taking connections.
        IDataController dc = plain();
        // the pool's one connection is held here, so the transaction asks the database for another
        try (Connection held = TestDatabase.daoInjector().getInstance(SqlMapClient.class).getConnection();
             Statement st = held.createStatement()) {
            // With datallowconn false, PostgreSQL refuses new connections to this database while
            // the held connection stays open.
            st.execute("UPDATE pg_database SET datallowconn = false WHERE datname = current_database()");
            try {
                dc.startTransaction();
                fail("the database takes no new connection");
            } catch (RuntimeException expected) {
                // the transaction did not start
            } finally {
                // This is restored in finally, so later connections work even when the assertion
                // fails.
                st.execute("UPDATE pg_database SET datallowconn = true WHERE datname = current_database()");
            }
        }
        // A second start and end succeed, so the failed start left no transaction state behind.
        dc.startTransaction();
        dc.endTransaction();
    }

    @Test
    public void transactionKeepsItsSavesOnlyWhenCommitted() throws Exception {
        IDataController dc = plain();
        dc.startTransaction();
        try {
            dc.saveAssetSet(ImmutableSet.of(IBM));
            dc.saveAttributeSet(ImmutableSet.of(beta(1.5)));
        } finally {
            // Ending without a commit discards the saves, so neither the attribute nor the asset
            // is found afterwards.
            dc.endTransaction();
        }
        assertNull(dc.getAttribute("market.Beta", D1));
        assertTrue(dc.getAssetSet().isEmpty());

        dc.startTransaction();
        try {
            dc.saveAssetSet(ImmutableSet.of(IBM));
            dc.saveAttributeSet(ImmutableSet.of(beta(1.5)));
            // The commit has to come before endTransaction; a fresh controller then reads 1.5 from
            // the database.
            dc.commitTransaction();
        } finally {
            dc.endTransaction();
        }
        assertEquals(1.5, betaOf(plain()), 0.0);
    }
}
