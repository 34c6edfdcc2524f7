/*
 * Generic create, read and delete contract over DTO type D and identifier type I, which many DAO
 * interfaces here extend.
 */
package com.teltavo.dataaccess.dao;

import java.sql.SQLException;
import java.util.List;

public interface IBaseDAO<D, I> {
    public D saveOrUpdate(D dto) throws SQLException;

    public int delete(I id) throws SQLException;

    public D findById(I id) throws SQLException;

    public List<D> findAll() throws SQLException;
}
