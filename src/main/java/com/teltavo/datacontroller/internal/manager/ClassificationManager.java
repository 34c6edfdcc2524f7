/*
 * Loads, saves and deletes three kinds of classification, simple, bucketized and combined,
 * choosing the path by the type name stored on the classification's row. A simple classification
 * is stored per date as an occurrence row that names its scheme, plus constituent rows that map
 * scheme leaf nodes to attribute names. Bucketized and combined ones store only a definition, a
 * source attribute with ordered bucket rows or an ordered list of source classifications and
 * levels, and are rebuilt on each read from the current data of their sources. Every save writes
 * the shared name, description, type and tag data first, then the type's own tables.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.BucketDetailsDAO;
import com.teltavo.dataaccess.dao.BucketizedClassificationDAO;
import com.teltavo.dataaccess.dao.ClassificationDAO;
import com.teltavo.dataaccess.dao.ClassificationOccurrenceDAO;
import com.teltavo.dataaccess.dao.ClassificationTagDAO;
import com.teltavo.dataaccess.dao.CombinedClassificationDAO;
import com.teltavo.dataaccess.dto.BucketDetailsDTO;
import com.teltavo.dataaccess.dto.BucketizedClassificationDTO;
import com.teltavo.dataaccess.dto.ClassificationConstituentsDTO;
import com.teltavo.dataaccess.dto.ClassificationDTO;
import com.teltavo.dataaccess.dto.ClassificationOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationTagDTO;
import com.teltavo.dataaccess.dto.ClassificationWithOccurrenceDTO;
import com.teltavo.dataaccess.dto.CombinedClassificationDTO;
import com.teltavo.dataaccess.enums.ClassificationType;
import com.teltavo.dataaccess.key.BucketDetailsKey;
import com.teltavo.dataaccess.key.ClassificationOccurrenceKey;
import com.teltavo.dataaccess.key.CombinedClassificationKey;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.BucketizedClassification;
import com.teltavo.model.classification.BucketizedClassificationInput;
import com.teltavo.model.classification.BucketizerRule;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.classification.CombinedClassification;
import com.teltavo.model.classification.CombinedClassificationInput;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyFactory;
import com.teltavo.utils.Pair;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Most public reads first look up the classification row by name and branch on its type name. A
 * row whose type matches none of the three known types gives null or an empty set rather than an
 * error. The SQLExceptions declared by the DAO and manager calls are wrapped in DataException
 * before they leave the public methods.
 */
public final class ClassificationManager extends AbstractDataManagerUnencryptedTxTemplate<Classification> implements IDataManagerAssetGet<Classification>, IDataManagerCacheAware {
    
    private final static Logger LOG = Logger.getLogger(ClassificationManager.class);
    /**
     * Shared fragment for the warning messages that name a classification together with the date
     * being processed.
     */
    private final static String FOR_DATE_STR = " for date ";
    
    // Data manager
    private final AttributeManager attributeManager;
    /**
     * Loads the schemes behind simple classifications, as headers or in full, and deletes them
     * when a simple classification is removed.
     */
    private final ClassificationSchemeManager schemeManager;
    /**
     * Reads, saves and removes the tags of a classification; every rebuilt classification gets its
     * tags from here.
     */
    private final TagManager tagManager;
    /**
     * Checks that exchange-rate attribute names exist, and supplies the exchange rate and its
     * dates for bucketized classifications whose source is currency valued.
     */
    private final CurrencyAttributeManager currencyAttributeManager;
    /**
     * Used only to check that a bucketized input's base currency is stored.
     */
    private final CurrencyManager currencyManager;

    // Data access objects
    private final ClassificationDAO classDAO;
    /**
     * Occurrence rows, keyed by classification id and date, each holding a scheme name and scheme
     * date; their dates are the dates on which a simple classification exists.
     */
    private final ClassificationOccurrenceDAO classOccurDAO;
    /**
     * Used only by getHeadersForTag to list the classification names linked to a tag.
     */
    private final ClassificationTagDAO classTagDAO;
    /**
     * One definition row per bucketized classification, looked up by classification name.
     */
    private final BucketizedClassificationDAO bucketizedClassificationDAO;
    /**
     * Bucket rows keyed by classification name and bucket position, holding the bucket name and an
     * optional cut-off value.
     */
    private final BucketDetailsDAO bucketDetailsDAO;
    /**
     * Source rows keyed by classification name and position, each holding a source classification
     * name and a level name.
     */
    private final CombinedClassificationDAO combinedClassificationDAO;

    /**
     * The constructor is private, so instances come only from Guice, which may call an annotated
     * private constructor.
     */
    @Inject
    private ClassificationManager(SqlMapClientProvider provider, AttributeManager attributeManager, ClassificationSchemeManager classificationSchemeManager,
            TagManager tagManager, CurrencyAttributeManager currencyAttributeManager, CurrencyManager currencyManager,
            ClassificationDAO classDAO, ClassificationOccurrenceDAO classOccurDAO, ClassificationTagDAO classTagDAO,
            BucketizedClassificationDAO bucketizedClassificationDAO, BucketDetailsDAO bucketDetailsDAO, CombinedClassificationDAO combinedClassificationDAO) {
        // The base class holds the client that the save methods use for explicit transactions.
        super(provider);
        this.attributeManager = attributeManager;
        this.schemeManager = classificationSchemeManager;
        this.tagManager = tagManager;
        this.currencyAttributeManager = currencyAttributeManager;
        this.currencyManager = currencyManager;
        this.classDAO = classDAO;
        this.classOccurDAO = classOccurDAO;
        this.classTagDAO = classTagDAO;
        this.bucketizedClassificationDAO = bucketizedClassificationDAO;
        this.bucketDetailsDAO = bucketDetailsDAO;
        this.combinedClassificationDAO = combinedClassificationDAO;
    }

    /**
     * Method to clear all cached data. 
     */
    @Override
    public void clearCaches() {
        //Clear all the attribute caches created in the data manager for efficiency
        attributeManager.clearCaches();
    }

    /**
     * Only the header's name and date are used; the classification is loaded again through get, so
     * a header from getHeaders can be turned into a full object.
     */
    @Override
    public Classification getFromHeader(Classification header, @Nullable Set<Asset> restrictSet, String username) {
        return get(header.getName(), header.getDate(), restrictSet, username);
    }

    /**
     * Returns null when no row has this name, when the stored type is none of the three, or when
     * the type's builder finds no data for the date. The restrictSet reaches simple
     * classifications, where it is passed to attribute loading, and combined ones, whose sources
     * come back through this method. The bucketized branch does not receive it.
     */
    public Classification get(String name, LocalDate date, Set<Asset> restrictSet, String username) {

        LOG.debug("get classification - " + name + " " + date);
        Classification result = null;
        try {
            ClassificationDTO dto = classDAO.findByName(name);
            if (dto == null) {
                return null;
            }
            if (dto.getClassificationTypeName().equals(ClassificationType.SIMPLE.getName())) {
                result = getSimpleClassification(name, date, restrictSet, username);
            } else if (dto.getClassificationTypeName().equals(ClassificationType.BUCKETIZED.getName())) {
                result = getBucketizedClassification(name, dto.getDescription(), date, username);
            } else if (dto.getClassificationTypeName().equals(ClassificationType.COMBINED.getName())) {
                result = getCombinedClassification(name, dto.getDescription(), date, restrictSet, username);
            }
            return result;
        } catch (SQLException e) {
            throw new DataException(e);
        }
    }

    /**
     * A null name means every stored name: each one is resolved by a recursive call and the
     * results are merged into one sorted set. An unknown name gives an empty set.
     */
    @Override
    public SortedSet<Classification> getHeaders(String name, LocalDate startDate, LocalDate endDate, String username) {

        LOG.debug("getHeaders - " + name + " " + startDate + " " + endDate);
        SortedSet<Classification> classifications = new TreeSet<>();
        try {
            if (name == null) {
                Set<String> names = getNames();
                for (String clName : names) {
                    classifications.addAll(getHeaders(clName, startDate, endDate, username));
                }
                return classifications;
            }

            ClassificationDTO dto = classDAO.findByName(name);
            if (dto == null) {
                return classifications;
            }
            if (dto.getClassificationTypeName().equals(ClassificationType.SIMPLE.getName())) {
                classifications = getSimpleClassificationHeaders(name, startDate, endDate, username);
            } else if (dto.getClassificationTypeName().equals(ClassificationType.BUCKETIZED.getName())) {
                classifications = getBucketizedClassificationHeaders(name, dto.getDescription(), startDate, endDate, username);
            } else if (dto.getClassificationTypeName().equals(ClassificationType.COMBINED.getName())) {
                classifications = getCombinedClassificationHeaders(name, dto.getDescription(), startDate, endDate, username);
            }
            return classifications;
        } catch (SQLException e) {
            throw new DataException(e);
        }
    }

    /**
     * A null set of names means every name from getNames. Names that resolve to null, because they
     * are missing or have no data at the date, are left out, so the result can hold fewer entries
     * than were asked for.
     */
    @Override
    public Set<Classification> getSet(Set<String> names, LocalDate date, Set<Asset> restrictSet, String username) {
        Set<Classification> classifications = new HashSet<>();
        Set<String> namesToFetch = names;
        if (namesToFetch == null) {
            namesToFetch = getNames();
        }
        for (String name : namesToFetch) {
            Classification classification = get(name, date, restrictSet, username);
            if (classification != null) {
                classifications.add(classification);
            }
        }
        return classifications;
    }

    /**
     * The dates depend on the type: occurrence dates for simple classifications, source attribute
     * dates for bucketized ones and the shared dates of all sources for combined ones. A null name
     * merges the dates of every stored classification.
     */
    @Override
    public SortedSet<LocalDate> getDatesPresent(String name, LocalDate startDate, LocalDate endDate, String username) {

        LOG.debug("getDatesPresent");
        SortedSet<LocalDate> returnSet = new TreeSet<>();
        try {
            if (name == null) {
                Set<String> names = getNames();
                for (String clName : names) {
                    returnSet.addAll(getDatesPresent(clName, startDate, endDate, username));
                }
                return returnSet;
            }

            ClassificationDTO dto = classDAO.findByName(name);
            if (dto == null) {
                return returnSet;
            }

            // The private overload does the type-specific work; this method only resolves the row
            // and handles null or unknown names.
            returnSet.addAll(getDatesPresent(dto, name, startDate, endDate, username));
            return returnSet;
        } catch (SQLException e) {
            LOG.error("error retrieving dates present - " + name + " " + e.getMessage());
            throw new DataException(e);
        }
    }

    /**
     * Lists every stored classification name whatever its type or dates, sorted alphabetically by
     * the TreeSet.
     */
    @Override
    public SortedSet<String> getNames() {

        LOG.debug("getNames");
        try {
            List<ClassificationDTO> dtos = classDAO.findAll();
            SortedSet<String> names = new TreeSet<>();
            for (ClassificationDTO dto : dtos) {
                names.add(dto.getName());
            }
            return names;
        } catch (SQLException e) {
            LOG.error("Error retrieving classification names " + e.getMessage());
            throw new DataException(e);
        }
    }

    /**
     * Asks the DAO for rows of any name within the date bounds by passing null as the name; only
     * the names are kept.
     */
    @Override
    public SortedSet<String> getActiveNames(LocalDate startDate, LocalDate endDate) {
        try {
            List<ClassificationDTO> dtos = classDAO.findAllDynamic(null, startDate, endDate);
            SortedSet<String> names = Sets.newTreeSet();
            for (ClassificationDTO dto : dtos) {
                names.add(dto.getName());
            }
            return names;
        } catch (SQLException ex) {
            LOG.error("Error retrieving active classification names " + ex.getMessage());
            throw new DataException("Error getting active classification names", ex);
        }
    }

    /**
     * Returns null for an unknown name. For a row of another type it throws
     * IllegalArgumentException, which passes through because the catch handles only SQLException.
     */
    public BucketizedClassificationInput getBucketizedClassificationInput(String name) {

        LOG.debug("getBucketizedClassificationInput - " + name);
        try {
            ClassificationDTO dto = classDAO.findByName(name);
            if (dto == null) {
                return null;
            }

            if (!dto.getClassificationTypeName().equals(ClassificationType.BUCKETIZED.getName())) {
                throw new IllegalArgumentException(name + " is not a bucketized classification");
            }

            return getBucketizedClassificationInput(name, dto.getDescription());
        } catch (SQLException ex) {
            LOG.error("error retrieving bucketized classification input for - " + name + " " + ex.getMessage());
            throw new DataException(ex);
        }
    }

    /**
     * With activeTransaction false this method opens, commits and ends its own transaction around
     * the save. With true it assumes the caller's transaction is already open and performs only
     * the writes.
     */
    public void save(BucketizedClassificationInput bucketizedClassificationInput, String username, boolean activeTransaction) {
        try {
            if (!activeTransaction) {
                LOG.debug("Transaction started for bucketizedClassificationInput save method (implicit transaction begun, no explicit transaction present)");
                try {
                    client.startTransaction();
                    // True is passed because a transaction is open from here on, so nothing
                    // further down starts another one.
                    executeSave(bucketizedClassificationInput, username, true);
                    
                    client.commitTransaction();
                    LOG.debug("Transaction committed");
                } finally {
                    // endTransaction runs in the finally block, so it also runs when executeSave
                    // throws and commitTransaction is skipped.
                    client.endTransaction();
                    LOG.debug("Transaction ended");
                }
            } else {
                LOG.debug("Transaction present for bucketizedClassificationInput save method (performing no implicit transaction operations)");
                executeSave(bucketizedClassificationInput, username, activeTransaction);
            }
        } catch (SQLException e) {
            LOG.error("Unable to complete bucketizedClassificationInput save method", e);
            throw new DataException(e);
        }
    }

    /**
     * Returns null for an unknown name, and throws IllegalArgumentException when the row is not of
     * the combined type.
     */
    public CombinedClassificationInput getCombinedClassificationInput(String name) {

        LOG.debug("getCombinedClassificationInput - " + name);
        try {
            ClassificationDTO dto = classDAO.findByName(name);
            if (dto == null) {
                return null;
            }

            if (!dto.getClassificationTypeName().equals(ClassificationType.COMBINED.getName())) {
                throw new IllegalArgumentException(name + " is not a combined classification");
            }

            return getCombinedClassificationInput(name, dto.getDescription());
        } catch (SQLException ex) {
            LOG.error("error retrieving combined classification input for - " + name + " " + ex.getMessage());
            throw new DataException(ex);
        }
    }

    /**
     * Transaction handling matches the bucketized overload: open, commit and end here when no
     * transaction is active, or only write when one is.
     */
    public void save(CombinedClassificationInput combinedClassificationInput, String username, boolean activeTransaction) {
        try {
            if (!activeTransaction) {
                LOG.debug("Transaction started for combinedClassificationInput save method (implicit transaction begun, no explicit transaction present)");
                try {
                    client.startTransaction();
                    executeSave(combinedClassificationInput, username, true);
                    
                    client.commitTransaction();
                    LOG.debug("Transaction committed");
                } finally {
                    client.endTransaction();
                    LOG.debug("Transaction ended");
                }
            } else {
                LOG.debug("Transaction present for combinedClassificationInput save method (performing no implicit transaction operations)");
                executeSave(combinedClassificationInput, username, activeTransaction);
            }
        } catch (SQLException e) {
            LOG.error("Unable to complete combinedClassificationInput save method", e);
            throw new DataException(e);
        }
    }

    /**
     * The type name comes from the runtime class of the argument; anything that is neither
     * bucketized nor combined is saved as simple. For bucketized and combined objects only the
     * definition is stored, not their dated data.
     */
    @Override
    protected void executeSave(Classification classification, String username, boolean activeTransaction) {
        LOG.info("saving classification - " + classification.getName() + " " + classification.getDate());
        String typeName = null;
        if (classification instanceof BucketizedClassification) {
            typeName = ClassificationType.BUCKETIZED.getName();
        } else if (classification instanceof CombinedClassification) {
            typeName = ClassificationType.COMBINED.getName();
        } else {
            typeName = ClassificationType.SIMPLE.getName();
        }

        try {

            // The shared row and tags are written first because the simple branch needs the
            // classification id that this call returns.
            Integer classificationId = saveBasicInfo(classification, typeName, username, activeTransaction);

            if (classification instanceof BucketizedClassification) {
                // This check runs after the shared row and tags have already been written by
                // saveBasicInfo.
                validateBucketizedClassification((BucketizedClassification) classification);
                saveBucketizedClassificationDetails(((BucketizedClassification) classification).getBucketizedClassificationInput());
            } else if (classification instanceof CombinedClassification) {
                insertToCombinedClassificationTable(((CombinedClassification) classification).getCombinedClassificationInput());
            } else {
                // A simple classification at one date becomes one occurrence row linking the date
                // to the scheme's name and date, plus the constituent rows for that date.
                insertToClassificationOccurrenceTable(classificationId, classification.getDate(), classification.getClassificationScheme().getName(), classification.getClassificationScheme().getDate());
                insertToConstituentTable(classificationId, classification, classification.getClassificationScheme());
            }

        } catch (SQLException e) {
            LOG.error("Error saving classification", e);
            throw new DataException("Error saving classification", e);
        }
        LOG.info("Classification " + classification.getName() + " saved to database");
    }

    /**
     * Each classification goes through the inherited single-item save with the same transaction
     * flag; there is no batching across the set.
     */
    @Override
    protected void executeSaveSet(Set<? extends Classification> classifications, String username, boolean activeTransaction) {
        for (Classification classif : classifications) {
            this.save(classif, username, activeTransaction);
        }
    }

    /**
     * Each classification name linked to the tag is expanded through getHeaders, and all headers
     * are merged into one sorted set. A tag with no links gives an empty set.
     */
    @Override
    public SortedSet<Classification> getHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate, String username) {

        LOG.debug("getHeadersForTag");
        SortedSet<Classification> classifications = new TreeSet<>();
        List<ClassificationTagDTO> classTagDTOs = null;
        try {
            classTagDTOs = classTagDAO.findAllByTag(tag.getName());
        } catch (SQLException e) {
            LOG.error("error getting classifications for tag  - " + tag.getName() + " " + e.getMessage());
            throw new DataException(e);
        }
        if (classTagDTOs != null && !classTagDTOs.isEmpty()) {
            for (ClassificationTagDTO classTagDTO : classTagDTOs) {
                classifications.addAll(getHeaders(classTagDTO.getClassificationName(), startDate, endDate, username));
            }
        }
        return classifications;
    }

    /**
     * Covers every classification with the tag, whatever its dates; getActiveNamesForTag below
     * narrows by date.
     */
    @Override
    public SortedSet<String> getNamesForTag(Tag tag) {

        LOG.debug("getNamesForTag");
        try {
            return tagManager.getClassificationNamesByTag(tag.getName());
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting classification names for tag " + tag.getName(), ex);
        }
    }

    @Override
    public Set<String> getActiveNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
        try {
            return tagManager.getClassificationNamesByTag(tag.getName(), startDate, endDate);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting active classification names for tag " + tag.getName(), ex);
        }
    }

    @Override
    public Set<Tag> getTagsForName(String name) {
        LOG.debug("getTagsForName");
        try {
            return tagManager.getClassificationTags(name);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error getting classification tags for name " + name, ex);
        }
    }

    /**
     * Any SQLException from the removal is wrapped in a DataException that names the
     * classification.
     */
    @Override
    public void executeDelete(String name, LocalDate date, String username, boolean activeTransaction) {
        try {
            removeClassification(name, date, username);
        } catch (SQLException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DataException("Error deleting classification " + name, ex);
        }
    }

    /**
     * A simple classification can be removed for one date or, with a null date, for all dates.
     * Bucketized and combined classifications can only be removed as a whole, so for them a date
     * causes IllegalArgumentException. An unknown name also throws rather than being ignored.
     */
    void removeClassification(String classificationName, LocalDate date, String userId) throws SQLException {

        if (classificationName == null) {
            throw new IllegalArgumentException("Classification name cannot be null");
        }

        ClassificationDTO dto = classDAO.findByName(classificationName);
        if (dto == null) {
            throw new IllegalArgumentException(String.format("Classification %s does not exist in database", classificationName));
        }
        if (dto.getClassificationTypeName().equals(ClassificationType.SIMPLE.getName())) {
            removeSimpleClassification(dto.getClassificationId(), classificationName, date, userId);
            return;
        }

        if (date != null) {
            throw new IllegalArgumentException("Cannot remove bucketized or combined classification for a particular date");
        }

        // The definition rows are removed first, then the tags, and the main row is deleted last
        // by its id.
        if (dto.getClassificationTypeName().equals(ClassificationType.BUCKETIZED.getName())) {
            bucketizedClassificationDAO.delete(classificationName);
            bucketDetailsDAO.deleteByClassificationName(classificationName);
        } else if (dto.getClassificationTypeName().equals(ClassificationType.COMBINED.getName())) {
            combinedClassificationDAO.deleteByClassificationName(classificationName);
        }

        tagManager.removeClassificationTags(classificationName, Collections.<Tag>emptySet());
        classDAO.delete(dto.getClassificationId());
    }

    /**
     * Removes the schemes, occurrence rows and constituent rows for one date, or for all dates
     * when date is null. The main row and tags are removed only when no occurrence date is left.
     * For example, with dates d1 and d2, removing d1 keeps the row; removing d2 afterwards empties
     * the dates and deletes the row.
     */
    void removeSimpleClassification(Integer classificationId, String name, LocalDate date, String userId) throws SQLException {

        List<ClassificationWithOccurrenceDTO> dtos = classDAO.findAllDynamicWithOccurrence(name, date, date);
        // With a date given, the scheme named by each matching occurrence row is deleted at that
        // row's own scheme date.
        if (date != null) {
            for (ClassificationWithOccurrenceDTO dto : dtos) {
                schemeManager.delete(dto.getSchemeName(), dto.getSchemeDate(), userId, true);
            }
        } else if (!dtos.isEmpty()) {
            ClassificationWithOccurrenceDTO dto = dtos.iterator().next();
            schemeManager.delete(dto.getSchemeName(), null, userId, true);
        }

        // Each occurrence row and the constituents for the same id and date are deleted together,
        // so no constituents are left behind for a date that no longer has an occurrence.
        List<LocalDate> dates = classOccurDAO.findDatesPresent(name, date, date);
        for (LocalDate classificationDate : dates) {
            ClassificationOccurrenceKey key = new ClassificationOccurrenceKey(classificationId, classificationDate);
            classOccurDAO.delete(key);
            classDAO.deleteConstituents(classificationId, classificationDate);
        }

        // The dates are queried again with no bounds to see whether any date survived the deletion
        // above.
        dates = classOccurDAO.findDatesPresent(name, null, null);
        if (dates.isEmpty()) {
            Set<Tag> tags = Sets.newHashSet();
            tags = tagManager.removeClassificationTags(name, tags);
            classDAO.delete(classificationId);
        }

    }

    /**
     * Validation runs before any write, so rejected input leaves the database untouched. The
     * Classification built here has no date, scheme or constituents; it only carries name,
     * description and tags into saveBasicInfo, and the returned id is not needed.
     */
    private void executeSave(BucketizedClassificationInput bucketizedClassificationInput, String username, boolean activeTransaction) {

        try {
            validateBucketizedClassificationInput(bucketizedClassificationInput, username);

            // Create a classification using the classification name, description and tags
            Classification classification = new Classification(bucketizedClassificationInput.getName(), bucketizedClassificationInput.getDescription(), null, null, null,
                    bucketizedClassificationInput.getTags());
            String typeName = ClassificationType.BUCKETIZED.getName();
            saveBasicInfo(classification, typeName, username, activeTransaction);
            saveBucketizedClassificationDetails(bucketizedClassificationInput);
        } catch (SQLException e) {
            LOG.error("Error saving bucketized classification input", e);
            throw new DataException("Error saving bucketized classification input", e);
        }
    }

    /**
     * The source attribute must exist. The exchange-rate attribute and base currency are optional,
     * but any that is given must exist. A currency-valued source needs an exchange-rate attribute,
     * and the source and exchange rate must share at least one date.
     */
    private void validateBucketizedClassificationInput(BucketizedClassificationInput input, String username) {

        String sourceAttributeName = input.getSourceAttributeName();
        if (!attributeManager.getNames().contains(sourceAttributeName)) {
            throw new IllegalArgumentException("Source attribute " + sourceAttributeName + " does not exist in the database");
        }

        String exchangeRateAttributeName = input.getExchangeRateAttributeName();
        if (exchangeRateAttributeName != null && !currencyAttributeManager.getNames().contains(exchangeRateAttributeName)) {
            throw new IllegalArgumentException("Exchange rate attribute " + exchangeRateAttributeName + " does not exist in the database");
        }

        Currency baseCurrency = input.getBaseCurrency();
        if (baseCurrency != null && currencyManager.get(baseCurrency.getID()) == null) {
            throw new IllegalArgumentException("Base currency " + baseCurrency.getID() + " does not exist in the database");
        }

        // This call reads the source's latest date, so it relies on the existence check above.
        boolean currencyValueSourceAttribute = isCurrencyValueAttribute(sourceAttributeName, username);
        if (currencyValueSourceAttribute && exchangeRateAttributeName == null) {
            throw new IllegalArgumentException("Exchange rate need to be supplied for currency value source attribute " + sourceAttributeName);
        }

        // For a non-currency source this only asks that the source has at least one date.
        SortedSet<LocalDate> dates = attributeManager.getDatesPresent(sourceAttributeName, null, null, username);
        if (currencyValueSourceAttribute) {
            // Keeps only the dates on which the exchange rate also exists. For example, source
            // dates {d1, d2, d3} and exchange-rate dates {d2, d3, d4} leave {d2, d3}; disjoint
            // sets leave nothing and the input is rejected.
            dates.retainAll(currencyAttributeManager.getDatesPresent(exchangeRateAttributeName, null, null, username));
        }
        if (dates.isEmpty()) {
            throw new IllegalArgumentException("There are no common dates in which both the source attribute " + sourceAttributeName + " and exchange rate attribute " + exchangeRateAttributeName + " exist");
        }
    }

    /**
     * Only the unit type of the header at the attribute's latest date is checked. The attribute
     * must have at least one date and a header there, because last() and first() throw on an empty
     * sorted set.
     */
    private boolean isCurrencyValueAttribute(String sourceAttributeName, String username) {

        LocalDate finalDate = attributeManager.getDatesPresent(sourceAttributeName, null, null, username).last();
        SortedSet<Attribute<?>> attributes = attributeManager.getHeaders(sourceAttributeName, finalDate, finalDate, username);
        Attribute<?> sourceAttribute = attributes.first();
        if (UnitType.CURRENCY_VALUE_UNITS.contains(sourceAttribute.getUnitType())) {
            return true;
        }
        return false;
    }

    /**
     * The definition row is written before the bucket rows that belong to it.
     */
    private void saveBucketizedClassificationDetails(BucketizedClassificationInput bucketizedClassificationInput) throws SQLException {
        insertToBucketizedClassificationTable(bucketizedClassificationInput);
        insertToBucketDetailsTable(bucketizedClassificationInput);
    }

    /**
     * Validation again comes before any write. Only the name, description and tags pass through
     * saveBasicInfo, followed by the ordered source list.
     */
    private void executeSave(CombinedClassificationInput combinedClassificationInput, String username, boolean activeTransaction) {
        try {
            validateCombinedClassificationInput(combinedClassificationInput, username);

            // Create a classification using the classification name, description and tags
            Classification classification = new Classification(combinedClassificationInput.getName(), combinedClassificationInput.getDescription(), null, null, null,
                    combinedClassificationInput.getTags());
            String typeName = ClassificationType.COMBINED.getName();
            saveBasicInfo(classification, typeName, username, activeTransaction);
            insertToCombinedClassificationTable(combinedClassificationInput);
        } catch (SQLException e) {
            LOG.error("Error saving combined classification input", e);
            throw new DataException("Error saving combined classification input", e);
        }
    }

    /**
     * Each named source must exist on some date, all sources must share at least one date, and
     * each level must be a non-root level of that source's scheme, read from its latest date. When
     * the same source classification appears more than once, its levels must come in strictly
     * deeper order.
     */
    private void validateCombinedClassificationInput(CombinedClassificationInput input, String username) throws SQLException {

        List<Pair<String, String>> classificationNamesAndLevels = input.getClassificationNamesAndLevels();
        Map<Classification, Integer> classificationMaxLevelMap = Maps.newHashMap();
        Set<LocalDate> prevDates = null;
        for (Pair<String, String> classificationNameAndLevel : classificationNamesAndLevels) {
            String classificationName = classificationNameAndLevel.getFirst();
            String levelName = classificationNameAndLevel.getSecond();
            SortedSet<LocalDate> dates = getDatesPresent(classificationName, null, null, username);
            if (dates.isEmpty()) {
                throw new IllegalArgumentException("Source classification " + classificationName + " not present in database");
            }

            // prevDates becomes the first source's own date set and is then narrowed in place. For
            // example, sources with {d1, d2} and {d2, d3} leave {d2}; a third source with {d3}
            // empties the set and the input is rejected.
            if (prevDates != null) {
                prevDates.retainAll(dates);
                if (prevDates.isEmpty()) {
                    throw new IllegalArgumentException("There are no common dates in which all the source classifications exist");
                }
            } else {
                prevDates = dates;
            }

            // Only the latest date of this source is used to read its scheme and levels, so the
            // level check reflects the most recent scheme.
            LocalDate date = dates.last();
            SortedSet<Classification> classifications = getHeaders(classificationName, date, date, username);
            if (classifications.isEmpty()) {
                throw new IllegalStateException("Internal error - dates present but classification not found " + classificationName);
            }

            Classification classification = classifications.first();
            ClassificationScheme scheme = classification.getClassificationScheme();
            if (!scheme.getNonRootLevels().contains(levelName)) {
                throw new IllegalArgumentException("Source classification " + classificationName + " does not have the level " + levelName);
            }

            // levelInt is the level's index in the full level list. For example, with levels
            // [root, region, country], listing X:country (index 2) and then X:region (index 1)
            // fails, because 1 is not greater than the stored 2.
            Integer currentMaxLevel = classificationMaxLevelMap.get(classification);
            int levelInt = scheme.getLevels().indexOf(levelName);
            if (currentMaxLevel != null && levelInt <= currentMaxLevel) {
                throw new IllegalArgumentException(
                        "Cannot combine " + scheme.getLevelName(levelInt) + " after " + scheme.getLevelName(currentMaxLevel) + " from classification " + classification.getName());
            }
            classificationMaxLevelMap.put(classification, levelInt);
        }
    }

    /**
     * Creates the row for a new name or updates the existing one. A name that is already stored
     * with a different type causes DataException, so a classification cannot change type. The tags
     * are saved on every call, and the DTO's id is returned after saveOrUpdate.
     */
    private Integer saveBasicInfo(Classification classification, String typeName, String username, boolean activeTransaction) throws SQLException {
        ClassificationDTO dto = classDAO.findByName(classification.getName());
        if (dto == null) {
            dto = new ClassificationDTO();
        } else {
            String oldtypeName = dto.getClassificationTypeName();
            if (!typeName.equals(oldtypeName)) {
                throw new DataException(
                        "Cannot save " + classification + " of type " + typeName + " since it previously was saved with type " + oldtypeName);
            }
        }
        dto.setName(classification.getName());
        dto.setDescription(classification.getDescription());
        dto.setClassificationTypeName(typeName);
        classDAO.saveOrUpdate(dto);

        tagManager.saveClassificationTags(classification, username, activeTransaction);

        return dto.getClassificationId();
    }

    /**
     * Builds one header per occurrence row in the range, with an empty constituent map. Schemes
     * are fetched as headers and cached by scheme name and date, so occurrences that share a
     * scheme trigger one scheme load.
     */
    private SortedSet<Classification> getSimpleClassificationHeaders(String name, LocalDate startDate, LocalDate endDate, String username) throws SQLException {

        SortedSet<Classification> classifications = new TreeSet<>();
        List<ClassificationWithOccurrenceDTO> classDTOs = classDAO.findAllDynamicWithOccurrence(name, startDate, endDate);
        Map<Pair<String, LocalDate>, ClassificationScheme> schemes = new HashMap<>();
        for (ClassificationWithOccurrenceDTO classDTO : classDTOs) {
            Pair<String, LocalDate> schemePair = new Pair<>(classDTO.getSchemeName(), classDTO.getSchemeDate());
            ClassificationScheme scheme = null;
            if (!schemes.containsKey(schemePair)) {
                scheme = schemeManager.get(schemePair.getFirst(), schemePair.getSecond(), ResultType.HEADER, username);
                schemes.put(schemePair, scheme);
            } else {
                scheme = schemes.get(schemePair);
            }
            LOG.debug("Got scheme");
            Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<>();
            Set<Tag> tags = tagManager.getClassificationTags(classDTO.getName());
            Classification classif = new Classification(classDTO.getName(), classDTO.getDescription(), classDTO.getDate(), scheme, constituents, tags);
            classifications.add(classif);
        }
        return classifications;

    }

    /**
     * Uses the first occurrence row for the date, loads its scheme in full, and fills the
     * constituents by loading every constituent attribute at the date it was stored under. Returns
     * null when the classification has no occurrence at the date.
     */
    private Classification getSimpleClassification(String name, LocalDate date, @Nullable Set<Asset> restrictSet, String username) throws SQLException {

        List<ClassificationWithOccurrenceDTO> classDTOs = classDAO.findAllDynamicWithOccurrence(name, date, date);
        if (classDTOs.isEmpty()) {
            return null;
        }
        ClassificationWithOccurrenceDTO classDTO = classDTOs.get(0);
        Pair<String, LocalDate> schemePair = new Pair<>(classDTO.getSchemeName(), classDTO.getSchemeDate());
        ClassificationScheme scheme = schemeManager.get(schemePair.getFirst(), schemePair.getSecond(), ResultType.FULL, username);
        LOG.debug("Got scheme");
        Map<ClassificationNode, Attribute<Double>> constituents = new HashMap<>();
        Map<String, ClassificationNode> leafMap = new HashMap<>();
        // Constituent rows refer to leaves by node name, so the leaves are indexed by name here
        // for the mapping further down.
        for (ClassificationNode node : ClassificationUtils.getAllLeafNodes(scheme)) {
            leafMap.put(node.getName(), node);
        }
        LOG.debug("Got leaves");

        List<ClassificationConstituentsDTO> constDTOs = classDAO.findConstituents(classDTO);
        LOG.debug("Got constituents");
        // Constituent attribute names are grouped by their stored date so that each date's
        // attributes can be loaded through attributeManager.getSet.
        Map<LocalDate, Set<String>> attDates = new HashMap<>();
        for (ClassificationConstituentsDTO constDTO : constDTOs) {
            if (!attDates.containsKey(constDTO.getDate())) {
                attDates.put(constDTO.getDate(), new HashSet<String>());
            }
            attDates.get(constDTO.getDate()).add(constDTO.getAttributeName());
        }
        Map<Pair<String, LocalDate>, Attribute<Double>> attributes = new HashMap<>();
        for (Map.Entry<LocalDate, Set<String>> entry : attDates.entrySet()) {
            List<String> columns = new ArrayList<>(entry.getValue());
            Set<String> request = new HashSet<>();
            // Names are taken from the front of the list in batches of at most 30 per getSet call.
            // For example, 65 names at one date give requests of 30, 30 and 5.
            while (!columns.isEmpty()) {
                request.clear();
                for (int i = 0; i < 30; i++) {
                    if (!columns.isEmpty()) {
                        request.add(columns.remove(0));
                    }
                }
                Set<Attribute<?>> constAtts = attributeManager.getSet(request, entry.getKey(), restrictSet, username);
                for (Attribute<?> iAtt : constAtts) {
                    Pair<String, LocalDate> attPair = new Pair<>(iAtt.getName(), entry.getKey());
                    // Every constituent is stored as an Attribute of Double through
                    // Attribute.cast, keyed by name and date for the lookup below.
                    attributes.put(attPair, Attribute.cast(iAtt, Double.class));
                }
            }
        }

        for (ClassificationConstituentsDTO constDTO : constDTOs) {
            Pair<String, LocalDate> attPair = new Pair<>(constDTO.getAttributeName(), constDTO.getDate());

            // Every constituent row must have its attribute among those loaded, or the whole load
            // fails with DataException.
            if (!attributes.containsKey(attPair)) {
                throw new DataException("No Attribute for ClassificationNode " + constDTO.getNodeName());
            }
            constituents.put(leafMap.get(constDTO.getNodeName()), attributes.get(attPair));
        }
        Set<Tag> tags = tagManager.getClassificationTags(classDTO.getName());
        return new Classification(classDTO.getName(), classDTO.getDescription(), classDTO.getDate(), scheme, constituents, tags);
    }

    /**
     * Rebuilds the definition, loads the source attribute at the date, and builds the
     * classification from it. Returns null when the source has no value at the date, when a
     * currency-valued source has no base currency or not exactly one exchange rate at the source's
     * date, or when the constructor rejects the input.
     */
    private Classification getBucketizedClassification(String name, String desc, LocalDate date, String username) throws SQLException {

        BucketizedClassificationInput bucketizedClassificationInput = getBucketizedClassificationInput(name, desc);
        String attName = bucketizedClassificationInput.getSourceAttributeName();
        Attribute<?> sourceAttribute = attributeManager.getAttribute(attName, date, username);
        if (sourceAttribute == null) {
            return null;
        }

        CurrencyAttribute exchangeRate = null;
        // The exchange rate is looked up at the source attribute's own date, which keeps the two
        // dates equal as validateBucketizedClassification requires on save.
        if (UnitType.CURRENCY_VALUE_UNITS.contains(sourceAttribute.getUnitType())) {
            SortedSet<CurrencyAttribute> currencyAttributes = currencyAttributeManager.getSet(bucketizedClassificationInput.getExchangeRateAttributeName(), sourceAttribute.getDate(),
                    sourceAttribute.getDate(), com.teltavo.datacontroller.internal.enums.ResultType.FULL, username);
            if (bucketizedClassificationInput.getBaseCurrency() == null) {
                LOG.warn("Base currency is null. Skip creating bucketized classification " + name + FOR_DATE_STR + sourceAttribute.getDate());
            } else if (currencyAttributes.size() != 1) {
                LOG.warn("Unable to find exchange rate attribute " + bucketizedClassificationInput.getExchangeRateAttributeName() + FOR_DATE_STR + sourceAttribute.getDate()
                        + ". Skip creating bucketized classification " + name + FOR_DATE_STR + sourceAttribute.getDate());
            } else {
                exchangeRate = currencyAttributes.iterator().next();
            }
            if (exchangeRate == null) {
                return null;
            }
        }

        Classification classification = null;
        try {
            classification = new BucketizedClassification(bucketizedClassificationInput, sourceAttribute, exchangeRate, true);
        } catch (IllegalArgumentException ex) {
            LOG.warn("Unable to create bucketized classification " + name + FOR_DATE_STR + sourceAttribute.getDate(), ex);
        }
        return classification;
    }

    /**
     * Builds one header per source attribute header in the range, passing false where the full
     * read passes true. Dates that lack a base currency, a single exchange rate or a valid
     * construction are logged and skipped, so the result can have fewer dates than the source.
     */
    private SortedSet<Classification> getBucketizedClassificationHeaders(String name, String desc, LocalDate startDate, LocalDate endDate, String username) throws SQLException {

        SortedSet<Classification> classifications = new TreeSet<>();
        BucketizedClassificationInput bucketizedClassificationInput = getBucketizedClassificationInput(name, desc);
        SortedSet<Attribute<?>> sourceAttributes = attributeManager.getHeaders(bucketizedClassificationInput.getSourceAttributeName(), startDate, endDate, username);

        for (Attribute<?> sourceAttribute : sourceAttributes) {
            CurrencyAttribute exchangeRate = null;
            if (UnitType.CURRENCY_VALUE_UNITS.contains(sourceAttribute.getUnitType())) {
                if (bucketizedClassificationInput.getBaseCurrency() == null) {
                    LOG.warn("Base currency is null. Skip creating bucketized classification " + name + FOR_DATE_STR + sourceAttribute.getDate());
                    continue;
                }

                SortedSet<CurrencyAttribute> currencyAttributes = currencyAttributeManager.getSet(bucketizedClassificationInput.getExchangeRateAttributeName(), sourceAttribute.getDate(),
                        sourceAttribute.getDate(), com.teltavo.datacontroller.internal.enums.ResultType.HEADER, username);
                if (currencyAttributes.size() != 1) {
                    LOG.warn("Unable to find exchange rate attribute " + bucketizedClassificationInput.getExchangeRateAttributeName() + FOR_DATE_STR + sourceAttribute.getDate()
                            + ". Skip creating bucketized classification " + name + FOR_DATE_STR + sourceAttribute.getDate());
                    continue;
                }
                exchangeRate = currencyAttributes.iterator().next();
            }

            try {
                Classification classification = new BucketizedClassification(bucketizedClassificationInput, sourceAttribute, exchangeRate, false);
                classifications.add(classification);
            } catch (IllegalArgumentException ex) {
                LOG.warn("Unable to create bucketized classification " + name + FOR_DATE_STR + sourceAttribute.getDate(), ex);
            }
        }
        return classifications;
    }

    /**
     * Collects each source's headers in the range by date, then builds a combined header for every
     * date on which all sources have a header. For example, sources A with {d1, d2} and B with
     * {d2, d3} give the date list [d1, d2, d2, d3]; only d2 has both sources.
     */
    private SortedSet<Classification> getCombinedClassificationHeaders(String name, String desc, LocalDate startDate, LocalDate endDate, String username) throws SQLException {

        SortedSet<Classification> classifications = new TreeSet<>();
        CombinedClassificationInput combinedClassificationInput = getCombinedClassificationInput(name, desc);
        List<Pair<String, String>> classificationNamesAndLevels = combinedClassificationInput.getClassificationNamesAndLevels();
        // A linked map keeps the sources in definition order, though lookups below go by name.
        Map<String, Map<LocalDate, Classification>> sourceClassificationInfo = Maps.newLinkedHashMap();

        List<LocalDate> dates = Lists.newArrayList();
        for (Pair<String, String> classificationNamesAndLevel : classificationNamesAndLevels) {
            String sourceClassificationName = classificationNamesAndLevel.getFirst();
            SortedSet<Classification> sourceClassifications = getHeaders(sourceClassificationName, startDate, endDate, username);

            Map<LocalDate, Classification> dateClassificationMap = Maps.newHashMap();
            sourceClassificationInfo.put(sourceClassificationName, dateClassificationMap);

            for (Classification sourceClassification : sourceClassifications) {
                dateClassificationMap.put(sourceClassification.getDate(), sourceClassification);
                dates.add(sourceClassification.getDate());
            }
        }

        for (LocalDate date : dates) {
            List<Pair<Classification, String>> classificationLevels = Lists.newArrayList();
            boolean classificationMissing = false;
            for (Pair<String, String> classificationNamesAndLevel : classificationNamesAndLevels) {
                String sourceClassificationName = classificationNamesAndLevel.getFirst();
                String levelName = classificationNamesAndLevel.getSecond();
                Map<LocalDate, Classification> dateClassificationMap = sourceClassificationInfo.get(sourceClassificationName);
                Classification sourceClassification = dateClassificationMap.get(date);
                // One source without a header at this date is enough to skip the date, and the
                // remaining sources are not checked.
                if (sourceClassification == null) {
                    classificationMissing = true;
                    break;
                }
                classificationLevels.add(new Pair<>(sourceClassification, levelName));
            }

            if (!classificationMissing && combinedClassificationInput != null) {
                try {
                    Classification classification = new CombinedClassification(combinedClassificationInput, classificationLevels, false);
                    classifications.add(classification);
                } catch (IllegalArgumentException ex) {
                    LOG.warn("Unable to create combined classification " + name + FOR_DATE_STR + date, ex);
                }
            }
        }

        return classifications;
    }

    /**
     * Each source is fetched in full through get at the same date, so a source that is itself
     * combined is rebuilt recursively. The first missing source stops the loop, and null is
     * returned.
     */
    private Classification getCombinedClassification(String name, String desc, LocalDate date, @Nullable Set<Asset> restrictSet, String username) throws SQLException {

        CombinedClassificationInput combinedClassificationInput = getCombinedClassificationInput(name, desc);
        List<Pair<String, String>> classificationNamesAndLevels = combinedClassificationInput.getClassificationNamesAndLevels();
        List<Pair<Classification, String>> classificationLevels = Lists.newArrayList();
        boolean classificationMissing = false;
        for (Pair<String, String> classificationNamesAndLevel : classificationNamesAndLevels) {
            String sourceClassificationName = classificationNamesAndLevel.getFirst();
            String levelName = classificationNamesAndLevel.getSecond();
            Classification sourceClassification = get(sourceClassificationName, date, restrictSet, username);
            if (sourceClassification == null) {
                classificationMissing = true;
                break;
            }
            classificationLevels.add(new Pair<>(sourceClassification, levelName));
        }

        Classification classification = null;
        if (!classificationMissing && combinedClassificationInput != null) {
            try {
                classification = new CombinedClassification(combinedClassificationInput, classificationLevels, true);
            } catch (IllegalArgumentException ex) {
                LOG.warn("Unable to create combined classification " + name + FOR_DATE_STR + date, ex);
            }
        }

        return classification;
    }

    /**
     * Reads the definition row and the bucket rows and turns them into an input through the
     * factory method for the stored rule. A rule other than UNIQUE, EQUAL or CUTOFF leaves the
     * result null.
     */
    private BucketizedClassificationInput getBucketizedClassificationInput(String name, String desc) throws SQLException {

        BucketizedClassificationDTO dto = bucketizedClassificationDAO.findById(name);
        String sourceAttributeName = dto.getSourceColumnDisplayName();

        BucketizerRule rule = BucketizerRule.fromName(dto.getBucketizerRuleName());
        Currency baseCurrency = null;
        if (dto.getBaseCurrency() != null) {
            // The base currency is stored as its id and turned back into a Currency through
            // CurrencyFactory.
            baseCurrency = CurrencyFactory.getCurrency(dto.getBaseCurrency(), null);
        }
        String exchangeRateAttributeName = dto.getExchangeRateColumnDisplayName();
        String bucketNamesPrefix = dto.getNamePrefix();

        List<BucketDetailsDTO> dtos = bucketDetailsDAO.findByClassificationName(name);
        // sort the result on bucket position so that the buckets are added in the correct order
        Collections.sort(dtos, new Comparator<BucketDetailsDTO>() {
            @Override
            public int compare(BucketDetailsDTO o1, BucketDetailsDTO o2) {
                return o1.getBucketPositionId().compareTo(o2.getBucketPositionId());
            }
        });

        List<String> bucketNames = new ArrayList<>();
        List<Double> cutOffValues = new ArrayList<>();
        for (BucketDetailsDTO bucketdto : dtos) {
            int bucketPosition = bucketdto.getBucketPositionId();
            String bucketName = bucketdto.getBucketName();
            // add with an index needs each position to be at most the list size, which the sort
            // guarantees when positions run 0, 1, 2 and so on, as insertToBucketDetailsTable
            // writes them.
            bucketNames.add(bucketPosition, bucketName);

            Double cutOffValue = bucketdto.getCutOffValue();
            // Only the last bucket has no cut-off. For example, rows (0, low, 10.0), (1, mid,
            // 20.0) and (2, high, none) give names [low, mid, high] and cut-offs [10.0, 20.0].
            if (cutOffValue != null) {
                cutOffValues.add(bucketPosition, cutOffValue);
            }
        }

        Set<Tag> tags = tagManager.getClassificationTags(name);
        BucketizedClassificationInput input = null;
        // UNIQUE uses the name prefix and needs no bucket rows; EQUAL uses the bucket names;
        // CUTOFF uses both the cut-offs and the names.
        if (rule.equals(BucketizerRule.UNIQUE)) {
            input = BucketizedClassificationInput.getBucketizedClassificationInputUniqueBuckets(name, desc, sourceAttributeName, bucketNamesPrefix, baseCurrency, exchangeRateAttributeName,
                    tags);
        } else if (rule.equals(BucketizerRule.EQUAL)) {
            input = BucketizedClassificationInput.getBucketizedClassificationInputEqualBuckets(name, desc, sourceAttributeName, bucketNames, baseCurrency, exchangeRateAttributeName, tags);
        } else if (rule.equals(BucketizerRule.CUTOFF)) {
            input = BucketizedClassificationInput.getBucketizedClassificationInputCutOffBuckets(name, desc, sourceAttributeName, cutOffValues, bucketNames, baseCurrency, exchangeRateAttributeName,
                    tags);
        }

        return input;
    }

    /**
     * A combined input is its name, description, ordered source list and current tags; nothing
     * else is stored for it.
     */
    private CombinedClassificationInput getCombinedClassificationInput(String name, String desc) throws SQLException {

        List<Pair<String, String>> classificationNamesAndLevels = getClassificationNamesAndLevels(name);

        Set<Tag> tags = tagManager.getClassificationTags(name);
        return new CombinedClassificationInput(name, desc, classificationNamesAndLevels, tags);
    }

    /**
     * The list order is the position order from the rows, which sets the order in which sources
     * are combined.
     */
    private List<Pair<String, String>> getClassificationNamesAndLevels(String name) throws SQLException {

        List<CombinedClassificationDTO> dtos = combinedClassificationDAO.findByClassificationName(name);
        // sort the result on position so that the source classifications are added in the correct order
        Collections.sort(dtos, new Comparator<CombinedClassificationDTO>() {
            @Override
            public int compare(CombinedClassificationDTO o1, CombinedClassificationDTO o2) {
                return o1.getPositionId().compareTo(o2.getPositionId());
            }
        });

        List<Pair<String, String>> classificationNamesAndLevels = Lists.newArrayList();
        for (CombinedClassificationDTO dto : dtos) {
            int position = dto.getPositionId();
            String classificationName = dto.getSourceClassificationName();
            String levelName = dto.getSourceClassificationLevelName();
            // Inserting at the row's position relies on positions running from 0 without gaps, as
            // insertToCombinedClassificationTable writes them.
            classificationNamesAndLevels.add(position, new Pair<>(classificationName, levelName));
        }
        return classificationNamesAndLevels;
    }

    /**
     * A bucketized classification must have a source attribute, and any exchange rate must carry
     * the same date as that source.
     */
    private void validateBucketizedClassification(BucketizedClassification bucketizedClassification) {
        Attribute<?> sourceAttribute = bucketizedClassification.getSourceAttribute();
        CurrencyAttribute exchangeRate = bucketizedClassification.getExchangeRate();
        if (sourceAttribute == null) {
            throw new IllegalArgumentException("Source attribute cannot be null");
        } else if (exchangeRate != null && !exchangeRate.getDate().equals(sourceAttribute.getDate())) {
            throw new IllegalArgumentException("Source attribute and exchange rate cannot be from two different dates");
        }
    }

    /**
     * The base currency is stored by id and stays unset when none is given; saveOrUpdate creates
     * or replaces the single definition row for the name.
     */
    private void insertToBucketizedClassificationTable(BucketizedClassificationInput bucketizedClassificationInput) throws SQLException {

        BucketizedClassificationDTO dto = new BucketizedClassificationDTO();
        dto.setClassificationName(bucketizedClassificationInput.getName());
        dto.setSourceColumnDisplayName(bucketizedClassificationInput.getSourceAttributeName());
        dto.setBucketizerRuleName(bucketizedClassificationInput.getRule().getName());
        Currency baseCurrency = bucketizedClassificationInput.getBaseCurrency();
        if (baseCurrency != null) {
            dto.setBaseCurrency(baseCurrency.getID());
        }
        dto.setExchangeRateColumnDisplayName(bucketizedClassificationInput.getExchangeRateAttributeName());
        dto.setNamePrefix(bucketizedClassificationInput.getBucketNamesPrefix());
        bucketizedClassificationDAO.saveOrUpdate(dto);
    }

    /**
     * All bucket rows for the name are deleted first, so a definition with fewer buckets leaves no
     * stale higher positions. UNIQUE rules return after the deletion and keep no bucket rows. The
     * others write positions 0 to n-1 in list order.
     */
    private void insertToBucketDetailsTable(BucketizedClassificationInput bucketizedClassificationInput) throws SQLException {

        String classificationName = bucketizedClassificationInput.getName();
        // Delete existing bucket details in the database first
        BucketDetailsKey key = new BucketDetailsKey();
        key.setClassificationName(classificationName);
        List<BucketDetailsDTO> dtos = bucketDetailsDAO.findByClassificationName(classificationName);
        for (BucketDetailsDTO dto : dtos) {
            key.setBucketPositionId(dto.getBucketPositionId());
            bucketDetailsDAO.delete(key);
        }

        BucketizerRule rule = bucketizedClassificationInput.getRule();
        if (rule.equals(BucketizerRule.UNIQUE)) {
            return;
        }

        List<String> bucketNames = bucketizedClassificationInput.getBucketNames();
        List<Double> cutOffValues = bucketizedClassificationInput.getCutOffValues();
        int i = 0;
        for (String bucketName : bucketNames) {
            BucketDetailsDTO dto = new BucketDetailsDTO();
            dto.setClassificationName(classificationName);
            dto.setBucketPositionId(i);
            dto.setBucketName(bucketName);
            // Every bucket except the last takes the cut-off at its own index. For example, names
            // [low, mid, high] with cut-offs [10.0, 20.0] store 10.0 at position 0, 20.0 at
            // position 1 and none at position 2.
            if (rule.equals(BucketizerRule.CUTOFF) && i != bucketNames.size() - 1) {
                // Don't set cutoff values for the last bucket
                dto.setCutOffValue(cutOffValues.get(i));
            }
            bucketDetailsDAO.saveOrUpdate(dto);
            i++;
        }
    }

    /**
     * The old source rows are deleted by position before the new list is written, so the stored
     * list always matches the input exactly, with positions from 0.
     */
    private void insertToCombinedClassificationTable(CombinedClassificationInput combinedClassificationInput) throws SQLException {

        String classificationName = combinedClassificationInput.getName();
        // Delete existing source classifications in the database first
        CombinedClassificationKey key = new CombinedClassificationKey();
        key.setClassificationName(classificationName);
        List<CombinedClassificationDTO> dtos = combinedClassificationDAO.findByClassificationName(classificationName);
        for (CombinedClassificationDTO dto : dtos) {
            key.setPositionId(dto.getPositionId());
            combinedClassificationDAO.delete(key);
        }

        List<Pair<String, String>> classificationNamesAndLevels = combinedClassificationInput.getClassificationNamesAndLevels();
        int i = 0;
        for (Pair<String, String> classificationNameAndLevel : classificationNamesAndLevels) {
            CombinedClassificationDTO dto = new CombinedClassificationDTO();
            dto.setClassificationName(classificationName);
            dto.setPositionId(i);
            dto.setSourceClassificationName(classificationNameAndLevel.getFirst());
            dto.setSourceClassificationLevelName(classificationNameAndLevel.getSecond());
            combinedClassificationDAO.saveOrUpdate(dto);
            i++;
        }
    }

    /**
     * Builds one row per scheme leaf that has a constituent attribute and skips leaves without
     * one. Every attribute must carry the classification's date; the check runs before the delete,
     * so a mismatch leaves the stored constituents for that date untouched. The rows for that id
     * and date are then replaced as a whole.
     */
    private void insertToConstituentTable(int classificationId, Classification classification, ClassificationScheme scheme) throws SQLException {

        // Fill the table for constituents
        List<ClassificationConstituentsDTO> constDTOs = new ArrayList<>();
        Set<ClassificationNode> leaves = ClassificationUtils.getAllLeafNodes(classification.getClassificationScheme());
        for (ClassificationNode leaf : leaves) {
            Attribute<Double> leafAtt = classification.getConstituents(leaf);
            if (leafAtt == null) {
                // skip leaves with no constituent attribute
                continue;
            }

            if (!leafAtt.getDate().equals(classification.getDate())) {
                throw new IllegalArgumentException("All the leaf attributes should be of the same date as classification");
            }

            ClassificationConstituentsDTO classConstDTO = new ClassificationConstituentsDTO();
            classConstDTO.setClassificationId(classificationId);
            classConstDTO.setAttributeName(leafAtt.getName());
            classConstDTO.setNodeName(leaf.getName());
            classConstDTO.setDate(classification.getDate());
            constDTOs.add(classConstDTO);
        }

        classDAO.deleteConstituents(classificationId, classification.getDate());
        classDAO.saveConstituents(constDTOs);
    }

    /**
     * One occurrence row per classification id and date; saving again for the same date replaces
     * the scheme reference through saveOrUpdate.
     */
    private void insertToClassificationOccurrenceTable(Integer classificationId, LocalDate clsDate, String schemeName, LocalDate schemeDate) throws SQLException {
        ClassificationOccurrenceDTO classOccurDTO = new ClassificationOccurrenceDTO();
        classOccurDTO.setClassificationId(classificationId);
        classOccurDTO.setClassificationDate(clsDate);
        classOccurDTO.setClassificationSchemeName(schemeName);
        classOccurDTO.setClassificationSchemeDate(schemeDate);

        classOccurDAO.saveOrUpdate(classOccurDTO);
    }

    /**
     * Simple classifications use their occurrence dates. Bucketized ones use the source
     * attribute's dates, narrowed to the exchange rate's dates only when an exchange rate is named
     * and the source is currency valued. Combined ones use the dates shared by all sources.
     */
    private SortedSet<LocalDate> getDatesPresent(ClassificationDTO dto, String name, LocalDate startDate, LocalDate endDate, String username) throws SQLException {

        SortedSet<LocalDate> returnSet = new TreeSet<>();
        if (dto.getClassificationTypeName().equals(ClassificationType.SIMPLE.getName())) {
            List<LocalDate> dates = classOccurDAO.findDatesPresent(name, startDate, endDate);
            if (dates != null && !dates.isEmpty()) {
                returnSet.addAll(dates);
            }
        } else if (dto.getClassificationTypeName().equals(ClassificationType.BUCKETIZED.getName())) {
            // A missing definition row leaves the set empty instead of failing.
            BucketizedClassificationDTO bdto = bucketizedClassificationDAO.findById(name);
            if (bdto != null) {
                String sourceAttributeName = bdto.getSourceColumnDisplayName();
                returnSet.addAll(attributeManager.getDatesPresent(sourceAttributeName, startDate, endDate, username));
                String exchangeRateName = bdto.getExchangeRateColumnDisplayName();
                // The name check comes first, so isCurrencyValueAttribute, which reads the
                // attribute's latest header, is called only when an exchange rate is named.
                if (exchangeRateName != null && isCurrencyValueAttribute(sourceAttributeName, username)) {
                    returnSet.retainAll(currencyAttributeManager.getDatesPresent(exchangeRateName, startDate, endDate, username));
                }
            }
        } else if (dto.getClassificationTypeName().equals(ClassificationType.COMBINED.getName())) {
            List<Pair<String, String>> classificationNamesAndLevels = getClassificationNamesAndLevels(name);
            boolean firstSource = true;
            for (Pair<String, String> classificationNameAndLevel : classificationNamesAndLevels) {
                String classificationName = classificationNameAndLevel.getFirst();
                // Sources are resolved through the public method, so a combined source is expanded
                // recursively. An unknown source gives an empty set, which empties the result from
                // that point on.
                SortedSet<LocalDate> dates = this.getDatesPresent(classificationName, startDate, endDate, username);
                // The first source's dates fill the running set. Each later source narrows it to
                // the dates it shares with that source.
                if (firstSource) {
                    returnSet.addAll(dates);
                    firstSource = false;
                } else {
                    returnSet.retainAll(dates);
                }
            }
        }

        return returnSet;
    }
}
