/*
 * Turns the current row of a result into a TeltavoHashMap keyed by column name, for MyBatis result
 * mapping. Both ResultSet overloads ignore the column they are given and copy every column of the
 * row through one shared helper. The CallableStatement overload repeats the same loop against the
 * statement's metadata. Binding parameters is not supported.
 */
package com.teltavo.dataaccess.typehandler;

import com.teltavo.dataaccess.resulttype.TeltavoHashMap;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;

/**
 * A TypeHandler for MyBatis/iBatis that creates a TeltavoHashMap instead of the
 * default HashMap.
 */
public class TeltavoHashMapTypeHandler implements TypeHandler<TeltavoHashMap<String, Object>> {

    @Override
    public void setParameter(PreparedStatement ps, int i, TeltavoHashMap<String, Object> parameter, JdbcType jdbcType)
            throws SQLException {
        // The handler only builds maps from results; any attempt to bind a map as a parameter
        // fails at once rather than writing something partial.
        throw new UnsupportedOperationException("You should not use " + TeltavoHashMapTypeHandler.class.getName() + " to setParameters");
    }

    @Override
    public TeltavoHashMap<String, Object> getResult(ResultSet rs, String columnName) throws SQLException {
        // The column name is not used; the whole current row becomes the map.
        return getTeltavoHashMapFromResultSet(rs);
    }

    @Override
    public TeltavoHashMap<String, Object> getResult(CallableStatement cs, int columnIndex) throws SQLException {
        TeltavoHashMap<String, Object> teltavoHashMap = new TeltavoHashMap<String, Object>();
        ResultSetMetaData metaData = cs.getMetaData();
        int colCount = metaData.getColumnCount();
        // JDBC columns are 1-based, so the loop runs from 1 up to and including colCount; with
        // three columns it reads 1, 2 and 3.
        for (int i = 1; colCount >= i; i++) {
            // Keys are the metadata column names, not the labels, and each value is whatever
            // getObject returns for that column.
            teltavoHashMap.put(metaData.getColumnName(i), cs.getObject(i));
        }
        return teltavoHashMap;
    }

    @Override
    public TeltavoHashMap<String, Object> getResult(ResultSet rs, int columnIndex) throws SQLException {
        // The column index is not used either; the whole row is returned.
        return getTeltavoHashMapFromResultSet(rs);
    }

    private TeltavoHashMap<String, Object> getTeltavoHashMapFromResultSet(ResultSet rs) throws SQLException {
        TeltavoHashMap<String, Object> teltavoHashMap = new TeltavoHashMap<String, Object>();
        ResultSetMetaData metaData = rs.getMetaData();
        int colCount = metaData.getColumnCount();
        for (int i = 1; colCount >= i; i++) {
            teltavoHashMap.put(metaData.getColumnName(i), rs.getObject(i));
        }
        return teltavoHashMap;
    }

}
