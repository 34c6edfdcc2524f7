/*
 * Requests a rendered report over HTTP. createReport checks its arguments, builds the form body
 * with generateParameters and opens a POST connection through HTTPConnectionCreator. It then
 * writes the body with sendParameters and reads the whole response into a Report. Failures on that
 * path are logged and wrapped in ReportCreationException.
 */
package com.teltavo.sqlserverreportconnector.internal.rest;

import com.teltavo.sqlserverreportconnector.HttpConnectionParameters;
import com.teltavo.sqlserverreportconnector.ISqlServerReportConnector;
import com.teltavo.sqlserverreportconnector.Report;
import com.teltavo.sqlserverreportconnector.ReportCreationException;
import com.teltavo.sqlserverreportconnector.ReportFormat;
import com.teltavo.sqlserverreportconnector.utils.InputStreamToByteArray;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class HttpSqlServerReportConnector implements ISqlServerReportConnector {

    private static final Logger LOG = Logger.getLogger(HttpSqlServerReportConnector.class);
    
    private final HttpConnectionParameters connParameters;
   
    public HttpSqlServerReportConnector(HttpConnectionParameters params) {
    	Preconditions.checkNotNull(params, "ReportServerConfiguration must be specified");
    	this.connParameters = params;
    }
    	

    @Override
    public Report createReport(String reportName, ReportFormat reportFormat) throws ReportCreationException {
        return createReport(reportName, reportFormat, new HashMap<String, String>());
    }

    @Override
    public Report createReport(String reportName, ReportFormat reportFormat, Map<String, String> reportParameters)
            throws ReportCreationException {
    	
    	Preconditions.checkArgument(reportName != null && !reportName.isEmpty(), "Report Name cannot be empty");
    	Preconditions.checkNotNull(reportFormat, "Report format must be specified");
    	Preconditions.checkNotNull(reportParameters, "Report parameters cannot be null.");
    	
    	// Declared outside the try so the error message can name the URL; it stays null if the
    	// failure comes before the connection exists.
    	String httpRequest = null;
    	
        try {
            String urlParameters = generateParameters(reportFormat, reportParameters);
            
            HttpURLConnection connection = HTTPConnectionCreator.create(connParameters.getReportServerURL(), 
            		reportName, connParameters.getUser(), connParameters.getPassword());
            httpRequest = connection.getURL().toExternalForm() + urlParameters;
            LOG.info(connection.getURL().toExternalForm() + urlParameters);
            
            sendParameters(connection, urlParameters);
            InputStream is = getConnectionInputSream(connection);
            byte[] rawContent = InputStreamToByteArray.getByteArray(is);
            
            return new Report(reportName, reportParameters, reportFormat, rawContent);
        }
        catch(Exception e) {
        	String message = "Error sending request: " + e.getMessage() + ". URL: " + httpRequest;
        	LOG.error(message);
			throw new ReportCreationException(message, e);
        }
    }


	protected InputStream getConnectionInputSream(HttpURLConnection connection) throws IOException {
		return connection.getInputStream();
	}


	protected void sendParameters(HttpURLConnection connection, String parameterString)
			throws IOException {
		// Set before getOutputStream, because that call connects and request headers can no longer
		// change afterwards.
		connection.setRequestProperty( "Content-Length", Integer.toString(parameterString.getBytes().length ));
		PrintWriter stream = new PrintWriter(connection.getOutputStream());
		stream.println(parameterString);
		// Closing the writer flushes the body and closes the output stream before
		// getConnectionInputSream reads the response.
		stream.close();
	}


    /**
     * The three fixed rendering entries come first, then the caller's; a caller key equal to a
     * fixed one replaces its value in place. Only values are URL-encoded in UTF-8. For example,
     * PDF with {Year=2020} gives "&rs:Command=Render&rs:Format=PDF&rc:Toolbar=false&Year=2020".
     */
    public static String generateParameters(ReportFormat reportFormat, Map<String, String> reportParameters) {
    	Map<String, String> allParameters = Maps.newLinkedHashMap();
    	
    	allParameters.put("rs:Command", "Render");
    	allParameters.put("rs:Format", reportFormat.getFormat());
    	allParameters.put("rc:Toolbar", "false");
        allParameters.putAll(reportParameters);
        
        StringBuilder strBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : allParameters.entrySet()) {
            String paramName = entry.getKey();
            String paramValue = entry.getValue();
            strBuilder.append("&" + paramName + "=" + URLEncoder.encode(paramValue, StandardCharsets.UTF_8));
        }
        return strBuilder.toString();
    }

}
