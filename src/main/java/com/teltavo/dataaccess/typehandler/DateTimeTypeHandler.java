/*
 * Converts Joda DateTime values to and from JDBC timestamps for MyBatis. Writes pass the instant's
 * epoch milliseconds, and reads build a DateTime from the stored timestamp. The base handler deals
 * with null parameters, so the setter only sees non-null values, and each read checks wasNull.
 */
package com.teltavo.dataaccess.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.joda.time.DateTime;

/**
 * TypeHandler that maps a DateTime to a SQL timestamp, keeping both its date and time element.
 */
public class DateTimeTypeHandler extends  BaseTypeHandler<DateTime> {
    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, DateTime parameter, JdbcType jdbcType) throws SQLException {
        // Only the millisecond instant is stored; the DateTime's time zone is not written.
        Timestamp d = new Timestamp(parameter.getMillis());
        ps.setTimestamp(i, d);
    }

    @Override
    public DateTime getNullableResult(ResultSet rs, String columnName) throws SQLException {
        Timestamp sqlTS = rs.getTimestamp(columnName);
        // wasNull is only meaningful after the get call, so a SQL NULL column yields null rather
        // than a DateTime.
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
