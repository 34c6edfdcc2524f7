/*
 * Makes MyBatis hand out a DBCP pooled data source in place of the unpooled one.
 */
package com.teltavo.dataaccess.util;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSourceFactory;

public class DBCPDataSourceFactory extends UnpooledDataSourceFactory {
    
    public DBCPDataSourceFactory(){
        // The parent factory applies its configured properties to this field, so they reach the
        // BasicDataSource.
        this.dataSource = new org.apache.commons.dbcp2.BasicDataSource();
    }
}
