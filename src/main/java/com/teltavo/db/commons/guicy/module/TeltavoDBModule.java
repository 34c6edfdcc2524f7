/*
 * Guice module that checks the connection properties once, at construction, and then publishes
 * them for injection. It binds the URL, driver, user and password as string constants named dbUrl,
 * dbDriver, dbUser and dbPass, and binds a SqlMapClient to SqlMapClientProvider. Both constructors
 * throw IllegalArgumentException when user, pass, url or driver is null or empty, so configure
 * only ever binds populated values.
 */
package com.teltavo.db.commons.guicy.module;

import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

public class TeltavoDBModule extends AbstractModule {
	protected final DataSourceProperties dsp;
	
	/**
	 * @param dsp DataSourceProperties, db connection properties
	 */
	public TeltavoDBModule(DataSourceProperties dsp) {
		this.dsp = dsp;
		
		if (!DataSourceProperties.validateProps(this.dsp)) {
			throw new IllegalArgumentException("Error, DataSourceProperties supplied to DAO module are invalid (user, pass, url, and driver must all be populated).");
		}
	}
	
	public TeltavoDBModule(String dbUrl, String dbDriver, String dbUser, String dbPass) {
		// The dbDriver argument is passed as the vendor: a known vendor name is mapped to its
		// driver class, and any other value is kept unchanged as the driver.
		dsp = new DataSourceProperties(dbUser, dbPass, dbUrl, dbDriver);
		
		if (!DataSourceProperties.validateProps(this.dsp)) {
			throw new IllegalArgumentException("Error, DataSourceProperties supplied to DAO module are invalid (user, pass, url, and driver must all be populated).");
		}
	}

	@Override
	protected void configure() {
		// bind the database properties to different constants
		bindConstant().annotatedWith(Names.named("dbUrl")).to(dsp.getUrl());
		bindConstant().annotatedWith(Names.named("dbDriver")).to(dsp.getDriver());
		bindConstant().annotatedWith(Names.named("dbUser")).to(dsp.getUser());
		bindConstant().annotatedWith(Names.named("dbPass")).to(dsp.getPass());
		
		// Singleton scope means the provider is called once per injector, and every injection
		// point shares that SqlMapClient.
		bind(SqlMapClient.class).toProvider(SqlMapClientProvider.class).in(Scopes.SINGLETON);
	}
	


}
