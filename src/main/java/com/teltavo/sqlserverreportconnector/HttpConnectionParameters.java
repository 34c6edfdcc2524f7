/*
 * Holds the report server URL and credentials for HTTP access. The constructor parses the URL
 * string once and rejects bad input there, so any instance that exists has passed validation. The
 * URL is exposed as its string form through both toString and getReportServerURL.
 */
package com.teltavo.sqlserverreportconnector;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class HttpConnectionParameters {
	private static final Set<String> ALLOWED_PROTOCOLS = Sets.newHashSet("http", "https");
	
	private final URL reportServerURL;
	private final String user;
	private final String password;
	
	/**
	 * Creates instance
	 * 
	 * @param reportServerURLString URL in String format with only protocol, server name and port
	 */
	public HttpConnectionParameters(String reportServerURLString, String user, String password) {
		this.user = user;
		this.password = password;
		
		try {
			reportServerURL = new URL(reportServerURLString);
		}
		catch (MalformedURLException e) {
			// A malformed URL surfaces as IllegalArgumentException, the same type the validate
			// checks throw.
			throw new IllegalArgumentException(e);
		}
		validate();
	}
	
	@Override
	public String toString() {
		return reportServerURL.toString();
	}
	
	
	public String getReportServerURL() {
		return toString();
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Requires an http or https protocol, a non-empty host, and a non-empty user and password;
	 * Preconditions throws IllegalArgumentException on the first failed check.
	 */
	private void validate() {
		Preconditions.checkArgument(ALLOWED_PROTOCOLS.contains(reportServerURL.getProtocol()), 
						String.format("Protocol not allowed: %s.", reportServerURL.getProtocol()));
		Preconditions.checkArgument(!StringUtils.isEmpty(reportServerURL.getHost()), "Report Server name or ip must be provided");
		Preconditions.checkArgument(!StringUtils.isEmpty(user), "user must be provided");
		Preconditions.checkArgument(!StringUtils.isEmpty(password), "password must be provided");
	}
		
}
