package com.teltavo.sqlserverreportconnector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Helper class that allows to check whether url string is valid URL and whether can connect to given URL
 */
public final class HttpUrlConnectionValidator {
	
	private HttpUrlConnectionValidator() {
	}
	/**
	 * @throws HttpConnectionException of underlying exception if URL is invalid or not reachable. 
	 */
	public static void validate(String urlString) 
			throws HttpConnectionException {
		
		String errorMessage = "Cannot access to " + urlString;	
		try {
			URL url = new URL(urlString);
			// The multi-argument URI constructor quotes characters that URL accepts raw, so a
			// space in the path becomes "%20".
			URI uri = new URI(url.getProtocol(), 
			                    url.getUserInfo(), url.getHost(), url.getPort(),
			                    url.getPath(), url.getQuery(), url.getRef());
			url = uri.toURL();
			HttpURLConnection repCon = (HttpURLConnection)url.openConnection();
			// HEAD asks only for headers, so no report body is downloaded.
			repCon.setRequestMethod("HEAD");
			int responseCode = repCon.getResponseCode();
			// Any status of 100 or more, 4xx and 5xx included, passes this check. Only a missing
			// or unparsable status line, reported as -1, fails.
			if (responseCode < 100) {
				String error = String.format("%s. Http response code: %s.", errorMessage, responseCode);
				throw new HttpConnectionException(error);
			}
		}
		catch (MalformedURLException e) {
			throw new HttpConnectionException(errorMessage, e);
		}
		catch (URISyntaxException e) {
			throw new HttpConnectionException(errorMessage, e);
		}
		catch (IOException e) {
			throw new HttpConnectionException(errorMessage, e);
		}
		
	}

}
