/*
 * Country rows keyed by an integer id, which can also be looked up by description or by two- and
 * three-letter ISO code. Unlike DAOs that query before writing, the choice between insert and
 * update here depends only on whether the DTO's countryId is null. The batch methods queue their
 * statements between startBatch and executeBatch on the client.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CountryDAO;
import com.teltavo.dataaccess.dto.CountryDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class CountryDAOImpl
        extends BaseDAO
        implements CountryDAO {

    @Inject
    public CountryDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public List<CountryDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("country.findAll");
    }

    @Override
    public CountryDTO findById(Integer countryId) throws SQLException {
        return (CountryDTO) clientProvider.get().queryForObject("country.findById", countryId);
    }

    @Override
    public CountryDTO findByDescription(String description) throws SQLException {
        return (CountryDTO) clientProvider.get().queryForObject("country.findByDescription", description);
    }

    @Override
    public CountryDTO findByIsoCountryCode2(String isoCountryCode2) throws SQLException {
        return (CountryDTO) clientProvider.get().queryForObject("country.findByIsoCode2", isoCountryCode2);
    }

    @Override
    public CountryDTO findByIsoCountryCode3(String isoCountryCode3) throws SQLException {
        return (CountryDTO) clientProvider.get().queryForObject("country.findByIsoCode3", isoCountryCode3);
    }

    @Override
    public CountryDTO saveOrUpdate(CountryDTO model) throws SQLException {
        CountryDTO result = null;

        // A null id marks a new row and goes to the save statement. Any non-null id is sent to
        // update, even if no row has that id, and the affected-row count is not checked.
        if(model.getCountryId() == null) {
            clientProvider.get().insert("country.save", model);
            result = model;
        } else {
            clientProvider.get().update("country.update", model);
            result = model;
        }

        return result;
    }

    @Override
    public void saveOrUpdateBatch(List<CountryDTO> dtos) throws SQLException {
        // The batch is sent only when executeBatch is reached; an exception inside the loop leaves
        // it unsent from this method.
        clientProvider.get().startBatch();
        for(CountryDTO dto: dtos){
            if(dto.getCountryId() == null) {
                // New rows in a batch use the saveBatch statement, not the save statement that the
                // single-row method uses.
                clientProvider.get().insert("country.saveBatch", dto);
            } else {
                clientProvider.get().update("country.update", dto);
            }
        }
        clientProvider.get().executeBatch();
    }

    @Override
    public int delete(Integer countryId) throws SQLException {
        return clientProvider.get().delete("country.delete", countryId);
    }

    @Override
    public void deleteByIsoCode2sInBatch(Set<String> isoCountryCode2s) throws SQLException {
        // Each ISO code in the set becomes one queued delete. An empty set produces an empty
        // batch.
        clientProvider.get().startBatch();
        for (String isoCountryCode2 : isoCountryCode2s) {
            clientProvider.get().delete("country.deleteByIsoCode2", isoCountryCode2);
        }
        clientProvider.get().executeBatch();
    }
}
