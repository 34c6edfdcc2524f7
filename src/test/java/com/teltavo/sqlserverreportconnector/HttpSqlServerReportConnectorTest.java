/*
 * Starts a local HTTP report server with a user and password on a free port before each test,
 * builds an HTTP connector pointed at it, and stops the server afterwards. One test fetches a CSV
 * report, saves it through FileReportRenderer with a fixed timestamp and checks the file name and
 * content. It then asks for a report the server lacks and checks the wrapped error. The other test
 * checks that a parameter value containing &, = and spaces arrives unchanged. The server answers
 * with a CSV that echoes the report name and each parameter, which is what makes these checks
 * possible.
 */
package com.teltavo.sqlserverreportconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.stubs.reportserver.ReportServer;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpSqlServerReportConnectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ReportServer server = new ReportServer("rsuser", "rspass");
    private ISqlServerReportConnector connector;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which start returns for the connector's URL.
        int port = server.start(0);
        connector = SqlServerReportConnectorFactory.createHttpConnector(
                new HttpConnectionParameters("http://localhost:" + port + "/ReportServer?/Reports", "rsuser", "rspass"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reportIsFetchedAndSavedUnderATimestampedNameAndAServerRefusalIsACreationError() throws Exception {
        Report report = connector.createReport("Factor PA", ReportFormat.CSV, ImmutableMap.of("reportId", "3", "region", "EU"));
        FileReportRenderer renderer = new FileReportRenderer(tmp.getRoot(), "Factor Attribution Report");
        // A fixed timestamp makes the file name predictable: the base name, the date, then
        // 13h45m10s, and the format's extension.
        renderer.setTimeStamp(new DateTime(2014, 6, 30, 13, 45, 10));
        renderer.render(report);

        File file = new File(tmp.getRoot(), "Factor Attribution Report_2014-06-30_13h45m10s.csv");
        assertEquals(file, renderer.getLastExportedFile());
        // The content has CRLF line ends and one row per parameter, in the map's order.
        assertEquals("Report,Parameter,Value\r\nFactor PA,reportId,3\r\nFactor PA,region,EU\r\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // a report the server does not have: the 404 answer reaches the connector as FileNotFoundException
        try {
            connector.createReport("No such report", ReportFormat.PDF, ImmutableMap.of("reportId", "3"));
            fail("a 404 answer gave a report");
        } catch (ReportCreationException expected) {
            assertTrue(expected.getCause() instanceof FileNotFoundException);
            // The space in the report name appears percent-encoded as %20 in the URL quoted by the
            // message.
            assertTrue(expected.getMessage(), expected.getMessage().contains("/Reports/No%20such%20report"));
        }
    }

    @Test
    public void parameterValuesWithAmpersandEqualsAndSpacesReachTheServerWhole() throws Exception {
        Report report = connector.createReport("Factor PA", ReportFormat.CSV, ImmutableMap.of("reportId", "3", "region", "EU & US=1+2"));
        // All three characters survive the trip, and + is not turned into a space.
        assertEquals("Report,Parameter,Value\r\nFactor PA,reportId,3\r\nFactor PA,region,EU & US=1+2\r\n",
                new String(report.getRawContent(), StandardCharsets.UTF_8));
    }
}
