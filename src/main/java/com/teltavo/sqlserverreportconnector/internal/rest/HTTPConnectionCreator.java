/*
 * Builds an authenticated POST connection to a named report. create joins the server URL and the
 * report name, and createConnection rebuilds the URL through URI so that its parts are escaped. It
 * then sets form-post headers and a Basic Authorization header. The connection is returned
 * unconnected, so callers can still set headers before writing the body.
 */
package com.teltavo.sqlserverreportconnector.internal.rest;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public final class HTTPConnectionCreator {
    private static Logger logger = Logger.getLogger(HTTPConnectionCreator.class);
    
    private HTTPConnectionCreator() {
    }
    
    public static HttpURLConnection create(
    		String reportServerURL, 
    		String templateName,
            String user,
            String password) throws IOException {
    	
    	// The name becomes a single path segment, so '/' is rejected with
    	// IllegalArgumentException.
    	Preconditions.checkArgument(!templateName.contains("/"), "Illegal character '/' in report name");
        String url = reportServerURL.endsWith("/") ? reportServerURL : reportServerURL + "/";
        return createConnection(url + templateName, user, password);
    }

	private static HttpURLConnection createConnection(
	            String urlString, 
	            String userName, 
	            String password) throws IOException {
		try {
			URL url = new URL(urlString);
			// The multi-argument URI constructor quotes characters that are illegal in a URL, so a
			// space in the report name becomes %20.
			URI uri = new URI(url.getProtocol(), 
			                    url.getUserInfo(), url.getHost(), url.getPort(),
			                    url.getPath(), url.getQuery(), url.getRef());
			url = uri.toURL();
			HttpURLConnection repCon = (HttpURLConnection)url.openConnection();
			repCon.setRequestMethod("POST");
			repCon.setDoOutput(true);
			repCon.setDoInput(true);
			repCon.setUseCaches(false);
			// setFollowRedirects is static, so it changes redirect handling for every
			// HttpURLConnection in the JVM.
			HttpURLConnection.setFollowRedirects(false);
			repCon.setRequestProperty("User-Agent", "Mozilla/5.0");
			repCon.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
	        repCon.setRequestProperty("Authorization", getBasicAuthorization(userName, password));
	        
	        return repCon;
		}
		catch (URISyntaxException e) {
			logger.error("failed to create url", e);
			throw new IllegalArgumentException("failed to create url", e);
		}
		
    }

    private static String getBasicAuthorization(String userName, String password) {
		String authorizationString = String.format("%s:%s", userName, password);
        // Credentials are joined as "user:password" and Base64-encoded from the platform default
        // charset bytes.
        return "Basic " + Base64.encodeBase64String(authorizationString.getBytes());
	}
       

}
