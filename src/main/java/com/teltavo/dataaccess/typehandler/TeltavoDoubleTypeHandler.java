/*
 * Maps Java Double to SQL double for MyBatis. Values with no finite number are stored as NULL, and
 * SQL NULL reads back as Java null.
 */
package com.teltavo.dataaccess.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class TeltavoDoubleTypeHandler extends BaseTypeHandler<Double> {

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i,
			Double parameter, JdbcType jdbcType) throws SQLException {
                // NaN and infinite values are written as NULL
		if (Double.isNaN(parameter) || Double.isInfinite(parameter))
			ps.setNull(i, Types.DOUBLE);
		else
			ps.setDouble(i, parameter);
	}

	@Override
	public Double getNullableResult(ResultSet rs, String columnName) throws SQLException {
		// getDouble returns 0 for SQL NULL, so wasNull is what tells a stored zero from a missing
		// value.
		double value = rs.getDouble(columnName);
		return rs.wasNull() ? null : value;
	}

	@Override
	public Double getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		double value = rs.getDouble(columnIndex);
		return rs.wasNull() ? null : value;
	}

	@Override
	public Double getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		// The same NULL check applies to OUT parameters read through a CallableStatement.
		double value = cs.getDouble(columnIndex);
		return cs.wasNull() ? null : value;
	}
}
