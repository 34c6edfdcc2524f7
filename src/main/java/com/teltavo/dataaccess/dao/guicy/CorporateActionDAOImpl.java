/*
 * Corporate action rows, keyed by primary symbol, date and sequence number, read and written
 * through statements in the corporateaction namespace. Query methods put their arguments into a
 * map whose keys the mapped statements read by name. saveOrUpdate checks for an existing row
 * before choosing insert or update. saveBatch instead calls the insert-only save for each DTO,
 * wrapped by SQLBatchStrategy calls that must run in a fixed order: beforeSave, save, afterSave
 * for each item, then afterAll once.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CorporateActionDAO;
import com.teltavo.dataaccess.dto.CorporateActionDTO;
import com.teltavo.dataaccess.key.CorporateActionKey;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class CorporateActionDAOImpl
        extends BaseDAO
        implements CorporateActionDAO {

    /**
     * The chunk size handed to every SQLBatchStrategy built in saveBatch.
     */
    private static final int BATCH_CHUNK_SIZE = 1000;

    @Inject
    public CorporateActionDAOImpl(SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    @Override
    public CorporateActionDTO saveOrUpdate(CorporateActionDTO model) throws SQLException {
        // All three key parts are copied from the model, so two actions on the same symbol and
        // date differ only by sequence number.
        CorporateActionKey corporateActionKey = new CorporateActionKey();
        corporateActionKey.setPrimarySymbol(model.getPrimarySymbol());
        corporateActionKey.setDate(model.getDate());
        corporateActionKey.setSequenceNumber(model.getSequenceNumber());

        // When findById finds no row for the full key, the model is inserted; otherwise the
        // matching row is updated.
        if (findById(corporateActionKey) == null) {
            clientProvider.get().insert("corporateaction.save", model);
        } else {
            clientProvider.get().update("corporateaction.update", model);
        }

        return model;
    }

    @Override
    public int delete(CorporateActionKey corporateActionKey) throws SQLException {
        return clientProvider.get().delete("corporateaction.delete", corporateActionKey);
    }

    @Override
    public CorporateActionDTO findById(CorporateActionKey corporateActionKey) throws SQLException {
        return (CorporateActionDTO) clientProvider.get().queryForObject("corporateaction.findById", corporateActionKey);
    }

    @Override
    public List<CorporateActionDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("corporateaction.findAll");
    }

    @Override
    public List<CorporateActionDTO> findAllByDate(LocalDate date) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(2);
        // The key "date" must match the parameter name used by the findAllByDate statement.
        params.put("date", date);
        return clientProvider.get().queryForList("corporateaction.findAllByDate", params);
    }

    @Override
    public List<CorporateActionDTO> findAllDynamic(String primarySymbol, LocalDate startDate,
                                                   LocalDate endDate)
            throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(2);
        // Each argument is stored as given, including null. How a null symbol or bound is treated
        // is decided by the findAllDynamic statement.
        params.put("primarySymbol", primarySymbol);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return clientProvider.get().queryForList("corporateaction.findAllDynamic", params);
    }

    @Override
    public List<CorporateActionDTO> findAllByAssetsAndDateRange(Set<String> primarySymbols,
                                                                LocalDate startDate, LocalDate endDate)
            throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(2);
        // The whole set is stored under a single key, so the statement receives the collection
        // itself rather than one value per symbol.
        params.put("primarySymbols", primarySymbols);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        return clientProvider.get().queryForList("corporateaction.findAllByAssetsAndDateRange", params);
    }

    @Override
    public void saveBatch(List<CorporateActionDTO> CorporateActionDTOs) throws SQLException {

        // A new strategy is built on each call, with the current client and this class's name, so
        // no batching state carries over between saveBatch calls.
        SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, clientProvider.get(),
                this.getClass().getName());
        for (CorporateActionDTO currLoadCA : CorporateActionDTOs) {

            // beforeSave must come before each insert and afterSave after it; the strategy is
            // driven only through these calls.
            batcher.beforeSave();

            // Uses the insert-only save rather than saveOrUpdate, so no lookup is made per item
            // and existing keys are not turned into updates.
            save(currLoadCA);

            batcher.afterSave();
        }

        // afterAll runs once, only after the loop finishes. An exception from any save skips it,
        // along with the remaining items.
        batcher.afterAll();
    }

    /**
     * Inserts the model directly, with no findById check, and returns the same instance.
     */
    public CorporateActionDTO save(CorporateActionDTO model) throws SQLException {
        CorporateActionKey corporateActionKey = new CorporateActionKey();
        corporateActionKey.setPrimarySymbol(model.getPrimarySymbol());
        corporateActionKey.setDate(model.getDate());
        corporateActionKey.setSequenceNumber(model.getSequenceNumber());

        clientProvider.get().insert("corporateaction.save", model);

        return model;
    }
}
