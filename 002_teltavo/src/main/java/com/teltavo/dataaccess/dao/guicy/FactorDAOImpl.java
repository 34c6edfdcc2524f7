/*
 * Stores and reads factor records through named statements on the SqlMapClient injected via
 * BaseDAO. saveOrUpdate treats a record without an id as an upsert keyed on model name plus factor
 * name. It looks for an existing row first, inserts when none is found, and otherwise copies the
 * found id onto the caller's object and falls through to the update. The other methods hand their
 * argument straight to one delete or query statement, and insertBatch sends its inserts between
 * startBatch and executeBatch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.FactorDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.FactorDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FactorDAOImpl extends BaseDAO implements FactorDAO {

    @Inject
    public FactorDAOImpl(final SqlMapClient client) {
        super(client);
    }

    /**
     * Annotated to take the RETRY action on a unique-key exception, which fits the
     * lookup-then-insert sequence below.
     */
    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public FactorDTO saveOrUpdate(final FactorDTO value) throws SQLException {
        // A null id means the caller does not know whether the row exists, so the natural key
        // (model name, factor name) chooses between insert and update; a non-null id skips the
        // lookup and goes straight to the update.
        if (value.getFactorId() == null) {
            FactorDTO existent = findByModelNameAndName(value.getModelName(), value.getName());

            if (existent == null) {
                client.insert("factor.save", value);
                // Returning here keeps a freshly inserted object from also being sent to the
                // update statement below.
                return value;
            } else {
                // The caller's object is mutated with the stored id, so the shared update below
                // targets the row found by name and the caller sees that id afterwards.
                value.setFactorId(existent.getFactorId());
            }
        }

        client.update("factor.update", value);
        return value;
    }

    @Override
    public int delete(final Integer key) throws SQLException {
        return client.delete("factor.delete", key);
    }

    @Override
    public int deleteByModelName(final String modelName) throws SQLException {
        return client.delete("factor.deleteByModelName", modelName);
    }

    @Override
    public int deleteFactorsWithNoOccurrence(final String name) throws SQLException {
        return client.delete("factor.deleteFactorsWithNoOccurrence", name);
    }

    @Override
    public FactorDTO findById(final Integer key) throws SQLException {
        return (FactorDTO) client.queryForObject("factor.findById", key);
    }

    @Override
    public List<FactorDTO> findAll() throws SQLException {
        return client.queryForList("factor.findAll");
    }

    @Override
    public List<FactorDTO> findAllByModelName(final String modelName) throws SQLException {
        return client.queryForList("factor.findAllByModelName", modelName);
    }

    @Override
    public List<FactorDTO> findByColumnDisplayName(final String columnDisplayName) throws SQLException {
        return client.queryForList("factor.findByColumnDisplayName", columnDisplayName);
    }

    @Override
    public FactorDTO findByModelNameAndName(final String modelName, final String name) throws SQLException {
        // Add Model Name and Factor Name in order to map the sql
        // parameters
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("modelName", modelName);
        params.put("name", name);

        // A null result means no factor has this model and name pair, which saveOrUpdate treats as
        // the signal to insert.
        return (FactorDTO) client.queryForObject("factor.findByModelNameAndName", params);
    }

    @Override
    public void insertBatch(List<FactorDTO> factorList) throws SQLException {
        // startBatch must come before the inserts and executeBatch after them; an empty list still
        // calls both with nothing in between, and an exception in the loop leaves executeBatch
        // uncalled.
        client.startBatch();

        for (FactorDTO newFactor : factorList) {
            client.insert("factor.saveBatch", newFactor);
        }

        client.executeBatch();
    }

    @Override
    public List<String> findAllNames() throws SQLException {
        return client.queryForList("factor.findAllNames");
    }
}
