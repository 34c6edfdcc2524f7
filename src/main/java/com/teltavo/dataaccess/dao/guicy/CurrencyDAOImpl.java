/*
 * Currency rows keyed by an integer id, which can also be found by ISO code. saveOrUpdate inserts
 * when the DTO has no id and updates otherwise, without querying first. The array form of
 * insertBatch turns parallel arrays into DTOs and passes them to the list form, which queues one
 * saveBatch insert per DTO.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Implementation of the Currency Data Access Object interface.
 */
public class CurrencyDAOImpl
        extends BaseDAO
        implements CurrencyDAO {

    @Inject
    public CurrencyDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public CurrencyDTO saveOrUpdate(CurrencyDTO model) throws SQLException {
        CurrencyDTO result = null;

        // A null currencyId is the only sign of a new row; a set id always leads to an update.
        if (model.getCurrencyId() == null) {
            clientProvider.get().insert("currency.save", model);
            result = model;

        } else {
            clientProvider.get().update("currency.update", model);
            result = model;
        }

        return result;
    }

    @Override
    public void insertBatch(List<CurrencyDTO> dtos) throws SQLException {
        // Every DTO is inserted, whatever its id, using the saveBatch statement inside one client
        // batch that is sent at executeBatch.
        clientProvider.get().startBatch();
        for(CurrencyDTO dto: dtos){
            clientProvider.get().insert("currency.saveBatch", dto);
        }
        clientProvider.get().executeBatch();

    }

    @Override
    public int delete(Integer currencyId) throws SQLException {
        return clientProvider.get().delete("currency.delete", currencyId);
    }

    @Override
    public CurrencyDTO findById(Integer currencyId) throws SQLException {
        return (CurrencyDTO) clientProvider.get().queryForObject("currency.findById", currencyId);
    }

    @Override
    public List<CurrencyDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("currency.findAll");
    }

    @Override
    public CurrencyDTO findByIsoCode(String isoCode) throws SQLException {
        return (CurrencyDTO) clientProvider.get().queryForObject("currency.findByIsoCode", isoCode);
    }

    @Override
    public void insertBatch(String[] isoCodes, LocalDate[] startDates, LocalDate[] endDates) throws SQLException {
        // The isoCodes array alone sets how many DTOs are built, and it must not be null.
        List<CurrencyDTO> currencyDTOs = new ArrayList<CurrencyDTO>(isoCodes.length);
        for(int i = 0; i < isoCodes.length; i++){
            CurrencyDTO dto = new CurrencyDTO();
            dto.setIsoCode(isoCodes[i]);
            // Date arrays may be null or shorter than isoCodes; positions they lack leave that
            // DTO's date unset. For example, three codes and one start date give a start date to
            // the first DTO only. Entries beyond the length of isoCodes are ignored.
            if(startDates != null && startDates.length > i) {
                dto.setStartDate(startDates[i]);
            }
            if(endDates != null && endDates.length > i) {
                dto.setEndDate(endDates[i]);
            }
            currencyDTOs.add(dto);
        }
        // Hands the built list to the list overload, so both forms insert through the same batch
        // path.
        insertBatch(currencyDTOs);
    }

}
