/*
 * Reads a commons-configuration source into connection settings for two databases and a report
 * server, and builds data controllers from them on demand. The constructor does all of the
 * reading. It always reads the main data source, then the data source whose keys carry the
 * "report" prefix. Only when that second source passes validation does it derive DB connection
 * parameters and build and probe the report server URL. Callers use the isContains methods to
 * learn which parts are present, because the getters return null for parts that were not set up.
 * Each controller field is kept once it has been created without error.
 */
package com.teltavo.taskcommander.internal.util;

import com.teltavo.datacontroller.CacheConfigurationFilepaths;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.reportgenerator.parameters.DbConnectionParameters;
import com.teltavo.sqlserverreportconnector.HttpConnectionException;
import com.teltavo.sqlserverreportconnector.HttpConnectionParameters;
import com.teltavo.sqlserverreportconnector.HttpUrlConnectionValidator;
import com.teltavo.utils.ConfigurationUtils;
import com.teltavo.utils.encrypt.DigestUtil;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

public class ConfigurationReader {

	private static final Logger LOG = Logger.getLogger(ConfigurationReader.class);
	
	private static final String REPORT_KEY_PREFIX = "report";
	private static final String REPORT_SERVER_PROTOCOL = "reportServerProtocol";
	private static final String REPORT_SERVER_HOSTNAME = "reportServerHost";
	private static final String REPORT_SERVER_PORT = "reportServerPort";
	private static final String REPORT_SERVER_USER = "reportServerUser";
	private static final String REPORT_SERVER_PASS = "reportServerPass";
	private static final String REPORT_SERVER_VIRTUAL_DIRECTORY = "reportServerVirtualDirectory";
	private static final String REPORT_SERVER_TARGER_REPORT_FOLDER = "reportServerTargetReportFolder";
	
	/**
	 * Filled on the first call to the matching public getter. The fields are protected, so a
	 * subclass can preset them, and the null check then leaves a preset value alone.
	 */
	protected IDataController dataController;
	protected IDataController reportDataController;
	
    private final DataSourceProperties dataSourceProperties;
    
    private DataSourceProperties reportDataSourceProperties;
    private DbConnectionParameters dbConnectionParameters;
    private HttpConnectionParameters httpConnectionParameters;
    
    private final DigestUtil digestUtil;
    
	public ConfigurationReader(final Configuration conf) {
        digestUtil = new DigestUtil();
        dataSourceProperties = DataSourceProperties.buildFromConfiguration(conf);
        
        // Reads the same keys as the main data source, but with the "report" prefix. When
        // validation fails, the three report fields stay null and
        // isContainsReportServerConfiguration returns false.
        final DataSourceProperties repDataSourceProps = DataSourceProperties.buildFromConfiguration(REPORT_KEY_PREFIX, conf);
        if (DataSourceProperties.validateProps(repDataSourceProps)) {
        	reportDataSourceProperties = repDataSourceProps;
            dbConnectionParameters = new DbConnectionParameters(reportDataSourceProperties.getDbName(), reportDataSourceProperties.getHostName(), reportDataSourceProperties.getPort(), reportDataSourceProperties.getUser(), reportDataSourceProperties.getPass());
            
            // Can throw IllegalStateException from the URL probe, and that exception makes the
            // whole constructor fail.
            httpConnectionParameters = getHttpConnectionParameters(conf);        		                	
        } else {
            LOG.error("Report configuration not found");
        }
	}
	
	private HttpConnectionParameters getHttpConnectionParameters(Configuration conf) {
		// Every key is lowercased, so the lookups below ignore case: reportServerHost and
		// REPORTSERVERHOST both match.
		final Configuration configLowerCase = ConfigurationUtils.convertConfigurationToLowerCaseKeys(conf);
		final String protocol = configLowerCase.getString(REPORT_SERVER_PROTOCOL.toLowerCase());
		final String hostName = configLowerCase.getString(REPORT_SERVER_HOSTNAME.toLowerCase());
		final String port = configLowerCase.getString(REPORT_SERVER_PORT.toLowerCase());
		final String virtualDirectory = configLowerCase.getString(REPORT_SERVER_VIRTUAL_DIRECTORY.toLowerCase());
		final String targetReportFolder = configLowerCase.getString(REPORT_SERVER_TARGER_REPORT_FOLDER.toLowerCase());
		final String user = configLowerCase.getString(REPORT_SERVER_USER.toLowerCase());
		// The stored password is scrambled, and it is unscrambled here before it goes into the
		// HTTP parameters.
		final String pass = digestUtil.unscrambleString(configLowerCase.getString(REPORT_SERVER_PASS.toLowerCase()));

		StringBuilder serverUrlSb = new StringBuilder();
		
		serverUrlSb.append(protocol);
		serverUrlSb.append("://");
		serverUrlSb.append(hostName);
		if (port != null) {
			serverUrlSb.append(":").append(port); 
		}
		serverUrlSb.append("/").append(virtualDirectory);
		serverUrlSb.append("?/").append(targetReportFolder);
		final String serverUrl = serverUrlSb.toString();
		
		try {
			// The URL is probed while the object is being built. An unreachable server therefore
			// fails construction instead of failing on the first report run.
			HttpUrlConnectionValidator.validate(serverUrl);
		} catch (HttpConnectionException e) {
			final String error = "Report Server unreachable or incorrect URL. Error: "+e.getMessage();
			LOG.error(error);
			throw new IllegalStateException(error);
		}
		
		return new HttpConnectionParameters(serverUrl, user, pass);	
	}
	
	public IDataController getDataController() {
		if (dataController == null) {
			dataController = getDataController(getDataSourceProperties());
		}
		return dataController;
	}
	
	public IDataController getReportDataController() {
		if (reportDataController == null) {
			reportDataController = getDataController(getReportDataSourceProperties());
		}
		return reportDataController;
	}
		
	/**
	 * Returns null when the factory throws a ValidationException or any runtime exception, and the
	 * error is only logged. The public getters test for null, so a failed creation is tried again
	 * on each later call.
	 */
	private IDataController getDataController(DataSourceProperties dsp) {
		IDataController dc = null;
		try {
			dc = DataControllerFactory.getInstanceWithCache(dsp, dsp.getUser(), dsp.getPass(), CacheConfigurationFilepaths.getDefaults());
		} catch (ValidationException e) {
			LOG.error(e.getMessage(), e);
		} catch (RuntimeException e) {
			LOG.error(e.getMessage(), e);
		}
		return dc;
	}

	public DbConnectionParameters getDbConnectionParameters() {
		return dbConnectionParameters;
	}

	public HttpConnectionParameters getHttpConnectionParameters() {
		return httpConnectionParameters;
	}

	public DataSourceProperties getDataSourceProperties() {
		return dataSourceProperties;
	}
	
	public DataSourceProperties getReportDataSourceProperties() {
		return reportDataSourceProperties;
	}

	/**
	 * Validates the stored properties again, even though the constructor stores them only after
	 * the same check has passed.
	 */
	public boolean isContainsReportDatasourceConfiguration() {
		return (reportDataSourceProperties != null && DataSourceProperties.validateProps(reportDataSourceProperties));
	}
	
	public boolean isContainsDatasourceConfiguration() {
		return (dataSourceProperties != null && DataSourceProperties.validateProps(dataSourceProperties));
	}
	
	/**
	 * True only when the report data source was valid and the report server URL passed its probe
	 * in the constructor.
	 */
	public boolean isContainsReportServerConfiguration() {
		return (httpConnectionParameters != null);
	}
	
}
