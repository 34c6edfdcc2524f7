package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;

public class BaseDAO {

	protected final SqlMapClientProvider clientProvider;
	
	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	BaseDAO(SqlMapClientProvider clientProvider) {
		this.clientProvider = clientProvider;
	}
}
