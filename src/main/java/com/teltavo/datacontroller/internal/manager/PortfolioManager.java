package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.PortfolioDAO;
import com.teltavo.dataaccess.dao.PortfolioDataDAO;
import com.teltavo.dataaccess.dao.PortfolioDefaultsDAO;
import com.teltavo.dataaccess.dto.PortfolioDTO;
import com.teltavo.dataaccess.dto.PortfolioDataDTO;
import com.teltavo.dataaccess.dto.PortfolioDefaultsDTO;
import com.teltavo.dataaccess.key.PortfolioDataKey;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.CurrencyBasedPortfolio;
import com.teltavo.model.account.PortfolioDefaults;
import com.teltavo.model.account.ReferenceValueType;
import com.teltavo.model.account.ShareBasedPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyFactory;
import com.teltavo.model.currency.CurrencyValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.inject.Inject;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Manager methods to save, retrieve and delete {@link AbstractPortfolio} objects
 */
public final class PortfolioManager extends AbstractDataManagerUnencryptedTxTemplate<AbstractPortfolio> 
    implements IDataManagerGet<AbstractPortfolio>, IDataManagerCacheAware
{
    private static final Logger LOG = Logger.getLogger(PortfolioManager.class);

    private final AttributeManager attributeManager_;
    private final TagManager tagManager_;
    private final CurrencyManager currencyManager_;

    private final PortfolioDAO portfolioDAO_;
    private final PortfolioDataDAO portfolioDataDAO_;
    private final PortfolioDefaultsDAO portfolioDefaultsDAO;
    private final AttributeTimeSeriesMetadataManager attributeTimeSeriesMetadataManager;

    @Inject
    private PortfolioManager(SqlMapClientProvider provider, AttributeManager attributeMgr,
                             TagManager tagMgr, CurrencyManager currencyMgr, DataColumnDirectoryManager dataColDirMgr,
                             PortfolioDAO portfolioDAO, PortfolioDataDAO portfolioDataDAO,
                             PortfolioDefaultsDAO portfolioDefaultsDAO,
                             AttributeTimeSeriesMetadataManager attributeTimeSeriesMetadataManager) {
        super(provider);
        
        // Save objects
        this.attributeManager_ = attributeMgr;
        this.tagManager_ = tagMgr;
        this.currencyManager_ = currencyMgr;
        this.portfolioDAO_ = portfolioDAO;
        this.portfolioDataDAO_ = portfolioDataDAO;
        this.portfolioDefaultsDAO = portfolioDefaultsDAO;
        this.attributeTimeSeriesMetadataManager = attributeTimeSeriesMetadataManager;
    }

    @Override
    public void clearCaches() {
        attributeManager_.clearCaches();
    }


    /**
     * Order matters here: the holdings attribute is saved first, then the header, then the dated
     * data row, and the tags last. A DataException raised during the unit check leaves nothing
     * written.
     */
    @Override
    protected void executeSave(AbstractPortfolio portfolio, String userId, boolean activeTransaction) {
        // Check the portfolio
        checkPortfolio(portfolio);

        // Portfolio name
        String portfolioName = portfolio.getName();

        try {
            // Get the portfolio DTO; if it doesn't exist, we need to add it
            PortfolioDTO dto = portfolioDAO_.findByPortfolioName(portfolioName);
            // A portfolio name seen for the first time gets a fresh header. An existing name
            // reuses its stored header, so fields not set below keep their stored values.
            if (dto == null) {
                dto = new PortfolioDTO();
            } else {
                // A portfolio with this name already exists; its unit type must not change.
                // If there is a unit type mismatch, don't save the portfolio.
                String portfolioUnit = portfolio.getUnitType().getName();
                String oldUnit = dto.getPortfolioTypeName();
                // The comparison ignores case, so "Shares" matches "SHARES". A stored unit of null
                // never matches and is rejected.
                if (!portfolioUnit.equalsIgnoreCase(oldUnit)) {
                    throw new DataException("Cannot save " + portfolioName
                                          + " with unit " + portfolioUnit
                                          + " since it previously had unit " + oldUnit);
                }
            }
            
            dto.setName(portfolioName);
            dto.setDescription(portfolio.getDescription());
            dto.setPortfolioTypeName(portfolio.getUnitType().getName());
            // A null reference value type leaves any previously stored type on a reused header
            // untouched.
            if (portfolio.getReferenceValueType() != null) {
                dto.setPortfolioRefValueTypeName(portfolio.getReferenceValueType().getName());
            }
            // The header records the holdings attribute name derived from the saving user. A later
            // save by a different user repoints the header to that user's attribute.
            String holdingsAttributeName = getHoldingsAttributeName(userId, portfolioName);
            dto.setHoldingsColumnDisplayName(holdingsAttributeName);

            // Save the portfolio holdings as an attribute
            Attribute<?> holdings = portfolio.getHoldings().makeCopy();
            holdings.setName(holdingsAttributeName);
            this.attributeManager_.save(holdings, userId, activeTransaction, EncryptionType.NONE);
            
            // Create/update the portfolio header
            this.portfolioDAO_.saveOrUpdate(dto);            

            // Build the portfolio data
            PortfolioDataDTO datadto = new PortfolioDataDTO();
            
            datadto.setPortfolioName(portfolioName);
            datadto.setPortfolioDate(portfolio.getDate());
            
            // Without a specific reference value, the ref size and currency are left unset on the
            // new data row.
            if (portfolio.getSpecificReferenceValue() != null) {
                datadto.setPortfolioRefSizeValue(portfolio.getSpecificReferenceValue().getValue());
                Currency currency =  portfolio.getSpecificReferenceValue().getCurrency();
                datadto.setPortfolioRefSizeCurrency(currency.getID());
                // The currency is saved as well, so the currency ID written to the data row has a
                // matching currency record.
                currencyManager_.save(currency, userId, activeTransaction);
            }

            // Create/update the portfolio data
            this.portfolioDataDAO_.saveOrUpdate(datadto);            

            // Finally, save the tags
            this.tagManager_.savePortfolioTags(portfolio, userId, activeTransaction);
        } catch (SQLException ex) {
            // SQL failures are logged with their stack trace and rethrown as an unchecked
            // DataException that keeps the cause.
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error saving portfolio " + portfolioName, ex);
        }
    }

    @Override
    protected void executeSaveSet(Set<? extends AbstractPortfolio> portfolios, String userId, boolean activeTransaction) {
        // Each portfolio goes through save() one at a time. An exception stops the loop, so later
        // portfolios in the set are not attempted.
        for (AbstractPortfolio portfolio : portfolios) {
            save(portfolio, userId, activeTransaction);
            LOG.info("Portfolio " + portfolio.getName() + " for date " + portfolio.getDate() +
                    " saved to database");
        }
    }


    /**
     * The date may be null. removePortfolio then skips its date check.
     */
    @Override
    public void executeDelete(String name, LocalDate date, String userId, boolean activeTransaction) {
        try {
            // Delete the portfolio
            this.removePortfolio(name, date, userId, activeTransaction);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error deleting portfolio " + name, ex);
        }
    }

    @Override
    public SortedSet<AbstractPortfolio> getSet(String portfolioName, LocalDate startDate, LocalDate endDate,
                                               ResultType resultType, String userId) {
        try {
            // If the portfolio name is null, get all portfolios for the date range
            if (portfolioName == null) {
                // With a null name, every known portfolio is loaded by recursion and merged. The
                // TreeSet orders the result and drops entries that compare equal.
                SortedSet<AbstractPortfolio> portfolios = new TreeSet<AbstractPortfolio>();
                Set<String> names = this.getNames();
                for (String name : names) {
                    portfolios.addAll(this.getSet(name, startDate, endDate, resultType, userId));
                }
                return portfolios;
            }
            
            // Get the portfolio DTO; if it does not exist, there are no portfolios for this name
            PortfolioDTO dto = this.portfolioDAO_.findByPortfolioName(portfolioName);
            // An unknown name yields an empty set, not an error.
            if (dto == null) {
                return new TreeSet<AbstractPortfolio>();
            }

            // Get the tags
            Set<Tag> tags = this.tagManager_.getPortfolioTags(dto.getName());

            // Start by creating a portfolio header object (no holdings)
            AbstractPortfolio portfolioHeader = null;
            // The header has no date yet, since each dated row supplies its own below. Any unit
            // type other than CURRENCY or SHARES is treated as weight-based.
            if (UnitType.fromName(dto.getPortfolioTypeName()).equals(UnitType.CURRENCY)) {
                portfolioHeader = new CurrencyBasedPortfolio(dto.getName(), dto.getDescription(), null, tags);
            } else if (UnitType.fromName(dto.getPortfolioTypeName()).equals(UnitType.SHARES)) {
                portfolioHeader = new ShareBasedPortfolio(dto.getName(), dto.getDescription(), null, tags);
            } else {
                portfolioHeader = new WeightBasedPortfolio(dto.getName(), dto.getDescription(), null, tags);
            }
            
            // Now set the holdings based on the input result type
            return this.getPortfolios(portfolioName, startDate, endDate, portfolioHeader,
                                      dto.getHoldingsColumnDisplayName(), resultType, userId);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting portfolios for " + portfolioName, ex);
        }
    }


    @Override
    public AbstractPortfolio getFromHeader(AbstractPortfolio portfolioHeader, String userId) {    
        // A null header fails here with a NullPointerException before any query runs.
        checkPortfolio(portfolioHeader);
        
        // Get the full portfolio using the name/date from the header
        Set<AbstractPortfolio> portfolios = this.getSet(portfolioHeader.getName(), portfolioHeader.getDate(),
                                                        portfolioHeader.getDate(), ResultType.FULL, userId);
        // If no portfolios were returned, return null
        if (portfolios.isEmpty()) {
            return null;
        }
        // If multiple portfolios were returned, there was a problem
        if (portfolios.size() > 1) {
            LOG.error("getFromHeader for portfolio name " + portfolioHeader.getName() +
                    " and date " + portfolioHeader.getDate() + " returned " + portfolios.size() +
                    " results.");
            throw new DataException("Unable to get a unique portfolio from the header");
        }
        
        // There was one result, so return it
        return portfolios.iterator().next();
    }


    @Override
    public SortedSet<LocalDate> getDatesPresent(String portfolioName, LocalDate startDate, LocalDate endDate, String userId) {
        try {
            // The TreeSet returns dates in ascending order without duplicates.
            List<LocalDate> dates = this.portfolioDataDAO_.findDatesPresent(portfolioName, startDate, endDate);
            return new TreeSet<LocalDate>(dates);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting dates for portfolio " + portfolioName, ex);
        }
    }


    public boolean portfolioExists(String portfolioName, String username) {
        try {
            // This checks the portfolio data rows through the data DAO, not the header table. The
            // username argument plays no part in the check.
            return this.portfolioDataDAO_.exists(portfolioName);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting portfolio " + portfolioName, ex);
        }
    }


    @Override
    public SortedSet<String> getNames() {
        // Names come back sorted, and duplicates collapse.
        SortedSet<String> names = new TreeSet<String>();
        try {
            List<PortfolioDTO> dtos = this.portfolioDAO_.findAll();
            for (PortfolioDTO dto : dtos) {
                names.add(dto.getName());
            }
            return names;
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting portfolio names", ex);
        }
    }


    @Override
    public SortedSet<AbstractPortfolio> getSetForTag(Tag tag, LocalDate startDate, LocalDate endDate,
                                                     ResultType type, String userId) {
        try {
            // Portfolios for every name carrying the tag are merged into one sorted set.
            SortedSet<AbstractPortfolio> portfolios = new TreeSet<AbstractPortfolio>();
            Set<String> portfolioNames = this.tagManager_.getPortfolioNamesByTag(tag.getName());
            for (String name : portfolioNames) {
                portfolios.addAll(this.getSet(name, startDate, endDate, type, userId));
            }
            return portfolios;
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting portfolios for tag " + tag.getName(), ex);
        }
    }


    @Override
    public SortedSet<String> getNamesForTag(Tag tag) {
        try {
            return this.tagManager_.getPortfolioNamesByTag(tag.getName());
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting portfolio names for tag " + tag.getName(), ex);
        }
    }


    @Override
    public Set<Tag> getTagsForName(String name) {
        try {
            return this.tagManager_.getPortfolioTags(name);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting tags for portfolio name " + name, ex);
        }
    }
    
    public void savePortfolioDefaults(String portfolioName, PortfolioDefaults portfolioDefaults, boolean activeTransaction) {
        try {
            // Execute as needed, according to specified transaction state
            if (!activeTransaction) {                // If there is no active transaction, begin one, execute, and commit
                LOG.debug("Transaction started for savePortfolioDefaults method (implicit transaction begun, no explicit transaction present)");
                try {
                    this.client.startTransaction();
                    executeSavePortfolioDefaults(portfolioName, portfolioDefaults);
                    client.commitTransaction();
                    LOG.debug("Transaction committed");
                } catch (BatchUpdateException e) {
                    // A BatchUpdateException is logged in detail and rethrown. The outer catch
                    // then wraps it in a DataException.
                    logBatchUpdateException(e);
                    throw e;
                } finally {
                    this.client.endTransaction();
                    LOG.debug("Transaction ended");
                }
            } else {                                 // Active transaction, do not begin or commit a new one
                LOG.debug("Transaction present for savePortfolioDefaults method (performing no implicit transaction operations)");
                executeSavePortfolioDefaults(portfolioName, portfolioDefaults);
            }
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error saving portfolio defaults for portfolio name " + portfolioName, ex);
        }
    }
    
    /**
     * Saves default configuration information for a portfolio in the database.
     * This should only be run in the context of an open transaction.
     *
     * @param portfolioName    the portfolio name
     * @param portfolioDefaults the defaults
     *
     * @throws SQLException if there are problems saving defaults configuration to the database.
     */
    public void executeSavePortfolioDefaults(String portfolioName, PortfolioDefaults portfolioDefaults) throws SQLException {
        // When saving, delete all rows for this portfolio in the database before saving the new set
        this.portfolioDefaultsDAO.deleteByPortfolio(portfolioName);

        // Obtain the config rows from the object
        List<PortfolioDefaultsDTO> dtos = Lists.newArrayList();
        // Each key/value pair becomes its own row, so a key with several values produces several
        // rows.
        Multimap<String, String> multiMap = portfolioDefaults.toStringMultimap();
        for (Map.Entry<String, String> entry : multiMap.entries()) {
            PortfolioDefaultsDTO dto = new PortfolioDefaultsDTO();
            dto.setPortfolioName(portfolioName);
            dto.setParamName(entry.getKey());
            dto.setParamValue(entry.getValue());
            dtos.add(dto);
        }

        // Save to database
        this.portfolioDefaultsDAO.saveBatch(dtos);
    }
    
    /**
     * Retrieves the defaults configuration values for a portfolio from the database.
     *
     * @param portfolioName the portfolio name
     * @return a map corresponding the default configuration for the portfolio
     */
    public PortfolioDefaults getPortfolioDefaults(String portfolioName) {
        try {
            List<PortfolioDefaultsDTO> dtos = this.portfolioDefaultsDAO.findByPortfolio(portfolioName);
            // ArrayListMultimap keeps every value per parameter name in row order, including
            // repeated values. No rows gives an empty multimap.
            Multimap<String, String> multiMap = ArrayListMultimap.create();
            for (PortfolioDefaultsDTO dto : dtos) {
                multiMap.put(dto.getParamName(), dto.getParamValue());
            }  
            return PortfolioDefaults.fromStringMultimap(multiMap);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting portfolio defaults for portfolio name " + portfolioName, ex);
        }
    }

    /**
     * Returns the portfolios in the date range (inclusive) for the given portfolio name
     */
    private SortedSet<AbstractPortfolio> getPortfolios(String portfolioName, LocalDate startDate, LocalDate endDate, AbstractPortfolio portfolioHeader, 
                                              String holdingsAttributeName,  ResultType resultType, String userId) throws SQLException {
        // Query with all date information.  This can return multiple rows.  Each row
        // represents a point-in-time portfolio (holdings could be null).
        SortedSet<AbstractPortfolio> portfolios = new TreeSet<AbstractPortfolio>();
        // Each returned row is one point-in-time portfolio. The unit type is read per row rather
        // than taken from the header's class.
        List<PortfolioDataDTO> dtos = this.portfolioDataDAO_.findAllDynamic(portfolioName, startDate, endDate);
        for (PortfolioDataDTO dto : dtos) {

            LocalDate date = dto.getPortfolioDate();
            AbstractPortfolio portfolio = null;
            if (UnitType.fromName(dto.getPortfolioTypeName()).equals(UnitType.CURRENCY)) {           
                portfolio = new CurrencyBasedPortfolio(portfolioHeader.getName(), portfolioHeader.getDescription(), date, portfolioHeader.getTags());
                // Holdings are loaded only for ResultType.FULL. Otherwise the portfolio has a date
                // but no assets.
                if (resultType == ResultType.FULL) {
                    Attribute<CurrencyValue> holdings = Attribute.cast(getHoldings(holdingsAttributeName, date, userId), CurrencyValue.class);
                    // A date with no stored holdings yields an empty portfolio rather than an
                    // error.
                    if (holdings != null) {
                        for (Map.Entry<Asset, CurrencyValue> attr : holdings.entrySet()) {
                            CurrencyValue cv = attr.getValue();
                            ((CurrencyBasedPortfolio) portfolio).addAsset(attr.getKey(), cv.getCurrency(), cv.getValue());
                        }
                    }
                }
            } else if (UnitType.fromName(dto.getPortfolioTypeName()).equals(UnitType.SHARES)) {        
                portfolio = new ShareBasedPortfolio(portfolioHeader.getName(), portfolioHeader.getDescription(), date, portfolioHeader.getTags());
                if (resultType == ResultType.FULL) {
                    Attribute<Double> holdings = Attribute.cast(getHoldings(holdingsAttributeName, date, userId), Double.class);
                    if (holdings != null) {
                        for (Map.Entry<Asset, Double> attr : holdings.entrySet()) {
                            ((ShareBasedPortfolio) portfolio).addAsset(attr.getKey(), attr.getValue().doubleValue());
                        }
                    }
                }
            } else { 
                portfolio = new WeightBasedPortfolio(portfolioHeader.getName(), portfolioHeader.getDescription(), date, portfolioHeader.getTags());
                if (resultType == ResultType.FULL) {
                    Attribute<Double> holdings = Attribute.cast(getHoldings(holdingsAttributeName, date, userId), Double.class);
                    if (holdings != null) {
                        for (Map.Entry<Asset, Double> attr : holdings.entrySet()) {
                            ((WeightBasedPortfolio) portfolio).addAsset(attr.getKey(), attr.getValue().doubleValue());
                        }
                    }
                }
            }
            
            // The ref size is unboxed only after the null check. The currency is looked up from
            // the stored ID, passing null as the second argument.
            if (dto.getPortfolioRefSizeValue() != null) {
                double refSize = dto.getPortfolioRefSizeValue();
                String currency = dto.getPortfolioRefSizeCurrency();
                Currency curr = CurrencyFactory.getCurrency(currency, null);
                portfolio.setSpecificReferenceValue(new CurrencyValue(curr, refSize));
            }
            // A null type name leaves the portfolio's reference value type unset.
            if(dto.getPortfolioRefValueTypeName() != null) {
                portfolio.setReferenceValueType(ReferenceValueType.fromName(dto.getPortfolioRefValueTypeName()));
            }
            
            portfolios.add(portfolio);
        }

        return portfolios;
    }

    /**
     * Removes a portfolio and it's holdings at the specified date from the database.  If this date
     * is the only date, the header information is also removed.  If the portfolio name is null or
     * the portfolio does not exist, an exception is thrown.
     */
    private void removePortfolio(String portfolioName, LocalDate date, String userId, boolean activeTransaction) 
            throws SQLException {
        // The name and header are required, but a null date skips the date check and is written
        // into the delete key as is.
        if (portfolioName == null) {
            throw new IllegalArgumentException("Portfolio name cannot be null");
        }
        
        // Get the portfolio header; if it does not exist, there are no portfolios for this name
        PortfolioDTO dto = this.portfolioDAO_.findByPortfolioName(portfolioName);
        if (dto == null) {
            throw new IllegalArgumentException(String.format("Portfolio %s does not exist in database", portfolioName));
        }
        
        // Check the date
        SortedSet<LocalDate> dates = new TreeSet<LocalDate>(this.portfolioDataDAO_.findDatesPresent(portfolioName, null, null));
        // A date not among the stored dates is rejected before anything is deleted.
        if (date != null && !dates.contains(date)) {
            throw new IllegalArgumentException(String.format("Portfolio %s does not exist in database " +
                                                             "for date %s", portfolioName, date));
        }

        // Now delete the entry in the database
        PortfolioDataKey key = new PortfolioDataKey();
        key.setPortfolioName(portfolioName);
        key.setPortfolioDate(date);
        this.portfolioDataDAO_.delete(key);
        
        // If there are no other dates, we must remove the tag association and the general information
        // about the portfolio 
        dates = new TreeSet<LocalDate>(this.portfolioDataDAO_.findDatesPresent(portfolioName, null, null));        
        if (dates.isEmpty()) {
            this.tagManager_.removePortfolioTags(portfolioName, Collections.emptySet());            
            portfolioDefaultsDAO.deleteByPortfolio(portfolioName);
            // Delete only if no data remain
            dto = this.portfolioDAO_.findByPortfolioName(portfolioName);
            this.portfolioDAO_.delete(dto.getPortfolioId());
        }
        
        // Remove the holdings as an attribute
        String attributeName = getHoldingsAttributeName(userId, portfolioName);
        if (dates.isEmpty()) {
            attributeTimeSeriesMetadataManager.delete(attributeName, userId, activeTransaction);
        }
        this.attributeManager_.removeAttribute(attributeName, date, userId);
    }

    /**
     * Retrieves the holdings attribute for the given portfolio name and date
     */
    private Attribute<?> getHoldings(String holdingsAttributeName, LocalDate date, String userId) {
        // This returns the attribute exactly as the attribute manager provides it, including null
        // when nothing is stored for that date.
        return this.attributeManager_.getAttribute(holdingsAttributeName, date, userId);
    }

    /**
     * This is the naming convention used to store portfolio attributes in the database
     */
    public static String getHoldingsAttributeName(String userId, String portfolioName) {
        // With userId "u1" and portfolio "Growth", the name is "u1.Growth". With a null userId, it
        // is just "Growth".
        return userId == null ? portfolioName : userId + "." + portfolioName;
    }

    /**
     * Check the portfolio object input
     */
    private void checkPortfolio(AbstractPortfolio portfolio) {
        // A null portfolio raises a NullPointerException with the message "Portfolio".
        Preconditions.checkNotNull(portfolio, "Portfolio");
    }
    
    /**
     * Retrieves the name of the holdings attribute for the given portfolio.  If no
     * portfolio exists with the name, null is returned.  If the name is null, an 
     * exception is thrown.
     */
    public String getHoldingsAttributeNameForPortfolio(String portfolioName) {
        // Argument checking
        if (portfolioName == null) {
            // A null name is rejected before any lookup.
            throw new IllegalArgumentException("Portfolio name cannot be null");
        }

        // Get the portfolio header; if it does not exist, there are no portfolios for this name
        PortfolioDTO portfolio;
        try {
            // The holdings name comes from the stored header, so it reflects whichever user last
            // saved the portfolio.
            portfolio = this.portfolioDAO_.findByPortfolioName(portfolioName);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error retrieving portfolio " + portfolioName, ex);
        }
        
        // If the portfolio is null (did not exist), return null, else return the holdings name
        return portfolio == null ? null : portfolio.getHoldingsColumnDisplayName();
    }

}
