/*
 * Reads the stored schema version as a SchemaVersionDTO through the schemaversion.getSchemaVersion
 * statement, which takes no parameter.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.db.commons.dao.SchemaVersionDAO;
import com.teltavo.db.commons.dto.SchemaVersionDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;

public class SchemaVersionDAOImpl extends BaseDAO implements SchemaVersionDAO {
	@Inject
	public SchemaVersionDAOImpl(SqlMapClient client) {
		super(client);
	}

	public SchemaVersionDTO getSchemaVersion() throws SQLException {
		return (SchemaVersionDTO) client.queryForObject("schemaversion.getSchemaVersion");
	}
}
