/*
 * Reads and writes currency records through a CurrencyDAO, turns each stored row into a Currency
 * value, and logs every SQLException before wrapping it in a DataException. Saves go through the
 * inherited template. A single save is wrapped into a one-element set, and the set save inserts
 * only the currencies whose ISO code is not already stored. Lookups by ISO code ask
 * CurrencyFactory first and fall back to the table. Lookups by numeric id use an in-memory id map
 * that is filled from the whole table on first use and emptied by clearCaches.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyFactory;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public final class CurrencyManager extends AbstractDataManagerUnencryptedTxTemplate<Currency> 
{
    private static final Logger LOG = Logger.getLogger(CurrencyManager.class);

    private final CurrencyDAO currencyDAO_;
    /**
     * Maps numeric currency id to Currency and is written only by getById. Only clearCaches
     * empties it, so rows added to the table after the bulk load are reached through the per-id
     * fallback in getById.
     */
    private final Map<Integer,Currency> idCurrencyMap = new HashMap<Integer,Currency>();
        
    @Inject
    private CurrencyManager(SqlMapClientProvider provider, CurrencyDAO currencyDAO)
    {
        super(provider);
        
        currencyDAO_ = currencyDAO;
    }
    
    public void clearCaches()
    {
        idCurrencyMap.clear();
    }

    @Override
    protected void executeSaveSet(Set<? extends Currency> currencies, String username, boolean activeTransaction)
    {
        try
        {
            // Existing ISO codes are filtered out first, so a currency already in the table is not
            // rewritten even if its description differs. For example, with USD and EUR stored,
            // saving {USD, GBP} writes only GBP.
            Set<Currency> s = getCurrenciesNotInTable(currencies);
            for (Currency c : s)
            {
                saveCurrencyWithoutCheck(c);
                LOG.debug("Currency " + c.getID() + " saved to database");
            }
        }
        catch(SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error saving Currencies", e);
        }
    }

    @Override
    protected void executeSave(Currency currency, String username, boolean activeTransaction)
    {
        // The TreeSet relies on Currency's natural ordering. The single currency is sent through
        // the inherited saveSet rather than being saved directly here.
        Set<Currency> s = new TreeSet<Currency>();
        s.add(currency);
        saveSet(s, username, activeTransaction);
    }

    public Set<Currency> getSet()
    {
        // Builds each Currency with its constructor, not CurrencyFactory. The TreeSet keeps them
        // in natural order, and the caller gets a view that cannot be modified.
        Set<Currency> currencies = new TreeSet<Currency>();
        List<CurrencyDTO> currencyDtos = null;
        
        try
        {        
            currencyDtos = currencyDAO_.findAll();            
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error getting Currencies", e);
        }

        for (CurrencyDTO cdto : currencyDtos)
        {
            currencies.add(new Currency(cdto.getIsoCode(), cdto.getDescription()));
        }
        return Collections.unmodifiableSet(currencies);
    }

    protected Map<String, Currency> getAsMap()
    {
        // Keyed by ISO code, so if two rows shared a code, the later one in the DAO result would
        // replace the earlier one.
        Map<String, Currency> currencies = new HashMap<String, Currency>();
        List<CurrencyDTO> currencyDtos = null;
        
        try
        {        
            currencyDtos = currencyDAO_.findAll();            
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error getting Currencies", e);
        }

        for (CurrencyDTO cdto : currencyDtos)
        {
            currencies.put(cdto.getIsoCode(), new Currency(cdto.getIsoCode(), cdto.getDescription()));
        }
        return Collections.unmodifiableMap(currencies);
    }

    protected Map<String, CurrencyDTO> getCurrencyDTOMap()
    {
        // Uses the same ISO-code keying as getAsMap but returns the stored DTOs themselves, so
        // callers get every DTO field, not just code and description.
        Map<String, CurrencyDTO> currencies = new HashMap<String, CurrencyDTO>();
        List<CurrencyDTO> currencyDtos = null;
        
        try
        {        
            currencyDtos = currencyDAO_.findAll();            
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error getting Currencies", e);
        }

        for (CurrencyDTO cdto : currencyDtos)
        {
            currencies.put(cdto.getIsoCode(), cdto);
        }
        return Collections.unmodifiableMap(currencies);
    }

    public Currency get(String currencyCode)
    {
        // Codes the factory already knows are answered without a database query, with a null
        // description passed to the factory. Only unknown codes reach findByIsoCode.
        if(CurrencyFactory.currencyCodeExists(currencyCode))
        {
            return CurrencyFactory.getCurrency(currencyCode, null);
        }

        CurrencyDTO dto = null;
        try
        {
            dto = currencyDAO_.findByIsoCode(currencyCode);
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error retrieving Currency", e);
        }
        
        if (dto != null)
        {            
            return CurrencyFactory.getCurrency(dto.getIsoCode(), dto.getDescription());
        }
        // Returns null when neither the factory nor the table knows the code.
        return null;
    }
    
    public Currency getById(Integer id)
    {
        try
        {
            // The first call loads every row into the map. If the table is empty, the map stays
            // empty and every call repeats findAll.
            if (idCurrencyMap.isEmpty())
            {
                for(CurrencyDTO dto : currencyDAO_.findAll())
                {
                    Currency cur = CurrencyFactory.getCurrency(dto.getIsoCode(), dto.getDescription());
                    idCurrencyMap.put(dto.getCurrencyId(), cur);
                }
            }
            
            Currency cur = idCurrencyMap.get(id);
        
            if (cur != null)
            {
                return cur;
            }

            // A miss after the bulk load, for example id 7 added to the table later, is fetched
            // with findById(7) and cached, so the next lookup for 7 is served from the map. An id
            // with no row returns null and is not cached.
            CurrencyDTO dto = null;
        
            dto = currencyDAO_.findById(id);        
            if (dto == null) return null;
            
            cur = CurrencyFactory.getCurrency(dto.getIsoCode(), dto.getDescription());
            idCurrencyMap.put(id, cur);
        
            return cur;
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error retrieving Currency", e);
        }
    }
    
    private void saveCurrencyWithoutCheck(Currency currency)
    {
        CurrencyDTO currDto = new CurrencyDTO();
        currDto.setIsoCode(currency.getID());
        currDto.setDescription(currency.getDescription());
        try
        {
            currencyDAO_.saveOrUpdate(currDto);
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error saving Currency", e);
        }
    }

    private Set<Currency> getCurrenciesNotInTable(Set<? extends Currency> currencies) throws SQLException
    {
        // Does one findAll and compares the stored ISO codes with each input's getID. The result
        // is a new TreeSet, so the caller's set is not changed.
        Set<Currency> s = new TreeSet<Currency>();

        List<CurrencyDTO> currencyDtos = currencyDAO_.findAll();
        
        Set<String> ids = new TreeSet<String>();
        for (CurrencyDTO cdto : currencyDtos)
        {
            ids.add(cdto.getIsoCode());
        }
        
        for (Currency c : currencies)
        {
            if (!ids.contains(c.getID())) s.add(c);
        }
        return s;
    }
}
