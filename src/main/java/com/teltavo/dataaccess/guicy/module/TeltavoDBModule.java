/*
 * Guice configuration that makes SqlMapClient injectable by handing its creation to
 * SqlMapClientProvider.
 */
package com.teltavo.dataaccess.guicy.module;

import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Bind the Teltavo database connection
 *
 */
public class TeltavoDBModule extends AbstractModule
{
 
    @Override
    protected void configure()
    {
        // Singleton scope: the provider runs once per injector, and every injection point shares
        // that one client.
        bind(SqlMapClient.class).toProvider(SqlMapClientProvider.class).in(Scopes.SINGLETON);
    }
}
