/*
 * Holds the SqlMapClient that subclasses use for their statements.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.db.commons.mybatis.SqlMapClient;

public class BaseDAO
{
	protected final SqlMapClient client;

	protected BaseDAO(SqlMapClient client){
		this.client = client;
	}
}
