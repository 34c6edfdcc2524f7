/*
 * Keeps an in-memory map of countries, keyed by two-letter ISO code, in front of CountryDAO.
 * Readers load the whole table into the map when it is empty. Single lookups also fall back to the
 * database for codes not yet cached and add what they find. Saves refresh the map, write only
 * countries whose code is absent, and put those into the map before writing, so a failed write
 * clears the map and the next read reloads it. Deletes run inside a transaction of their own
 * unless the caller says one is active, and they then drop the codes from the map.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.CountryDAO;
import com.teltavo.dataaccess.dto.CountryDTO;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.country.Country;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public final class CountryManager extends AbstractDataManagerUnencryptedTxTemplate<Country> {

    private static final Logger LOG = Logger.getLogger(CountryManager.class);
    
    private final CountryDAO countryDAO;
    /**
     * Cache keyed by two-letter ISO code. An empty map is treated as not loaded, so while the
     * table itself is empty every read reloads it from the database.
     */
    private final Map<String, Country> countryMap = new HashMap<String, Country>();
    
    @Inject
    private CountryManager(SqlMapClientProvider provider, CountryDAO countryDAO) {
        super(provider);
        this.countryDAO = countryDAO;
    }

    public void clearCaches() {
        this.countryMap.clear();
    }
    
    /**
     * The database read happens before the clear, so a failed query throws DataException and
     * leaves the existing cache as it was.
     */
    public void refreshCache()
    {
        List<CountryDTO> countryDTOs = null;
        try {
            countryDTOs = countryDAO.findAll();
        } catch (SQLException e) {
            LOG.error("Error getting Countries from database", e);
            throw new DataException("Error getting Countries from database", e);
        }
        
        // Clear and update cache
        this.clearCaches();
        for (CountryDTO countryDTO : countryDTOs)
        {
            Country country = new Country(countryDTO.getIsoCountryCode2(), countryDTO.getIsoCountryCode3(), countryDTO.getDescription(), countryDTO.getGmtOffset());
            countryMap.put(countryDTO.getIsoCountryCode2(), country);
        }
    }
    
    /**
     * Returns a new TreeSet of the cached countries, ordered by Country's own ordering, so changes
     * to the result do not reach the cache.
     */
    public SortedSet<Country> getSet()
    {
        if( countryMap.isEmpty() ) refreshCache();
        return new TreeSet<Country>(countryMap.values());
    }

    /**
     * Cache hits return at once. A miss queries the database, caches a row that is found and
     * returns it. A code found in neither place returns null and caches nothing, so each later
     * lookup of that code queries the database again.
     */
    public Country getByIsoCountryCode(String isoCountryCode)
    {
        if( countryMap.isEmpty() ) refreshCache();
        Country country = countryMap.get(isoCountryCode);
        if( country != null ) return country;

        // Failed to find country in cache... go to database
        CountryDTO dto = null;
        try {
            dto = countryDAO.findByIsoCountryCode2(isoCountryCode);
        } catch (SQLException e) {
            LOG.error("Error retrieving Country with iso code:" + isoCountryCode, e);
            throw new DataException("Error retrieving Country with iso code:" + isoCountryCode, e);
        }
        
        if( dto != null )
        {
            country = new Country(dto.getIsoCountryCode2(), dto.getIsoCountryCode3(), dto.getDescription(), dto.getGmtOffset());
            // The country is cached under the requested code, not under the code stored in the
            // row.
            countryMap.put(isoCountryCode, country);
            return country;
        }

        // Failed to find country in database
        return null;
    }

    /**
     * The returned view is read-only but live, so it reflects later refreshes, additions and
     * removals.
     */
    protected Map<String,Country> getAsMap()
    {
        if( countryMap.isEmpty() ) refreshCache();
        return Collections.unmodifiableMap(countryMap);
    }
    
    /**
     * Wraps the single code in a set and uses the batch delete.
     */
    public void delete(String isoCountryCode, String username, boolean activeTransaction)
    {
        delete(Sets.newHashSet(isoCountryCode), username, activeTransaction);
    }
    
    /**
     * Without an active transaction, the delete runs between start and commit, and endTransaction
     * always runs in the finally block. A BatchUpdateException is logged and rethrown, then caught
     * with every other SQLException and turned into DataException. Cache entries are removed only
     * after the database delete returns, because every failure path throws before the loop below.
     */
    public void delete(Set<String> isoCountryCodes, String username, boolean activeTransaction)
    {
        try {
            if (!activeTransaction) 
            {
                LOG.debug("Transaction started for save method (implicit transaction begun, no explicit transaction present)");
                try {
                    super.client.startTransaction();
                    deleteByIsoCountryCodes(isoCountryCodes);
                    super.client.commitTransaction();
                    LOG.debug("Transaction committed");
                } 
                catch (BatchUpdateException e) {
                    super.logBatchUpdateException(e);
                    throw e;
                } 
                finally {
                    super.client.endTransaction();
                    LOG.debug("Transaction ended");
                }
            }
            else
            {
                LOG.debug("Transaction present for save method (performing no implicit transaction operations)");
                deleteByIsoCountryCodes(isoCountryCodes);
            }
        } catch (SQLException e) {
            LOG.error("Unable to complete delete by country iso code\n" + nextMessage(e), e);
            throw new DataException("Unable to complete delete by country iso code\n" + nextMessage(e), e);
        }

        for (String isoCountryCode : isoCountryCodes) {
            countryMap.remove(isoCountryCode);
        }
    }

    /**
     * Prefers the message of the next chained SQLException when one exists, otherwise uses this
     * exception's own message.
     */
    private static String nextMessage(SQLException e)
    {
        SQLException next = e.getNextException();
        return next != null ? next.getMessage() : e.getMessage();
    }

    private void deleteByIsoCountryCodes(Set<String> isoCountryCodes) throws SQLException 
    {
        countryDAO.deleteByIsoCode2sInBatch(isoCountryCodes);
    }
    
    @Override
    protected void executeSave(Country country, String username, boolean activeTransaction) 
    {
        // A single country is saved through the set path, so it gets the same new-only filtering.
        this.executeSaveSet(Sets.newHashSet(country), username, activeTransaction);
    }
    
    /**
     * Only countries whose code is not in the refreshed table are written; a country whose code
     * already exists is not updated even if its other fields differ. On failure the cache is
     * cleared, because getCountriesNotInTable has already put the unsaved countries into it.
     */
    @Override
    protected void executeSaveSet(Set<? extends Country> countries, String username, boolean activeTransaction) 
    {
        Set<Country> ctries = this.getCountriesNotInTable(countries);
        List<CountryDTO> dtos = new ArrayList<CountryDTO>();
    //  change country objects into country DTO Objects and save
        for (Country country : ctries)
        {
            CountryDTO countryDTO = new CountryDTO();
            countryDTO.setIsoCountryCode2(country.getIsoCountryCode2());
            countryDTO.setIsoCountryCode3(country.getIsoCountryCode3());
            countryDTO.setDescription(country.getDescription());
            countryDTO.setGmtOffset(country.getGmtOffset());
            dtos.add(countryDTO);
            LOG.info("Country " + country.getIsoCountryCode2() + " " + country.getDescription() + " to be saved into database");
        }
        try {
            countryDAO.saveOrUpdateBatch(dtos);
        }catch (SQLException e) {
            LOG.error("Error saving Countries in a batch.\n" + nextMessage(e), e);
            this.clearCaches();
            throw new DataException("Error saving Countries in a batch", e);
        }
    }

    
    /**
     * Refreshes from the database first, so the check runs against the current table rather than a
     * stale cache. For example, saving US and FR when only US exists returns just FR and adds FR
     * to the map before it is written.
     */
    private Set<Country> getCountriesNotInTable(Set<? extends Country> countries)
    {
        refreshCache();
        
        Set<Country> newCountries = new HashSet<Country>();
        
        // Countries missing from the refreshed cache are new; cache them as well
        for( Country country : countries )
        {
            if( !this.countryMap.containsKey(country.getIsoCountryCode2()) )
            {
                newCountries.add(country);      // Queue country to be saved into database
                this.countryMap.put(country.getIsoCountryCode2(), country);
            }
        }
        
        return newCountries;
    }
    
}
