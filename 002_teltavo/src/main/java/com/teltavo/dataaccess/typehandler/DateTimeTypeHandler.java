/*
 * Bridges Joda DateTime values and JDBC for MyBatis. Writes send a SQL Server DateTimeOffset,
 * which carries the value's zone offset, when the statement wraps the SQL Server driver's
 * statement, and a plain Timestamp otherwise. Reads always go through getTimestamp, so any stored
 * offset is not carried back and the DateTime is built in the JVM's default zone.
 */
package com.teltavo.dataaccess.typehandler;

import com.microsoft.sqlserver.jdbc.ISQLServerPreparedStatement;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import microsoft.sql.DateTimeOffset;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.joda.time.DateTime;

/**
 * This is used to convert a Joda time DateTime to a Sql Server DateTimeOffset,
 * which provides Time Zone information.
 */
public class DateTimeTypeHandler extends BaseTypeHandler<DateTime> {

	public DateTimeTypeHandler() {

	}

	@Override
	public void setNonNullParameter(PreparedStatement ps, int i, DateTime parameter,
			JdbcType jdbcType) throws SQLException {

		// isWrapperFor looks through connection-pool wrappers, so a pooled SQL Server statement
		// still takes the offset path.
		if (ps.isWrapperFor(ISQLServerPreparedStatement.class)) {
			// For sqlServer datetimeoffset
			Timestamp d = new Timestamp(parameter.getMillis());
			// The offset comes from the Gregorian calendar's time zone, which is the DateTime's
			// own zone; the instant comes from the epoch milliseconds in the Timestamp.
			DateTimeOffset dtoffset = DateTimeOffset.valueOf(d, parameter.toGregorianCalendar());
			ps.setObject(i, dtoffset);

		} else {
			// Only the instant survives here; the DateTime's zone is dropped.
			Timestamp d = new Timestamp(parameter.getMillis());
			ps.setTimestamp(i, d);
		}

	}

	@Override
	public DateTime getNullableResult(ResultSet rs, String columnName) throws SQLException {
		Timestamp sqlTS = rs.getTimestamp(columnName);
		// wasNull must be asked after the get call, since getTimestamp returns null for SQL NULL
		// and only then reports it.
		return rs.wasNull() ? null : new DateTime(sqlTS);
	}

	@Override
	public DateTime getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
		Timestamp sqlTS = rs.getTimestamp(columnIndex);
		return rs.wasNull() ? null : new DateTime(sqlTS);
	}

	@Override
	public DateTime getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
		Timestamp sqlTS = cs.getTimestamp(columnIndex);
		return cs.wasNull() ? null : new DateTime(sqlTS);
	}

}
