package com.teltavo.dataaccess.util;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSourceFactory;

/**
 * Same as a normal <code>UnpooledDataSourceFactory</code>, but uses the pooled <code>BasicDataSource</code>.
 */
public class DBCPDataSourceFactory extends UnpooledDataSourceFactory {
    
    public DBCPDataSourceFactory() {
        // Replaces the parent's unpooled data source, so configured properties go to this pooled
        // instance.
        dataSource = new BasicDataSource();
    }
    
}
