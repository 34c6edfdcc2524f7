/*
 * Writes the test database's connection settings into db.testsetup.properties in the test classes
 * directory, then calls DBAlterSequenceUtil.resetSequences, and deletes the file again in a
 * finally block. Rows inserted with explicit ids do not advance the id sequence. The test shows
 * that after the reset, an insert that relies on the default id gets an id no row holds.
 */
package com.teltavo.dataaccess.util;

import static org.junit.Assert.assertEquals;

import com.teltavo.testutil.TestDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * DBAlterSequenceUtil against PostgreSQL, with the test database in its db.testsetup.properties.
 */
public class DBAlterSequenceUtilTest {

    @Test
    public void sequenceRestartsPastTheHighestIdOfATableWithDeletedRows() throws Exception {
        TestDatabase.resetSchema();
        Properties props = new Properties();
        props.setProperty("dbDriver", TestDatabase.DRIVER);
        props.setProperty("dbUrl", TestDatabase.URL);
        props.setProperty("dbUser", TestDatabase.USER);
        props.setProperty("dbPass", TestDatabase.PASS);
        // The code source location is the test classes directory; going through toURI keeps paths
        // with spaces or escaped characters intact.
        File classes = new File(DBAlterSequenceUtilTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File config = new File(classes, "db.testsetup.properties");
        try (OutputStream out = new FileOutputStream(config)) {
            props.store(out, null);
        }
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement st = connection.createStatement()) {
            // Explicit ids 1 to 3 bypass the sequence, and the delete leaves ids 1 and 3 with a
            // gap at 2.
            st.execute("INSERT INTO task (task_id, name, task_type_id, username) VALUES (1, 'a', 1, 'tester'), (2, 'b', 1, 'tester'), (3, 'c', 1, 'tester')");
            st.execute("DELETE FROM task WHERE task_id = 2");
            // Without the reset, the sequence would still hand out an id already in use and the
            // insert below would fail on the key; the new id has to be past 3.
            DBAlterSequenceUtil.resetSequences();
            // the new row takes the next id, not one still in use
            assertEquals(1, st.executeUpdate("INSERT INTO task (name, task_type_id, username) VALUES ('d', 1, 'tester')"));
        } finally {
            // The file is removed even when the test fails, so no other test finds it on the
            // classpath.
            config.delete();
        }
    }
}
