/*
 * Runs RenderReportCommand against a ReportServer that is started on a free port before each test,
 * stopped after it, and refuses a wrong password with 401. render() sends exported report id 7
 * with the given report items and password, asserts that execute returns true, and hands back the
 * context. The tests then check the files written, the rendered reports and rendering errors the
 * context records, and the parameter lines the server writes into CSV output.
 */
package com.teltavo.reportgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltavo.event.EventPriority;
import com.teltavo.reportgenerator.parameters.DbConnectionParameters;
import com.teltavo.reportgenerator.parameters.GenerateReportCommandParameters;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.sqlserverreportconnector.HttpConnectionParameters;
import com.teltavo.sqlserverreportconnector.RenderingException;
import com.teltavo.sqlserverreportconnector.ReportCreationException;
import com.teltavo.sqlserverreportconnector.ReportFormat;
import com.teltavo.stubs.reportserver.ReportServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RenderReportCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ReportServer server = new ReportServer("rsuser", "rspass");
    private int port;

    @Before
    public void startServer() throws Exception {
        // start(0) picks a free port and returns it; render() builds the server URL from it.
        port = server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Renders report id 7 as EXECUTIVE_RISK_SUMMARY in each format into the output path. */
    private GenerateReportCommandContext render(String password, File outputPath, ReportFormat... formats) {
        // The last argument is the currency format, which later shows up quoted in the CSV output.
        ReportSettingsParameters settings = new ReportSettingsParameters(outputPath.getPath(), false, "$", "#,##0.00");
        for (ReportFormat format : formats) {
            settings.addReport(ReportType.EXECUTIVE_RISK_SUMMARY, format);
        }
        return render(password, settings);
    }

    private GenerateReportCommandContext render(String password, ReportSettingsParameters settings) {
        // Only the password varies between tests; a wrong one is refused with 401.
        HttpConnectionParameters http = new HttpConnectionParameters("http://localhost:" + port + "/ReportServer?/Reports", "rsuser", password);
        // Only the database name from this JDBC URL reaches the server, as the dbName parameter.
        DbConnectionParameters db = new DbConnectionParameters("jdbc:postgresql://localhost:5432/reportdb", "dbuser", "dbpass");
        RenderReportCommand command = new RenderReportCommand("task", new GenerateReportCommandParameters(http, db, settings));
        GenerateReportCommandContext context = new GenerateReportCommandContext();
        context.addExportedReportId(7);
        // execute returns true even when items fail: the failures are kept in the context, not in
        // the result.
        assertTrue(command.execute(context));
        return context;
    }

    @Test
    public void everyFormatIsRenderedByTheServerIntoAFile() throws Exception {
        File out = new File(tmp.getRoot(), "reports");
        GenerateReportCommandContext context = render("rspass", out, ReportFormat.values());

        assertTrue(context.getRenderingErrors().isEmpty());
        assertTrue(context.getEventsByPriority(EventPriority.ERROR).isEmpty());
        // One rendered report per format, all of the same report type, each written to a file
        // named after the report's title with the format's extension.
        assertEquals(ReportFormat.values().length, context.getRenderedReport().size());
        String[] files = out.list();
        // File.list() has no fixed order.
        Arrays.sort(files);
        assertEquals(Arrays.asList("Risk Executive Summary.csv", "Risk Executive Summary.doc", "Risk Executive Summary.html",
                "Risk Executive Summary.jpg", "Risk Executive Summary.pdf", "Risk Executive Summary.xls", "Risk Executive Summary.xml"),
                Arrays.asList(files));
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be tested for its header.
        assertTrue(new String(Files.readAllBytes(new File(out, "Risk Executive Summary.pdf").toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // the report id, the database of the report data and the URL-encoded currency format reach the server
        String csv = new String(Files.readAllBytes(new File(out, "Risk Executive Summary.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("Risk Executive Summary,reportId,7\r\n"));
        assertTrue(csv, csv.contains("Risk Executive Summary,dbName,reportdb\r\n"));
        // The format holds a comma, so the CSV quotes it; lines end with CR LF.
        assertTrue(csv, csv.contains("Risk Executive Summary,currencyFormat,\"#,##0.00\"\r\n"));
    }

    @Test
    public void eachItemIsRenderedWithOnlyTheParametersOfItsOwnType() throws Exception {
        File out = new File(tmp.getRoot(), "mixed");
        ReportSettingsParameters settings = new ReportSettingsParameters(out.getPath(), false, "$", "#,##0.00");
        settings.addReport(ReportType.TS_RISK_FACTOR_EXPOSURE, ReportFormat.CSV);
        settings.addReport(ReportType.EXECUTIVE_RISK_SUMMARY, ReportFormat.CSV);

        assertTrue(render("rspass", settings).getRenderingErrors().isEmpty());
        String series = new String(Files.readAllBytes(new File(out, "Time Series Risk - Factor Exposure.csv").toPath()), StandardCharsets.UTF_8);
        // Only the time series item carries a subReportName parameter; the summary rendered beside
        // it has none.
        assertTrue(series, series.contains(",subReportName,FactorExposure\r\n"));
        String summary = new String(Files.readAllBytes(new File(out, "Risk Executive Summary.csv").toPath()), StandardCharsets.UTF_8);
        assertFalse(summary, summary.contains("subReportName"));
    }

    @Test
    public void failedItemsAreRecordedAsErrorsAndTheOthersStillTried() throws Exception {
        // the server refuses the credentials (401): each of the two items fails on its own
        File out = new File(tmp.getRoot(), "refused");
        GenerateReportCommandContext refused = render("wrong", out, ReportFormat.PDF, ReportFormat.CSV);
        // The first failure does not stop the second item; each yields its own error.
        assertEquals(2, refused.getRenderingErrors().size());
        for (ReportGenerationException e : refused.getRenderingErrors()) {
            assertTrue(e.getCause() instanceof ReportCreationException);
            assertTrue(e.getMessage(), e.getMessage().contains("401"));
        }
        // The failures also appear as ERROR events in the context.
        assertFalse(refused.getEventsByPriority(EventPriority.ERROR).isEmpty());
        // No file is written for a failed item.
        assertEquals(0, out.list().length);

        // the output path is a plain file, so the rendered report cannot be written
        File notAFolder = tmp.newFile("not-a-folder");
        GenerateReportCommandContext unwritable = render("rspass", notAFolder, ReportFormat.XML);
        assertEquals(1, unwritable.getRenderingErrors().size());
        // Here the cause is RenderingException, not ReportCreationException as with the refused
        // credentials.
        assertTrue(unwritable.getRenderingErrors().get(0).getCause() instanceof RenderingException);
        // An item that could not be written is not counted as rendered.
        assertTrue(unwritable.getRenderedReport().isEmpty());
    }
}
