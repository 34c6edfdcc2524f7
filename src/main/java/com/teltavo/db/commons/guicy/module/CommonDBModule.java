package com.teltavo.db.commons.guicy.module;

import com.teltavo.db.commons.model.DataSourceProperties;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

/**
 * Binds the database connection properties (dbUrl, dbDriver, dbUser, dbPass) that the
 * SqlMapClientProvider reads. It binds no SqlMapClient: install it beside
 * com.teltavo.dataaccess.guicy.module.TeltavoDBModule, never beside the TeltavoDBModule of this
 * package, which binds these properties itself.
 */
public class CommonDBModule extends AbstractModule {
	protected final DataSourceProperties dsp;

	/**
	 * @param dsp DataSourceProperties, db connection properties
	 */
	public CommonDBModule(DataSourceProperties dsp) {
		this.dsp = dsp;
	}

	@Override
	protected void configure() {
		bindConstant().annotatedWith(Names.named("dbUrl")).to(dsp.getUrl());
		bindConstant().annotatedWith(Names.named("dbDriver")).to(dsp.getDriver());
		bindConstant().annotatedWith(Names.named("dbUser")).to(dsp.getUser());
		bindConstant().annotatedWith(Names.named("dbPass")).to(dsp.getPass());
	}
}
