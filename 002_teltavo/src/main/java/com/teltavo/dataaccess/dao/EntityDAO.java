package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.EntityDTO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Represents an data-access object to manage {@linkplain EntityDTO entity}.
 */
public interface EntityDAO extends IBaseDAO<EntityDTO, Integer> {

    /**
     * Lookup by name, next to the Integer-id lookup inherited from IBaseDAO.
     */
    public abstract EntityDTO findByName(String name) throws SQLException;

    /**
     * Overload of delete taking the DTO rather than its Integer id.
     */
    public abstract int delete(final EntityDTO entityDTO) throws SQLException;

    /**
     * Returns a Collection, so no ordering is promised by the signature.
     */
    public Collection<String> findAllNames() throws SQLException;

    /**
     * For each name in the given input that exist in the database, it will be added to the output List
     * in the same order. <br/>
     * Example:<br/>
     * Input = {A, B, C}<br/>
     * Output = {B, C}, knowing that B and C exist in the table, but A does not.
     */
    public List<String> exist(Set<String> entityNames) throws SQLException;
}
