/*
 * Stores and reads per-asset attribute values for a date in tables that a data column directory
 * describes. Single attributes go through the DAOs; same-date sets are grouped by table and
 * bulk-written, by CSV COPY into a merged temporary table on PostgreSQL or by batched insert and
 * update statements on SQL Server. Directory columns, assets and new currencies are created before
 * values are written. Reads issue one SELECT per table and date, chunked when a restricting asset
 * set is small, and rebuild typed attributes, unscrambling encrypted values. System properties set
 * limits at construction, and an optional cache of existing asset/date rows serves the save paths.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.AppUserDAO;
import com.teltavo.dataaccess.dao.DataAssetColumnDAO;
import com.teltavo.dataaccess.dao.DataAssetDAO;
import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.CurrencyDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.table.CompositeConstituentsAssetDataTableConfiguration;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.table.DataTableConfigurationFactory;
import com.teltavo.datacontroller.internal.util.AssetUtil;
import com.teltavo.datacontroller.internal.util.ConnectionUtil;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataBaseType;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.utils.CacheMap;
import com.teltavo.utils.JodaDateUtils;
import com.teltavo.utils.Pair;
import com.teltavo.utils.encrypt.DigestUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.dbcp.DelegatingConnection;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

/**
 * The protected execute methods override hooks of AbstractDataManagerEncryptedTxTemplate, while
 * the public get methods serve reads; instances come from Guice through the private injected
 * constructor, and the cache, flags and tuning limits below belong to each instance.
 */
public final class AttributeManager extends AbstractDataManagerEncryptedTxTemplate<Attribute<?>>
    implements IDataManagerAssetGet<Attribute<?>>, IDataManagerCacheAware
{
	private static final Logger LOG = Logger.getLogger(AttributeManager.class);


	// These may all be overridden at runtime via system properties.
	// _Use at own risk_!
    private static final int DEFAULT_BATCH_SIZE          = 50;
    /**
     * Largest restrictSet that is still read with chunked IN-list queries; a bigger set makes
     * getColumnNameToValuesMap read every row of the date and filter the rows in memory instead.
     */
    private static final int DEFAULT_MAX_RESTRICT_SIZE   = 2050;
    /**
     * Largest number of primary symbols bound into one IN-list query; e.g. a restrictSet of 1500
     * assets is read as one chunk of 1045 symbols followed by one of 455.
     */
    private static final int DEFAULT_RETRIEVE_CHUNK_SIZE = 1045;

    /**
     * Field separator of the CSV stream fed to PostgreSQL COPY; resolveCurrencyIds also searches
     * for it to find where a currency id marker ends.
     */
    private static final String CSV_FILE_DELIMITER = "|";
    /**
     * Quote character for COPY; it has to match the QUOTE option built in bulkInsertToTemp and is
     * the character quoteFormatForPostgresCopy escapes inside values.
     */
    private static final char   BULK_COPY_QUOTE_CHAR = '\'';
    /**
     * Escape character for COPY, declared as ESCAPE in bulkInsertToTemp; inside a quoted value it
     * precedes each quote and each escape character.
     */
    private static final char   BULK_COPY_ESCAPE_CHAR = '@';
    /**
     * Written before a currency id that the currency table does not hold yet; the id follows the
     * dash, and resolveCurrencyIds swaps the pair for the numeric id once the currencies are
     * saved.
     */
    private static final String DUMMY_STRING = "DUMMY_STRING-";
    /**
     * Unquoted text that COPY reads as SQL NULL; a real string value equal to it is quoted on the
     * PostgreSQL path so it loads as text.
     */
    private static final String POSTGRES_CSV_NULL_STRING = "NULL";
    /**
     * Log format for cache lookups: hit or miss label, table display name and date.
     */
    private static final String DACACHE_TMPL = "DataAsset CACHE %s - table '%s' for date '%s'";

    /**
     * SQL Server update for one asset row: the SET list comes from buildSSParameterizedUpdateSql,
     * then the primary symbol and the date are bound last; TABLOCK asks SQL Server for a
     * table-level lock on each statement.
     */
    private static final String UPD_SQL_TEMPL =
            "UPDATE %s WITH (TABLOCK) SET %s where asset_id=(SELECT asset_id FROM asset WHERE primary_symbol=?) and dt=?;";
    /**
     * Insert-select that turns the primary symbol, bound as the last parameter, into asset_id by
     * reading the asset table; when no asset has that symbol the statement inserts no row.
     */
    private static final String INS_TARG =
            "INSERT INTO %s (%s) SELECT a.asset_id, %s FROM asset a WHERE a.primary_symbol = %s;";

    /**
     * Per-attribute lookups such as physical column name, currency column, table id and display
     * name go through dataColumnDirMgr.getDataColumnByName, keyed by the attribute's display name.
     */
    private final DataTableDirectoryManager dataTableDirMgr;
    private final DataColumnDirectoryManager dataColumnDirMgr;
    private final DataColumnOccurrenceManager dataColumnOccurrenceMgr;
    private final AssetManager assetMgr;
    private final CurrencyManager currencyMgr;
    private final TagManager tagMgr;
    private final DataAssetDAO dataAssetDAO;
    private final DataAssetColumnDAO dataAssetColumnDAO;
    private final AppUserDAO appUserDAO;
    private final DataTableConfigurationFactory dataTableConfigurationFactory;

    /**
     * Data asset cache is used for optimization.
     */
    private final transient CacheMap<Pair<String, LocalDate>, List<DataAssetDTO>> dataAssetCache = new CacheMap<Pair<String, LocalDate>, List<DataAssetDTO>>(9125);
    /**
     * Set only from the dataAssetCache system property; when false the cache is never read or
     * filled, though the bulk save paths still remove entries from it after each table.
     */
    private boolean dataAssetCacheEnabled;

    /**
     * When enabled, the columns being saved are not nullified before upload,
     * so existing data, if present, is not overwritten.
     */
    private boolean skipNullifyColumnsEnabled;

    /* These parameters may be overridden at runtime via system properties */
    private int maxNumberSQLStatementsPerBatch = DEFAULT_BATCH_SIZE;
    /**
     * Compared with restrictSet.size() in getColumnNameToValuesMap; a set of exactly this size
     * still takes the chunked path.
     */
    private int maxRestrictSize = DEFAULT_MAX_RESTRICT_SIZE;
    /**
     * Read once at construction; getColumnNameToValuesMap takes the smaller of this and the
     * restrictSet size as the chunk size.
     */
    private int retrieveChunkSize = DEFAULT_RETRIEVE_CHUNK_SIZE;

    /**
     * Constructs a new AttributeManager.
     */
    @Inject
    private AttributeManager(
            final SqlMapClientProvider provider,
            final DataTableDirectoryManager dataTableDirMgr,
            final DataColumnDirectoryManager dataColumnDirMgr,
            final DataColumnOccurrenceManager dataColumnOccurrenceMgr,
            final CurrencyManager currencyMgr,
            final TagManager tagMgr,
            final AssetManager assetManager,
            final DataAssetDAO dataAssetDAO,
            final DataAssetColumnDAO dataAssetColumnDAO,
            final AppUserDAO appUserDAO,
            final ModelDirectoryDAO modelDirDAO,
            final DataTableConfigurationFactory dataTableConfigurationFactory)
    {
        super(provider);
        this.dataTableDirMgr = dataTableDirMgr;
        this.dataColumnDirMgr = dataColumnDirMgr;
        this.dataColumnOccurrenceMgr = dataColumnOccurrenceMgr;
        this.currencyMgr = currencyMgr;
        this.tagMgr = tagMgr;
        this.assetMgr = assetManager;
        this.dataAssetDAO = dataAssetDAO;
        this.dataAssetColumnDAO = dataAssetColumnDAO;
        this.appUserDAO = appUserDAO;

        // Copies the system property overrides into the flags and limits; it uses none of the
        // injected collaborators, so it can run before dataTableConfigurationFactory is assigned.
        fineTuneKnobsAndDials();

        this.dataTableConfigurationFactory = dataTableConfigurationFactory;
    }

    @Override
    public void clearCaches()
    {
        // Asks the column directory and asset managers to clear their caches, then empties the
        // local asset/date row cache, so later lookups here go back to those managers and the DAO.
        dataColumnDirMgr.clearCaches();
        assetMgr.clearCaches();
        dataAssetCache.clear();
    }

    @Override
    protected void executeSave(final Attribute<?> attribute, final boolean updateOnly, final String username,
            final boolean activeTransaction, final EncryptionType encryption)
    {
        // Single-attribute path: asset/date rows are written by insertDataAssetRecords and values
        // by the column DAO, not by the bulk writers used for sets.
        saveAttribute(attribute, updateOnly, username, activeTransaction, encryption);
    }

    @Override
    protected void executeSaveSet(final Set<? extends Attribute<?>> attributes, final String username,
            final boolean activeTransaction, final EncryptionType encryption, final Set<String> sparseAttributesNames)
    {
        // An empty set returns before any table configuration lookup or database work.
        if (attributes.isEmpty())
        {
            return;
        }
        SetMultimap<DataTableConfiguration, Attribute<?>> tableConfigurationMap;
        try
        {
            // Each attribute is mapped to the table configuration the factory picks for it and the
            // user; attributes with equal configurations are then saved together in one bulk pass.
            tableConfigurationMap = groupAttributesByTableConfiguration(attributes, username);
        }
        catch (SQLException e)
        {
            throw new DataException(e);
        }

        // Dates are checked per configuration group in the overload below, so two groups with
        // different dates each pass on their own.
        List<DataTableConfiguration> keySet = obtainOrderedList(tableConfigurationMap.keySet());
        for (DataTableConfiguration config : keySet)
        {
            Set<Attribute<?>> attributeSet = tableConfigurationMap.get(config);
            executeSaveSet(config, attributeSet, username, activeTransaction, encryption, sparseAttributesNames);
        }
    }

    //Order the list so that the composite constituents configurations are saved before the other types.
    private List<DataTableConfiguration> obtainOrderedList(Set<DataTableConfiguration> set)
    {
        List<DataTableConfiguration> retVal = Lists.newArrayList();
        for (DataTableConfiguration config : set)
        {
            if (config instanceof CompositeConstituentsAssetDataTableConfiguration)
            {
                // Adding at index 0 puts composite constituents configurations ahead of the rest,
                // in the reverse of the set's iteration order; the other configurations follow in
                // iteration order.
                retVal.add(0, config);
            }
            else
            {
                retVal.add(config);
            }
        }
        return retVal;
    }

    @Override
    protected void executeSaveSet(final Set<? extends Attribute<?>> attributes, final String username,
            final boolean activeTransaction, final EncryptionType encryption)
    {
        // No sparse attribute names, so every column this call creates is created as not sparse.
        executeSaveSet(attributes, username, activeTransaction, encryption, new HashSet<String>());
    }

    void executeSaveSet(final DataTableConfiguration tableConfig, final Set<? extends Attribute<?>> attributes, final String username,
            final boolean activeTransaction, final EncryptionType encryptions)
    {
        // Same as the sparse-aware overload below with an empty sparse name set.
        executeSaveSet(tableConfig, attributes, username, activeTransaction, encryptions, new HashSet<String>());
    }

    void executeSaveSet(final DataTableConfiguration tableConfig, final Set<? extends Attribute<?>> attributes, final String username,
            final boolean activeTransaction, final EncryptionType encryption, final Set<String> sparseAttributesNames)
    {
        if (attributes.isEmpty())
        {
            return;
        }
        // Rejects nulls and mixed dates before any database work, because the bulk writers bind
        // one date for the whole set.
        validateAllAttributesShouldHaveTheSameDate(attributes);
        try
        {
            // After the check any element gives the shared date.
            Attribute<?> example = attributes.iterator().next();
            LocalDate date = example.getDate();
            Set<String> tables = Sets.newHashSet();
            for (Attribute<?> attribute : attributes)
            {
                // Creates the directory column for a new name or, for a known one, checks that
                // unit and encryption are unchanged and updates its description; a name in
                // sparseAttributesNames gets a sparse column only when it is created here.
                DataColumnDirectoryDTO dto = createDataColumn(tableConfig, attribute, encryption, sparseAttributesNames.contains(attribute.getName()));
                tables.add(dto.getDataTableDisplayName());
            }
            long startTime = System.currentTimeMillis();
            // The union of every attribute's assets is saved first, so each symbol exists in the
            // asset table before the bulk writers resolve asset_id from primary_symbol.
            Set<Asset> assets = getAllAssets(attributes);
            long endTime = System.currentTimeMillis();
            LOG.info("Time to retrieve assets from attributes: " + (endTime - startTime));

            startTime = System.currentTimeMillis();
            assetMgr.saveSet(assets, username, activeTransaction);
            endTime = System.currentTimeMillis();
            LOG.info("Time to save assets: " + (endTime - startTime));

            // With HIDE_VALUE_AND_MEMBERSHIP the rows to write become every asset assetMgr returns
            // for the date, not just those holding values; the union saved above is still what was
            // persisted as assets.
            if (isHidingValueAndMembershipRequired(encryption))
            {
                assets = getAllAssets(date);
            }

            // Values are written before tags, so a failure while writing values leaves this set's
            // tags unsaved.
            insertAttributeValuesMultipleColumns(attributes, assets, username, activeTransaction, encryption);
            for (Attribute<?> attribute : attributes)
            {
                insertAttributeTags(attribute, username, activeTransaction);
            }
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            // SQLException and the IOException from the COPY stream are both logged and rethrown
            // unchecked as DataException.
            throw new DataException("Error saving attributes " + ex.getMessage(), ex);
        }
        catch (IOException ioe)
        {
            LOG.error(ioe.getMessage(), ioe);
            throw new DataException("Error saving attributes " + ioe.getMessage(), ioe);
        }
    }

    @Override
    public void executeDelete(final String name, final LocalDate date, final String username, final boolean activeTransaction)
    {
        try
        {
            // The IllegalArgumentExceptions from removeAttribute's ownership and existence checks
            // pass through unwrapped; only SQLException is turned into DataException.
            removeAttribute(name, date, username);
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error deleting attribute " + name, ex);
        }
    }

    @Override
    public Set<Attribute<?>> getSet(final Set<String> attNames, final LocalDate date, final Set<Asset> restrictSet,
            final String username)
    {
        // A TreeSet, so results come back in Attribute's natural order and attributes comparing
        // equal are kept once.
        SortedSet<Attribute<?>> attributes = new TreeSet<Attribute<?>>();

        Set<String> namesToFetch = attNames;
        // A null name set means every asset attribute name returned by getNames.
        if (namesToFetch == null)
        {
            namesToFetch = getNames();
        }

        try
        {
            Map<String, List<String>> tableColumns = Maps.newHashMap();
            Map<Integer, DataColumnDirectoryDTO> columnDTOs = Maps.newHashMap();
            Map<Integer, String> tableNames = Maps.newHashMap();
            // Names that fail validation or have no directory column are skipped without error.
            for (String attName : namesToFetch)
            {
                if (validateAttributeName(attName, DataTableType.ASSET_TYPES, dataColumnDirMgr))
                {
                    DataColumnDirectoryDTO dto = dataColumnDirMgr.getDataColumnByName(attName);
                    if (dto != null)
                    {
                        columnDTOs.put(dto.getDataColumnId(), dto);
                        // Each table id's name is fetched once, however many requested columns
                        // share that table.
                        if (!tableNames.containsKey(dto.getDataTableId()))
                        {
                            String tableName = dataTableDirMgr.getTableName(dto.getDataTableId());
                            tableNames.put(dto.getDataTableId(), tableName);
                        }
                    }
                }
            }

            // Keeps only column ids with an occurrence on this date, so no SELECT is issued for a
            // table whose requested columns hold nothing that day.
            List<Integer> availableColumns = dataColumnOccurrenceMgr.hasOccurrenceById(columnDTOs.keySet(), date);

            for (Integer columnId : availableColumns)
            {
                DataColumnDirectoryDTO dto = columnDTOs.get(columnId);
                String tableName = tableNames.get(dto.getDataTableId());
                if (!tableColumns.containsKey(tableName))
                {
                    tableColumns.put(tableName, new ArrayList<String>());
                }
                // Column display names are grouped under their physical table name; each group is
                // read with one getBatchSet call.
                tableColumns.get(tableName).add(dto.getColumnDisplayName());
            }

            for (Map.Entry<String, List<String>> entry : tableColumns.entrySet())
            {
                // getBatchSet's precondition throws unless the physical table name contains
                // _asset_.
                attributes.addAll(getBatchSet(entry.getValue(), entry.getKey(), date, restrictSet, username));
            }
            return attributes;
        }
        catch (SQLException ex)
        {
            throw new DataException("SQL error retrieving attribute set", ex);
        }
    }

    public Attribute<?> getAttribute(final String attName, final LocalDate date, final Set<Asset> restrictSet,
            final String username)
    {
        Set<String> namesToFetch = new HashSet<String>();
        try
        {
            // An invalid name returns null before any data query.
            if (!validateAttributeName(attName, DataTableType.ASSET_TYPES, dataColumnDirMgr))
            {
                return null;
            }
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error getting attributes", e);
        }

        namesToFetch.add(attName);
        Set<Attribute<?>> attributes = getSet(namesToFetch, date, restrictSet, username);
        // Null when the column has no occurrence on the date; with an occurrence, an attribute
        // holding no values can still be returned.
        if (attributes.isEmpty())
        {
            return null;
        }
        // Only one name was requested, so the set holds at most that attribute.
        return attributes.iterator().next();
    }

    public Attribute<?> getAttribute(final String attName, final LocalDate date, final String username)
    {
        // A null restrictSet reads every asset row of the date.
        return getAttribute(attName, date, null, username);
    }

    @Override
    public SortedSet<Attribute<?>> getHeaders(final String attributeName, final LocalDate startDate, final LocalDate endDate,
            final String username)
    {
        // With a name, headers come from that column's occurrence dates; with null, the method
        // recurses once per asset attribute name and merges the results.
        if (attributeName != null)
        {
            try
            {
                if (!validateAttributeName(attributeName, DataTableType.ASSET_TYPES, dataColumnDirMgr))
                {
                    // An invalid name gives an empty set rather than an exception.
                    return new TreeSet<Attribute<?>>();
                }
                return getAttributeMap(attributeName, startDate, endDate);
            }
            catch (SQLException ex)
            {
                LOG.error(ex.getMessage(), ex);
                throw new DataException("Error getting attributes", ex);
            }
        }
        else
        {
            SortedSet<Attribute<?>> attributes = new TreeSet<Attribute<?>>();
            Set<String> names = getNames();
            for (String name : names)
            {
                attributes.addAll(getHeaders(name, startDate, endDate, username));
            }
            return attributes;
        }
    }

    @Override
    public Attribute<?> getFromHeader(final Attribute<?> attributeHeader, final Set<Asset> restrictSet, final String username)
    {
        // Values are re-read by the header's name and date; any values already in the header are
        // ignored.
        return getAttribute(attributeHeader.getName(), attributeHeader.getDate(), restrictSet, username);
    }

    @Override
    public SortedSet<LocalDate> getDatesPresent(final String attributeName, final LocalDate startDate,
            final LocalDate endDate, final String username)
    {
        try
        {
            // A null name returns occurrence dates across all asset table types; an invalid name
            // returns an empty set.
            if (attributeName == null)
            {
                return dataColumnOccurrenceMgr.getOccurrencesByTableTypeList(DataTableType.ASSET_TYPES, startDate, endDate);
            }
            else if (!validateAttributeName(attributeName, DataTableType.ASSET_TYPES, dataColumnDirMgr))
            {
                return new TreeSet<LocalDate>();
            }
            else
            {
                return dataColumnOccurrenceMgr.getOccurrencesByColumnName(attributeName, startDate, endDate);
            }
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting dates", ex);
        }
    }

    @Override
    public SortedSet<Attribute<?>> getHeadersForTag(final Tag tag, final LocalDate startDate, final LocalDate endDate,
            final String username)
    {
        try
        {
            SortedSet<Attribute<?>> attributes = new TreeSet<Attribute<?>>();
            // Each tagged name goes through getHeaders, so it contributes one header per
            // occurrence date in the range.
            Set<String> attributeNames = tagMgr.getAttributeNamesByTag(tag.getName(), DataTableType.ASSET_TYPES);
            for (String name : attributeNames)
            {
                attributes.addAll(getHeaders(name, startDate, endDate, username));
            }
            return attributes;
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting attributes for tag " + tag.getName(), ex);
        }
    }

    @Override
    public SortedSet<String> getNames()
    {
        try
        {
            // Display names of all columns in asset-type tables, sorted and de-duplicated by the
            // TreeSet.
            List<DataColumnDirectoryDTO> dtos = dataColumnDirMgr.getDataColumnsByTypeList(DataTableType.ASSET_TYPES);
            SortedSet<String> names = Sets.newTreeSet();
            for (DataColumnDirectoryDTO dto :dtos)
            {
                names.add(dto.getColumnDisplayName());
            }
            return names;
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting attribute names", ex);
        }
    }

    @Override
    public SortedSet<String> getActiveNames(final LocalDate startDate, final LocalDate endDate)
    {
        try
        {
            // Like getNames, but limited to columns the directory manager reports active in the
            // date range.
            List<DataColumnDirectoryDTO> dtos = dataColumnDirMgr.getActiveDataColumnsByTypeList(DataTableType.ASSET_TYPES, startDate, endDate);
            SortedSet<String> names = Sets.newTreeSet();
            for (DataColumnDirectoryDTO dto :dtos)
            {
                names.add(dto.getColumnDisplayName());
            }
            return names;
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting attribute names", ex);
        }
    }

    @Override
    public SortedSet<String> getNamesForTag(final Tag tag)
    {
        try
        {
            // Only names from asset table types are asked for.
            return tagMgr.getAttributeNamesByTag(tag.getName(), DataTableType.ASSET_TYPES);
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting attribute names for tag " + tag.getName(), ex);
        }
    }

    @Override
    public Set<String> getActiveNamesForTag(final Tag tag, final LocalDate startDate, final LocalDate endDate)
    {
        try
        {
            // The tag manager narrows the tagged names to the date range.
            return tagMgr.getAttributeNamesByTag(tag.getName(), DataTableType.ASSET_TYPES, startDate, endDate);
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting attribute names for tag " + tag.getName(), ex);
        }
    }

    @Override
    public Set<Tag> getTagsForName(final String name)
    {
        try
        {
            return tagMgr.getAttributeTags(name);
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting attribute tags for attribute " + name, ex);
        }
    }

    public SortedSet<String> getNamesForUnitType(final UnitType unitType)
    {
        try
        {
            List<DataColumnDirectoryDTO> dtos = dataColumnDirMgr.getDataColumnsByUnitType(unitType);
            SortedSet<String> attributeNames = new TreeSet<String>();
            for (DataColumnDirectoryDTO dto : dtos)
            {
                // Columns of this unit type that live in non-asset tables are left out.
                if (validateAttributeNameDTOs(DataTableType.ASSET_TYPES, dto))
                {
                    attributeNames.add(dto.getColumnDisplayName());
                }
            }
            return attributeNames;
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting attribute names for unit type " + unitType.getName(), ex);
        }
    }

    public Map<String, EncryptionType> areEncrypted(final Set<String> attributeNames)
    {
        Map<String, EncryptionType> map = Maps.newHashMap();
        try
        {
            // One directory query covers all names; each name is then matched case-insensitively
            // against the returned DTOs.
            Set<DataColumnDirectoryDTO> dtos = dataColumnDirMgr.getDataColumnsByDisplayNames(attributeNames);
            for (String name : attributeNames)
            {
                DataColumnDirectoryDTO dto = getByNameFromSet(name, dtos);
                if (dto != null)
                {
                    // The table type name is upper-cased and parsed with DataTableType.valueOf,
                    // which throws IllegalArgumentException for an unknown name; a known type
                    // outside ASSET_TYPES is rejected too.
                    if (!DataTableType.ASSET_TYPES.contains(DataTableType.valueOf(dto.getDataTableTypeName().toUpperCase())))
                    {
                        throw new IllegalArgumentException("["+ name + " ] is not a valid asset attribute");
                    }
                    map.put(name, EncryptionType.fromName(dto.getEncryptionTypeName()));
                }
                else
                {
                    // Names without a directory column map to null, which is distinct from
                    // EncryptionType.NONE.
                    map.put(name, null);
                }
            }
            return map;
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error getting encryption states", e);
        }
    }

    public EncryptionType isEncrypted(final String attributeName)
    {
        try
        {
            // Validation runs first, so a name failing validateAttributeName throws here instead
            // of reaching areEncrypted.
            if (!validateAttributeName(attributeName, DataTableType.ASSET_TYPES, dataColumnDirMgr))
            {
                throw new IllegalArgumentException("["+ attributeName + " ] is not a valid asset attribute");
            }
        }
        catch (SQLException e)
        {
            LOG.error(e.getMessage(), e);
            throw new DataException("Error getting encryption states", e);
        }
        Map<String, EncryptionType> map = areEncrypted(Sets.newHashSet(attributeName));
        return map.get(attributeName);
    }

    public SortedSet<Asset> getAssets(final String attributeName, final LocalDate startDate,
            final LocalDate endDate)
    {
        try
        {
            SortedSet<Asset> assets = Sets.newTreeSet();
            // A name failing validation throws IllegalArgumentException instead of returning an
            // empty set.
            if (!validateAttributeName(attributeName, DataTableType.ASSET_TYPES, dataColumnDirMgr))
            {
                throw new IllegalArgumentException("["+ attributeName + " ] is not a valid asset attribute");
            }
            // The DAO returns symbol and asset type pairs for the date range; each is resolved to
            // an Asset through assetMgr, and the sorted set keeps assets comparing equal once.
            List<AssetDTO> dtos = dataAssetColumnDAO.findAssetsInColumnByDateRange(attributeName, startDate, endDate);
            for (AssetDTO dto : dtos)
            {
                assets.add(assetMgr.getAsset(dto.getPrimarySymbol(), dto.getAssetType()));
            }
            return assets;
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting assets for attribute " + attributeName + " in the time range.", ex);
        }
    }

    /*
     * Not exposed publicly.
     */
    void removeAttribute(final String attributeName, final LocalDate date, final String userId) throws SQLException
    {
        // Checks run in order: non-null name, existing directory column, occurrence on the given
        // date, prefix naming an app user, prefix equal to the caller; any failure throws
        // IllegalArgumentException before anything is removed.
        if (attributeName == null)
        {
            throw new IllegalArgumentException("Attribute name cannot be null");
        }

        if (dataColumnDirMgr.getDataColumnByName(attributeName) == null)
        {
            throw new IllegalArgumentException(String.format("Attribute %s does not exist in database", attributeName));
        }

        // With a date, that date must be one of the column's occurrences; a null date skips the
        // check and removes all occurrences below.
        Set<LocalDate> dates = dataColumnOccurrenceMgr.getOccurrencesByColumnName(attributeName, null, null);
        if (date != null && !dates.contains(date))
        {
            throw new IllegalArgumentException(String.format("Attribute %s does not exist in database for date %s", attributeName, date));
        }

        // The prefix must be an existing app user's name; attributes without such a prefix count
        // as not user defined.
        String attributePrefix = AttributeUtils.getAttributePrefix(attributeName);

        // You can only remove user defined attributes
        if (appUserDAO.findByUsername(attributePrefix) == null)
        {
            throw new IllegalArgumentException("Can only remove user defined attributes");
        }

        // You can only remove your own user defined attributes
        if (!userId.equals(attributePrefix))
        {
            throw new IllegalArgumentException(String.format("Current user id '%s' and user id '%s' in attribute prefix do not match", attributePrefix, userId));
        }

        if (date != null)
        {
            List<DataAssetColumnDTO<Object>> dataAssetColumnDTOs = Lists.newArrayList();

            // The replaceBatch call used for saving is given no rows for this name and date, and
            // the occurrence of the date is dropped afterwards.
            dataAssetColumnDAO.replaceBatch(attributeName, date, dataAssetColumnDTOs);

            /**
             * Remove the occurrence associated with this column and date
             */
            dataColumnOccurrenceMgr.removeOccurrence(attributeName, date);
        }
        else
        {
            // A null date drops every occurrence of the column without any per-date replaceBatch
            // call.
            dataColumnOccurrenceMgr.removeAllOccurrences(attributeName);
        }

        // Re-read after removal: only when no occurrence dates remain are the tag links and the
        // directory column removed; otherwise the column stays for its other dates.
        dates = dataColumnOccurrenceMgr.getOccurrencesByColumnName(attributeName, null, null);

        if (dates.isEmpty())
        {
            /**
             * Remove the tag associations with this attribute
             */
            tagMgr.removeAttributeTags(attributeName, Collections.<Tag> emptySet());

            /**
             * Remove the data_table element entry, column on table
             */
            dataColumnDirMgr.removeTableColumn(attributeName);
        }
        /**
         * Drop the cached data_asset_column info for this attribute
         */
        dataAssetColumnDAO.removeElementFromCacheInfo(attributeName);
    }

    /**
     * Null for a name with no directory column; otherwise a header typed by the column's unit
     * type, paired with the column's encryption type.
     */
    Pair<Attribute<?>, EncryptionType> getSimpleAttributeHeaderPair(final String name) throws SQLException
    {
        DataColumnDirectoryDTO dataColumnDirDTO = dataColumnDirMgr.getDataColumnByName(name);
        if (dataColumnDirDTO == null)
        {
            return null;
        }
        return getSimpleAttributeHeaderFromDataColumnDirectoryDTO(dataColumnDirDTO);
    }

    /**
     * Reads the named columns of one asset table for one date and turns each name into an
     * attribute; the two directory maps supply the physical and currency column names that the
     * query and the parser need.
     */
    @SuppressWarnings("unchecked")
    private SortedSet<Attribute<?>> getBatchSet(final Collection<String> attributeNames, final String tableName,
            final LocalDate date, final Set<Asset> restrictSet, final String username)
    {
        Preconditions.checkNotNull(attributeNames);
        Preconditions.checkNotNull(tableName, "Table name is a required parameter (use DataTableDirectoryManager if unknown)");
        Preconditions.checkNotNull(date, "Date is a required parameter");
        // Ties the method to asset tables, whose rows join to asset and asset_type as the SELECT
        // built in getBatchSqlString expects.
        Preconditions.checkArgument(tableName.contains("_asset_"), "Table name must relate to an asset (_asset_) table");

        // Maps physical column name to its currency column name, null for non-currency columns;
        // getColumnNameToValuesMap counts the non-null ones to size each row and seeds a value
        // list for each key.
        Map<String, String> columnNameToCurrencyColumnNameMap = dataColumnDirMgr.getDataColumnNameToCurrencyColumnNameMap(
                tableName, attributeNames, date);

        // Maps each requested display name to its physical column name, which is also the result
        // set column name keying the values map.
        Map<String, String> columnDisplayNameToColumnNameMap = dataColumnDirMgr.getDataColumnDisplayNameToDataColumnNameMap(
                tableName, attributeNames, date);

        Map<String, List<Pair<Asset, Object>>> columnNameToValuesMap = getColumnNameToValuesMap(attributeNames, tableName,
                date, columnNameToCurrencyColumnNameMap, columnDisplayNameToColumnNameMap, restrictSet, username);

        // Guarded so the per-name lookups and string building are skipped unless debug logging is
        // on.
        if (LOG.isDebugEnabled())
        {
            LOG.debug("DEBUG get batch set");
            LOG.debug("   tableName: " + tableName);
            LOG.debug("   date: " + date);
            LOG.debug("   username: " + username);
            LOG.debug("   attributeNames size: " + attributeNames.size());
            for (String name : attributeNames)
            {
                LOG.debug("     attributeName: " + name);
                LOG.debug("     dataColumnName: " + columnDisplayNameToColumnNameMap.get(name));
                LOG.debug("     currencyColumnName: " + columnNameToCurrencyColumnNameMap.get(columnDisplayNameToColumnNameMap.get(name)));
                if (columnDisplayNameToColumnNameMap.get(name) != null)
                {
                    LOG.debug("     valuesMapSize: " + columnNameToValuesMap.get(columnDisplayNameToColumnNameMap.get(name)).size());
                }
                else
                {
                    LOG.debug("     valuesMapSize: NULL");
                }
            }
        }

        return parseColumnValuesIntoAttributes(attributeNames, columnDisplayNameToColumnNameMap, columnNameToValuesMap,
                date);
    }

    private SortedSet<Attribute<?>> parseColumnValuesIntoAttributes(final Collection<String> attributeNames,
            final Map<String, String> columnDisplayNameToColumnNameMap,
            final Map<String, List<Pair<Asset, Object>>> columnNameToValuesMap, final LocalDate date)
    {
        // iterate through each attribute to parse values
        final DigestUtil digestUtil = new DigestUtil();
        SortedSet<Attribute<?>> attributes = new TreeSet<Attribute<?>>();
        for (String attName : attributeNames)
        {
            // get the simple attribute header to supply properties (type, and name)
            Pair<Attribute<?>, EncryptionType> headerPair = null;
            try
            {
                // Each name gets a fresh header from the directory, so the returned attribute
                // carries that column's unit type and description.
                headerPair = getSimpleAttributeHeaderPair(attName);
            }
            catch (SQLException e)
            {
                throw new DataException(e);
            }

            // Any type other than NONE means stored values were scrambled; attr.getName() here is
            // the directory display name, the same key the save paths pass to the scramble calls.
            boolean isEncrypted = headerPair.getSecond() != EncryptionType.NONE;

            Attribute<Object> attr = (Attribute<Object>) headerPair.getFirst();
            attr.setDate(date);

            // used to instantiate attribute concrete classes for double value, string value, or currency value
            boolean isCurrencyValue = UnitType.CURRENCY_VALUE_UNITS.contains(attr.getUnitType());
            boolean isDoubleValue = UnitType.DOUBLE_UNITS.contains(attr.getUnitType());
            boolean isStringValue = UnitType.STRING_UNITS.contains(attr.getUnitType());

            // iterate over column data for asset data corresponding to this attribute
            List<Pair<Asset, Object>> columnValueList = columnNameToValuesMap.get(columnDisplayNameToColumnNameMap.get(attr.getName()));
            // Encrypted doubles arrive as Long and encrypted strings as byte arrays, matching what
            // the save paths bind for those columns.
            if (isEncrypted)
            {
                for (Pair<Asset, Object> p : columnValueList)
                {
                    if (isDoubleValue)
                    {
                        Double doubleVal = digestUtil.unscrambleDouble((Long) p.getSecond(),
                                p.getFirst().getSymbol(), date, attr.getName());
                        if (doubleVal.isNaN()) // NaN values are skipped
                        {
                            continue;
                        }
                        attr.put(p.getFirst(  ), doubleVal);
                    }
                    else if (isStringValue)
                    {
                        String stringVal = digestUtil.unscrambleString((byte[]) p.getSecond(),
                                p.getFirst().getSymbol(), date, attr.getName());
                        // A null unscrambled string is skipped; others are interned, so equal
                        // strings across assets share one instance.
                        if (stringVal != null)
                        {
                            attr.put(p.getFirst(  ), stringVal.intern());
                        }
                    }
                    else if (isCurrencyValue)
                    {
                        //Currency values are not encrypted under current implementation
                        throw new IllegalStateException("Encrypted CurrencyValue UnitType is not yet supported");
                    }
                }
            }
            else
            {
                // Plain values go in unchanged; currency columns were already combined into
                // CurrencyValue objects by parseResultSet.
                for (Pair<Asset, Object> p : columnValueList)
                {
                    attr.put(p.getFirst(), p.getSecond());
                }
            }
            try
            {
                // Tags are read per attribute, so one tag query runs for each name returned.
                attr.setTags(tagMgr.getAttributeTags(attr.getName()));
            }
            catch (SQLException e)
            {
                throw new DataException(e);
            }
            attributes.add(attr);
        }

        return attributes;
    }

    private Map<String, List<Pair<Asset, Object>>> getColumnNameToValuesMap(Collection<String> attributeNames,
            String tableName, LocalDate date, Map<String, String> columnNameToCurrencyColumnNameMap,
            Map<String, String> columnDisplayNameToColumnNameMap, Set<Asset> restrictSet, String username)
    {
        // Map of dataColumnName, List(Pair(Asset, AttributeValue))
        Map<String, List<Pair<Asset, Object>>> columnNameToValuesMap = Maps.newHashMap();
        // Converted once and bound as parameter 1 of every query below.
        final Date sqlDate = getJavaSqlDate(date);

        // The pair's second flag decides whether the finally block closes the connection; when it
        // is false the connection is left open.
        Pair<Connection, Boolean> connPair = ConnectionUtil.getConnectionPair(client);
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        // determine number of columns in result set
        int numCurrencyColumns = 0;
        // Seeds an empty list for every physical column key, so a column with no non-null values
        // still maps to an empty list.
        for (Map.Entry<String, String> e : columnNameToCurrencyColumnNameMap.entrySet())
        {
            if (e.getValue() != null)
            {
                numCurrencyColumns++;
            }

            if (columnNameToValuesMap.get(e.getKey()) == null)
            {
                // set the map with column name and value list
                columnNameToValuesMap.put(e.getKey(), new ArrayList<Pair<Asset, Object>>());
            }
        }
        // Expected result set width: symbol and asset type, one column per name, plus one per
        // currency column; e.g. three names with one currency column give 6.
        int numColumns = attributeNames.size() + 2 + numCurrencyColumns; // add 2 for primary symbol, asset type

        try
        {
            conn = connPair.getFirst();
            // A non-null restrictSet no larger than maxRestrictSize is read in IN-list chunks; an
            // empty set yields chunk size 0, so no query runs and every list stays empty.
            if (restrictSet != null && restrictSet.size() <= maxRestrictSize)
            {
                // Use smaller JDBC statements for small restrictSet values
                // Assuming that all getBatchSet calls with restrictSet parameters will use the
                // same restrictSet object (contents may vary), the calculations and SQL Statement
                // construction below could be computed once and cached. TODO: address if/when this becomes an issue.
                int chunkSize = Math.min(restrictSet.size(), retrieveChunkSize);
                // One statement with chunkSize symbol parameters is prepared once and re-executed
                // for every chunk, with the date always at parameter 1.
                String sql = getBatchSqlStringPerAsset(tableName, attributeNames, date, chunkSize);
                ps = conn.prepareStatement(sql);
                int counter = 0;
                for (Asset a : restrictSet)
                {
                    ps.setString(2 + counter, a.getSymbol()); // the 1st '?' is for the dt in WHERE clause
                    // When a chunk fills it runs and the counter restarts; e.g. 1500 assets with
                    // chunk size 1045 run one full query here and leave 455 symbols for the
                    // trailing chunk.
                    if (++counter == chunkSize)
                    {
                        // Loop through the asset chunk
                        counter = 0;
                        ps.setDate(1, sqlDate);
                        rs = ps.executeQuery();
                        // The IN list already restricts the symbols, so no restrictSet is passed
                        // for row filtering; parseResultSet closes each result set it reads.
                        parseResultSet(rs, columnNameToValuesMap, columnNameToCurrencyColumnNameMap,
                                numColumns, null);
                    }
                }
                // Unused parameters of the trailing chunk are bound to NULL, which IN never
                // matches; e.g. 455 symbols plus 590 NULLs return rows for only those 455 assets.
                if (counter > 0)
                {
                    // Submit the trailing chunk (counter > 0 && counter < chunkSize)
                    while (counter < chunkSize)
                    {
                        ps.setString(2 + counter++, null);
                    }
                    ps.setDate(1, sqlDate);
                    rs = ps.executeQuery();
                    parseResultSet(rs, columnNameToValuesMap, columnNameToCurrencyColumnNameMap, numColumns,
                            null);
                }
            }
            else
            {
                // This handles the case where restrictSet is null, or contains an excessive number of assets
                String sql = getBatchSqlString(tableName, attributeNames, date);
                // The unrestricted query returns every row of the date with any requested column
                // non-null; a restrictSet, if given, is applied per row in parseResultSet.
                ps = conn.prepareStatement(sql);
                ps.setDate(1, sqlDate);
                rs = ps.executeQuery();
                parseResultSet(rs, columnNameToValuesMap, columnNameToCurrencyColumnNameMap, numColumns, restrictSet);
            }
        }
        catch (SQLException ex)
        {
            throw new DataException("Error retrieving batch of attributes", ex);
        }
        finally
        {
            // Close failures are only printed, so they neither replace the returned map nor hide
            // an exception already thrown.
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException ex)
                {
                    ex.printStackTrace();
                }
            }
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (SQLException ex)
                {
                    ex.printStackTrace();
                }
            }
            if (conn != null && connPair.getSecond())
            {
                try
                {
                    conn.close();
                }
                catch (SQLException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return columnNameToValuesMap;
    }

  /*
   * TODO This code is currently designed to strip out the first two columns
   * in the result set, as it was designed for asset data tables where the
   * first two columns are asset and date. We are starting to populate regional
   * and indicator data table (might require different assumptions as to which
   * columns are present in the result set.) Will need to revisit with additional
   * test cases for regional and indicator data tables.
   */

    private java.sql.Date getJavaSqlDate(LocalDate date)
    {
        // JodaDateUtils turns the LocalDate into a java.util.Date, whose epoch milliseconds build
        // the java.sql.Date bound to dt.
        return new java.sql.Date(JodaDateUtils.fromLocalDate(date).getTime());
    }

    private void parseResultSet(final ResultSet rs, final Map<String, List<Pair<Asset, Object>>> columnNameToValuesMap,
            final Map<String, String> columnNameToCurrencyColumnNameMap, final int numColumns, final Set<Asset> restrictSet)
            throws SQLException
    {
        // Metadata gives each column index its name, which keys columnNameToValuesMap and
        // columnNameToCurrencyColumnNameMap.
        ResultSetMetaData rsmd = rs.getMetaData();
        while (rs.next())
        {
            // first two columns in the result set are the asset
            Asset a = assetMgr.getAsset(rs.getString(1), rs.getString(2));
            if (restrictSet != null)
            {
                // Filtering uses the set's contains, so it depends on assetMgr returning assets
                // equal to those in restrictSet.
                if (!restrictSet.contains(a))
                {
                    continue; // Asset not in restrictSet
                }
            }

            // Data columns start at index 3; a currency column directly follows its value column
            // and is consumed by advancing i inside the loop.
            for (int i = 3; i <= numColumns; i++)
            {
                String rsColName = rsmd.getColumnName(i);
                List<Pair<Asset, Object>> columnValueList = columnNameToValuesMap.get(rsColName);
                // TODO performance suggestion: faster way to check null instead of rs.wasNull() ?
                Object val = rs.getObject(i);
                // SQL NULL values are never added, so an asset without a value has no entry in
                // that column's list.
                if (!rs.wasNull())
                {

                    // check for currency column appended to this column inside the select statement
                    String rsCurColName = columnNameToCurrencyColumnNameMap.get(rsColName);
                    if (rsCurColName != null)
                    {
                        // The currency id is read as text and parsed; e.g. a value 12.5 with
                        // currency id 3 is stored under the value column as a CurrencyValue of
                        // currency 3 holding 12.5.
                        String currId = rs.getString(++i);
                        Currency curr = currencyMgr.getById(Integer.valueOf(currId));
                        CurrencyValue currVal = new CurrencyValue(curr, (Double) val);
                        columnValueList.add(new Pair<Asset, Object>(a, currVal));
                    }
                    else
                    {
                        columnValueList.add(new Pair<Asset, Object>(a, val));
                    }
                }
            }
        }
        // Closed here so the chunk loop can reuse the statement; the caller's finally closes the
        // last result set again.
        rs.close();
    }

    /**
     * while not very pretty, this method builds the SQL statement used by getBatchSet for bulk data retrieval.
     */
    private String getBatchSqlString(final String tableName, final Collection<String> attNames, final LocalDate date)
    {
        StringBuilder sqlBuilder = new StringBuilder();
        StringBuilder sqlNullBuilder = new StringBuilder();
        // The OR list keeps only rows where at least one requested column, or its currency column,
        // is non-null.
        sqlNullBuilder.append(" AND (");

        // E.g. names x (currency column xc) and y give SELECT a.primary_symbol, asset_type.name,
        // xcol, xc, ycol FROM tbl t JOIN asset a ON a.asset_id=t.asset_id JOIN asset_type ON ...
        // WHERE dt=? AND (xcol IS NOT NULL OR xc IS NOT NULL OR ycol IS NOT NULL).
        sqlBuilder.append("SELECT a.primary_symbol, asset_type.name");
        int count = 0;
        DataColumnDirectoryDTO dataColInfo = null;
        for (String attName : attNames)
        {
            try
            {
                // Physical column and currency column names come from the directory entry of each
                // display name passed in.
                dataColInfo = dataColumnDirMgr.getDataColumnByName(attName);
            }
            catch (SQLException e)
            {
                throw new DataException("Unable to retrieve data column directory data. " + e.getMessage(), e);
            }
            String colName = dataColInfo.getColumnName();
            String curColName = dataColInfo.getCurrencyColumnName();
            sqlBuilder.append(", ");
            sqlBuilder.append(colName);
            // count is raised before the currency branch, so a currency column always gets a
            // leading OR after its value column.
            if (count > 0)
            {
                sqlNullBuilder.append(" OR ");
            }
            sqlNullBuilder.append(colName);
            sqlNullBuilder.append(" IS NOT NULL");
            count++;
            if (curColName != null)
            {
                sqlBuilder.append(", ");
                sqlBuilder.append(curColName);
                if (count > 0)
                {
                    sqlNullBuilder.append(" OR ");
                }
                sqlNullBuilder.append(curColName);
                sqlNullBuilder.append(" IS NOT NULL");
            }
        }
        sqlNullBuilder.append(")");
        sqlBuilder.append(" FROM ");
        sqlBuilder.append(tableName);
        sqlBuilder.append(" t JOIN asset a ON a.asset_id=t.asset_id ");
        sqlBuilder.append("JOIN asset_type ON asset_type.asset_type_id = a.asset_type_id WHERE dt=?");
        sqlBuilder.append(sqlNullBuilder.toString());
        return sqlBuilder.toString();
    }

    /**
     * Builds the batch SQL statement restricted to a chunk of <code>chunkSize</code> primary symbols.
     * The date is the first parameter, followed by one parameter per symbol.
     */
    private String getBatchSqlStringPerAsset(final String tableName, final Collection<String> attNames, final LocalDate date,
            final int chunkSize)
    {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(getBatchSqlString(tableName, attNames, date));
        sqlBuilder.append(" AND a.primary_symbol IN (?"); // dt is the first '?'
        // E.g. chunkSize 3 appends AND a.primary_symbol IN (?, ?, ?), giving symbol parameters 2
        // to 4 after dt; chunkSize 0 and 1 both give a single symbol parameter.
        for (int i = 1; i < chunkSize; i++)
        {
            sqlBuilder.append(", ?");
        }
        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }

    private void fineTuneKnobsAndDials()
    {
        String dataAssetCacheProp = System.getProperty("dataAssetCache", Boolean.FALSE.toString());
        // Only the text true, in any letter case, enables the cache; anything else leaves it off.
        if (dataAssetCacheProp.equalsIgnoreCase("true"))
        {
            LOG.info("DataAsset cache enabled (requires more memory, but runs faster in most usage scenarios)");
            dataAssetCacheEnabled = true;
        }

        String skipNullifyColumnsProp = System.getProperty("skipNullifyColumns", Boolean.FALSE.toString());
        // Boolean.valueOf likewise reads true case-insensitively and anything else as false.
        skipNullifyColumnsEnabled = Boolean.valueOf(skipNullifyColumnsProp);
        if (skipNullifyColumnsEnabled)
        {
            LOG.info("Skip nullify columns enabled (existing data, if present, will not be overwritten)");
        }

        try
        {
            // Text that does not parse as an int falls back to the default size.
            maxNumberSQLStatementsPerBatch = Integer.parseInt(System.getProperty("maxNumberSQLStatementsPerBatch", String.valueOf(DEFAULT_BATCH_SIZE)));
            if (maxNumberSQLStatementsPerBatch != DEFAULT_BATCH_SIZE)
            {
                LOG.info("maxNumberSQLStatementsPerBatch overridden, size = " + maxNumberSQLStatementsPerBatch);
            }
            else
            {
                LOG.debug("maxNumberSQLStatementsPerBatch using default, size = " + maxNumberSQLStatementsPerBatch);
            }
        }
        catch (NumberFormatException e)
        {
            maxNumberSQLStatementsPerBatch = DEFAULT_BATCH_SIZE;
        }

        try
        {
            // Same parsing and fallback as the batch size above.
            this.retrieveChunkSize = Integer.parseInt(System.getProperty("retrieveChunkSize", String.valueOf(DEFAULT_RETRIEVE_CHUNK_SIZE)));
            if (retrieveChunkSize != DEFAULT_RETRIEVE_CHUNK_SIZE)
            {
                LOG.info("retrieveChunkSize overridden, size = " + retrieveChunkSize);
            }
            else
            {
                LOG.debug("retrieveChunkSize using default, size = " + retrieveChunkSize);
            }
        }
        catch (NumberFormatException e)
        {
            this.retrieveChunkSize = DEFAULT_RETRIEVE_CHUNK_SIZE;
        }

        try
        {
            // Up to which restrictSet.size() value the chunked per-asset retrieval is used
            this.maxRestrictSize = Integer.parseInt(System.getProperty("maxRestrictSize", String.valueOf(DEFAULT_MAX_RESTRICT_SIZE)));
            if (maxRestrictSize != DEFAULT_MAX_RESTRICT_SIZE)
            {
                LOG.info("maxRestrictSize overridden, size = " + maxRestrictSize);
            }
            else
            {
                LOG.debug("maxRestrictSize using default, size = " + maxRestrictSize);
            }
        }
        catch (NumberFormatException e)
        {
            this.maxRestrictSize = DEFAULT_MAX_RESTRICT_SIZE;
        }
    }


    /**
     * Unit type decides the concrete attribute: the double, currency and string unit sets are
     * tried in that order, and a unit in none of them yields null; the header is built with a null
     * date.
     */
    private Pair<Attribute<?>, EncryptionType> getSimpleAttributeHeaderFromDataColumnDirectoryDTO(final DataColumnDirectoryDTO dto)
    {
        String name = dto.getColumnDisplayName();
        String desc = dto.getColumnDescription();
        UnitType unitType = UnitType.fromName(dto.getUnitTypeName());
        EncryptionType encryption = EncryptionType.fromName(dto.getEncryptionTypeName());
        if (UnitType.DOUBLE_UNITS.contains(unitType))
        {
            return new Pair<Attribute<?>, EncryptionType>(Attribute.getDoubleInstance(name, desc, null, unitType, null, null), encryption);
        }
        else if (UnitType.CURRENCY_VALUE_UNITS.contains(unitType))
        {
            return new Pair<Attribute<?>, EncryptionType>(Attribute.getCurrencyValueInstance(name, desc, null, unitType, null, null), encryption);
        }
        else if (UnitType.STRING_UNITS.contains(unitType))
        {
            return new Pair<Attribute<?>, EncryptionType>(Attribute.getStringInstance(name, desc, null, unitType, null, null), encryption);
        }
        return null;
    }

    private SetMultimap<DataTableConfiguration, Attribute<?>> groupAttributesByTableConfiguration(final Set<? extends Attribute<?>> attributes,
            final String username) throws SQLException
    {
        SetMultimap<DataTableConfiguration, Attribute<?>> map = HashMultimap.create();
        for (Attribute<?> attribute : attributes)
        {
            if (attribute == null)
            {
                throw new IllegalArgumentException("Attribute set cannot contain a null");
            }
            // HashMultimap groups by the configuration's equals and hashCode and keeps a set per
            // key, so attributes equal to each other within one group are stored once.
            map.put(dataTableConfigurationFactory.getTableConfiguration(attribute, username), attribute);
        }
        return map;
    }

    private void validateAllAttributesShouldHaveTheSameDate(final Set<? extends Attribute<?>> attributes)
    {
        LocalDate prevDate = null;
        LocalDate date = null;
        int i = 0;
        for (Attribute<?> attribute : attributes)
        {
            if (attribute == null)
            {
                throw new IllegalArgumentException("Attribute set cannot contain a null");
            }
            prevDate = date;
            date = attribute.getDate();
            // Each date is compared with the previous one; e.g. dates d, d, e pass the second
            // element and throw on the third.
            if (i > 0 && !prevDate.equals(date))
            {
                throw new IllegalArgumentException("All the attributes to be saved should be for the same date (must have the same date)");
            }
            i++;
        }
    }

    private SortedSet<Attribute<?>> getAttributeMap(final String attributeName, final LocalDate startDate,
            final LocalDate endDate) throws SQLException
    {
        Pair<Attribute<?>, EncryptionType> headerPair = getSimpleAttributeHeaderPair(attributeName);
        // A name without a directory column gives an empty set.
        if (headerPair != null)
        {
            Attribute<?> attributeHeader = headerPair.getFirst();
            return getHeaderAttributes(attributeHeader, startDate, endDate);
        }
        else
        {
            return Sets.newTreeSet();
        }
    }

    private SortedSet<Attribute<?>> getHeaderAttributes(final Attribute<?> simpleAttributeHeader,
            final LocalDate startDate, final LocalDate endDate) throws SQLException
    {
        SortedSet<Attribute<?>> attributes = Sets.newTreeSet();
        SortedSet<LocalDate> dates = dataColumnOccurrenceMgr.getOccurrencesByColumnName(
                simpleAttributeHeader.getName(), startDate, endDate);
        // Tags are read once and shared by every header built for the dates.
        Set<Tag> tags = tagMgr.getAttributeTags(simpleAttributeHeader.getName());
        for (LocalDate date : dates)
        {
            // One header per occurrence date in the range, carrying the stored description, unit
            // type and tags.
            Attribute<?> attr = buildTypedAttributeHeaderWithDate(simpleAttributeHeader.getName(),
                    simpleAttributeHeader.getDescription(), date, tags, simpleAttributeHeader.getUnitType());
            attributes.add(attr);
        }
        return attributes;
    }

    private void saveAttribute(final Attribute<?> attribute, final boolean updateOnly, final String username,
            final boolean activeTransaction, final EncryptionType encryption)
    {
        try
        {
            // The factory picks the table for this attribute and user, the same lookup that groups
            // set saves.
            DataTableConfiguration tableConfig = dataTableConfigurationFactory.getTableConfiguration(attribute, username);
            saveAttribute(tableConfig, attribute, updateOnly, username, activeTransaction, encryption);
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error saving attribute: " + attribute.getName(), ex);
        }
    }

    private void saveAttribute(final DataTableConfiguration tableConfig, final Attribute<?> attribute,
            final boolean updateOnly, final String username, final boolean activeTransaction,
            final EncryptionType encryption)
    {
        try
        {
            DataTableType tableType = tableConfig.getTableType();
            // Sparse is passed as false, so single saves never create sparse columns.
            DataColumnDirectoryDTO dto = createDataColumn(tableConfig, attribute, encryption, false);

            /**
             * Create new assets if they don't exist yet
             */
            assetMgr.saveSet(attribute.getAssets(), username, activeTransaction);

            /**
             * If membership is hidden, rows are created for all assets of the date,
             * including the ones without values.
             */
            Set<Asset> assets = createAssetDateRows(attribute, encryption);

            // Asset/date rows for the table are inserted for any symbol still missing before
            // values are written.
            insertDataAssetRecords(attribute.getDate(), assets, dto.getDataTableDisplayName());

            boolean isEncrypted = encryption != EncryptionType.NONE;
            // updateOnly makes insertAttributeValues send the rows to updateBatch instead of
            // replaceBatch.
            insertAttributeValues(tableType, attribute, assets, updateOnly, isEncrypted, username, activeTransaction);
            insertAttributeTags(attribute, username, activeTransaction);
        }
        catch (SQLException ex)
        {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error saving attribute: " + attribute.getName(), ex);
        }
    }

    private Set<Asset> createAssetDateRows(final Attribute<?> attribute, final EncryptionType encryption)
    {
        if (isHidingValueAndMembershipRequired(encryption))
        {
            return getAllAssets(attribute.getDate());
        }
        else
        {
            return attribute.getAssets();
        }
    }

    /**
     * Both range ends are the same date, so this asks the asset manager for the assets of that
     * single day.
     */
    private SortedSet<Asset> getAllAssets(final LocalDate attDate)
    {
        return assetMgr.getAssets(attDate, attDate);
    }

    private boolean isHidingValueAndMembershipRequired(final EncryptionType encryption)
    {
        return encryption == EncryptionType.HIDE_VALUE_AND_MEMBERSHIP;
    }

    private DataColumnDirectoryDTO createDataColumn(final DataTableConfiguration config, final Attribute<?> attribute,
            final EncryptionType encryption, final boolean sparse) throws SQLException
    {
        // Looked up by display name: a new name creates the column with the given sparse flag, an
        // existing one is checked and updated and the flag has no effect.
        DataColumnDirectoryDTO dto = dataColumnDirMgr.getDataColumnByName(attribute.getName());
        if (dto == null)
        {
            dto = createNewAttributeColumn(config, attribute, encryption, sparse);
        }
        else
        {
            updateAttributeColumn(attribute, encryption, dto);
        }
        return dto;
    }

    private void updateAttributeColumn(final Attribute<?> attribute, final EncryptionType encryption,
            final DataColumnDirectoryDTO dto) throws SQLException
    {
        // Unit is checked before encryption and both before the description update, so a rejected
        // save changes nothing in the directory.
        validateAttributeUnitRemainsTheSame(attribute, dto);
        validateAttributeEncryptionRemainsTheSame(attribute, encryption, dto);
        dataColumnDirMgr.updateDataColumn(attribute.getDescription(), dto);
    }

    private DataColumnDirectoryDTO createNewAttributeColumn(final DataTableConfiguration tableHelper,
            final Attribute<?> attribute, final EncryptionType encryption, final boolean sparse) throws SQLException
    {
        String name = attribute.getName();
        UnitType unitType = attribute.getUnitType();
        String description = attribute.getDescription();
        LOG.debug("creating column " + name);
        return dataColumnDirMgr.createDataColumn(tableHelper, name, description, unitType, encryption, sparse);
    }

    private void validateAttributeEncryptionRemainsTheSame(final Attribute<?> attribute, final EncryptionType encryption,
            final DataColumnDirectoryDTO dto)
    {
        // Names compare case-insensitively; a column stored with one encryption type cannot be
        // saved with another, and the DataException names both.
        if (!dto.getEncryptionTypeName().equalsIgnoreCase(encryption.getName()))
        {
            throw new DataException("Cannot save " + attribute.getName() + " with encryption level " + encryption
                    + " since it previously had encryption level " + EncryptionType.fromName(dto.getEncryptionTypeName()));
        }
    }

    private void validateAttributeUnitRemainsTheSame(final Attribute<?> attribute, final DataColumnDirectoryDTO dto)
    {
        String oldUnit = dto.getUnitTypeName();
        String attributeUnit = attribute.getUnitType().getName();
        // Unit names compare case-insensitively; a changed unit fails with a DataException naming
        // the old and new unit.
        if (!attributeUnit.equalsIgnoreCase(oldUnit))
        {
            throw new DataException("Cannot save " + attribute.getName() + " with unit " + attributeUnit
                    + " since it previously had unit " + oldUnit);
        }
    }

    private Set<Asset> getAllAssets(final Set<? extends Attribute<?>> attributes)
    {
        // A HashSet union, so an asset held by several attributes appears once.
        Set<Asset> assets = new HashSet<Asset>();
        for (Attribute<?> attribute : attributes)
        {
            assets.addAll(attribute.getAssets());
        }
        return assets;
    }

    private void insertDataAssetRecords(final LocalDate date, final Set<Asset> assets, final String tableDisplayName)
            throws SQLException
    {
        LOG.debug("insertDataAssetRecords");
        Pair<String, LocalDate> tableDate = new Pair<String, LocalDate>(tableDisplayName, date);
        // Existing rows come from the cache when it is enabled and holds this table and date,
        // otherwise from the DAO.
        List<DataAssetDTO> existingDataAssets = getExistingDataAssetsForTableAndDate(tableDisplayName, date);
        // primary symbols for asset data on this table / date
        Set<String> existingSymbols = getSymbolsFromDataAssetDTOs(existingDataAssets);

        List<DataAssetDTO> dataAssetDTOs = Lists.newArrayList();
        for (final Asset asset : assets)
        {
            // Only symbols without a row for this table and date are inserted; an asset already
            // present is skipped.
            if (!existingSymbols.contains(asset.getSymbol())) //Check if already in the list
            {
                DataAssetDTO dto = new DataAssetDTO();
                dto.setPrimarySymbol(asset.getSymbol());
                dto.setDate(date);
                dto.setTableDisplayName(tableDisplayName);
                dataAssetDTOs.add(dto);
            }
        }

        // populate cache if necessary
        if (dataAssetCacheEnabled)
        {
            // The existing list is cached first, so the cache entry is set even when nothing new
            // is inserted.
            dataAssetCache.put(tableDate, existingDataAssets);
        }

        if (!dataAssetDTOs.isEmpty())
        {
            LOG.debug("insert dataAssetDTOs");
            dataAssetDAO.insertBatch(dataAssetDTOs);
            LOG.debug("Asset/Date rows (" + dataAssetDTOs.size() + ") are inserted for tableDisplayName "
                    + tableDisplayName);
            if (dataAssetCacheEnabled)
            {
                // A copy of the list is extended, so the cached entry afterwards covers both old
                // and newly inserted rows and a later call for this table and date inserts none of
                // them again.
                List<DataAssetDTO> cachedDataAssets = Lists.newArrayList(existingDataAssets);
                cachedDataAssets.addAll(dataAssetDTOs);
                dataAssetCache.put(tableDate, cachedDataAssets);
            }
        }
    }

    private Set<String> getSymbolsFromDataAssetDTOs(final List<DataAssetDTO> dtos)
    {
        // Null gives an immutable empty set, so callers may only read the result.
        if (dtos == null)
        {
            return Collections.emptySet();
        }
        Set<String> symbols = new HashSet<String>(dtos.size());
        for (DataAssetDTO dto : dtos)
        {
            symbols.add(dto.getPrimarySymbol());
        }
        return symbols;
    }

    private void insertAttributeValues(final DataTableType tableType, final Attribute<?> attribute,
            final Set<Asset> assets, final boolean updateOnly, final boolean isEncrypted, final String username,
            final boolean activeTransaction) throws SQLException
    {
        // The occurrence for the name and date is recorded before any value row is built or saved.
        dataColumnOccurrenceMgr.addOccurrence(attribute.getName(), attribute.getDate());

        List<DataAssetColumnDTO<Object>> dataAssetColumnDTOs = new LinkedList<DataAssetColumnDTO<Object>>();

        Set<Currency> currencies = currencyMgr.getSet();
        Set<Currency> currenciesToAdd = new HashSet<Currency>();

        // Handle currency values
        boolean isCurrencyValue = UnitType.CURRENCY_VALUE_UNITS.contains(attribute.getUnitType());
        boolean isStringValue = UnitType.STRING_UNITS.contains(attribute.getUnitType());

        // For encrypted strings, maxLength becomes the longest value length with a floor of 1;
        // e.g. values ab and abcd give 4, and that same length goes to scrambleString for every
        // asset.
        int maxLength = 1;
        if (isEncrypted && isStringValue)
        {
            for (String s : Attribute.cast(attribute, String.class).values())
            {
                if (maxLength < s.length())
                {
                    maxLength = s.length();
                }
            }
        }

        // One row per asset in the given set, which under hidden membership includes assets the
        // attribute holds no value for.
        for (final Asset asset : assets)
        {
            // TODO Check if we have a meaningful value before mapping to DTO
            // If we don't have a meaningful value for this asset we
            // skip it

            // Map the attribute to a list of DataAssetColumnDTOs, one for each symbol (row)
            DataAssetColumnDTO<Object> dto = mapAttributeAssetToDataAssetColumnDTO(attribute, asset,
                    isEncrypted, maxLength);
            dataAssetColumnDTOs.add(dto);

            // Add currency occurrence
            if (isCurrencyValue)
            {
                Object attrValue = attribute.get(asset);
                CurrencyValue cv = (CurrencyValue) attrValue;
                Currency currency = cv.getCurrency();
                // Unknown currencies go into a set, so each is saved once however many assets use
                // it.
                if (!currencies.contains(currency))
                {
                    LOG.debug("Adding new currency to currenciesToAdd " + currency);
                    currenciesToAdd.add(currency);
                }
            }
            // END loop on assets for this attribute
        }

        // Save required currency rows
        currencyMgr.saveSet(currenciesToAdd, username, activeTransaction);

        // Save DataAssetColumnDTOs (in batch)
        if (!dataAssetColumnDTOs.isEmpty())
        {
            // updateOnly sends the rows to updateBatch; otherwise replaceBatch also gets the
            // attribute name and date.
            if (updateOnly)
            {
                LOG.debug("Updating asset values");
                dataAssetColumnDAO.updateBatch(dataAssetColumnDTOs);
            }
            else
            {
                LOG.debug("Replacing asset values");
                dataAssetColumnDAO.replaceBatch(attribute.getName(), attribute.getDate(), dataAssetColumnDTOs);
            }
            LOG.debug("Asset values (" + dataAssetColumnDTOs.size() + ") are inserted to table " + tableType + " for attribute " + attribute.getName());
        }
    }

    private DataAssetColumnDTO<Object> mapAttributeAssetToDataAssetColumnDTO(final Attribute<?> attribute,
            final Asset asset, final boolean isEncrypted, final int maxLength) throws SQLException
    {
        DataAssetColumnDTO<Object> dto = new DataAssetColumnDTO<Object>();
        dto.setColumnDisplayName(attribute.getName());
        dto.setDate(attribute.getDate());
        dto.setPrimarySymbol(asset.getSymbol());
        dto.setAssetType(AssetUtil.getAssetType(asset));

        boolean isCurrencyValue = UnitType.CURRENCY_VALUE_UNITS.contains(attribute.getUnitType());
        boolean isDoubleValue = UnitType.DOUBLE_UNITS.contains(attribute.getUnitType());
        boolean isStringValue = UnitType.STRING_UNITS.contains(attribute.getUnitType());

        final DigestUtil digestUtil = new DigestUtil();
        Object attrValue = attribute.get(asset);
        // The directory display name is the key passed to the scramble calls, matching the name
        // the read path uses to unscramble.
        String columnDisplayName =  dataColumnDirMgr.getDataColumnByName(attribute.getName()).getColumnDisplayName();
        // The unit type decides how the value is stored; a unit in none of the three sets leaves
        // the value unset on the row.
        if (isDoubleValue)
        {
            if (isEncrypted)
            {
                dto.setValue(digestUtil.scrambleDouble((Double) attrValue, asset.getSymbol(),
                        dto.getDate(), columnDisplayName));
            }
            else
            {
                dto.setValue(attrValue);
            }
        }
        else if (isStringValue)
        {
            if (isEncrypted)
            {
                dto.setValue(digestUtil.scrambleString((String) attrValue, maxLength, asset.getSymbol(), dto.getDate(), columnDisplayName));
            }
            else
            {
                dto.setValue(attrValue);
            }
        }
        else if (isCurrencyValue)
        {
            // Currency values put the currency id and description on the row; only the numeric
            // amount is scrambled when encrypted.
            CurrencyValue cv = (CurrencyValue) attrValue;
            dto.setCurrencyValue(cv.getCurrency().getID());
            dto.setCurrencyDescription(cv.getCurrency().getDescription());
            if (isEncrypted)
            {
                dto.setValue(digestUtil.scrambleDouble(cv.getValue(), asset.getSymbol(),
                        dto.getDate(), columnDisplayName));
            }
            else
            {
                dto.setValue(cv.getValue());
            }
        }
        return dto;
    }

    private Attribute<?> buildTypedAttributeHeaderWithDate(final String name, final String desc, final LocalDate date,
            final Set<Tag> tags, final UnitType unitType)
    {
        // Stays null for a unit type in none of the three sets.
        Attribute<?> attribute = null;

        boolean isCurrencyValue = UnitType.CURRENCY_VALUE_UNITS.contains(unitType);
        boolean isDoubleValue = UnitType.DOUBLE_UNITS.contains(unitType);
        boolean isStringValue = UnitType.STRING_UNITS.contains(unitType);

        // check the data type and build attribute accordingly.
        if (isDoubleValue)
        {
            attribute = Attribute.getDoubleInstance(name, desc, date, unitType, null, tags);
        }
        else if (isStringValue)
        {
            attribute = Attribute.getStringInstance(name, desc, date, unitType, null, tags);
        }
        else if (isCurrencyValue)
        {
            attribute = Attribute.getCurrencyValueInstance(name, desc, date, unitType, null, tags);
        }

        return attribute;
    }

    private void insertAttributeTags(final Attribute<?> attribute, final String username,
            final boolean activeTransaction) throws SQLException
    {
        // Tag saving is handed entirely to the tag manager, with the caller's transaction flag.
        tagMgr.saveAttributeTags(attribute, username, activeTransaction);
    }

    /**
     * Saves the values of several attributes sharing the same date, one table at a time,
     * using the bulk path of the current database type.
     */
    private void insertAttributeValuesMultipleColumns(final Set<? extends Attribute<?>> attributes,
            final Set<Asset> assets, final String username, final boolean activeTransaction,
            final EncryptionType encryption) throws SQLException, IOException
    {
        //FIXME add list of assets here, and perform sanity checks on assets. Once an attribute being saved has an asset not in the list, rollback !!!

        // record occurrences and check that all attributes share one date
        LOG.debug("Total number attributes is: " + attributes.size());
        LOG.debug("Total number of assets is : " + assets.size());
        // Occurrences are added while checking that all attributes share one date; e.g. if the
        // second attribute's date differs, the first one's occurrence is already recorded when
        // DataException is thrown.
        LocalDate date = null;
        for (Attribute<?> attribute : attributes)
        {
            LocalDate attDate = attribute.getDate();
            dataColumnOccurrenceMgr.addOccurrence(attribute.getName(), attDate);
            if (date == null)
            {
                date = attribute.getDate();
            }
            else
            {
                if (!date.equals(attribute.getDate()))
                {
                    String errorMsg = "insertAttributeValuesMultipleColumns() requires all input attributes have the same date";
                    LOG.error(errorMsg);
                    throw new DataException(errorMsg);
                }
            }
        }

        // group attributes by table name
        SetMultimap<String, Attribute<?>> attributesByTable = groupAttributesByTable(attributes);
        // Tables are written one at a time by the path matching client.getDatabaseType().
        for (String tableName : attributesByTable.keySet())
        {
            Set<Attribute<?>> attributesPerTable = attributesByTable.get(tableName);
            if (client.getDatabaseType() == DataBaseType.POSTGRES)
            {
                insertAttributeValuesMultipleColumnsPostgresCopy(attributesPerTable, assets, date, username,
                        activeTransaction, encryption);
            }
            else if (client.getDatabaseType() == DataBaseType.SQLSERVER)
            {
                insertAttributeValuesMultipleColumnsJDBCBatch(attributesPerTable, assets, date, username,
                        activeTransaction, encryption);
            }
            // Both bulk paths add asset/date rows without updating the cache, so its entry goes.
            dataAssetCache.remove(new Pair<String, LocalDate>(tableName, date));
        }
        LOG.info("Attributes (" + attributes.size() + ") saved to database");
    }

    private SetMultimap<String, Attribute<?>> groupAttributesByTable(
            final Set<? extends Attribute<?>> attributes) throws SQLException
    {
        SetMultimap<String, Attribute<?>> retVal = HashMultimap.create();
        for (Attribute<?> attribute : attributes)
        {
            DataColumnDirectoryDTO dcdDto = dataColumnDirMgr.getDataColumnByName(attribute.getName());
            // Keyed by table display name, the same string insertDataAssetRecords uses in its
            // cache key, so the removal after each table hits the right entry.
            retVal.put(dcdDto.getDataTableDisplayName(), attribute);
        }
        return retVal;
    }

    private void insertAttributeValuesMultipleColumnsJDBCBatch(final Set<? extends Attribute<?>> attributes,
            final Set<Asset> assets, final LocalDate date, final String username,
            final boolean activeTransaction, final EncryptionType encryption)
            throws SQLException
    {
        // This list fixes one attribute order shared by the column list, the parameter binding and
        // the nullify statement.
        List<Attribute<?>> orderedAttributes = Lists.newArrayList(attributes);

        summarizeAttributes(attributes, assets);

        java.sql.Date sqlDate = new java.sql.Date(JodaDateUtils.fromLocalDate(date).getTime());

        // All attributes here share one table, so the first one's directory entry gives the
        // physical table name and the display name.
        DataColumnDirectoryDTO dcdDto = dataColumnDirMgr.getDataColumnByName(orderedAttributes.get(0).getName());
        String realTableName = dataTableDirMgr.getTableName(dcdDto.getDataTableId());
        String tableDisplayName = dcdDto.getDataTableDisplayName();

        // primary symbols for asset data on this table / date
        List<DataAssetDTO> existingAssetDTOsForTableAndDate = getExistingDataAssetsForTableAndDate(tableDisplayName, date);
        // Symbols already holding a row for this table and date decide, per asset, between the
        // UPDATE and the INSERT statement.
        Set<String> existingPriSymbolsForTableAndDate = getSymbolsFromDataAssetDTOs(existingAssetDTOsForTableAndDate);

        // initialize target insert/update sql statements
        String columnNames = buildColumnNameCSVString(orderedAttributes);
        // String.split drops the trailing empty element left by the final comma; e.g.
        // asset_id,dt,xcol,xcur,ycol, splits into five names.
        List<String> columnNameList = new ArrayList<>(Arrays.asList(columnNames.split(",")));

        final boolean isEncrypted = encryption != EncryptionType.NONE;
        // Computed for every string attribute, though it is only read when values are encrypted.
        Map<Attribute<?>, Integer> maxLength = resolveEncryptedLengthIssue(orderedAttributes);
        Connection conn = client.getCurrentConnection();
        try
        {
            // Step 1: nullify columns involved
            if (!skipNullifyColumnsEnabled)
            {
                // Clearing the columns for every asset of the date first means an asset left out
                // of this save loses its old value; the skipNullifyColumns property keeps such
                // values.
                nullifyColumns(conn, username, orderedAttributes, sqlDate, realTableName);
            }

            // Step 2: populate current user data to the target table
            populateSSTargetTable(realTableName, orderedAttributes, assets, date, username, activeTransaction, encryption, conn, sqlDate, isEncrypted, maxLength, columnNameList, existingPriSymbolsForTableAndDate);
            // Nullify and population are committed together. A SQLException from either step rolls
            // both back below. Inside the caller's active transaction nothing is committed or
            // rolled back here.
            if (!activeTransaction) conn.commit();
        }
        catch (SQLException se)
        {
            try
            {
                if (!activeTransaction) conn.rollback();
            }
            catch (SQLException se2)
            {
                LOG.error("SQLException occurred while attempting to rollback changes following exception inserting/updating attribute data", se2);
            }
            // The original SQLException is rethrown even when the rollback itself fails.
            throw se;
        }
    }

    private Map<Attribute<?>, Integer> resolveEncryptedLengthIssue(final List<Attribute<?>> orderedAttributes)
    {
        Map<Attribute<?>, Integer> maxLength = Maps.newHashMap();
        for (Attribute<?> att : orderedAttributes)
        {
            // Only string attributes get an entry: the longest non-null value length with a floor
            // of 1; e.g. a, null and abc give 3, and all-null values give 1.
            if (UnitType.STRING_UNITS.contains(att.getUnitType()))
            {
                int maxL = 1;
                Attribute<String> textAtt = Attribute.cast(att, String.class);
                for (String val : textAtt.values())
                {
                    if (val != null)
                    {
                        if (maxL < val.length())
                        {
                            maxL = val.length();
                        }
                    }
                }
                maxLength.put(att, maxL);
            }
        }
        return maxLength;
    }

    private String buildColumnNameCSVString(final List<Attribute<?>> orderedAttributes) throws SQLException
    {
        // E.g. a currency attribute x and a double y give asset_id,dt,xcol,xcur,ycol, with a
        // trailing comma; the PostgreSQL path appends primary_symbol after it.
        String columnNameList = "asset_id,dt,";
        // Add info for the value column as well as a column for currencies if the attribute is CurrencyValue
        for (Attribute<?> attribute : orderedAttributes)
        {
            // Despite the variable name this is the physical column name, the one used in the SQL
            // statements.
            String columnDisplayName = dataColumnDirMgr.getDataColumnByName(attribute.getName()).getColumnName();
            columnNameList = columnNameList + columnDisplayName + ',';
            if (UnitType.CURRENCY_VALUE_UNITS.contains(attribute.getUnitType()))
            {
                DataColumnDirectoryDTO dto = dataColumnDirMgr.getDataColumnByName(attribute.getName());
                String currColName = dto.getCurrencyColumnName();
                columnNameList = columnNameList + currColName + ',';
            }
        }
        return columnNameList;
    }

    private List<DataAssetDTO> getExistingDataAssetsForTableAndDate(final String tableDisplayName, final LocalDate date) throws SQLException
    {
        // A table not yet created has no rows; a fresh empty list is returned and the cache is
        // neither read nor filled.
        if (!dataTableDirMgr.isTableExists(tableDisplayName))
        {
            return Lists.newArrayList();
        }

        Pair<String, LocalDate> tableDate = new Pair<String, LocalDate>(tableDisplayName, date);
        LOG.debug("dataAssetCacheEnabled - " + dataAssetCacheEnabled);
        boolean foundInCache = false;
        List<DataAssetDTO> existingDataAssets;
        // On a miss with the cache enabled the DAO result is cached below; a hit returns the
        // cached list itself, which insertDataAssetRecords replaces with a copy rather than
        // changing it.
        if (dataAssetCacheEnabled)
        {
            existingDataAssets = dataAssetCache.get(tableDate);
            if (existingDataAssets == null)
            {
                LOG.debug(dataAssetCacheMsg("MISS (cache enabled)", tableDisplayName, date));
                existingDataAssets = dataAssetDAO.findAllByDate(tableDisplayName, date);
            }
            else
            {
                foundInCache = true;
                LOG.debug(dataAssetCacheMsg("HIT (cache enabled)", tableDisplayName, date));
            }
        }
        else
        {
            // cache not enabled, must retrieve from database
            LOG.debug(dataAssetCacheMsg("MISS (cache disabled)", tableDisplayName, date));
            existingDataAssets = dataAssetDAO.findAllByDate(tableDisplayName, date);
        }

        // populate cache if necessary
        if (dataAssetCacheEnabled && !foundInCache)
        {
            LOG.debug("Populating DataAsset cache for tableName '" + tableDisplayName + "' and date '" + date + "' (" + existingDataAssets.size() + " entries)");
            dataAssetCache.put(tableDate, existingDataAssets);
        }
        return existingDataAssets;
    }

    private boolean anyAttributesAreCurrencies(final List<Attribute<?>> orderedAttributes)
    {
        for (Attribute<?> iattribute : orderedAttributes)
        {
            if (UnitType.CURRENCY_VALUE_UNITS.contains(iattribute.getUnitType()))
            {
                // there is at least 1 currency attribute to save, break out
                return true;
            }
        }
        return false;
    }

    private void findAndAddNewCurrencies(final List<Attribute<?>> orderedAttributes, final Set<Asset> assets,
            final EncryptionType encryption, final String username, final boolean activeTransaction)
    {
        // Retrieve known currencies
        Set<Currency> currenciesKnown = currencyMgr.getSet();
        // New currencies are checked against both the known set and this set, so each is logged
        // and saved once.
        Set<Currency> currenciesToAdd = new HashSet<Currency>();

        // Handle currency values
        for (final Asset asset : assets)
        {
            for (Attribute<?> iattribute : orderedAttributes)
            {
                // Unchecked cast; only get and containsAsset are used, so the element type does
                // not matter here.
                Attribute<Object> attribute = (Attribute<Object>) iattribute;
                boolean currencyAtt = UnitType.CURRENCY_VALUE_UNITS.contains(iattribute.getUnitType());

                // Skip assets without a value for this attribute unless encryption says to hide membership
                if (attribute.containsAsset(asset) || isHidingValueAndMembershipRequired(encryption))
                {
                    // get the attribute value for current asset
                    Object attrValue = attribute.get(asset);

                    // check if currency is unknown
                    if (currencyAtt)
                    {
                        CurrencyValue cv = (CurrencyValue) attrValue;
                        // A null currency value, such as for a hidden-membership asset without a
                        // value, is skipped.
                        if (cv != null)
                        {
                            Currency currency = cv.getCurrency();
                            if (!currenciesKnown.contains(currency) && !currenciesToAdd.contains(currency))
                            {
                                // currency unknown, add to known-new set
                                LOG.info("Adding currency " + currency.getID());
                                currenciesToAdd.add(currency);
                            }
                        }
                    }
                }
            }
        }

        // Save required currency rows
        if (!currenciesToAdd.isEmpty())
        {
            // Nothing is saved when no unknown currency is found.
            LOG.info("findAndAddNewCurrencies found " + currenciesToAdd.size() + " new currencies to add");
            currencyMgr.saveSet(currenciesToAdd, username, activeTransaction);
        }
    }

    private void populateSSTargetTable(final String targetTableName,
            final List<Attribute<?>> orderedAttributes,
            final Set<Asset> assets,
            final LocalDate date,
            final String username,
            final boolean activeTransaction,
            final EncryptionType encryption,
            final Connection conn,
            final java.sql.Date sqlDate,
            final boolean isEncrypted,
            final Map<Attribute<?>, Integer> maxLength,
            final List<String> columnNameList,
            final Set<String> existingSymbolsForTableAndDate)
        throws SQLException
    {
        LOG.debug("Populating target table " + targetTableName);
        // Currencies are found and saved before binding, so currDTOMap can give an id for every
        // currency used below.
        final boolean currencyAttributesPresent = anyAttributesAreCurrencies(orderedAttributes);

        Map<String, CurrencyDTO> currDTOMap = null;
        // The Currency table may have data inserted as a side-effect of this method
        if (currencyAttributesPresent)
        {
            LOG.debug("findAndAddNewCurrencies found currencies in this attribute set");
            findAndAddNewCurrencies(orderedAttributes, assets, encryption, username, activeTransaction);
            // currDTOMap stays null when no attribute is a currency and is only read inside the
            // currency branch.
            currDTOMap = currencyMgr.getCurrencyDTOMap();
        }
        else
        {
            LOG.debug("findAndAddNewCurrencies found no currencies in this attribute set");
        }

        // initialize PreparedStatements
        PreparedStatement stmtIns = buildInsertPreparedStatementForAllColumns(conn, columnNameList, targetTableName);
        PreparedStatement stmtUpd = buildUpdatePreparedStatementForAllColumns(conn, columnNameList, targetTableName);
        try
        {
            // iterate assets for a single attribute save
            int insBatchCount = 0;
            int updBatchCount = 0;
            final DigestUtil digestUtil = new DigestUtil();
            for (Asset asset : assets)
            {
                int paramIndex = 1;
                String priSymbol = asset.getSymbol();
                boolean updateRow;
                PreparedStatement ps; // shared between Insert and Update tasks

                // An asset with an existing row for the date is updated; any other asset is
                // inserted.
                if (existingSymbolsForTableAndDate.contains(priSymbol))
                {
                    // Update
                    updateRow = true;
                    ps = stmtUpd;
                }
                else
                {
                    // Insert
                    updateRow = false;
                    ps = stmtIns;
                    ps.setDate(paramIndex++, sqlDate);
                }

                // E.g. a currency x and a double y: an insert binds dt 1, x value 2, x currency id
                // 3, y 4, symbol 5; an update binds x 1, currency 2, y 3, symbol 4, dt 5.
                for (Attribute<?> iattribute : orderedAttributes)
                {
                    Attribute<Object> attribute = (Attribute<Object>) iattribute;
                    // Hidden membership takes this branch even for assets the attribute does not
                    // contain.
                    if (attribute.containsAsset(asset) || isHidingValueAndMembershipRequired(encryption))
                    {
                        Object attrValue = attribute.get(asset);

                        // Retrieve the column display name used for scrambling
                        final String columnDisplayName = dataColumnDirMgr.getDataColumnByName(attribute.getName()).getColumnDisplayName();

                        if (UnitType.CURRENCY_VALUE_UNITS.contains(iattribute.getUnitType()))
                        {
                            CurrencyValue cv = (CurrencyValue) attrValue;
                            if (cv != null)
                            {
                                Currency currency = cv.getCurrency();
                                if (isEncrypted)
                                {
                                    Long colData = digestUtil.scrambleDouble(cv.getValue(), asset.getSymbol(),
                                            date, columnDisplayName);
                                    ps.setLong(paramIndex++, colData);
                                }
                                else
                                {
                                    ps.setDouble(paramIndex++, cv.getValue());
                                }

                                // currDTOMap is keyed by the currency id string; a miss after
                                // findAndAddNewCurrencies throws IllegalStateException.
                                CurrencyDTO currDto = currDTOMap.get(currency.getID());
                                if (currDto == null)
                                {
                                    throw new IllegalStateException("Could not find currency id "
                                            + currency.getID() + " in the DTO map!!");
                                } // then
                                ps.setInt(paramIndex++, currDto.getCurrencyId());
                            } // then
                            else
                            {
                                // A null CurrencyValue still binds two NULLs, so the parameter
                                // count matches the value and currency columns.
                                ps.setNull(paramIndex++, java.sql.Types.FLOAT);
                                ps.setNull(paramIndex++, java.sql.Types.INTEGER);
                            } // else
                        }
                        else if (UnitType.DOUBLE_UNITS.contains(iattribute.getUnitType()))
                        {
                            if (isEncrypted)
                            {
                                Long colData = digestUtil.scrambleDouble((Double) attrValue, asset.getSymbol(),
                                        date, columnDisplayName);

                                ps.setLong(paramIndex++, colData);
                            }
                            else
                            {
                                ps.setObject(paramIndex++, attrValue);
                            }
                        }
                        else if (UnitType.STRING_UNITS.contains(iattribute.getUnitType()))
                        {
                            if (isEncrypted)
                            {
                                // Encrypted strings use the per-attribute length from
                                // resolveEncryptedLengthIssue and are bound as bytes.
                                byte[] byteArray = digestUtil.scrambleString((String) attrValue,
                                        maxLength.get(iattribute), asset.getSymbol(), date, columnDisplayName);

                                ps.setBytes(paramIndex++, byteArray);
                            }
                            else
                            {
                                ps.setObject(paramIndex++, attrValue);
                            }
                        }
                        else
                        {
                            throw new IllegalStateException("Cannot save attribute " + attribute.getName()
                                    + ". Unsupported value type");
                        }
                    }
                    else
                    {
                        // Asset does not have data for this UnitType; null currency and value columns separately
                        if (UnitType.STRING_UNITS.contains(attribute.getUnitType()))
                        {
                            // Null strings
                            if (isEncrypted)
                            {
                                // encrypted strings are stored as bytes
                                ps.setNull(paramIndex++, java.sql.Types.BINARY);
                            }
                            else
                            {
                                // Each type binds exactly as many NULLs as the value branch binds
                                // parameters, keeping later indexes aligned.
                                ps.setNull(paramIndex++, java.sql.Types.NVARCHAR);
                            }
                        }
                        else
                        {
                            // Null DoubleValues
                            if (isEncrypted)
                            {
                                // encrypted values are stored as longs
                                ps.setNull(paramIndex++, java.sql.Types.BIGINT);
                            }
                            else
                            {
                                ps.setNull(paramIndex++, java.sql.Types.DOUBLE);
                            }
                        }

                        // Null CurrencyValues (only)
                        if (UnitType.CURRENCY_VALUE_UNITS.contains(attribute.getUnitType()))
                        {
                            // The extra NULL fills the currency id column, keeping a currency
                            // attribute at two parameters as in the value branch.
                            ps.setNull(paramIndex++, java.sql.Types.NVARCHAR);
                        }
                    }
                } // END iteration on attributes

                // Select the current statement and add a batch
                if (updateRow)
                {
                    // add where clause elements for the Update
                    ps.setString(paramIndex++, priSymbol);
                    // The UPDATE's WHERE takes the symbol and then dt, matching UPD_SQL_TEMPL.
                    ps.setDate(paramIndex, sqlDate);
                    ps.addBatch();
                    updBatchCount++;
                }
                else
                {
                    // add where clause element primary_symbol for the Insert
                    ps.setString(paramIndex, priSymbol);
                    // The INSERT's last parameter is the symbol that the insert-select resolves to
                    // asset_id.
                    ps.addBatch();
                    insBatchCount++;
                } // else

                // execute if batch count grows too large
                if (insBatchCount >= this.maxNumberSQLStatementsPerBatch)
                {
                    // When a counter reaches maxNumberSQLStatementsPerBatch its statement runs and
                    // the counter resets; with 50, the 50th queued insert sends all 50.
                    executeBatch(stmtIns);
                    insBatchCount = 0;
                }
                else if (updBatchCount >= this.maxNumberSQLStatementsPerBatch)
                {
                    executeBatch(stmtUpd);
                    updBatchCount = 0;
                }
            } // END iteration on assets

            // execute trailing statements
            if (insBatchCount > 0)
            {
                // Partial batches run after the loop, inserts before updates.
                executeBatch(stmtIns);
            }
            if (updBatchCount > 0)
            {
                executeBatch(stmtUpd);
            }
        }
        finally
        {
            // closing statements
            if (stmtIns != null)
            {
                // Close errors are only logged, so they do not replace an exception from the batch
                // work.
                try
                {
                    stmtIns.close();
                }
                catch (SQLException e)
                {
                    LOG.error("Exception occurred while closing insert statement", e);
                }
            }

            if (stmtUpd != null)
            {
                try
                {
                    stmtUpd.close();
                }
                catch (SQLException e)
                {
                    LOG.error("Exception occurred while closing update statement", e);
                }
            } // finally
        }
    } // END populateSSTargetTable

    private PreparedStatement buildInsertPreparedStatementForAllColumns(final Connection conn,
            final List<String> columnNameList, final String targetTableName) throws SQLException
    {
        // E.g. columns asset_id,dt,xcol,ycol give INSERT INTO tbl (asset_id, dt, xcol, ycol)
        // SELECT a.asset_id, ?, ?, ? FROM asset a WHERE a.primary_symbol = ?; with four
        // parameters.
        final String sql = String.format(INS_TARG,
                targetTableName,
                buildSSFullInsertColumnList(columnNameList,0),
                buildSSParameterizedInsertValueList(columnNameList,2),
                "?");

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Insert SQL: " + wordWrap(sql, 140));
        } // then

        return conn.prepareStatement(sql);
    }

    private PreparedStatement buildUpdatePreparedStatementForAllColumns(final Connection conn,
            final List<String> columnNameList, final String targetTableName) throws SQLException
    {
        // E.g. the same columns give UPDATE tbl WITH (TABLOCK) SET tbl.xcol=?, tbl.ycol=? where
        // asset_id=(SELECT asset_id FROM asset WHERE primary_symbol=?) and dt=?;
        String sql = String.format(UPD_SQL_TEMPL,
                targetTableName,
                buildSSParameterizedUpdateSql(columnNameList, targetTableName)
                );

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Update SQL: " + wordWrap(sql, 140));
        } // then

        return conn.prepareStatement(sql);
    }

    private String buildSSParameterizedUpdateSql(final List<String> columnNames, final String targTableName)
    {
        StringBuilder str = new StringBuilder((int) (columnNames.size() * 30 * 1.2));
        int initialColumnsSkipped = 0;
        for (String column : columnNames)
        {
            // asset_id and dt, the first two names, are never set; they select the row in the
            // WHERE clause instead.
            if (initialColumnsSkipped++ < 2)
            {
                continue; // skip asset_id, dt
            } // then
            str.append(targTableName + '.' + column + "=?, ");
        } // for

        // remove last comma
        str.delete(str.lastIndexOf(", "), str.length());
        return str.toString();
    } // buildSSParameterizedUpdateSql



  /**
     * Builds the comma separated column list, leaving out the first
     * <code>skip</code> columns.
     */

    private String buildSSFullInsertColumnList(final List<String> columnNames, final int skip)
    {
        StringBuilder str = new StringBuilder(columnNames.size() * 25);
        int count = 0;
        for (String column : columnNames)
        {
            // A skip of 0 keeps every name, including asset_id and dt.
            if (count++ < skip)
            {
                continue;
            } // if
            str.append(column + ", ");
        } // for

        // remove last comma
        str.delete(str.lastIndexOf(", "), str.length());
        return str.toString();
    } // buildSSFullInsertColumnList

    /**
     * Builds the comma separated list of value placeholders: one for dt,
     * then one for each column after the first <code>skip</code> columns.
     */

    private String buildSSParameterizedInsertValueList(final List<String> columnNames, final int skip)
    {
        // the first placeholder is for dt; asset_id is selected from the asset table
        StringBuilder str = new StringBuilder(columnNames.size() * 30);
        str.append("?, ");

        // With skip 2, one parameter follows per value or currency column; e.g. five names give
        // four parameters in all, counting the one for dt.
        int num = columnNames.size() - skip;
        for (int i = 0; i < num; i++)
        {
            str.append("?, ");
        } // for

        // remove last comma
        str.delete(str.lastIndexOf(", "), str.length());
        return str.toString();
    }

    private void insertAttributeValuesMultipleColumnsPostgresCopy(final Set<? extends Attribute<?>> attributes,
            final Set<Asset> assets, final LocalDate date, final String username, final boolean activeTransaction,
            final EncryptionType encryption) throws SQLException, IOException
    {
        summarizeAttributes(attributes, assets);

        Connection conn = client.getCurrentConnection();

        java.sql.Date sqlDate = new java.sql.Date(JodaDateUtils.fromLocalDate(date).getTime());
        List<Attribute<?>> orderedAttributes = Lists.newArrayList(attributes);
        DataColumnDirectoryDTO dcdDto = dataColumnDirMgr.getDataColumnByName(orderedAttributes.get(0).getName());
        String tableName = dataTableDirMgr.getTableName(dcdDto.getDataTableId());
        // The temporary table name is the physical name with a temp prefix; it is created and
        // dropped within this call.
        String tempTableName = "temp" + tableName;

        String columnNameList = buildColumnNameCSVString(orderedAttributes);
        // Add primary_symbol for temporary tables
        columnNameList = columnNameList + "primary_symbol";
        if (!skipNullifyColumnsEnabled)
        {
            nullifyColumns(conn, username, orderedAttributes, sqlDate, tableName);
        }

        boolean isEncrypted = encryption != EncryptionType.NONE;
        // Lengths are computed for every string attribute but only read for encrypted values.
        Map<Attribute<?>, Integer> maxLength = calculateMaxLengths(orderedAttributes);

        // Acquire resources
        StringBuilder csvDataLineBuffer = new StringBuilder(16 * assets.size() * orderedAttributes.size()); // guess the capacity

        // Handle currency values
        Map<String, CurrencyDTO> currDTOMap = currencyMgr.getCurrencyDTOMap();

        // Build a new set to avoid duplicate check when inserting.
        Set<Currency> currenciesToAdd = Sets.newHashSetWithExpectedSize(200);

        // map attribute names to their canonical column display names
        Map<String, String> canonicalAttName = Maps.newHashMap();
        // Display names, the scramble keys, are looked up once per attribute rather than once per
        // asset.
        for (Attribute<?> attribute : orderedAttributes)
        {
            canonicalAttName.put(attribute.getName(), dataColumnDirMgr.getDataColumnByName(attribute.getName()).getColumnDisplayName());
        }

        final DigestUtil digestUtil = new DigestUtil();
        // Each asset becomes one CSV line: -999999999 as asset_id, the date text, one field per
        // value column and per currency column, then the primary symbol; e.g.
        // -999999999|DATE|12.5|3|abc|SYM.
        for (Asset asset : assets)
        {
            // Placeholder asset_id, resolved later from primary_symbol
            csvDataLineBuffer.append("-999999999" + CSV_FILE_DELIMITER).append(date.toString() + CSV_FILE_DELIMITER);

            // Add info for the value column as well as a column for currencies if the attribute is CurrencyValue
            for (Attribute<?> attribute : orderedAttributes)
            {
                Object attrValue = attribute.get(asset);
                // An attribute without a value for the asset writes the NULL text, twice for a
                // currency attribute, unless membership is hidden.
                if (attrValue == null && !isHidingValueAndMembershipRequired(encryption))
                {
                    // Asset does not exist in attribute
                    // TODO How about encrypted null strings?, does it matter?
                    csvDataLineBuffer.append(POSTGRES_CSV_NULL_STRING + CSV_FILE_DELIMITER);
                    if (UnitType.CURRENCY_VALUE_UNITS.contains(attribute.getUnitType()))
                    {
                        csvDataLineBuffer.append(POSTGRES_CSV_NULL_STRING + CSV_FILE_DELIMITER);
                    }
                    continue;
                }

                String columnDisplayName = canonicalAttName.get(attribute.getName());

                if (UnitType.CURRENCY_VALUE_UNITS.contains(attribute.getUnitType()))
                {
                    CurrencyValue cv = (CurrencyValue) attrValue;
                    if (cv != null)
                    {
                        Currency currency = cv.getCurrency();
                        if (isEncrypted)
                        {
                            // Scrambled numbers are quoted like strings; quoting does not change
                            // how COPY reads them.
                            String encryptedValue = String.valueOf(digestUtil.scrambleDouble(cv.getValue(), asset.getSymbol(), date, columnDisplayName));
                            String formatedEncryptedValue = quoteFormatForPostgresCopy(encryptedValue, BULK_COPY_QUOTE_CHAR, BULK_COPY_ESCAPE_CHAR);
                            csvDataLineBuffer.append(formatedEncryptedValue).append(CSV_FILE_DELIMITER);
                        }
                        else
                        {
                            csvDataLineBuffer.append(cv.getValue()).append(CSV_FILE_DELIMITER);
                        }
                        // A known currency writes its numeric id; an unknown one writes the
                        // DUMMY_STRING marker and the currency is queued for saving.
                        if (currDTOMap.get(currency.getID()) != null)
                        {
                            csvDataLineBuffer.append(currDTOMap.get(currency.getID()).getCurrencyId()).append(CSV_FILE_DELIMITER);
                        }
                        else
                        {
                            LOG.debug("Adding currency to currency table: " + currency.getID());
                            currenciesToAdd.add(currency);
                            csvDataLineBuffer.append(DUMMY_STRING + currency.getID()).append(CSV_FILE_DELIMITER); //currency table has no data yet
                        }
                    }
                    else
                    {
                        csvDataLineBuffer.append(POSTGRES_CSV_NULL_STRING + CSV_FILE_DELIMITER + POSTGRES_CSV_NULL_STRING + CSV_FILE_DELIMITER);
                    }
                }
                else if (UnitType.DOUBLE_UNITS.contains(attribute.getUnitType()))
                {
                    if (isEncrypted)
                    {
                        String encryptedValue = String.valueOf(digestUtil.scrambleDouble((Double) attrValue, asset.getSymbol(), date, columnDisplayName));
                        String formatedEncryptedValue = quoteFormatForPostgresCopy(encryptedValue, BULK_COPY_QUOTE_CHAR, BULK_COPY_ESCAPE_CHAR);
                        csvDataLineBuffer.append(formatedEncryptedValue).append(CSV_FILE_DELIMITER);
                    }
                    else
                    {
                        csvDataLineBuffer.append(attrValue).append(CSV_FILE_DELIMITER);
                    }
                }
                else if (UnitType.STRING_UNITS.contains(attribute.getUnitType()))
                {
                    if (isEncrypted)
                    {
                        byte[] encryptedValue = digestUtil.scrambleString((String) attrValue, maxLength.get(attribute), asset.getSymbol(), date, columnDisplayName);
                        // Encrypted strings are written as PostgreSQL bytea hex text.
                        String encryptedHexData = convertToPostgresHexFormat(encryptedValue);
                        csvDataLineBuffer.append(encryptedHexData).append(CSV_FILE_DELIMITER);
                    }
                    else
                    {
                        String attrStringValue = attrValue.toString();
                        // Values holding the quote character, the delimiter, a line break, or
                        // equal to the null marker are quoted. Inside them each ' and each @
                        // is preceded by the '@' escape, e.g. it's is written as 'it@'s'.
                        if (attrStringValue.contains(String.valueOf(BULK_COPY_QUOTE_CHAR))
                                || attrStringValue.contains(CSV_FILE_DELIMITER)
                                || attrStringValue.contains("\n") || attrStringValue.contains("\r")
                                || attrStringValue.equals(POSTGRES_CSV_NULL_STRING))
                        {
                            attrStringValue = quoteFormatForPostgresCopy(attrStringValue, BULK_COPY_QUOTE_CHAR, BULK_COPY_ESCAPE_CHAR);
                        }
                        csvDataLineBuffer.append(attrStringValue).append(CSV_FILE_DELIMITER);
                    }
                }
                else
                {
                    throw new IllegalStateException("Cannot save attribute " + attribute.getName()
                            + ". Unsupported value type");
                }
            }

            // Append asset symbol to the end
            csvDataLineBuffer.append(asset.getSymbol()).append('\n');
        }

        // Save currencies rows
        if (!currenciesToAdd.isEmpty())
        {
            // Currencies are saved before the markers are resolved, so the refreshed DTO map holds
            // their ids.
            currencyMgr.saveSet(currenciesToAdd, username, activeTransaction);
            resolveCurrencyIds(currenciesToAdd, csvDataLineBuffer);
        }

        // Explicit transaction is started so that temp table can be deleted in finally block
        final String startTransaction = "START TRANSACTION";
        // Requires conn to be a commons-dbcp DelegatingConnection whose innermost delegate is a
        // PostgreSQL BaseConnection, since CopyManager works on the driver connection.
        Connection innerConn = ((DelegatingConnection)conn).getInnermostDelegate();
        Statement stmt = innerConn.createStatement();
        // Names parsed from the column string, including primary_symbol, which updateFromTempTable
        // removes from this list.
        List<String> columnNames = new ArrayList<>(Arrays.asList(columnNameList.split(",")));
        try
        {
            // create temp table for bulk insert
            createSimilarTempTable(conn, tableName, tempTableName);
            // The temporary table gets a primary_symbol column to receive the last CSV field.
            StringBuilder sqlBuilder = new StringBuilder().append("ALTER TABLE ").append(tempTableName);
            sqlBuilder.append(" ADD COLUMN primary_symbol varchar(128)");
            stmt.execute(sqlBuilder.toString());
            CopyManager copyMgr = new CopyManager((BaseConnection) innerConn); // Needed to access the COPY API

            // bulk inserts entire dataset to temp table
            bulkInsertToTemp(copyMgr, csvDataLineBuffer.toString(), columnNameList, tempTableName);
            // Fills asset_id from the symbol, drops the symbol column and adds the key before the
            // merge.
            prepareTempTable(tempTableName, stmt);
            // This first commit ends everything the session has done so far. That includes the
            // nullify update issued through conn, the temp table and the COPY. The update and
            // insert into the real table then run in their own explicit transaction. Inside the
            // caller's explicit transaction nothing is committed or rolled back here.
            if (!activeTransaction) innerConn.commit();
            LOG.debug("transaction committed");

            // restart transaction
            if (!activeTransaction) stmt.execute(startTransaction);
            LOG.debug("transaction started");

            // update out-dated rows
            updateFromTempTable(sqlDate, tableName, tempTableName, innerConn, columnNames);
            // Update runs before insert, so existing rows change first and the insert then adds
            // only rows still missing; the other order would make the update also touch the new
            // rows.
            insertFromTempTable(tableName, tempTableName, stmt);
            if (!activeTransaction) innerConn.commit();
            LOG.debug("transaction committed");
        }
        finally
        {
            LOG.debug("Rolling back any uncommitted changes");
            // After a successful commit the rollback undoes nothing; after a failure it discards
            // the open work. The temporary table is then dropped and the drop committed.
            if (!activeTransaction) innerConn.rollback();
            String sql = "DROP TABLE IF EXISTS " + tempTableName;
            stmt.execute(sql);
            if (!activeTransaction) innerConn.commit();
            LOG.debug("transaction committed");
            stmt.close();
        }
    }

    private void prepareTempTable(String tempTableName, Statement stmt) throws SQLException
    {
        // Each temporary row's asset_id is replaced from the asset row with the same primary
        // symbol.
        String sql = "UPDATE " + tempTableName + " SET asset_id=a.asset_id ";
        sql += "from asset a ";
        sql += "where a.primary_symbol=" + tempTableName + ".primary_symbol";
        stmt.execute(sql);
        // Dropping primary_symbol leaves the temporary table with the target's columns in the
        // target's order, which the INSERT ... SELECT * in insertFromTempTable relies on.
        sql = "ALTER TABLE " + tempTableName + " DROP COLUMN primary_symbol";
        stmt.execute(sql);
        LOG.info("Adding index on temp table");
        // The key on (dt, asset_id) indexes the joins used by the merge; adding it fails if two
        // loaded rows share dt and asset_id.
        sql = "ALTER TABLE " + tempTableName + " ADD CONSTRAINT " + tempTableName + "_pkey PRIMARY KEY(dt , asset_id )";
        stmt.execute(sql);
    }

    private void resolveCurrencyIds(Set<Currency> currenciesToAdd, StringBuilder csvDataLineBuffer)
    {
        // Refresh currency MAP as new currencies have been added
        Map<String, CurrencyDTO> currDTOMap = currencyMgr.getCurrencyDTOMap();

        // Replace all dummy strings of currency id with the real ids
        int newLineIndex = csvDataLineBuffer.indexOf("\n");
        int startIndex = 0;
        // Walks the buffer line by line; each marker in a line is replaced, e.g. DUMMY_STRING-XYZ|
        // becomes 42| when XYZ's id is 42, and the edited line is written back.
        while (newLineIndex != -1)
        {
            String line = csvDataLineBuffer.substring(startIndex, newLineIndex);
            int dummyIndex = line.indexOf(DUMMY_STRING);
            while (dummyIndex != -1)
            {
                // The first dash at or after the marker is the one ending DUMMY_STRING, so the
                // currency id runs from after it up to the next delimiter; replaceAll then swaps
                // every occurrence of that marker in the line at once.
                int dashIndex = line.indexOf('-', dummyIndex);
                int delimiterIndex = line.indexOf(CSV_FILE_DELIMITER, dashIndex);
                String isoCode = line.substring(dashIndex + 1, delimiterIndex);
                int currencyId = currDTOMap.get(isoCode).getCurrencyId();
                line = line.replaceAll(DUMMY_STRING + isoCode, String.valueOf(currencyId));
                dummyIndex = line.indexOf(DUMMY_STRING);
            } // then

            csvDataLineBuffer.replace(startIndex, newLineIndex, line);
            // The next start is searched from the old start, after the edited line, because the
            // replacement can change the line length.
            startIndex = csvDataLineBuffer.indexOf("\n", startIndex) + 1;
            newLineIndex = csvDataLineBuffer.indexOf("\n", startIndex);
        }
    }

    private void bulkInsertToTemp(final CopyManager copyMgr, final String csvData, final String columnNameList, final String tempTableName)
            throws SQLException, IOException
    {
        long startTime = System.currentTimeMillis();
        LOG.info("Preparing input stream");
        // The CSV text is encoded as UTF-8 bytes for the COPY stream.
        InputStream in = new ByteArrayInputStream(csvData.getBytes("UTF-8"));
        LOG.info("Bulk copying data");

        StringBuilder pgCopySql = new StringBuilder(50);
        pgCopySql.append("COPY ").append(tempTableName).append(" (" + columnNameList + ")");
        // CSV format with the | delimiter, NULL marker, @ escape and ' quote, matching how the
        // lines were built; e.g. COPY temptbl (asset_id,dt,...,primary_symbol) FROM STDIN with
        // (...).
        pgCopySql.append(" FROM STDIN with (FORMAT csv, DELIMITER '" + CSV_FILE_DELIMITER + "', NULL '"
                + POSTGRES_CSV_NULL_STRING + "', ESCAPE '" + BULK_COPY_ESCAPE_CHAR + "', QUOTE '''')");

        copyMgr.copyIn(pgCopySql.toString(), in);
        long endTime = System.currentTimeMillis();

        LOG.info("Time to bulk copy to temp table: " + (endTime - startTime));
    }

    private void updateFromTempTable(final Date date, final String tableName, final String tempTableName, final Connection con,
            final List<String> columnNames) throws SQLException
    {
        // Removes primary_symbol from the caller's list; it is always present because the column
        // string ends with it, and the temporary table no longer has that column.
        columnNames.remove(columnNames.indexOf("primary_symbol"));
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(tableName).append(" SET ");
        // E.g. asset_id,dt,xcol gives UPDATE tbl SET asset_id = tt.asset_id ,dt = tt.dt ,xcol =
        // tt.xcol FROM temptbl tt WHERE tbl.dt=? and tbl.dt = tt.dt and tbl.asset_id =
        // tt.asset_id.
        for (String column : columnNames)
        {
            sql.append(column).append(" = tt.").append(column).append(" ,");
        } // for

        // Only the final comma is cut, leaving a space before FROM.
        sql = new StringBuilder(sql.substring(0, sql.length() - 1)); // remove last comma

        // construct from-clause
        sql.append("FROM ").append(tempTableName).append(" tt ");

        sql.append("WHERE ").append(tableName).append(".dt=?");
        sql.append(" and ").append(tableName).append(".dt = tt.dt");
        sql.append(" and ").append(tableName).append(".asset_id = tt.asset_id");

        long startTime = System.currentTimeMillis();
        PreparedStatement stmt = con.prepareStatement(sql.toString());
        try
        {
            stmt.setDate(1, date);
            int rowsUpdated = stmt.executeUpdate();
            long endTime = System.currentTimeMillis();
            LOG.info("Time to update to " + tableName + " from temp table: " + rowsUpdated + " rows, " + (endTime - startTime));
        }
        finally
        {
            stmt.close();
        } // finally
    }

    private void insertFromTempTable(final String tableName, final String tempTableName, final Statement stmt) throws SQLException
    {
        StringBuilder sqlBuilder = new StringBuilder();
        // Adds temporary rows whose asset_id and dt pair is absent from the target, so rows just
        // updated are not inserted again.
        sqlBuilder.append("INSERT INTO ").append(tableName).append(" SELECT * FROM ").append(tempTableName);
        sqlBuilder.append(" tt where not exists (select 1 from ").append(tableName).append(" pm").append(" where tt.asset_id=");
        sqlBuilder.append("pm.asset_id and tt.dt=pm.dt)");

        long startTime = System.currentTimeMillis();
        int rowsInserted = stmt.executeUpdate(sqlBuilder.toString());
        long endTime = System.currentTimeMillis();
        LOG.info("Time to insert to " + tableName + " from temp table: " + rowsInserted + " rows, " + (endTime - startTime));
    }

    /**
     * Creates a temporary table shaped like the parent table, without its constraints.
     * @param conn
     * @param parentTableName
     * @param tempTableName
     * @throws SQLException
     */
    protected void createSimilarTempTable(final Connection conn, final String parentTableName, final String tempTableName)
            throws SQLException
    {
        StringBuilder sqlBuff = new StringBuilder();
        sqlBuff.append("CREATE TEMPORARY TABLE ");
        sqlBuff.append(tempTableName).append("(like ").append(parentTableName);
        // The copy takes the parent's columns without its constraints; the temporary table gets
        // its own key in prepareTempTable, after asset_id is filled.
        sqlBuff.append(" excluding constraints)");
        Statement stmt = conn.createStatement();
        LOG.info("Creating temp table: " + tempTableName);
        try
        {
            stmt.execute(sqlBuff.toString());
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Enclose the input String <i>toBeFormatted</i> with the <i>quoteChar</i>.
     * Escape all occurrences of <i>quoteChar</i> by <i>escapeChar</i> in the input string
     * (e.g. if quoteChar = ' and escapeChar = @ -> toBeFormatted = test'string becomes 'test@'string'
     *       if quoteChar = " and escapeChar = ; -> toBeFormatted = Ex"Am:ple becomes "Ex;"Am:ple"
     * Used in the CSVs to perform Bulk Load operations to Postgres temp table.
     * @param toBeFormatted
     * @param quoteChar
     * @param escapeChar
     * @return String input string enclosed with quote char
     */
    private static String quoteFormatForPostgresCopy(String toBeFormatted, final char quoteChar, final char escapeChar)
    {
        // The escape character is doubled first, so an '@' in the value is read back as it is.
        String formattedString = toBeFormatted.replace(String.valueOf(escapeChar),
                String.valueOf(escapeChar) + String.valueOf(escapeChar));
        // E.g. it's@ becomes it's@@ after doubling, it@'s@@ after escaping quotes, and 'it@'s@@'
        // once enclosed.
        formattedString = formattedString.replace(String.valueOf(quoteChar),
                String.valueOf(escapeChar) + String.valueOf(quoteChar));
        formattedString = quoteChar + formattedString + quoteChar;
        return formattedString;
    }

    private static String convertToPostgresHexFormat(byte[] byteArray)
    {
        final String HEX_PREFIX = "\\x";
        StringBuilder hexBuilder = new StringBuilder(HEX_PREFIX);
        StringBuilder hexByte;

        // convert bytes to Hex format
        for (byte dataByte : byteArray)
        {
            // Masking with 0xFF reads each byte as unsigned; e.g. bytes 0x0A and 0xFF give \x0aff
            // in lower case.
            hexByte = new StringBuilder(Integer.toHexString(dataByte & 0xFF));
            if (hexByte.length() == 1)
            {
                // Hex format requires both nibbles to be set,
                hexByte = hexByte.insert(0, "0");
                hexBuilder.append(hexByte);
            }
            else
            {
                hexBuilder.append(hexByte);
            }
        }
        return hexBuilder.toString();
    }

    private static Map<Attribute<?>, Integer> calculateMaxLengths(final List<Attribute<?>> orderedAttributes)
    {
        Map<Attribute<?>, Integer> maxLength = Maps.newHashMap();
        for (Attribute<?> att : orderedAttributes)
        {
            // Same rule as resolveEncryptedLengthIssue: for string attributes the longest non-null
            // value length with a floor of 1; e.g. lengths 2 and 7 give 7.
            if (UnitType.STRING_UNITS.contains(att.getUnitType()))
            {
                int maxL = 1;
                Attribute<String> textAtt = Attribute.cast(att, String.class);
                for (String val : textAtt.values())
                {
                    if (val != null)
                    {
                        if (maxL < val.length())
                        {
                            maxL = val.length();
                        }
                    }
                } // inner loop
                maxLength.put(att, maxL);
            }
        }
        return maxLength;
    }

    private void nullifyColumns(final Connection conn, final String username,
            final List<Attribute<?>> orderedAttributes, final java.sql.Date date,
            final String tableName)
            throws SQLException
    {
        LOG.debug("Enter nullifyColumns");
        StringBuilder sb = new StringBuilder();

        sb.append("UPDATE " + tableName + " SET ");

        // E.g. columns xcol and ycol give UPDATE tbl SET xcol = NULL, ycol = NULL WHERE dt = ?;
        // every row of the date is cleared, not only the assets being saved.
        for (int i=0; i < orderedAttributes.size(); i++)
        {
            Attribute<?> attribute = orderedAttributes.get(i);
            String colName = dataColumnDirMgr.getDataColumnByName(attribute.getName()).getColumnName();

            if (i+1 < orderedAttributes.size())
            {
                sb.append(colName + " = NULL, ");
            }
            else
            {
                sb.append(colName + " = NULL");
            } // last column
        } // for

        sb.append(" WHERE dt = ?");
        PreparedStatement ps = conn.prepareStatement(sb.toString());
        try
        {
            ps.setDate(1, date);
            ps.execute();
        }
        finally
        {
            ps.close();
        }
        LOG.debug("Exit nullifyColumns"); // debugging purposes
    } // nullifyColumns


    /**
     * @throws DataException when an underlying SQLException is thrown or when at least one batch failed.
     * @param ps
     */
    private void executeBatch(final Statement ps)
    {
        try
        {
            LOG.debug("running query: " + ps + " (batch size = " + maxNumberSQLStatementsPerBatch + ")");
            int[] numUpdates = ps.executeBatch(); // Returns types: {0,-2} = value was set, {-3} = operation failed (maybe due to constraint violation)
            int failCount = 0;
            for (int i = 0; i < numUpdates.length; i++)
            {
                // Each EXECUTE_FAILED entry is counted and its index logged; afterwards one
                // DataException is thrown for the whole batch.
                if (numUpdates[i] == Statement.EXECUTE_FAILED) // numUpdates[i] == -3
                {
                    // In the future, we may need a way to determine the cause of each failure
                    failCount++;
                    LOG.error("EXECUTE_FAILED for statement #" + i);
                }
            } // for

            if (failCount > 0)
            {
                throw new DataException("Error in batch update");
            }
        }
        catch (SQLException ex)
        {
            LOG.error("Error occurred while executing batch update.");
            LOG.error(ex.getMessage(), ex);
            // The next exception in the SQLException chain is logged as well.
            LOG.error(ex.getMessage(), ex.getNextException());
            throw new DataException("Error in batch update", ex);
        }
        // Do NOT close the Statement or Connection here
    }

    private void summarizeAttributes(final Set<? extends Attribute<?>> attributes, final Set<Asset> assets)
    {
        // Returns at once unless debug logging is on, so the counting below costs nothing
        // otherwise.
        if (!LOG.isDebugEnabled())
        {
            return;
        }

        LOG.debug(String.format("Number of assets: %d", assets.size()));
        LOG.debug(String.format("Number of attributes: %d", attributes.size()));
        // E.g. 10 assets and 3 attributes holding 10, 5 and 0 values give 30 total, 15 non-null
        // and a density of 0.5.
        LOG.debug(String.format("Total values: %d", assets.size() * attributes.size()));
        int nonNulls = 0;
        for (Attribute<?> attribute : attributes)
        {
            LOG.debug(String.format("Attribute %s    # assets %d", attribute.getName(), attribute.size()));
            nonNulls += attribute.size();
        }

        LOG.debug(String.format("Nonnulls: %d", nonNulls));
        LOG.debug(String.format("Density: %f", (double) nonNulls / (assets.size() * attributes.size())));
    }

    private DataColumnDirectoryDTO getByNameFromSet(final String columnDisplayName, final Set<DataColumnDirectoryDTO> dtos)
    {
        try {
            return Iterables.find(dtos, new Predicate<DataColumnDirectoryDTO>() {
                @Override
                public boolean apply(DataColumnDirectoryDTO d) {
                    // Case-insensitive match; Iterables.find throws NoSuchElementException when
                    // nothing matches, which is turned into null below.
                    return d.getColumnDisplayName().equalsIgnoreCase(columnDisplayName);
                }
            });
        }
        catch (NoSuchElementException e)
        {
            return null; // Return null only under this condition
        }
    }


    /**
     * This function inserts line separators into long lines at word breaks. It is used
     * for the debug logging of generated SQL.
     *
     * @param in
     * @param maxLineLength
     * @return the wrapped text
     */
    public static String wordWrap(final String in, final int maxLineLength)
    {
        // Recursive: each call emits one line and wraps the rest; leading blanks are stripped
        // before measuring.
        final String newline = System.getProperty("line.separator");
        String copy = new String(in.substring(0));

        // Remove initial tabs and spaces
        while (copy.length() > 0 && (copy.charAt(0) == '\t' || copy.charAt(0) == ' '))
        {
            copy = copy.substring(1);
        }

        // Base case: short words
        if (copy.length() < maxLineLength)
        {
            // Short input is returned unchanged, leading blanks included.
            return in;
        }
        else if (copy.substring(0, maxLineLength).contains(newline))
        {
            // found a newline before the max line length, end the line here
            return copy.substring(0, copy.indexOf(newline)).trim() + newline + wordWrap(copy.substring(copy.indexOf('\n') + 1), maxLineLength);
        }
        // else we need to format this over multiple lines

        // Find the appropriate last index
        int spaceIndex = Math.max(Math.max(copy.lastIndexOf(' ', maxLineLength), copy.lastIndexOf('\t', maxLineLength)), copy.lastIndexOf('-', maxLineLength));
        // The break falls at the last space, tab or dash within maxLineLength, or exactly at
        // maxLineLength when there is none; e.g. maxLineLength 10 on SELECT a, b FROM t gives
        // SELECT a, then a new line holding b FROM t.
        if (spaceIndex == -1)
        {
            spaceIndex = maxLineLength;
        }

        // Return to outer recursive call
        return copy.substring(0, spaceIndex).trim() + newline + wordWrap(copy.substring(spaceIndex), maxLineLength);
    }

    private static String dataAssetCacheMsg(String hitOrMiss, String tableName, LocalDate date)
    {
        return String.format(DACACHE_TMPL, hitOrMiss, tableName, date);
    }
}
