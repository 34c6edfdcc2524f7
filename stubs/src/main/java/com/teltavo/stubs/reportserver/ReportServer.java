/*
 * Stand-in for the report server (a reporting service reached by URL access) that
 * com.teltavo.sqlserverreportconnector asks to render reports; the real server cannot be had here.
 * A small local HTTP server on the loopback address: it checks the basic authentication and the
 * report path, and renders the asked format (PDF, HTML4.0, CSV, EXCEL, WORD, IMAGE, XML) as a
 * plain listing of the request's report parameters. An unknown report answers 404, a bad render
 * request or report parameter 400; the connector then fails with ReportCreationException.
 */
package com.teltavo.stubs.reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teltavo.reportgenerator.ReportType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers the render URL the connector builds:
 * {@code POST http://localhost:PORT/<virtual directory>?/<folder>/<report name>} with the
 * form body {@code &rs:Command=Render&rs:Format=PDF&rc:Toolbar=false&reportId=1&...}. The reports
 * it knows are the ids of {@link ReportType}. Start it with {@code main(port, user, password)},
 * or from a test with {@link #start(int)} and {@link #stop()}.
 */
public class ReportServer {

    /**
     * A loopback HTTP server that answers render requests with a listing of the request's
     * parameters, never real report data as the real report server would give. Requests go through
     * handle in this order. First it checks Basic credentials against the user and password given
     * to the constructor. Any method other than POST then gets 200. A POST's query must end in a
     * ReportType id. Its form body is then parsed and checked, rs: and rc: keys are dropped,
     * values of keys containing "password" are masked, and render turns the rest into the asked
     * format. start must run before requests are served, and stop frees the port so start can run
     * again.
     */
    private final String user;
    private final String password;
    private HttpServer server;

    public ReportServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Arguments: port, user, password.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("Usage: ReportServer <port> <user> <password>");
            System.exit(2);
        }
        ReportServer reportServer = new ReportServer(args[1], args[2]);
        int port = reportServer.start(Integer.parseInt(args[0]));
        System.out.println("Report server stand-in listening on http://localhost:" + port + "/");
    }

    /**
     * Starts listening on the loopback address; port 0 takes a free port. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Only Basic authentication is accepted here; any other Authorization scheme gets 401.
            if (!isAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"report server\"");
                sendText(exchange, 401, "Unauthorized");
                return;
            }
            // Every non-POST request gets 200 whatever its path, so a connection check passes even
            // for a folder that does not exist.
            if (!"POST".equals(exchange.getRequestMethod())) {
                // The connection check (HEAD on the folder URL) and a plain GET only learn that
                // the server answers.
                sendText(exchange, 200, "Report server");
                return;
            }
            String reportPath = exchange.getRequestURI().getQuery();
            // Only the last path segment is compared, so the folder part of the path is ignored: a
            // query of "/any/folder/X" is found whenever X is a ReportType id.
            String reportName = reportPath == null ? "" : reportPath.substring(reportPath.lastIndexOf('/') + 1);
            if (!isKnownReport(reportName)) {
                sendText(exchange, 404, "The item '" + reportPath + "' cannot be found.");
                return;
            }
            Map<String, String> parameters = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String error = checkParameters(parameters);
            if (error != null) {
                sendText(exchange, 400, error);
                return;
            }
            String format = parameters.get("rs:Format");
            Map<String, String> reportParameters = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (!entry.getKey().startsWith("rs:") && !entry.getKey().startsWith("rc:")) {
                    // The report shows its parameters, but not a password handed to it.
                    boolean secret = entry.getKey().toLowerCase().contains("password");
                    reportParameters.put(entry.getKey(), secret ? "********" : entry.getValue());
                }
            }
            byte[] body;
            try {
                body = render(format, reportName, reportParameters);
            }
            catch (Exception e) {
                sendText(exchange, 500, "Rendering failed: " + e);
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", contentType(format));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        finally {
            exchange.close();
        }
    }

    private boolean isAuthorized(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            return credentials.equals(user + ":" + password);
        }
        catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean isKnownReport(String reportName) {
        for (ReportType reportType : ReportType.values()) {
            if (reportType.getId().equals(reportName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The connector sends "&name=value" pairs with URL-encoded values; a value that is not valid
     * URL encoding is kept as sent.
     */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (String pair : body.trim().split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            parameters.put(decode(name), decode(value));
        }
        return parameters;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String checkParameters(Map<String, String> parameters) {
        if (!"Render".equals(parameters.get("rs:Command"))) {
            return "The command '" + parameters.get("rs:Command") + "' is not valid: rs:Command must be Render.";
        }
        String format = parameters.get("rs:Format");
        if (contentType(format) == null) {
            return "The rendering extension '" + format + "' is not valid.";
        }
        // Every report is made to need an integer reportId, and no other report parameter is
        // checked. A real server instead checks the parameters against each report's own
        // definition.
        String reportId = parameters.get("reportId");
        try {
            Integer.parseInt(reportId);
        }
        catch (NumberFormatException e) {
            return "The value '" + reportId + "' of the report parameter 'reportId' is not a valid integer.";
        }
        return null;
    }

    private static String contentType(String format) {
        if (format == null) {
            return null;
        }
        switch (format) {
            case "PDF": return "application/pdf";
            case "HTML4.0": return "text/html; charset=UTF-8";
            case "CSV": return "text/csv; charset=UTF-8";
            case "EXCEL": return "application/vnd.ms-excel";
            case "WORD": return "application/msword";
            case "IMAGE": return "image/jpeg";
            case "XML": return "text/xml; charset=UTF-8";
            default: return null;
        }
    }

    private static byte[] render(String format, String reportName, Map<String, String> parameters) throws IOException {
        switch (format) {
            case "PDF": return pdf(reportName, parameters);
            case "HTML4.0": return html(reportName, parameters);
            case "CSV": return csv(reportName, parameters);
            // This body is SpreadsheetML text, which is sent under the binary Excel content type.
            case "EXCEL": return spreadsheet(reportName, parameters);
            // The body is RTF text sent as application/msword, unlike the real renderer's Word
            // file.
            case "WORD": return rtf(reportName, parameters);
            // The real server renders IMAGE as TIFF by default, but this stub always returns a
            // JPEG.
            case "IMAGE": return jpeg(reportName, parameters);
            default: return xml(reportName, parameters);
        }
    }

    /**
     * One A4 page: the report name, then a "name = value" line per parameter, in Helvetica.
     */
    private static byte[] pdf(String reportName, Map<String, String> parameters) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td (" + pdfString(reportName) + ") Tj /F1 11 Tf 16 TL T*");
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            text.append(" T* (").append(pdfString(entry.getKey() + " = " + entry.getValue())).append(") Tj");
        }
        text.append(" ET");
        String content = text.toString();
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        // Every character is one byte (pdfString keeps Latin-1 only), so string offsets are byte offsets.
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfString(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c < 32 || c > 255 ? '?' : c);
        }
        return sb.toString();
    }

    private static byte[] html(String reportName, Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n<html><head>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><title>" + xmlText(reportName) + "</title></head>\n<body><h1>"
                + xmlText(reportName) + "</h1>\n<table border=\"1\">\n<tr><th>Parameter</th><th>Value</th></tr>\n");
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            sb.append("<tr><td>").append(xmlText(entry.getKey())).append("</td><td>").append(xmlText(entry.getValue())).append("</td></tr>\n");
        }
        sb.append("</table></body></html>\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] csv(String reportName, Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder("Report,Parameter,Value\r\n");
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            sb.append(csvField(reportName)).append(',').append(csvField(entry.getKey())).append(',').append(csvField(entry.getValue())).append("\r\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String csvField(String text) {
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        return text;
    }

    /**
     * An Excel 2003 XML (SpreadsheetML) workbook: one sheet with a Parameter and a Value column.
     */
    private static byte[] spreadsheet(String reportName, Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                + "<Worksheet ss:Name=\"Report\"><Table>\n"
                + "<Row><Cell><Data ss:Type=\"String\">" + xmlText(reportName) + "</Data></Cell></Row>\n"
                + "<Row><Cell><Data ss:Type=\"String\">Parameter</Data></Cell><Cell><Data ss:Type=\"String\">Value</Data></Cell></Row>\n");
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            sb.append("<Row><Cell><Data ss:Type=\"String\">").append(xmlText(entry.getKey()))
                .append("</Data></Cell><Cell><Data ss:Type=\"String\">").append(xmlText(entry.getValue())).append("</Data></Cell></Row>\n");
        }
        sb.append("</Table></Worksheet></Workbook>\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A Rich Text document, which word processors open as a Word file.
     */
    private static byte[] rtf(String reportName, Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}\n{\\b\\fs32 " + rtfText(reportName) + "}\\par\n");
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            sb.append(rtfText(entry.getKey())).append(" = ").append(rtfText(entry.getValue())).append("\\par\n");
        }
        sb.append("}\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String rtfText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}') {
                sb.append('\\').append(c);
            } else if (c > 127) {
                sb.append("\\u").append((int) (short) c).append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A white picture with the report name and a "name = value" line per parameter.
     */
    private static byte[] jpeg(String reportName, Map<String, String> parameters) throws IOException {
        BufferedImage image = new BufferedImage(640, 60 + 20 * parameters.size(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));
        g.drawString(reportName, 10, 30);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        int y = 55;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            g.drawString(entry.getKey() + " = " + entry.getValue(), 10, y);
            y += 20;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static byte[] xml(String reportName, Map<String, String> parameters) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Report Name=\"" + xmlText(reportName) + "\">\n");
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            sb.append("  <Parameter Name=\"").append(xmlText(entry.getKey())).append("\" Value=\"").append(xmlText(entry.getValue())).append("\"/>\n");
        }
        sb.append("</Report>\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String xmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
