/*
 * Keeps a single primary-symbol record. find takes no argument and returns whatever the
 * "primarysymbol.find" statement yields. saveOrUpdate inserts when that read returns null and
 * updates otherwise.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PrimarySymbolDAO;
import com.teltavo.dataaccess.dto.BaseNameDescDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;

public class PrimarySymbolDAOImpl extends BaseDAO implements PrimarySymbolDAO {

	@Inject
	public PrimarySymbolDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public BaseNameDescDTO find() throws SQLException {
		return (BaseNameDescDTO)clientProvider.get().queryForObject("primarysymbol.find");
	}

	@Override
	public BaseNameDescDTO saveOrUpdate(BaseNameDescDTO baseNameDescDTO) throws SQLException {
		BaseNameDescDTO target = null;
		// Whether a row exists is decided only by find(), so no field of the DTO plays a part in
		// choosing insert or update.
		if (find() == null) {
			clientProvider.get().insert("primarysymbol.save", baseNameDescDTO);
			target = baseNameDescDTO;
		} else {
			clientProvider.get().update("primarysymbol.update", baseNameDescDTO);
			target = baseNameDescDTO;
		}
		return target;
	}
}
