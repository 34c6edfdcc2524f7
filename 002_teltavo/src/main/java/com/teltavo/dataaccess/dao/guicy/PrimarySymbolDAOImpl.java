/*
 * Reads and writes the primary-symbol record through the primarysymbol statements. find takes no
 * key, and saveOrUpdate inserts when find returns null and updates otherwise; it never compares
 * the dto with the stored record.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PrimarySymbolDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BaseNameDescDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;

public class PrimarySymbolDAOImpl extends BaseDAO implements PrimarySymbolDAO {
	@Inject
	public PrimarySymbolDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public BaseNameDescDTO find() throws SQLException {
		return (BaseNameDescDTO) client.queryForObject("primarysymbol.find");
	}

	@Save(onUniqueException = Save.Action.RETRY)
	@Override
	public BaseNameDescDTO saveOrUpdate(BaseNameDescDTO dto) throws SQLException {
		if (find() == null) {
			client.insert("primarysymbol.save", dto);
		} else {
			client.update("primarysymbol.update", dto);
		}
		return dto;
	}
}
