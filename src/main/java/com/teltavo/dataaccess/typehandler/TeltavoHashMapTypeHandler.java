/*
 * Reads a whole result row into a TeltavoHashMap keyed by column name, for stored-procedure
 * results; binding one as a parameter is rejected. The ResultSet reads ignore the column name or
 * index they are given and copy every column of the current row. The map therefore reflects
 * wherever the cursor stands when MyBatis calls the handler.
 */
package com.teltavo.dataaccess.typehandler;

import com.teltavo.dataaccess.resulttype.TeltavoHashMap;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.TypeHandler;

/**
 * A Stored Procedure type HashMap handler.
 */
public class TeltavoHashMapTypeHandler implements TypeHandler<TeltavoHashMap<String, Object>> {
        
    @Override
    public void setParameter(PreparedStatement ps, int i, TeltavoHashMap<String, Object> parameter, JdbcType jdbcType) throws SQLException {            
        // Any mapping that binds this type as a statement parameter fails at runtime rather than
        // writing a value.
        throw new UnsupportedOperationException("You should not use " + TeltavoHashMapTypeHandler.class.getName() + " to setParameters");
    }        
        
    @Override
    public TeltavoHashMap<String, Object> getResult(ResultSet rs, String columnName) throws SQLException {
        return getTeltavoHashMapFromResultSet(rs);
    }

    @Override
    public TeltavoHashMap<String, Object> getResult(CallableStatement cs, int columnIndex) throws SQLException {
        TeltavoHashMap<String, Object> teltavoHashMap = new TeltavoHashMap<String, Object>();            
        // JDBC columns are numbered from 1, so the loop runs from 1 up to and including the column
        // count. The metadata is fetched again on each pass.
        for (int i = 1; cs.getMetaData().getColumnCount() >= i; i++) {                
            teltavoHashMap.put(cs.getMetaData().getColumnName(i), cs.getObject(i));
        }
        return teltavoHashMap;
    }        
       
    @Override
    public TeltavoHashMap<String, Object> getResult(ResultSet rs, int columnIndex) throws SQLException {
        return getTeltavoHashMapFromResultSet(rs);
    }
    
    private TeltavoHashMap<String, Object> getTeltavoHashMapFromResultSet(ResultSet rs) throws SQLException {
        TeltavoHashMap<String, Object> teltavoHashMap = new TeltavoHashMap<String, Object>();
        for (int i = 1; rs.getMetaData().getColumnCount() >= i; i++) {                
            teltavoHashMap.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
        }           
        return teltavoHashMap;    
    }
    
}
