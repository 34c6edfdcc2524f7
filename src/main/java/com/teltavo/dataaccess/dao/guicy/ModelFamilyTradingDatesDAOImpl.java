/*
 * Records the trading dates present for model families through "modelfamilytradingdates"
 * statements. saveOrUpdate inserts only when findById on the DTO's key finds nothing, so an
 * existing entry is left unchanged. findDatesPresent passes the family name and a date range in
 * one map. deleteModelFamily removes entries by family name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ModelFamilyTradingDatesDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ModelFamilyTradingDatesDTO;
import com.teltavo.dataaccess.key.ModelFamilyTradingDatesKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Implementation of the ModelFamilyTradingDatesDAO
 * 
 *
 */
public class ModelFamilyTradingDatesDAOImpl extends BaseDAO implements ModelFamilyTradingDatesDAO {

    /**
     * Parameter keys for the date range in findDatesPresent; the name key is written inline.
     */
    private static final String END_DATE = "endDate";
    private static final String START_DATE = "startDate";

    /**
     * Should be used for Injection only
     * 
     * @param client
     */
    @Inject
    public ModelFamilyTradingDatesDAOImpl(SqlMapClient client) {
        super(client);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public ModelFamilyTradingDatesDTO saveOrUpdate(ModelFamilyTradingDatesDTO model) throws SQLException {
        // The DTO's own key decides existence, so only key fields matter for the insert check.
        ModelFamilyTradingDatesDTO existing = findById(model.toKey());
        // Insert only: a matching entry is kept as stored, and the caller's model is returned
        // either way.
        if (existing == null) {
            client.insert("modelfamilytradingdates.save", model);
        }
        return model;
    }

    @Override
    public int delete(ModelFamilyTradingDatesKey id) throws SQLException {
        return client.delete("modelfamilytradingdates.delete", id);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ModelFamilyTradingDatesDTO findById(ModelFamilyTradingDatesKey id) throws SQLException {
        return (ModelFamilyTradingDatesDTO) client.queryForObject("modelfamilytradingdates.findById", id);
    }

    @Override
    public List<ModelFamilyTradingDatesDTO> findAll() throws SQLException {
        return client.queryForList("modelfamilytradingdates.findAll");
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<LocalDate> findDatesPresent(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
        // The three values travel under the keys name, startDate and endDate, which the statement
        // must use.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put(START_DATE, startDate);
        params.put(END_DATE, endDate);

        return client.queryForList("modelfamilytradingdates.findDatesPresent", params);
    }

    @Override
    public int deleteModelFamily(String modelFamilyName) throws SQLException {
        // Deletes by family name rather than by the composite key that delete takes.
        return client.delete("modelfamilytradingdates.deleteModelFamily", modelFamilyName);
    }

}
