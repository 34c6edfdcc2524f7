/*
 * Reads and writes attributes that hold one value per country on a date, stored as named columns
 * of the MARKET_COUNTRY table type. Every read goes through getAttributes. It checks the name
 * against the column directory, then either loads the stored values in the date range and groups
 * them by name and date (FULL), or builds value-less headers from the column's recorded occurrence
 * dates (any other ResultType). A save checks the "country" name prefix and creates or updates the
 * column's directory entry. It then records the date occurrence and the tags, and batch-writes
 * values typed as Double or String according to the unit type. Country objects for loaded values
 * are resolved through CountryManager and its cache.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataCountryColumnDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataCountryColumnDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.table.MarketCountryDataTableConfiguration;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.country.Country;
import com.teltavo.model.country.CountryAttribute;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Holds no cache of its own; the managers and DAO it is given do the storage work.
 */
public class CountryAttributeManager extends AbstractDataManagerUnencryptedTxTemplate<CountryAttribute<?>> implements IDataManagerGet<CountryAttribute<?>>, IDataManagerCacheAware {

    private static final Logger LOG = Logger.getLogger(CountryAttributeManager.class);
    
    private final DataColumnDirectoryManager dataColumnDirMgr;
    private final DataColumnOccurrenceManager dataColumnOccurrenceMgr;
    private final CountryManager countryMgr;
    private final TagManager tagMgr;
    private final DataCountryColumnDAO dataCountryColumnDAO;
    
    @Inject
    protected CountryAttributeManager(SqlMapClientProvider provider, DataTableDirectoryManager dataTableDirMgr, DataColumnDirectoryManager dataColumnDirMgr, 
            DataColumnOccurrenceManager dataColumnOccurrenceMgr, CountryManager currencyMgr, TagManager tagMgr, CountryManager countryMgr, DataCountryColumnDAO dataCountryColumnDAO) 
    {
        super(provider);
        this.dataColumnDirMgr = dataColumnDirMgr;
        this.dataColumnOccurrenceMgr = dataColumnOccurrenceMgr;
        this.tagMgr = tagMgr;
        this.dataCountryColumnDAO = dataCountryColumnDAO;
        this.countryMgr = countryMgr;
    }

    /**
     * Only the column directory manager's cache is cleared; CountryManager's country map and
     * TagManager are left as they are.
     */
    @Override
    public void clearCaches() 
    {
        this.dataColumnDirMgr.clearCaches();
    }
    
    /**
     * A null name means every attribute. Each name from getNames is read in turn and merged into
     * one sorted set, so the number of queries grows with the number of country columns.
     */
    @Override
    public SortedSet<CountryAttribute<?>> getSet(String attributeName, LocalDate startDate, LocalDate endDate, ResultType type, String username) 
    {
        if (attributeName != null) {
            return this.getAttributes(attributeName, startDate, endDate, type, username);
        } else {
            SortedSet<CountryAttribute<?>> attributes = new TreeSet<CountryAttribute<?>>();
            Set<String> countryAttributeNames = this.getNames();
            for (String countryAttName : countryAttributeNames) {
                attributes.addAll(this.getAttributes(countryAttName, startDate, endDate, type, username));
            }
            return attributes;
        }
    }

    /**
     * Reads one date by passing it as both ends of the range. More than one result is an error,
     * and no result yields null.
     */
    public CountryAttribute<?> get(String attributeName, LocalDate date, ResultType resultType, String username) 
    {
        Set<CountryAttribute<?>> attributes = this.getAttributes(attributeName, date, date, resultType, username);
        if (attributes.size() > 1) {
            throw new DataException("database returned more than 1 instance of country attribute: " + attributeName + "for date:" + date);
        }
        else if (attributes.size() <= 0) {
            return null;
        }
        else {
            return attributes.iterator().next();
        }
    }

    /**
     * Re-reads the header's name and date with FULL results, so the returned attribute carries its
     * per-country values. Headers from getHeaderAttributes are built with empty maps. An empty
     * result gives null, and more than one result is logged and rejected.
     */
    @Override
    public CountryAttribute<?> getFromHeader(CountryAttribute<?> attributeHeader, String username) 
    {
        Set<CountryAttribute<?>> attributes = this.getSet(attributeHeader.getName(), attributeHeader.getDate(), attributeHeader.getDate(), ResultType.FULL, username);
        if (attributes.isEmpty()) {
            return null;
        } else if (attributes.size() > 1) {
            LOG.error("getFromHeader for country attribute name " + attributeHeader.getName() + " and date " + attributeHeader.getDate() + " returned " + attributes.size() + " results.");
            throw new DataException("Unable to get a unique country attribute from the header");
        } else {
            return attributes.iterator().next();
        }
    }

    /**
     * Never throws for an unknown name. A null name returns the occurrence dates of the whole
     * MARKET_COUNTRY table type, and a name that fails validation returns an empty set.
     */
    @Override
    public SortedSet<LocalDate> getDatesPresent(String attributeName, LocalDate startDate, LocalDate endDate, String userId) 
    {
        try {
            if (attributeName == null) {
                //get all dates for the table
                return this.dataColumnOccurrenceMgr.getOccurrencesByTableType(DataTableType.MARKET_COUNTRY, startDate, endDate);
            } else {
                //check if the attributeName is valid
                if (super.validateAttributeName(attributeName, DataTableType.MARKET_COUNTRY, this.dataColumnDirMgr)) {
                    return this.dataColumnOccurrenceMgr.getOccurrencesByColumnName(attributeName, startDate, endDate);
                } else {
                    return new TreeSet<LocalDate>();
                }
            }
        }
        catch (SQLException ex) {
            LOG.error("Error getting dates", ex);
            throw new DataException("Error getting dates", ex);
        }
    }

    /**
     * Collects display names of every directory column under MARKET_COUNTRY into a TreeSet, so the
     * result is sorted and duplicate names collapse to one.
     */
    @Override
    public SortedSet<String> getNames() 
    {
        try {
            SortedSet<String> names = new TreeSet<String>();
            List<DataColumnDirectoryDTO> dtos = this.dataColumnDirMgr.getDataColumnsByTableType(DataTableType.MARKET_COUNTRY);
            for (DataColumnDirectoryDTO dto : dtos) {
                names.add(dto.getColumnDisplayName());
            }
            return names;
        }
        catch (SQLException ex) {
            LOG.error("Error getting country attribute names." + ex.getMessage(), ex);
            throw new DataException("Error getting country attribute names." + ex.getMessage(), ex);
        }
    }

    /**
     * Reads each tagged name over the range with the given ResultType and merges the results into
     * one sorted set; a tag with no names gives an empty set.
     */
    @Override
    public SortedSet<CountryAttribute<?>> getSetForTag(Tag tag, LocalDate startDate, LocalDate endDate, ResultType type, String username) {
        SortedSet<CountryAttribute<?>> attributes = new TreeSet<CountryAttribute<?>>();
        for (String name : this.getNamesForTag(tag)) {
            attributes.addAll(this.getAttributes(name, startDate, endDate, type, username));
        }
        return attributes;
    }

    /**
     * The tag lookup is limited to the MARKET_COUNTRY table type, so names carrying the same tag
     * under other table types are not returned.
     */
    @Override
    public SortedSet<String> getNamesForTag(Tag tag) 
    {
        try {
            List<DataTableType> assetTypes = new ArrayList<DataTableType>();
            assetTypes.add(DataTableType.MARKET_COUNTRY);
            return this.tagMgr.getAttributeNamesByTag(tag.getName(), assetTypes);
        }
        catch (SQLException ex) {
            LOG.error("Error getting country attribute names for tag " + tag.getName(), ex);
            throw new DataException("Error getting country attribute names for tag " + tag.getName(), ex);
        }
    }

    /**
     * Tags are looked up by name alone, with no table type filter; SQL errors surface as
     * DataException.
     */
    @Override
    public Set<Tag> getTagsForName(String name) 
    {
        try {
            return this.tagMgr.getAttributeTags(name);
        }
        catch (SQLException ex) {
            LOG.error("Error getting tags for country attribute name " + name, ex);
            throw new DataException("Error getting country attribute names for tag " + name, ex);
        }
    }
    
    /**
     * Saves one attribute at a time through executeSave with the same transaction flag. An
     * exception on one attribute ends the loop, so later attributes in the set are not saved.
     */
    @Override
    protected void executeSaveSet(Set<? extends CountryAttribute<?>> countryAttributes, String username, boolean activeTransaction) 
    {
        if (countryAttributes.isEmpty()) {
            return;
        }
        for (CountryAttribute<?> countryAttribute : countryAttributes) {
            this.executeSave(countryAttribute, username, activeTransaction);
        }
    }

    /**
     * Steps run in a fixed order. The prefix check comes before anything is written, then the
     * directory entry, the date occurrence and the tags, and only then the values. A null
     * attribute is skipped, but only after the username check has passed.
     */
    @Override
    protected void executeSave(CountryAttribute<?> countryAttribute, String username, boolean activeTransaction) 
    {  
        Preconditions.checkNotNull(username, "username cannot be null");
        Preconditions.checkNotNull(activeTransaction, "activeTransaction cannot be null");
        
        if (countryAttribute == null) {
            return;
        }
        // The unit type is read once and chooses both the value class used for the cast and the
        // DTO type.
        UnitType unitType = countryAttribute.getUnitType();
        try {
            //CountryAttribute 
            this.validateCountryAttribute(countryAttribute);
            this.createCountryAttributeColumn(countryAttribute, username);
            this.dataColumnOccurrenceMgr.addOccurrence(countryAttribute.getName(), countryAttribute.getDate());
            this.tagMgr.saveAttributeTags(countryAttribute, username, activeTransaction);
            
            //CountryAttribute Values
            if (UnitType.DOUBLE_UNITS.contains(unitType)) 
            {
                // Double-valued units produce one DTO per country; the DAO receives the name and
                // date together with the whole list in one batch.
                List<DataCountryColumnDTO<Double>> dtos = this.getDataCountryColumnDTOs(CountryAttribute.cast(countryAttribute, Double.class));
                this.dataCountryColumnDAO.saveOrReplaceColumnBatch(countryAttribute.getName(), countryAttribute.getDate(), dtos);
            }
            else if (UnitType.STRING_UNITS.contains(unitType)) 
            {
                // String-valued units follow the same path with String DTOs.
                List<DataCountryColumnDTO<String>> dtos = this.getDataCountryColumnDTOs(CountryAttribute.cast(countryAttribute, String.class));
                this.dataCountryColumnDAO.saveOrReplaceColumnBatch(countryAttribute.getName(), countryAttribute.getDate(), dtos);
            }
            else
            {
                // A unit type that is in neither set is rejected here, after the directory entry,
                // occurrence and tags from the earlier steps have already been written.
                LOG.error("ERROR: country attribute: " + countryAttribute + " has data type:" + unitType + " not supported.");
                throw new DataException("ERROR: country attribute: " + countryAttribute + " has data type:" + unitType + " not supported.");
            }
        }
        catch (IllegalArgumentException iae)
        {
            // validateCountryAttribute signals a bad prefix with IllegalArgumentException, which
            // is logged and rethrown as DataException with an "incorrect prefix" reason.
            LOG.error("Cannot save country attribute: [" + countryAttribute.getName() + "] because it does not have the proper prefixed name.", iae);
            throw new DataException("ERROR saving country attribute: " + countryAttribute.getName() + ".\nReason: incorrect prefix", iae);
        } 
        catch (SQLException sqlex)
        {
            // SQL errors from any step, directory, occurrence, tags or values, are logged and
            // rethrown as unchecked DataException carrying the driver's message.
            LOG.error("ERROR saving country attribute: " + countryAttribute.getName() + ".\nReason: " + sqlex.getMessage(), sqlex);
            throw new DataException("ERROR saving country attribute: " + countryAttribute.getName() + ".\nReason: " + sqlex.getMessage(), sqlex);
        }
    }

    /**
     * Builds one DTO per map entry. Each DTO carries the attribute's name and date, the value, and
     * the country's two-letter ISO code as its key. For example, an attribute holding three
     * countries yields three DTOs that share name and date. An empty map yields an empty list.
     */
    private <V> List<DataCountryColumnDTO<V>> getDataCountryColumnDTOs(CountryAttribute<V> countryAttribute)
    {
        List<DataCountryColumnDTO<V>> dtos = new ArrayList<DataCountryColumnDTO<V>>();
        for (Map.Entry<Country,V> entry : countryAttribute.entrySet())
        {
            Country country = entry.getKey();
            DataCountryColumnDTO<V> dataCountryColumnDTO = new DataCountryColumnDTO<V>();
            // set value
            dataCountryColumnDTO.setValue(entry.getValue());
            // set column display name
            dataCountryColumnDTO.setColumnDisplayName(countryAttribute.getName());
            // set observation date
            dataCountryColumnDTO.setDate(countryAttribute.getDate());
            // set country object "natural id" properties
            dataCountryColumnDTO.setIsoCountryCode2(country.getIsoCountryCode2());
            // set done... add to list
            dtos.add(dataCountryColumnDTO);
        }
        return dtos;
    }
    
    /**
     * A null name is rejected as an internal error because getSet and getSetForTag resolve names
     * before calling here. A name that fails directory validation gives an empty set instead of an
     * exception.
     */
    private SortedSet<CountryAttribute<?>> getAttributes(String attributeName, LocalDate startDate, LocalDate endDate, ResultType type, String username) 
    {
        if (attributeName == null)
        {
            throw new DataException("Internal Error, attributeName cannot be null.");
        }
        
        SortedSet<CountryAttribute<?>> attributes = null;
        try 
        {
            if (super.validateAttributeName(attributeName, DataTableType.MARKET_COUNTRY, this.dataColumnDirMgr)) 
            {
                if (type.equals(ResultType.FULL)) {
                    List<DataCountryColumnDTO<?>> dtos = this.dataCountryColumnDAO.findAllByDateRange(attributeName, startDate, endDate);
                    for (DataCountryColumnDTO<?> dto : dtos) {
                        // Each row is stamped with the requested name, so every row that
                        // getFullAttributes groups by display name and date uses the same name.
                        dto.setColumnDisplayName(attributeName);
                    }
                    attributes = this.getFullAttributes(dtos);
                } else {// HEADER
                    // The header path reads no values. The directory entry supplies the
                    // description and unit type, and each recorded occurrence date in the range
                    // becomes one empty attribute.
                    DataColumnDirectoryDTO dto = this.dataColumnDirMgr.getDataColumnByName(attributeName);
                    SortedSet<LocalDate> dates = this.dataColumnOccurrenceMgr.getOccurrencesByColumnName(attributeName, startDate, endDate);
                    attributes = this.getHeaderAttributes(dto, dates);
                }
            } else {
                attributes = new TreeSet<CountryAttribute<?>>();
            }
            return attributes;
        }
        catch (SQLException ex) {
            LOG.error("Error getting country attributes", ex);
            throw new DataException("Error getting country attributes", ex);
        }
    }
    
    /**
     * Groups rows by the pair of display name and date. For example, rows for one name on two
     * dates, with 3 and 2 countries, form two groups of 3 and 2 rows, which later become two
     * attributes.
     */
    private SortedSet<CountryAttribute<?>> getFullAttributes(List<DataCountryColumnDTO<?>> dtos) throws SQLException
    {
        Map<Pair<String, LocalDate>, List<DataCountryColumnDTO<?>>> results = Maps.newHashMap();
        for (DataCountryColumnDTO<?> dto : dtos) {
            String name = dto.getColumnDisplayName();
            LocalDate date = dto.getDate();
            Pair<String, LocalDate> key = new Pair<>(name, date);
            List<DataCountryColumnDTO<?>> sublist = results.get(key);
            if (sublist == null) {
                sublist = new ArrayList<>();
                results.put(key, sublist);
            }
            sublist.add(dto);
        }
        return getFullAttributes(results);
    }

    /**
     * For each name and date group, looks up the directory entry and the tags, picks Double or
     * String from the unit type, and fills a new attribute with that group's rows. Groups whose
     * unit type is in neither set are left out of the result. Each group costs one directory
     * lookup and one tag lookup.
     */
    private SortedSet<CountryAttribute<?>> getFullAttributes(Map<Pair<String, LocalDate>, List<DataCountryColumnDTO<?>>> results) throws SQLException 
    {
        SortedSet<CountryAttribute<?>> attributes = new TreeSet<CountryAttribute<?>>();
        for (Map.Entry<Pair<String, LocalDate>, List<DataCountryColumnDTO<?>>> entry : results.entrySet()) {
            String name = entry.getKey().getFirst();
            LocalDate date = entry.getKey().getSecond();
            List<DataCountryColumnDTO<?>> data = entry.getValue();
            // The description falls back to an empty string when no directory entry is found.
            String desc = "";
            DataColumnDirectoryDTO dataColumnInfo = this.dataColumnDirMgr.getDataColumnByName(name);
            if (dataColumnInfo != null) {
                desc = dataColumnInfo.getColumnDescription();
            }
            Set<Tag> tags = this.tagMgr.getAttributeTags(name);
            UnitType unit = UnitType.fromName(dataColumnInfo.getUnitTypeName());
            if (UnitType.DOUBLE_UNITS.contains(unit)) {
                CountryAttribute<Double> countryAttribute = CountryAttribute.getInstance(name, desc, date, unit, new HashMap<>(), tags, Double.class);
                attributes.add(this.getFullAttribute(data, countryAttribute));
            }
            else if (UnitType.STRING_UNITS.contains(unit)) {
                CountryAttribute<String> countryAttribute = CountryAttribute.getInstance(name, desc, date, unit, new HashMap<>(), tags, String.class);
                attributes.add(this.getFullAttribute(data, countryAttribute));
            }
        }
        return attributes;
    }
    
    /**
     * Resolves each row's two-letter ISO code through CountryManager, which checks its cache and
     * then the database. The value is cast unchecked to V, so the caller's choice of Double or
     * String must match what the rows hold.
     */
    private <V>CountryAttribute<V> getFullAttribute(List<DataCountryColumnDTO<?>> dtos, CountryAttribute<V> countryAttribute) {
        for (DataCountryColumnDTO<?> dto : dtos) {
            Country country = this.countryMgr.getByIsoCountryCode(dto.getIsoCountryCode2());
            countryAttribute.put(country, (V)dto.getCountryValue());
        }
        return countryAttribute;
    }
    
    /**
     * Tags and unit type are looked up once and shared by every date. Each date gets its own
     * header with an empty value map, so three dates give three headers. A unit type in neither
     * set yields an empty result.
     */
    private SortedSet<CountryAttribute<?>> getHeaderAttributes(DataColumnDirectoryDTO dto, SortedSet<LocalDate> dates) throws SQLException
    {
        Set<Tag> tags = this.tagMgr.getAttributeTags(dto.getColumnDisplayName());
        UnitType unitType = UnitType.fromName(dto.getUnitTypeName());
        SortedSet<CountryAttribute<?>> attributes = new TreeSet<CountryAttribute<?>>();
        for (LocalDate date : dates) {
            CountryAttribute<?> header = null;
            if (UnitType.DOUBLE_UNITS.contains(unitType)) {
                header = CountryAttribute.getInstance(dto.getColumnDisplayName(), dto.getColumnDescription(), date, unitType, new HashMap<Country, Double>(), tags, Double.class);
            }
            else if (UnitType.STRING_UNITS.contains(unitType)) {
                header = CountryAttribute.getInstance(dto.getColumnDisplayName(), dto.getColumnDescription(), date, unitType, new HashMap<Country, String>(), tags, String.class);
            }
            if (header != null) {
                attributes.add(header);
            }
        }
        return attributes;
    }

    /**
     * Accepts only names whose prefix, as extracted by AttributeUtils, equals "country". Any other
     * prefix throws IllegalArgumentException, which executeSave turns into DataException.
     */
    private void validateCountryAttribute(CountryAttribute<?> countryAttribute) throws SQLException 
    {
        String attributeName = countryAttribute.getName();
        String attributePrefix = AttributeUtils.getAttributePrefix(attributeName);
        if (!attributePrefix.equals("country")) {
            throw new IllegalArgumentException("Invalid prefix for country attribute name: " + attributeName);
        }
    }

    /**
     * A name with no directory entry gets a new column with no encryption, using its description
     * and unit type. An existing entry only has its description updated from the attribute, and
     * its unit type is not touched here.
     */
    private <V>void createCountryAttributeColumn(CountryAttribute<V> countryAttribute, String username) throws SQLException 
    {
        DataColumnDirectoryDTO dto = this.dataColumnDirMgr.getDataColumnByName(countryAttribute.getName());
        if (dto == null)
        {
            LOG.debug("creating CountryAttribute column " + countryAttribute.getName());
            // A fresh MARKET_COUNTRY table configuration is built for each new column.
            DataTableConfiguration tableConfig = new MarketCountryDataTableConfiguration();
            this.dataColumnDirMgr.createDataColumn(tableConfig, countryAttribute.getName(), countryAttribute.getDescription(), countryAttribute.getUnitType(), EncryptionType.NONE);
        }
        else
        {
            this.dataColumnDirMgr.updateDataColumn(countryAttribute.getDescription(), dto);
        }
    }

}
