/*
 * Checks, on a freshly reset database, three rules the DAO layer depends on: how SqlMapClient
 * transactions behave on the calling thread, how a unique violation surfaces, and how the @Save
 * retry interceptor behaves. Each test gets a new injector and one SqlMapClient from it.
 * Transactions started on that client decide what the DAO calls on the same thread keep, and the
 * first test relies on that. The two nested savers carry @Save(RETRY) and are built by the
 * injector. Each counts its own entries in a package-visible field, and the tests read that field
 * after the call returns or throws.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ModelDirectoryDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.sql.exception.UniqueException;
import com.teltavo.testutil.TestDatabase;

import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the data layer rests on: SqlMapClient transactions on the calling thread, unique
 * violations reported as UniqueException, and the @Save retry of TeltavoDAOModule's interceptor.
 */
public class DataLayerRulesTest {

    private Injector injector;
    private SqlMapClient client;
    private ModelDirectoryDAO modelDirDAO;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        client = injector.getInstance(SqlMapClient.class);
        modelDirDAO = injector.getInstance(ModelDirectoryDAO.class);
    }

    @After
    public void tearDown() throws Exception {
        // Ends whatever transaction a test left open, so the session does not carry a started
        // transaction into the next test. Tests that finish outside a transaction still reach this
        // call.
        client.endTransaction();
    }

    /**
     * Builds an unsaved model that has only a name; the name is the unique value the tests clash
     * on.
     */
    private static ModelDirectoryDTO model(String name) {
        ModelDirectoryDTO model = new ModelDirectoryDTO();
        model.setName(name);
        return model;
    }

    @Test
    public void transactionKeepsItsWorkOnlyWhenCommitted() throws Exception {
        client.startTransaction();
        modelDirDAO.saveOrUpdate(model("committed"));
        // Commit comes before end, so the row survives the end and is visible afterwards.
        client.commitTransaction();
        client.endTransaction();
        assertNotNull(modelDirDAO.findByName("committed"));

        client.startTransaction();
        modelDirDAO.saveOrUpdate(model("rolled back"));
        // the thread's own session sees its uncommitted row
        assertNotNull(modelDirDAO.findByName("rolled back"));
        // Ending without a commit drops the uncommitted insert, so the same name is no longer
        // found.
        client.endTransaction();
        assertNull(modelDirDAO.findByName("rolled back"));

        // outside a transaction every call is committed on its own
        modelDirDAO.saveOrUpdate(model("single call"));
        assertNotNull(modelDirDAO.findByName("single call"));
    }

    @Test
    public void uniqueViolationIsAUniqueException() throws Exception {
        modelDirDAO.saveOrUpdate(model("m"));
        try {
            modelDirDAO.saveOrUpdate(model("m"));
            fail("model names are unique");
        } catch (UniqueException expected) {
            // The cause is the driver's own SQLException, and 23505 is PostgreSQL's
            // unique-violation state. The DAO layer therefore wraps the database error rather than
            // replacing it.
            assertEquals("23505", ((SQLException) expected.getCause()).getSQLState());
        }
    }

    @Test
    public void saveIsRetriedAfterAUniqueViolation() throws Exception {
        // Taken from the injector so the interceptor wraps it; an instance made with new would run
        // once and let the UniqueException through.
        RacingSaver saver = injector.getInstance(RacingSaver.class);
        ModelDirectoryDTO model = model("raced");
        model.setDescription("mine");
        saver.saveOrUpdate(model);

        // the first attempt lost the race on the unique name; the retry found the row and updated it
        assertEquals(2, saver.attempts);
        // Only one row exists, so the retry updated the rival row instead of inserting a second
        // one.
        assertEquals(1, modelDirDAO.findAll().size());
        // The rival row was inserted with a name only, so this description can only have come from
        // the retried update.
        assertEquals("mine", modelDirDAO.findByName("raced").getDescription());
    }

    @Test
    public void saveCalledThroughItsGenericBridgeIsTriedAsOftenAsTheInterceptorSays() throws Exception {
        modelDirDAO.saveOrUpdate(model("taken"));
        ClashingSaver saver = injector.getInstance(ClashingSaver.class);
        // Calling through the generic interface goes through the bridge method, and the test
        // expects the interceptor to retry there as well.
        Saver<ModelDirectoryDTO> generic = saver;
        try {
            generic.saveOrUpdate(model("taken"));
            fail("the name stays taken");
        } catch (UniqueException expected) {
            // Every attempt fails on the taken name, so 100 is the number of attempts the
            // interceptor makes before it lets the exception out.
            assertEquals(100, saver.attempts);
        }
    }

    /**
     * Gives ClashingSaver a generic supertype, so that its saveOrUpdate also has a bridge form.
     */
    public interface Saver<T> {
        T saveOrUpdate(T value) throws SQLException;
    }

    /** Inserts a model under a name that is always taken. */
    public static class ClashingSaver implements Saver<ModelDirectoryDTO> {

        private final ModelDirectoryDAO modelDirDAO;
        /**
         * Counts each entry into saveOrUpdate, including the entries made by the interceptor's
         * retries.
         */
        int attempts;

        @Inject
        public ClashingSaver(ModelDirectoryDAO modelDirDAO) {
            this.modelDirDAO = modelDirDAO;
        }

        @Save(onUniqueException = Save.Action.RETRY)
        public ModelDirectoryDTO saveOrUpdate(ModelDirectoryDTO model) throws SQLException {
            // Counted before the DAO call, so an attempt that throws is still counted.
            attempts++;
            return modelDirDAO.saveOrUpdate(model);
        }
    }

    /**
     * Save-or-update by name whose first attempt is overtaken by another writer between its find
     * and its insert.
     */
    public static class RacingSaver {

        private final ModelDirectoryDAO modelDirDAO;
        int attempts;

        @Inject
        public RacingSaver(ModelDirectoryDAO modelDirDAO) {
            this.modelDirDAO = modelDirDAO;
        }

        @Save(onUniqueException = Save.Action.RETRY)
        public ModelDirectoryDTO saveOrUpdate(ModelDirectoryDTO model) throws SQLException {
            attempts++;
            // The lookup comes before the rival insert. On the first attempt existing is therefore
            // null, and the final save inserts and hits the unique name. On the second attempt the
            // lookup finds the rival row, and its id turns the save into an update.
            ModelDirectoryDTO existing = modelDirDAO.findByName(model.getName());
            if (attempts == 1) {
                // Plays the other writer; it runs on the first attempt only, so the retry is not
                // overtaken again.
                modelDirDAO.saveOrUpdate(DataLayerRulesTest.model(model.getName()));
            }
            if (existing != null) {
                model.setModelId(existing.getModelId());
            }
            return modelDirDAO.saveOrUpdate(model);
        }
    }
}
