package com.teltavo.dataaccess.typehandler;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.joda.time.LocalDate;

/**
 * TypeHandler that maps a LocalDate to a SQL date (day only, no time or zone).
 */
public class LocalDateTypeHandler extends BaseTypeHandler<LocalDate> {
    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, LocalDate parameter, JdbcType jdbcType) throws SQLException {
        // Built from the ISO text (yyyy-mm-dd), so the default time zone cannot shift the day.
        ps.setDate(i, Date.valueOf(parameter.toString()));
    }

    @Override
    public LocalDate getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return toLocalDate(rs.getDate(columnName));
    }

    @Override
    public LocalDate getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return toLocalDate(rs.getDate(columnIndex));
    }

    @Override
    public LocalDate getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return toLocalDate(cs.getDate(columnIndex));
    }

    private static LocalDate toLocalDate(Date sqlDate) {
        // The fields of the date (year, month, day) are read as they are, without a zone shift.
        return sqlDate == null ? null : LocalDate.fromDateFields(sqlDate);
    }
}
