package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;

public class BaseDAO {

	protected final SqlMapClientProvider clientProvider;

	/**
	 * The client of the DAOs built with a SqlMapClient; null in those built with a provider.
	 */
	protected final SqlMapClient client;
	
	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	BaseDAO(SqlMapClientProvider clientProvider) {
		this.clientProvider = clientProvider;
		this.client = null;
	}

	protected BaseDAO(SqlMapClient client) {
		this.clientProvider = null;
		this.client = client;
	}
}
