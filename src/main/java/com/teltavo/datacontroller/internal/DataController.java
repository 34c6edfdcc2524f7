/*
 * Implements IDataController as a facade over seventeen entity-specific controllers, one each for
 * accounts, assets, attributes, classifications, schemes, currencies, factor models, portfolios,
 * tags, tasks, countries, corporate actions, reports and time-series metadata. Most operations
 * forward their arguments unchanged to one delegate and return that delegate's result as-is, with
 * no copying, filtering or caching here. Guice supplies the delegates through the private
 * constructor, and they sit in final fields, so the routing is fixed once the object is built.
 * setContext and clearCaches fan out to every delegate, so the base class and all seventeen
 * delegates share one context. A few methods add logic of their own: a connectivity probe in
 * isDataSourceValid, a null check on country attribute headers, and a two-argument getAttributes
 * that fills in a null restriction set.
 */
package com.teltavo.datacontroller.internal;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.IDataControllerContext;
import com.teltavo.datacontroller.entity.IDataControllerAccount;
import com.teltavo.datacontroller.entity.IDataControllerAsset;
import com.teltavo.datacontroller.entity.IDataControllerAttribute;
import com.teltavo.datacontroller.entity.IDataControllerAttributeTimeSeriesMetadata;
import com.teltavo.datacontroller.entity.IDataControllerClassification;
import com.teltavo.datacontroller.entity.IDataControllerClassificationScheme;
import com.teltavo.datacontroller.entity.IDataControllerCorporateAction;
import com.teltavo.datacontroller.entity.IDataControllerCountry;
import com.teltavo.datacontroller.entity.IDataControllerCountryAttribute;
import com.teltavo.datacontroller.entity.IDataControllerCurrency;
import com.teltavo.datacontroller.entity.IDataControllerCurrencyAttribute;
import com.teltavo.datacontroller.entity.IDataControllerFactorAttribute;
import com.teltavo.datacontroller.entity.IDataControllerFactorRiskModel;
import com.teltavo.datacontroller.entity.IDataControllerPortfolio;
import com.teltavo.datacontroller.entity.IDataControllerReport;
import com.teltavo.datacontroller.entity.IDataControllerTag;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.Account;
import com.teltavo.model.account.PortfolioDefaults;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.BucketizedClassificationInput;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.CombinedClassificationInput;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.model.country.Country;
import com.teltavo.model.country.CountryAttribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceResult;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public final class DataController extends AbstractDataController implements IDataController
{
    private static final String NYI  = "Not yet implemented";

    /**
     * Log4j logger for this class; its only use here is the warning written when the data-source
     * probe in isDataSourceValid fails.
     */
    private static final Logger LOG  = Logger.getLogger(DataController.class);

    /**
     * Each of the seventeen final delegate fields below owns one entity family and is set once by
     * the constructor. Each one is also reached by setContext and clearCaches. Adding a delegate
     * therefore needs a field, a constructor parameter, an assignment and a call in both fan-out
     * methods, or it will miss context changes and cache clears.
     */
    private final IDataControllerAccount dcAccount;

    /**
     * Besides assets, this delegate holds the primary symbol name and description and answers the
     * market-asset liveness check by primary symbol.
     */
    private final IDataControllerAsset dcAsset;

    private final IDataControllerAttribute dcAttribute;

    private final IDataControllerClassification dcClassification;

    private final IDataControllerClassificationScheme dcClassificationScheme;

    private final IDataControllerCurrency dcCurrency;

    private final IDataControllerCurrencyAttribute dcCurrencyAttribute;

    /**
     * Serves factor risk models and also answers several cross-entity queries routed here: asset
     * dates within a model, models that reference an attribute, factor exposures, factor variances
     * and both model encryption checks.
     */
    private final IDataControllerFactorRiskModel dcFactorRiskModel;
    
    /**
     * Kept apart from dcFactorRiskModel: reads, saves and deletes of factor attributes go here,
     * while exposures and variances of a model go to dcFactorRiskModel.
     */
    private final IDataControllerFactorAttribute dcFactorAttribute;

    /**
     * Besides portfolio entities, this delegate serves portfolio defaults, existence checks,
     * renames and the holdings attribute name for a portfolio.
     */
    private final IDataControllerPortfolio dcPortfolio;

    /**
     * Handles tag entities themselves through getTag, getTagSet, saveTag and saveTagSet. Tags
     * attached to a named entity, and entities found by tag, are looked up through that entity's
     * own delegate instead.
     */
    private final IDataControllerTag dcTag;

    /**
     * Carries the largest share of calls: tasks, task instances, their results, and the asset,
     * entity and summary period data saved, read and deleted for them.
     */
    private final IDataControllerTask dcTask;

    private final IDataControllerCountry dcCountry;

    private final IDataControllerCountryAttribute dcCountryAttribute;

    private final IDataControllerCorporateAction dcCorporateAction;

    /**
     * Stores RA and PA report data and reads it back by ReportParameters; report ids and parameter
     * lists also resolve here.
     */
    private final IDataControllerReport dcReport;
    
    /**
     * Serves time-series metadata, looked up by a name together with an attribute name.
     */
    private final IDataControllerAttributeTimeSeriesMetadata dcAttributeTimeSeriesMetadata;

    @Inject
    private DataController(IDataControllerAccount dcAccount, IDataControllerAsset dcAsset, IDataControllerAttribute dcAttribute, IDataControllerClassification dcClassification,
            IDataControllerClassificationScheme dcClassificationScheme, IDataControllerCurrency dcCurrency, IDataControllerCurrencyAttribute dcCurrencyAttribute,
            IDataControllerFactorRiskModel dcFactorRiskModel, IDataControllerPortfolio dcPortfolio, IDataControllerTag dcTag, IDataControllerTask dcTask,
            IDataControllerFactorAttribute dcFactorAttribute, IDataControllerCountry dcCountry, IDataControllerCountryAttribute dcCountryAttribute,
            IDataControllerReport dcReport, IDataControllerAttributeTimeSeriesMetadata dcAttributeTimeSeriesMetadata, IDataControllerCorporateAction dcCorporateAction)
    {

        // Each assignment stores the injected reference as-is. Because the fields are final, no
        // later call can swap a delegate.
        this.dcAccount = dcAccount;
        this.dcAsset = dcAsset;
        this.dcAttribute = dcAttribute;
        this.dcClassification = dcClassification;
        this.dcClassificationScheme = dcClassificationScheme;
        this.dcCurrency = dcCurrency;
        this.dcCurrencyAttribute = dcCurrencyAttribute;
        this.dcFactorRiskModel = dcFactorRiskModel;
        this.dcPortfolio = dcPortfolio;
        this.dcTag = dcTag;
        this.dcTask = dcTask;
        this.dcFactorAttribute = dcFactorAttribute;
        this.dcCountry = dcCountry;
        this.dcCountryAttribute = dcCountryAttribute;
        this.dcCorporateAction = dcCorporateAction;
        this.dcReport = dcReport;
        this.dcAttributeTimeSeriesMetadata = dcAttributeTimeSeriesMetadata;
    }

    @Override
    public void clearCaches()
    {
        // Calls clearCaches on each delegate in field order; no field of this class is a cache
        // itself. If one delegate throws, the delegates after it are not cleared, because nothing
        // here catches the exception.
        dcAccount.clearCaches();
        dcAsset.clearCaches();
        dcAttribute.clearCaches();
        dcClassification.clearCaches();
        dcClassificationScheme.clearCaches();
        dcCurrency.clearCaches();
        dcCurrencyAttribute.clearCaches();
        dcFactorRiskModel.clearCaches();
        dcFactorAttribute.clearCaches();
        dcPortfolio.clearCaches();
        dcTag.clearCaches();
        dcTask.clearCaches();
        dcCountry.clearCaches();
        dcCountryAttribute.clearCaches();
        dcCorporateAction.clearCaches();
        dcReport.clearCaches();
        dcAttributeTimeSeriesMetadata.clearCaches();
    }

    @Override
    public void setContext(IDataControllerContext context)
    {
        // The base class receives the context first, then each of the seventeen delegates gets the
        // very same instance, so all of them work against one shared context. An exception from
        // any delegate stops the loop part-way, and only the earlier ones will hold the new
        // context.
        super.setContext(context);

        dcAccount.setContext(context);
        dcAsset.setContext(context);
        dcAttribute.setContext(context);
        dcClassification.setContext(context);
        dcClassificationScheme.setContext(context);
        dcCurrency.setContext(context);
        dcCurrencyAttribute.setContext(context);
        dcFactorRiskModel.setContext(context);
        dcFactorAttribute.setContext(context);
        dcPortfolio.setContext(context);
        dcTag.setContext(context);
        dcTask.setContext(context);
        dcCountry.setContext(context);
        dcCountryAttribute.setContext(context);
        dcCorporateAction.setContext(context);
        dcReport.setContext(context);
        dcAttributeTimeSeriesMetadata.setContext(context);
    }

    @Override
    public Map<String, EncryptionType> areAttributesEncrypted(Set<String> attributeNames)
    {
        // Batch form of isAttributeEncrypted: one call with a set of names yields a map from name
        // to EncryptionType, built entirely by dcAttribute.
        return dcAttribute.areAttributesEncrypted(attributeNames);
    }

    @Override
    public Map<String, EncryptionType> areFactorRiskModelsEncrypted(Set<String> modelNames)
    {
        // Batch form of isFactorRiskModelEncrypted, mapping each model name to its EncryptionType
        // as dcFactorRiskModel reports it.
        return dcFactorRiskModel.areFactorRiskModelsEncrypted(modelNames);
    }

    @Override
    public void deleteAccount(String name)
    {
        // Account deletion is by name only and has no dated overload, unlike attributes,
        // classifications, schemes and models.
        dcAccount.deleteAccount(name);
    }

    @Override
    public void deleteAsset(String name)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void deleteAttribute(String name)
    {
        // The one-argument form passes only the name; the overload below adds a LocalDate. What
        // each of them removes is decided by dcAttribute.
        dcAttribute.deleteAttribute(name);
    }

    @Override
    public void deleteAttribute(String name, LocalDate date)
    {
        dcAttribute.deleteAttribute(name, date);
    }
    
    @Override
    public void deleteFactorAttribute(String name)
    {
        // Factor attribute deletes go to dcFactorAttribute, not dcFactorRiskModel, even though
        // both concern factor models; the dated overload follows the same route.
        dcFactorAttribute.deleteFactorAttribute(name);
    }
    
    @Override
    public void deleteFactorAttribute(String name, LocalDate date)
    {
        dcFactorAttribute.deleteFactorAttribute(name,date);
    }
    @Override
    public void deleteClassification(String name)
    {
        // Classification deletes mirror the attribute pair, one by name and one by name and date,
        // both handled by dcClassification.
        dcClassification.deleteClassification(name);

    }

    @Override
    public void deleteClassification(String name, LocalDate date)
    {
        dcClassification.deleteClassification(name, date);
    }

    @Override
    public void deleteClassificationScheme(String name)
    {
        // Scheme deletes go to dcClassificationScheme, separate from the classifications that use
        // those schemes.
        dcClassificationScheme.deleteClassificationScheme(name);
    }

    @Override
    public void deleteClassificationScheme(String name, LocalDate date)
    {
        dcClassificationScheme.deleteClassificationScheme(name, date);
    }

    @Override
    public void deleteCurrency(String name)
    {
        throw new UnsupportedOperationException(NYI);

    }

    @Override
    public void deleteFactorRiskModel(String name)
    {
        // Model deletes by name, or by name and date, both reach dcFactorRiskModel.
        dcFactorRiskModel.deleteFactorRiskModel(name);
    }

    @Override
    public void deleteFactorRiskModel(String name, LocalDate date)
    {
        dcFactorRiskModel.deleteFactorRiskModel(name, date);
    }

    @Override
    public void deletePortfolio(String portfolioName, LocalDate date)
    {
        // Note the different method names: deletePortfolio (singular) takes a date, while
        // deletePortfolios (plural) below takes only the name. Both reach dcPortfolio.
        dcPortfolio.deletePortfolio(portfolioName, date);
    }

    @Override
    public void deletePortfolios(String name)
    {
        dcPortfolio.deletePortfolios(name);
    }

    @Override
    public void deleteTag(String name)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void deleteTask(Task task)
    {
        // Task and task-instance deletes both go to dcTask. Any cascade to the instances or
        // results of a task is up to that delegate.
        dcTask.deleteTask(task);
    }

    @Override
    public void deleteTaskInstance(TaskInstance taskInstance)
    {
        dcTask.deleteTaskInstance(taskInstance);
    }

    @Override
    public void deleteTaskInstanceResultAssetData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate)
    {
        // Result-data deletes come in pairs: one removes by a startDate/endDate range, the other
        // by a given period-data value. Both forms exist for asset, entity and summary data.
        dcTask.deleteTaskInstanceResultAssetData(taskInstance, startDate, endDate);
    }

    @Override
    public void deleteTaskInstanceResultAssetData(TaskInstance taskInstance, PeriodAssetData periodAssetData)
    {
        dcTask.deleteTaskInstanceResultAssetData(taskInstance, periodAssetData);
    }

    @Override
    public void deleteTaskInstanceResultEntityData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate)
    {
        dcTask.deleteTaskInstanceResultEntityData(taskInstance, startDate, endDate);
    }

    @Override
    public void deleteTaskInstanceResultEntityDataByType(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, IDataControllerTask.TypeOfData typeOfData)
    {
        // The ByType variants add an IDataControllerTask.TypeOfData, a type nested in the task
        // delegate's own interface. It narrows the entity-data delete to one kind of data; the
        // range form is shown here.
        dcTask.deleteTaskInstanceResultEntityDataByType(taskInstance, startDate, endDate, typeOfData);
    }

    @Override
    public void deleteTaskInstanceResultEntityData(TaskInstance taskInstance, PeriodEntityData periodEntityData)
    {
        dcTask.deleteTaskInstanceResultEntityData(taskInstance, periodEntityData);
    }

    @Override
    public void deleteTaskInstanceResultEntityDataByType(TaskInstance taskInstance, PeriodEntityData periodEntityData, IDataControllerTask.TypeOfData typeOfData)
    {
        // Same narrowing by TypeOfData as above, but keyed by a PeriodEntityData value instead of
        // a date range.
        dcTask.deleteTaskInstanceResultEntityDataByType(taskInstance, periodEntityData, typeOfData);
    }

    @Override
    public void deleteTaskInstanceResultSummaryData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate)
    {
        // Summary data has the same range and value pair of deletes as asset and entity data, with
        // no type-based variant.
        dcTask.deleteTaskInstanceResultSummaryData(taskInstance, startDate, endDate);
    }

    @Override
    public void deleteTaskInstanceResultSummaryData(TaskInstance taskInstance, PeriodSummaryData periodSummaryData)
    {
        dcTask.deleteTaskInstanceResultSummaryData(taskInstance, periodSummaryData);
    }

    @Override
    public Account getAccount(Account accountHeader)
    {
        // Takes an Account of the same type that getAccountHeaders returns. Which fields the
        // result fills in is up to dcAccount.
        return dcAccount.getAccount(accountHeader);
    }

    @Override
    public SortedSet<Account> getAccountHeaders(String accountName)
    {
        // Returns the delegate's sorted set unchanged, so the ordering comes from the element type
        // or from dcAccount.
        return dcAccount.getAccountHeaders(accountName);
    }

    @Override
    public SortedSet<Account> getAccountHeadersForTag(Tag tag)
    {
        // Tag-based queries for accounts stay on dcAccount rather than dcTag. The same pattern
        // holds for each entity family further down.
        return dcAccount.getAccountHeadersForTag(tag);
    }

    @Override
    public SortedSet<String> getAccountNames()
    {
        return dcAccount.getAccountNames();
    }

    @Override
    public SortedSet<String> getAccountNamesForTag(Tag tag)
    {
        return dcAccount.getAccountNamesForTag(tag);
    }

    @Override
    public Set<Tag> getTagsForAccountName(String name)
    {
        // Reverse direction of getAccountNamesForTag: from one account name to the set of tags on
        // it.
        return dcAccount.getTagsForAccountName(name);
    }

    @Override
    public Asset getAsset(String name)
    {
        // Assets are fetched by a single name, with no date, unlike attributes or portfolios.
        return dcAsset.getAsset(name);
    }

    @Override
    public SortedSet<LocalDate> getAssetDatesInFactorRiskModel(String frmName, Asset asset)
    {
        // Although it concerns an asset, this query is routed to dcFactorRiskModel, because the
        // dates belong to the model named by frmName.
        return dcFactorRiskModel.getAssetDatesInFactorRiskModel(frmName, asset);
    }

    @Override
    public SortedSet<Asset> getAssetSet()
    {
        // Three overloads: every asset, the assets of one AssetType, and the assets for a date
        // range. The typed form returns SortedSet<? extends Asset>, so the delegate can hand back
        // a set of a narrower asset subtype.
        return dcAsset.getAssetSet();
    }

    @Override
    public SortedSet<? extends Asset> getAssetSet(AssetType type)
    {
        return dcAsset.getAssetSet(type);
    }

    @Override
    public SortedSet<Asset> getAssetSet(LocalDate startDate, LocalDate endDate)
    {
        return dcAsset.getAssetSet(startDate, endDate);
    }
    @Override
    public Attribute<?> getAttribute(Attribute<?> entityHeader)
    {
        // Four getAttribute overloads combine two ways of naming an attribute, a header object or
        // a name plus date, with an optional restrictSet of assets. Each one forwards straight to
        // the matching dcAttribute method.
        return dcAttribute.getAttribute(entityHeader);
    }

    @Override
    public Attribute<?> getAttribute(Attribute<?> entityHeader, Set<Asset> restrictSet)
    {
        return dcAttribute.getAttribute(entityHeader, restrictSet);
    }

    @Override
    public Attribute<?> getAttribute(String name, LocalDate date)
    {
        return dcAttribute.getAttribute(name, date);
    }

    @Override
    public Attribute<?> getAttribute(String name, LocalDate date, Set<Asset> restrictSet)
    {
        return dcAttribute.getAttribute(name, date, restrictSet);
    }

    @Override
    public SortedSet<Asset> getAttributeAssets(String name, LocalDate startDate, LocalDate endDate)
    {
        // The next three queries each take a name and a date range. They return, in turn, the
        // assets covered, the dates present and the header objects for that attribute in the
        // range.
        return dcAttribute.getAttributeAssets(name, startDate, endDate);
    }

    @Override
    public SortedSet<LocalDate> getAttributeDates(String name, LocalDate startDate, LocalDate endDate)
    {
        return dcAttribute.getAttributeDates(name, startDate, endDate);
    }

    @Override
    public SortedSet<Attribute<?>> getAttributeHeaders(String name, LocalDate startDate, LocalDate endDate)
    {
        return dcAttribute.getAttributeHeaders(name, startDate, endDate);
    }

    @Override
    public SortedSet<Attribute<?>> getAttributeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
    {
        // Header lookup across every attribute carrying the tag, within the date range.
        return dcAttribute.getAttributeHeadersForTag(tag, startDate, endDate);
    }

    @Override
    public SortedSet<String> getAttributeNames()
    {
        return dcAttribute.getAttributeNames();
    }
    
    @Override
    public Set<String> getActiveAttributeNames(@Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // Unlike getAttributeNames, this accepts null bounds (marked @Nullable) and returns a
        // plain Set rather than a SortedSet, so callers cannot rely on its ordering.
        return dcAttribute.getActiveAttributeNames(startDate, endDate);
    }    

    @Override
    public SortedSet<String> getAttributeNamesForTag(Tag tag)
    {
        return dcAttribute.getAttributeNamesForTag(tag);
    }
    
    @Override
    public Set<String> getActiveAttributeNamesForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // Tag-filtered counterpart of getActiveAttributeNames. It also allows null bounds and also
        // returns an unordered Set.
        return dcAttribute.getActiveAttributeNamesForTag(tag, startDate, endDate);
    }

    @Override
    public SortedSet<String> getAttributeNamesForUnitType(UnitType unitType)
    {
        // Filters attribute names by UnitType; the matching itself happens in dcAttribute.
        return dcAttribute.getAttributeNamesForUnitType(unitType);
    }

    @Override
    public Set<Tag> getTagsForAttributeName(String name)
    {
        return dcAttribute.getTagsForAttributeName(name);
    }

    @Override
    public Set<Attribute<?>> getAttributes(Set<String> names, LocalDate date)
    {
        // The only getAttributes overload that does not call a delegate directly. It calls the
        // three-argument form with a null restrictSet, so getAttributes({"a","b"}, d) becomes
        // getAttributes({"a","b"}, d, null). Both paths end in dcAttribute.getAttributes and
        // differ only in that argument.
        return getAttributes(names, date, null);
    }

    @Override
    public Set<Attribute<?>> getAttributes(Set<String> names, LocalDate date, Set<Asset> restrictSet)
    {
        return dcAttribute.getAttributes(names, date, restrictSet);
    }

    @Override
    public BucketizedClassificationInput getBucketizedClassificationInput(String name)
    {
        // Bucketized and combined classification inputs are both kept by dcClassification, not
        // dcClassificationScheme. getCombinedClassificationInput further down goes to the same
        // delegate.
        return dcClassification.getBucketizedClassificationInput(name);
    }

    @Override
    public Classification getClassification(Classification entityHeader)
    {
        // The classification overloads mirror the attribute ones: a header or a name plus date,
        // each with or without a @Nullable restrictSet of assets.
        return dcClassification.getClassification(entityHeader);
    }

    @Override
    public Classification getClassification(Classification entityHeader, @Nullable Set<Asset> restrictSet)
    {
        return dcClassification.getClassification(entityHeader, restrictSet);
    }

    @Override
    public Classification getClassification(String name, LocalDate date)
    {
        return dcClassification.getClassification(name, date);
    }

    @Override
    public Classification getClassification(String name, LocalDate date, @Nullable Set<Asset> restrictSet)
    {
        return dcClassification.getClassification(name, date, restrictSet);
    }

    @Override
    public SortedSet<LocalDate> getClassificationDates(String name, LocalDate startDate, LocalDate endDate)
    {
        // Dates, headers and names for classifications follow the same range and tag pattern as
        // attributes, with dcClassification answering each one.
        return dcClassification.getClassificationDates(name, startDate, endDate);
    }

    @Override
    public SortedSet<Classification> getClassificationHeaders(String name, LocalDate startDate, LocalDate endDate)
    {
        return dcClassification.getClassificationHeaders(name, startDate, endDate);
    }

    @Override
    public SortedSet<Classification> getClassificationHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
    {
        return dcClassification.getClassificationHeadersForTag(tag, startDate, endDate);
    }

    @Override
    public SortedSet<String> getClassificationNames()
    {
        return dcClassification.getClassificationNames();
    }

    @Override
    public Set<String> getActiveClassificationNames(@Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // Accepts null bounds and returns an unordered Set, like the attribute form of this
        // method.
        return dcClassification.getActiveClassificationNames(startDate, endDate);
    }

    @Override
    public SortedSet<String> getClassificationNamesForTag(Tag tag)
    {
        return dcClassification.getClassificationNamesForTag(tag);
    }

    @Override
    public Set<String> getActiveClassificationNamesForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        return dcClassification.getActiveClassificationNamesForTag(tag, startDate, endDate);
    }    
    
    @Override
    public Set<Tag> getTagsForClassificationName(String name)
    {
        // From a classification name to the tags attached to it.
        return dcClassification.getTagsForClassificationName(name);
    }

    @Override
    public ClassificationScheme getClassificationScheme(ClassificationScheme entityHeader)
    {
        // Schemes have header and name-plus-date lookups but no restrictSet overloads, unlike
        // classifications.
        return dcClassificationScheme.getClassificationScheme(entityHeader);
    }

    @Override
    public ClassificationScheme getClassificationScheme(String name, LocalDate date)
    {
        return dcClassificationScheme.getClassificationScheme(name, date);
    }

    @Override
    public SortedSet<LocalDate> getClassificationSchemeDates(String name, LocalDate startDate, LocalDate endDate)
    {
        // Range, tag and name queries for schemes all stay on dcClassificationScheme.
        return dcClassificationScheme.getClassificationSchemeDates(name, startDate, endDate);
    }

    @Override
    public SortedSet<ClassificationScheme> getClassificationSchemeHeaders(String name, LocalDate startDate, LocalDate endDate)
    {
        return dcClassificationScheme.getClassificationSchemeHeaders(name, startDate, endDate);
    }

    @Override
    public SortedSet<ClassificationScheme> getClassificationSchemeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
    {
        return dcClassificationScheme.getClassificationSchemeHeadersForTag(tag, startDate, endDate);
    }

    @Override
    public SortedSet<String> getClassificationSchemeNames()
    {
        return dcClassificationScheme.getClassificationSchemeNames();
    }

    @Override
    public SortedSet<String> getClassificationSchemeNamesForTag(Tag tag)
    {
        return dcClassificationScheme.getClassificationSchemeNamesForTag(tag);
    }

    @Override
    public Set<Tag> getTagsForClassificationSchemeName(String name)
    {
        return dcClassificationScheme.getTagsForClassificationSchemeName(name);
    }

    @Override
    public CombinedClassificationInput getCombinedClassificationInput(String name)
    {
        // Served by dcClassification, next to getBucketizedClassificationInput.
        return dcClassification.getCombinedClassificationInput(name);
    }

    @Override
    public Currency getCurrency(String name)
    {
        // A currency is fetched by name alone; its dated data lives in the currency attributes
        // handled by the separate dcCurrencyAttribute.
        return dcCurrency.getCurrency(name);
    }

    @Override
    public CurrencyAttribute getCurrencyAttribute(CurrencyAttribute attributeHeader)
    {
        // Two lookups: by a header object as returned from getCurrencyAttributeHeaders, or by name
        // and date.
        return dcCurrencyAttribute.getCurrencyAttribute(attributeHeader);
    }

    @Override
    public CurrencyAttribute getCurrencyAttribute(String name, LocalDate date)
    {
        return dcCurrencyAttribute.getCurrencyAttribute(name, date);
    }

    @Override
    public SortedSet<LocalDate> getCurrencyAttributeDates(String attributeName, LocalDate startDate, LocalDate endDate)
    {
        // The currency attribute range, tag and name queries repeat the attribute pattern, all
        // through dcCurrencyAttribute.
        return dcCurrencyAttribute.getCurrencyAttributeDates(attributeName, startDate, endDate);
    }

    @Override
    public SortedSet<CurrencyAttribute> getCurrencyAttributeHeaders(String name, LocalDate startDate, LocalDate endDate)
    {
        return dcCurrencyAttribute.getCurrencyAttributeHeaders(name, startDate, endDate);
    }

    @Override
    public SortedSet<CurrencyAttribute> getCurrencyAttributeHeadersForTag(Tag tag, LocalDate startLocalDate, LocalDate endLocalDate)
    {
        return dcCurrencyAttribute.getCurrencyAttributeHeadersForTag(tag, startLocalDate, endLocalDate);
    }

    @Override
    public SortedSet<String> getCurrencyAttributeNames()
    {
        return dcCurrencyAttribute.getCurrencyAttributeNames();
    }

    @Override
    public SortedSet<String> getCurrencyAttributeNamesForTag(Tag tag)
    {
        return dcCurrencyAttribute.getCurrencyAttributeNamesForTag(tag);
    }

    @Override
    public Set<Tag> getTagsForCurrencyAttributeName(String name)
    {
        return dcCurrencyAttribute.getTagsForCurrencyAttributeName(name);
    }

    @Override
    public SortedSet<Currency> getCurrencySet()
    {
        // Currencies form one sorted set with no date or type filter, taken from dcCurrency.
        return dcCurrency.getCurrencySet();
    }

    @Override
    public FactorRiskModel getFactorRiskModel(FactorRiskModel entityHeader)
    {
        // Four model lookups: a header or a name plus date, each with or without a @Nullable
        // restrictSet of assets.
        return dcFactorRiskModel.getFactorRiskModel(entityHeader);
    }

    @Override
    public FactorRiskModel getFactorRiskModel(FactorRiskModel entityHeader, @Nullable Set<Asset> restrictSet)
    {
        return dcFactorRiskModel.getFactorRiskModel(entityHeader, restrictSet);
    }

    @Override
    public FactorRiskModel getFactorRiskModel(String name, LocalDate date)
    {
        return dcFactorRiskModel.getFactorRiskModel(name, date);
    }

    @Override
    public FactorRiskModel getFactorRiskModel(String name, LocalDate date, @Nullable Set<Asset> restrictSet)
    {
        return dcFactorRiskModel.getFactorRiskModel(name, date, restrictSet);
    }

    @Override
    public Set<String> getModelsReferencingAttribute(String attributeName, LocalDate date)
    {
        // Reverse lookup from an attribute name to the names of models that reference it on the
        // given date. It is resolved by dcFactorRiskModel rather than dcAttribute.
        return dcFactorRiskModel.getModelsReferencingAttribute(attributeName, date);
    }

    @Override
    public SortedSet<LocalDate> getFactorRiskModelDates(String name, LocalDate startDate, LocalDate endDate)
    {
        // Model dates, headers and names follow the common range and tag pattern.
        return dcFactorRiskModel.getFactorRiskModelDates(name, startDate, endDate);
    }

    @Override
    public SortedSet<FactorRiskModel> getFactorRiskModelHeaders(String name, LocalDate startDate, LocalDate endDate)
    {
        return dcFactorRiskModel.getFactorRiskModelHeaders(name, startDate, endDate);
    }

    @Override
    public SortedSet<FactorRiskModel> getFactorRiskModelHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
    {
        return dcFactorRiskModel.getFactorRiskModelHeadersForTag(tag, startDate, endDate);
    }

    @Override
    public SortedSet<String> getFactorRiskModelNames()
    {
        return dcFactorRiskModel.getFactorRiskModelNames();
    }
    
    @Override
    public Set<String> getActiveFactorRiskModelNames(@Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // Accepts null bounds and returns an unordered Set.
        return dcFactorRiskModel.getActiveFactorRiskModelNames(startDate, endDate);
    }

    @Override
    public SortedSet<String> getFactorRiskModelNamesForTag(Tag tag)
    {
        return dcFactorRiskModel.getFactorRiskModelNamesForTag(tag);
    }

    @Override
    public Set<String> getActiveFactorRiskModelNamesForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        return dcFactorRiskModel.getActiveFactorRiskModelNamesForTag(tag, startDate, endDate);
    }

    @Override
    public Set<Tag> getTagsForFactorRiskModelName(String name)
    {
        return dcFactorRiskModel.getTagsForFactorRiskModelName(name);
    }

    @Override
    public TaskInstance getLatest(Task task)
    {
        // Two overloads: the latest TaskInstance of a task regardless of status, or only among
        // instances with the given TaskInstanceStatus. What counts as latest is decided by dcTask.
        return dcTask.getLatest(task);
    }

    @Override
    public TaskInstance getLatest(Task task, TaskInstanceStatus status)
    {
        return dcTask.getLatest(task, status);
    }

    @Override
    public AbstractPortfolio getPortfolio(AbstractPortfolio portfolioHeader)
    {
        // Portfolios can be fetched by a header object of type AbstractPortfolio or by name and
        // date, so callers get the abstract type back.
        return dcPortfolio.getPortfolio(portfolioHeader);
    }

    @Override
    public AbstractPortfolio getPortfolio(String name, LocalDate date)
    {
        return dcPortfolio.getPortfolio(name, date);
    }

    @Override
    public SortedSet<LocalDate> getPortfolioDates(String portfolioName, LocalDate startDate, LocalDate endDate)
    {
        // Date, header and name queries for portfolios follow the common range and tag pattern.
        return dcPortfolio.getPortfolioDates(portfolioName, startDate, endDate);
    }

    @Override
    public SortedSet<AbstractPortfolio> getPortfolioHeaders(String name, LocalDate startDate, LocalDate endDate)
    {
        return dcPortfolio.getPortfolioHeaders(name, startDate, endDate);
    }

    @Override
    public SortedSet<AbstractPortfolio> getPortfolioHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
    {
        return dcPortfolio.getPortfolioHeadersForTag(tag, startDate, endDate);
    }

    @Override
    public SortedSet<String> getPortfolioNames()
    {
        return dcPortfolio.getPortfolioNames();
    }

    @Override
    public boolean portfolioExists(String name)
    {
        // A plain boolean existence test by name, with no date involved.
        return dcPortfolio.portfolioExists(name);
    }

    @Override
    public SortedSet<String> getPortfolioNamesForTag(Tag tag)
    {
        return dcPortfolio.getPortfolioNamesForTag(tag);
    }

    @Override
    public Set<Tag> getTagsForPortfolioName(String name)
    {
        return dcPortfolio.getTagsForPortfolioName(name);
    }

    @Override
    public PortfolioDefaults getPortfolioDefaults(String portfolioName)
    {
        // Portfolio defaults are read and written, via savePortfolioDefaults, by portfolio name.
        return dcPortfolio.getPortfolioDefaults(portfolioName);
    }

    @Override
    public String getPrimarySymbolDesc()
    {
        // The primary symbol description and name are stored through savePrimarySymbolInfo and
        // read back here, all through dcAsset.
        return dcAsset.getPrimarySymbolDesc();
    }

    @Override
    public String getPrimarySymbolName()
    {
        return dcAsset.getPrimarySymbolName();
    }

    @Override
    public Tag getTag(String name)
    {
        // Single tag by name; the whole set is returned by getTagSet below.
        return dcTag.getTag(name);
    }

    @Override
    public SortedSet<Tag> getTagSet()
    {
        return dcTag.getTagSet();
    }

    @Override
    public Task getTask(Task taskHeader)
    {
        // Takes a Task of the same type as the elements getTaskHeaders returns.
        return dcTask.getTask(taskHeader);
    }

    @Override
    public SortedSet<Task> getTaskHeaders(String name, ITaskType taskType, Boolean archiveFlag)
    {
        // archiveFlag is a boxed Boolean and is passed on as given, null included. What a null
        // flag selects is left to dcTask.
        return dcTask.getTaskHeaders(name, taskType, archiveFlag);
    }

    @Override
    public SortedSet<Task> getTaskHeadersByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
    {
       // Matches on a parameter name, a parameter value or both, and takes the concrete TaskType
       // where the name-based lookups take the ITaskType interface.
       return dcTask.getTaskHeadersByParamNameAndOrValue(paramName, paramValue, archiveFlag, taskType);
    }

    @Override
    public TaskInstance getTaskInstance(TaskInstance taskInstanceHeader)
    {
        return dcTask.getTaskInstance(taskInstanceHeader);
    }

    @Override
    public int getTaskInstanceCount(Task taskHeader, Boolean archiveFlag)
    {
        // Counts the instances of one task as an int, using the same archiveFlag convention as the
        // list queries.
        return dcTask.getTaskInstanceCount(taskHeader, archiveFlag);
    }

    @Override
    public SortedSet<TaskInstance> getTaskInstanceHeaders(String name, ITaskType taskType, Boolean archiveFlag)
    {
        // Instance headers can be selected by name and type or by a Task. The
        // ByParamNameAndOrValue form below selects by task parameters instead.
        return dcTask.getTaskInstanceHeaders(name, taskType, archiveFlag);
    }

    @Override
    public SortedSet<TaskInstance> getTaskInstanceHeaders(Task task, Boolean archiveFlag)
    {
        return dcTask.getTaskInstanceHeaders(task, archiveFlag);
    }

    @Override
    public SortedSet<TaskInstance> getTaskInstanceHeadersByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
    {
        return dcTask.getTaskInstanceHeadersByParamNameAndOrValue(paramName, paramValue, archiveFlag, taskType);
    }

    @Override
    public SortedSet<String> getTaskInstanceNames(Boolean archiveFlag)
    {
        // Instance names, across all types or for one ITaskType, both with the archiveFlag filter.
        return dcTask.getTaskInstanceNames(archiveFlag);
    }

    @Override
    public SortedSet<String> getTaskInstanceNamesForType(ITaskType type, Boolean archiveFlag)
    {
        return dcTask.getTaskInstanceNamesForType(type, archiveFlag);
    }

    @Override
    public TaskInstanceResult getTaskInstanceResult(TaskInstance taskInstanceHeader)
    {
        // The whole result object for one instance. The period-data reads below return slices of
        // result data instead.
        return dcTask.getTaskInstanceResult(taskInstanceHeader);
    }

    @Override
    public Collection<PeriodAssetData> getTaskInstanceResultAssetData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, Asset asset)
    {
        // Two shapes of asset result data: full PeriodAssetData records for one asset over a date
        // range, or, with a statisticName, a map from date to that one statistic's value.
        return dcTask.getTaskInstanceResultAssetData(taskInstanceHeader, startDate, endDate, asset);
    }

    @Override
    public Map<LocalDate, ?> getTaskInstanceResultAssetData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, Asset asset, String statisticName)
    {
        return dcTask.getTaskInstanceResultAssetData(taskInstanceHeader, startDate, endDate, asset, statisticName);
    }

    @Override
    public Collection<PeriodEntityData> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String entityName, int rowLimit)
    {
        // rowLimit is passed on unchanged. How it limits the rows, and what zero or a negative
        // value means, is decided by dcTask.
        return dcTask.getTaskInstanceResultEntityData(taskInstanceHeader, startDate, endDate, entityName, rowLimit);
    }

    @Override
    public Map<LocalDate, ?> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String entityName, String statisticName, int rowLimit)
    {
        // Single-statistic form: a map from date to the value of statisticName for one entity,
        // subject to the same rowLimit.
        return dcTask.getTaskInstanceResultEntityData(taskInstanceHeader, startDate, endDate, entityName, statisticName, rowLimit);
    }

    @Override
    public Map<LocalDate, Map<String, ?>> getTaskInstanceResultEntityStatisticData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String statisticName)
    {
        // Returns a nested map keyed first by date, then by a String key, holding one statistic's
        // values, with no rowLimit.
        return dcTask.getTaskInstanceResultEntityStatisticData(taskInstanceHeader, startDate, endDate, statisticName);
    }

    @Override
    public Collection<PeriodEntityData> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String entityName, IDataControllerTask.TypeOfData typeOfData, int rowLimit)
    {
        // Entity data filtered to one TypeOfData, the read counterpart of the ByType deletes.
        return dcTask.getTaskInstanceResultEntityData(taskInstanceHeader, startDate, endDate, entityName, typeOfData, rowLimit);
    }

    @Override
    public Map<String, Map<String, ?>> getTaskInstanceResultEntityData(TaskInstance taskInstance, LocalDate date, final Set<String> columnDisplayNames, int rowLimit)
    {
        // Single-date form returning a map of maps keyed by String and restricted to the given
        // columnDisplayNames. The final modifier only stops reassignment inside this method.
        return dcTask.getTaskInstanceResultEntityData(taskInstance, date, columnDisplayNames, rowLimit);
    }

    @Override
    public Collection<PeriodSummaryData> getTaskInstanceResultSummaryData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, int rowLimit)
    {
        // Summary data for a date range, as whole records or, in the overload below, as a
        // date-to-value map for one statistic.
        return dcTask.getTaskInstanceResultSummaryData(taskInstanceHeader, startDate, endDate, rowLimit);
    }

    @Override
    public Map<LocalDate, ?> getTaskInstanceResultSummaryData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String statisticName, int rowLimit)
    {
        return dcTask.getTaskInstanceResultSummaryData(taskInstanceHeader, startDate, endDate, statisticName, rowLimit);
    }

    @Override
    public SortedSet<TaskInstance> getTaskInstances(String name, ITaskType taskType, Boolean archiveFlag)
    {
        // Full instances rather than headers, selected the same ways as getTaskInstanceHeaders.
        return dcTask.getTaskInstances(name, taskType, archiveFlag);
    }

    @Override
    public SortedSet<TaskInstance> getTaskInstances(Task task, Boolean archiveFlag)
    {
        return dcTask.getTaskInstances(task, archiveFlag);
    }

    @Override
    public SortedSet<TaskInstance> getTaskInstancesByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
    {
        return dcTask.getTaskInstancesByParamNameAndOrValue(paramName, paramValue, archiveFlag, taskType);
    }

    @Override
    public SortedSet<String> getTaskNames(Boolean archiveFlag)
    {
        // Task names across all types or for one ITaskType, filtered by archiveFlag.
        return dcTask.getTaskNames(archiveFlag);
    }

    @Override
    public SortedSet<String> getTaskNames(ITaskType type, Boolean archiveFlag)
    {
        return dcTask.getTaskNames(type, archiveFlag);
    }

    @Override
    public SortedSet<Task> getTasks(String name, ITaskType taskType, Boolean archiveFlag)
    {
        // Full tasks rather than headers, selected by name and type or, below, by parameter name
        // and/or value.
        return dcTask.getTasks(name, taskType, archiveFlag);
    }

    @Override
    public SortedSet<Task> getTasksByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
    {
        return dcTask.getTasksByParamNameAndOrValue(paramName, paramValue, archiveFlag, taskType);
    }

    @Override
    public EncryptionType isAttributeEncrypted(String attributeName)
    {
        // Single-name counterpart of areAttributesEncrypted.
        return dcAttribute.isAttributeEncrypted(attributeName);
    }

    @Override
    public boolean isDataSourceValid()
    {
        // Starts as false, so the method reports a valid source only when the probe below returns
        // normally.
        boolean result = false;

        // Only DataException is caught. Any other exception thrown by the probe propagates to the
        // caller instead of producing false.
        try
        {
            // Just go off and get something, it is irrelevant what the result
            // is
            dcAccount.getAccountHeaders("FOOBAR");
            // Reached only if the lookup did not throw. Its return value is discarded, because the
            // successful call is itself the signal.
            result = true;
        }
        catch (DataException e)
        {
            e.printStackTrace();

            // something went wrong, log a warning
            LOG.warn("DataController data source state invalid, unable to connect");
        }

        return result;
    }

    @Override
    public EncryptionType isFactorRiskModelEncrypted(String modelName)
    {
        // Single-name counterpart of areFactorRiskModelsEncrypted.
        return dcFactorRiskModel.isFactorRiskModelEncrypted(modelName);
    }

    @Override
    public boolean isMarketAssetLive(String primarySymbol, LocalDate date)
    {
        // Liveness is checked by primary symbol string and date, not by Asset object.
        return dcAsset.isMarketAssetLive(primarySymbol, date);
    }

    @Override
    public void renameAccount(String oldName, String newName)
    {
        // Account renames take the old and new names and go straight to dcAccount.
        dcAccount.renameAccount(oldName, newName);
    }

    @Override
    public void renameAsset(String oldName, String newName)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void renameAttribute(String oldName, String newName)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void renameClassification(String oldName, String newName)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void renameClassificationScheme(String oldName, String newName)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void renameCurrency(String oldName, String newName)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void renameFactorRiskModel(String oldName, String newName)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void renamePortfolio(String oldName, String newName)
    {
        // Portfolio renames go to dcPortfolio with the old and new names.
        dcPortfolio.renamePortfolio(oldName, newName);
    }

    @Override
    public void renameTag(String oldName, String newName)
    {
        throw new UnsupportedOperationException(NYI);
    }

    @Override
    public void saveAccount(Account entity)
    {
        // Most entity types have a single-entity save and a set save. The set forms accept Set<?
        // extends T>, so a set typed on a subtype can be passed as it is.
        dcAccount.saveAccount(entity);
    }

    @Override
    public void saveAccountSet(Set<? extends Account> entities)
    {
        dcAccount.saveAccountSet(entities);
    }

    @Override
    public void saveAsset(Asset entity)
    {
        // Asset saves go to dcAsset in single and set forms.
        dcAsset.saveAsset(entity);
    }

    @Override
    public void saveAssetSet(Set<? extends Asset> entities)
    {
        dcAsset.saveAssetSet(entities);
    }

    @Override
    public void saveAttribute(Attribute<?> entity)
    {
        // Three saveAttribute overloads add, in turn, an EncryptionType and an updateOnly flag,
        // and each reaches the matching dcAttribute overload. Only the form without encryption
        // leaves that choice to the delegate.
        dcAttribute.saveAttribute(entity);
    }

    @Override
    public void saveAttribute(Attribute<?> entity, EncryptionType encryption)
    {
        dcAttribute.saveAttribute(entity, encryption);
    }

    @Override
    public void saveAttribute(Attribute<?> entity, boolean updateOnly, EncryptionType encryption)
    {
        dcAttribute.saveAttribute(entity, updateOnly, encryption);
    }
    
    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> entities)
    {
        // Set saves mirror the single saves: plain, with encryption, with sparse attribute names,
        // or with both.
        dcAttribute.saveAttributeSet(entities);
    }

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> entities, EncryptionType encryption)
    {
        dcAttribute.saveAttributeSet(entities, encryption);
    }

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> entities, Set<String> sparseAttributesNames)
    {
        // sparseAttributesNames is passed on alongside the entities. Which attributes it marks,
        // and how they are stored, is decided by dcAttribute.
        dcAttribute.saveAttributeSet(entities, sparseAttributesNames);
    }    

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> entities, EncryptionType encryption, Set<String> sparseAttributesNames)
    {
        dcAttribute.saveAttributeSet(entities, encryption, sparseAttributesNames);
    }

    @Override
    public void saveBucketizedClassificationInput(BucketizedClassificationInput bucketizedClassificationInput)
    {
        // Classification inputs are saved apart from the classifications they belong to, again
        // through dcClassification.
        dcClassification.saveBucketizedClassificationInput(bucketizedClassificationInput);
    }

    @Override
    public void saveClassification(Classification entity)
    {
        dcClassification.saveClassification(entity);
    }

    @Override
    public void saveClassificationScheme(ClassificationScheme entity)
    {
        // Scheme saves, single and set, go to dcClassificationScheme.
        dcClassificationScheme.saveClassificationScheme(entity);
    }

    @Override
    public void saveClassificationSchemeSet(Set<? extends ClassificationScheme> entities)
    {
        dcClassificationScheme.saveClassificationSchemeSet(entities);
    }

    @Override
    public void saveClassificationSet(Set<? extends Classification> entities)
    {
        dcClassification.saveClassificationSet(entities);
    }

    @Override
    public void saveCombinedClassificationInput(CombinedClassificationInput combinedClassificationInput)
    {
        dcClassification.saveCombinedClassificationInput(combinedClassificationInput);
    }

    @Override
    public void saveCurrency(Currency entity)
    {
        // Currency saves go to dcCurrency; currency attribute saves go to dcCurrencyAttribute
        // below.
        dcCurrency.saveCurrency(entity);
    }

    @Override
    public void saveCurrencyAttribute(CurrencyAttribute attribute)
    {
        dcCurrencyAttribute.saveCurrencyAttribute(attribute);
    }

    @Override
    public void saveCurrencyAttributes(Set<CurrencyAttribute> attributes)
    {
        // Takes an exact Set<CurrencyAttribute> rather than a wildcard set, so a set typed on a
        // subtype will not compile here.
        dcCurrencyAttribute.saveCurrencyAttributes(attributes);
    }

    @Override
    public void saveCurrencySet(Set<? extends Currency> entities)
    {
        dcCurrency.saveCurrencySet(entities);
    }

    @Override
    public void saveFactorRiskModel(FactorRiskModel entity, Set<Attribute<?>> frmAttributes, EncryptionType encryption)
    {
        // Four model save paths: with the model's attribute set and encryption, additionally with
        // sparse attribute names, with encryption alone, or for a whole set of models. Every one
        // of them requires an EncryptionType.
        dcFactorRiskModel.saveFactorRiskModel(entity, frmAttributes, encryption);
    }

    @Override
    public void saveFactorRiskModel(FactorRiskModel entity, Set<Attribute<?>> frmAttributes, EncryptionType encryption, Set<String> sparseAttributesNames)
    {
        dcFactorRiskModel.saveFactorRiskModel(entity, frmAttributes, encryption, sparseAttributesNames);
    }
    
    @Override
    public void saveFactorRiskModel(FactorRiskModel entity, EncryptionType encryption)
    {
        dcFactorRiskModel.saveFactorRiskModel(entity, encryption);
    }    

    @Override
    public void saveFactorRiskModelSet(Set<? extends FactorRiskModel> entities, EncryptionType encryption)
    {
        // Set form for models, with one EncryptionType for every model in the set.
        dcFactorRiskModel.saveFactorRiskModelSet(entities, encryption);
    }    

    @Override
    public void savePortfolio(AbstractPortfolio portfolio)
    {
        // Portfolio saves, single and set, take AbstractPortfolio or its subtypes.
        dcPortfolio.savePortfolio(portfolio);
    }

    @Override
    public void savePortfolioSet(Set<? extends AbstractPortfolio> portfolios)
    {
        dcPortfolio.savePortfolioSet(portfolios);
    }

    @Override
    public void savePortfolioDefaults(String portfolioName, PortfolioDefaults portfolioDefaults)
    {
        dcPortfolio.savePortfolioDefaults(portfolioName, portfolioDefaults);
    }

    @Override
    public String getHoldingsAttributeNameForPortfolio(String portfolioName)
    {
        // Returns the attribute name tied to a portfolio's holdings as a String, answered by
        // dcPortfolio alone.
        return dcPortfolio.getHoldingsAttributeNameForPortfolio(portfolioName);
    }
    
    @Override
    public void savePrimarySymbolInfo(String name, String desc)
    {
        // Writes the pair that getPrimarySymbolName and getPrimarySymbolDesc read back.
        dcAsset.savePrimarySymbolInfo(name, desc);
    }

    @Override
    public void saveTag(Tag entity)
    {
        // Tag saves go to dcTag, the same delegate that serves getTag and getTagSet.
        dcTag.saveTag(entity);
    }

    @Override
    public void saveTagSet(Set<? extends Tag> entities)
    {
        dcTag.saveTagSet(entities);
    }

    @Override
    public void saveTask(Task task)
    {
        // Task, instance and result saves all go to dcTask; the set forms take exact Set types.
        dcTask.saveTask(task);
    }

    @Override
    public void saveTaskInstance(TaskInstance taskInstance)
    {
        dcTask.saveTaskInstance(taskInstance);
    }

    @Override
    public void saveTaskInstanceResult(TaskInstance taskInstance, TaskInstanceResult result)
    {
        // Saves a whole result object for an instance, the counterpart of getTaskInstanceResult.
        dcTask.saveTaskInstanceResult(taskInstance, result);
    }

    @Override
    public void saveTaskInstanceResultAssetData(TaskInstance taskInstance, PeriodAssetData result)
    {
        // Asset, entity and summary period data each have a single-record and a set form. The
        // entity set form also has a TypeOfData variant that matches the ByType reads and deletes.
        dcTask.saveTaskInstanceResultAssetData(taskInstance, result);
    }

    @Override
    public void saveTaskInstanceResultAssetData(TaskInstance taskInstance, Set<PeriodAssetData> result)
    {
        dcTask.saveTaskInstanceResultAssetData(taskInstance, result);
    }

    @Override
    public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, PeriodEntityData result)
    {
        dcTask.saveTaskInstanceResultEntityData(taskInstance, result);
    }

    @Override
    public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result)
    {
        dcTask.saveTaskInstanceResultEntityData(taskInstance, result);
    }

    @Override
    public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result, IDataControllerTask.TypeOfData typeOfData)
    {
        // Tags the saved entity data with a TypeOfData so that the ByType reads and deletes can
        // select it later.
        dcTask.saveTaskInstanceResultEntityData(taskInstance, result, typeOfData);
    }

    @Override
    public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, PeriodSummaryData result)
    {
        dcTask.saveTaskInstanceResultSummaryData(taskInstance, result);
    }

    @Override
    public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, Set<PeriodSummaryData> result)
    {
        dcTask.saveTaskInstanceResultSummaryData(taskInstance, result);
    }

    @Override
    public void saveTaskInstanceSet(Set<TaskInstance> taskInstances)
    {
        dcTask.saveTaskInstanceSet(taskInstances);
    }

    @Override
    public void saveTaskSet(Set<Task> tasks)
    {
        dcTask.saveTaskSet(tasks);
    }

	@Override
	public FactorAttribute getFactorAttribute(FactorAttribute attributeHeader) {
		// Factor attributes are fetched by header or by name and date, through dcFactorAttribute.
		return dcFactorAttribute.getFactorAttribute(attributeHeader);
	}

	@Override
	public FactorAttribute getFactorAttribute(String name, LocalDate date) {
		return dcFactorAttribute.getFactorAttribute(name, date);
	}

	@Override
	public SortedSet<String> getFactorAttributeNames() {
		// Name and tag queries for factor attributes follow the pattern of the other attribute
		// families.
		return dcFactorAttribute.getFactorAttributeNames();
	}

	@Override
	public SortedSet<String> getFactorAttributeNamesForTag(Tag tag) {
		return dcFactorAttribute.getFactorAttributeNamesForTag(tag);
	}

	@Override
	public Set<Tag> getTagsForFactorAttributeName(String name) {
		return dcFactorAttribute.getTagsForFactorAttributeName(name);
	}

	@Override
	public SortedSet<FactorAttribute> getFactorAttributeHeadersForTag(
			Tag tag, LocalDate startDate, LocalDate endDate) {
		// Header and date queries over a range; a header from here can be passed to
		// getFactorAttribute.
		return dcFactorAttribute.getFactorAttributeHeadersForTag(tag, startDate, endDate);
	}

	@Override
	public SortedSet<FactorAttribute> getFactorAttributeHeaders(String name,
			LocalDate startDate, LocalDate endDate) {
		return dcFactorAttribute.getFactorAttributeHeaders(name, startDate, endDate);
	}

	@Override
	public SortedSet<LocalDate> getFactorAttributeDates(String attributeName,
			LocalDate startDate, LocalDate endDate) {
		return dcFactorAttribute.getFactorAttributeDates(attributeName, startDate, endDate);
	}

	@Override
	public void saveFactorAttributes(Set<FactorAttribute> attributes) {
		// Takes an exact Set<FactorAttribute>, not a wildcard set.
		dcFactorAttribute.saveFactorAttributes(attributes);
		
	}

	@Override
	public void saveFactorAttribute(FactorAttribute attribute) {
		dcFactorAttribute.saveFactorAttribute(attribute);
		
	}

	@Override
	public Country getCountry(String isoCountryCode) {
		// Countries are keyed by an ISO country code string, both when fetched and when deleted.
		return dcCountry.getCountry(isoCountryCode);
	}

	@Override
	public SortedSet<Country> getCountrySet() {
		// Every country as a sorted set, with no filter.
		return dcCountry.getCountrySet();
	}

	@Override
	public void saveCountry(Country country) {
		// Country saves, single and set, go to dcCountry.
		dcCountry.saveCountry(country);
	}

	@Override
	public void saveCountrySet(Set<? extends Country> countries) {
		dcCountry.saveCountrySet(countries);
	}

	@Override
	public void deleteCountry(String isoCountryCode) {
		// Unlike most delete methods here, countries also have a batch delete taking a set of ISO
		// codes.
		dcCountry.deleteCountry(isoCountryCode);
	}

	@Override
	public void deleteCountrySet(Set<String> isoCountryCodes) {
		dcCountry.deleteCountrySet(isoCountryCodes);
	}

	@Override
	public CountryAttribute<?> getCountryAttribute(final CountryAttribute<?> attributeHeader) {
		// Fails fast with a NullPointerException carrying the message attributeHeader cannot be
		// null, before dcCountryAttribute is reached. It is the only argument check in this class;
		// the name-and-date overload below has none.
		Preconditions.checkNotNull(attributeHeader, "attributeHeader cannot be null");
		return dcCountryAttribute.getCountryAttribute(attributeHeader);
	}

	@Override
	public CountryAttribute<?> getCountryAttribute(String name, LocalDate date) {
		return dcCountryAttribute.getCountryAttribute(name, date);
	}

	@Override
	public SortedSet<CountryAttribute<?>> getCountryAttributeHeaders(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		// The name and both dates are @Nullable and passed on as given, so a null widens or drops
		// that filter as dcCountryAttribute decides.
		return dcCountryAttribute.getCountryAttributeHeaders(name, startDate, endDate);
	}

	@Override
	public SortedSet<LocalDate> getCountryAttributeDates(@Nullable String attributeName, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		// Same nullable convention as the header query above, returning dates instead of headers.
		return dcCountryAttribute.getCountryAttributeDates(attributeName, startDate, endDate);
	}

	@Override
	public SortedSet<String> getCountryAttributeNames() {
		return dcCountryAttribute.getCountryAttributeNames();
	}

	@Override
	public SortedSet<CountryAttribute<?>> getCountryAttributeHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		// Tag-based header lookup; the tag itself is not marked @Nullable, unlike the date bounds.
		return dcCountryAttribute.getCountryAttributeHeadersForTag(tag, startDate, endDate);
	}

	@Override
	public SortedSet<String> getCountryAttributeNamesForTag(Tag tag) {
		return dcCountryAttribute.getCountryAttributeNamesForTag(tag);
	}

	@Override
	public Set<Tag> getTagsForCountryAttributeName(String name) {
		return dcCountryAttribute.getTagsForCountryAttributeName(name);
	}

	@Override
	public void saveCountryAttribute(CountryAttribute<?> attribute) {
		// Country attribute saves; the set form takes an exact Set<CountryAttribute<?>>.
		dcCountryAttribute.saveCountryAttribute(attribute);
	}

	@Override
	public void saveCountryAttributes(Set<CountryAttribute<?>> attributes) {
		dcCountryAttribute.saveCountryAttributes(attributes);
	}

	@Override
	public Attribute<Double> getFactorExposure(String frmName, String factorName, LocalDate date) {
		// Returns the exposures of the named model to one factor on a date, typed as
		// Attribute<Double>, resolved by dcFactorRiskModel.
		return dcFactorRiskModel.getFactorExposure(frmName, factorName, date);
	}

	@Override
	public SortedSet<LocalDate> getFactorExposureDates(String frmName, String factorName, LocalDate startDate, LocalDate endDate) {
		// Dates on which exposure data exists for that model and factor within the range.
		return dcFactorRiskModel.getFactorExposureDates(frmName, factorName, startDate, endDate);
	}

	@Override
	public Map<LocalDate, Map<String, Double>> getFactorVariances(String frmName, LocalDate startDate, LocalDate endDate) {
		// Nested map from date to factor name to variance, as built by dcFactorRiskModel.
		return dcFactorRiskModel.getFactorVariances(frmName, startDate, endDate);
	}

    @Override
    public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader, LocalDate endDate, String entityName, int dateLimit)
    {
        // The DateLimit variants take only an endDate and a dateLimit instead of a start/end
        // range. How far back the limit reaches is worked out by dcTask.
        return dcTask.getTaskInstanceResultEntityDataWithDateLimit(taskInstanceHeader, endDate, entityName, dateLimit);
    }

    @Override
    public Map<LocalDate, ?> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader, LocalDate endDate, String entityName, String statisticName, int dateLimit)
    {
        // Single-statistic form of the date-limited read, returning a date-to-value map.
        return dcTask.getTaskInstanceResultEntityDataWithDateLimit(taskInstanceHeader, endDate, entityName, statisticName, dateLimit);
    }

    @Override
    public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader, LocalDate endDate, String entityName, IDataControllerTask.TypeOfData typeOfData, int dateLimit)
    {
        // Date-limited read narrowed to one TypeOfData.
        return dcTask.getTaskInstanceResultEntityDataWithDateLimit(taskInstanceHeader, endDate, entityName, typeOfData, dateLimit);
    }

	@Override
	public void saveRAReport(RAReportData reportData) {
		// RA and PA reports are saved as separate data types but are read back through the same
		// ReportParameters type.
		dcReport.saveRAReport(reportData);
	}

	@Override
	public RAReportData getRAReport(ReportParameters parameters) {
		return dcReport.getRAReport(parameters);
	}

	@Override
	public Integer getReportId(ReportParameters parameters) {
		// Returns a boxed Integer exactly as dcReport gives it, null included.
		return dcReport.getReportId(parameters);
	}

	@Override
	public void savePAReport(PAReportData reportData) {
		dcReport.savePAReport(reportData);
	}

	@Override
	public PAReportData getPAReport(ReportParameters parameters) {
		return dcReport.getPAReport(parameters);
	}

	@Override
	public void deleteReport(ReportParameters parameters) {
		// Deletes whatever dcReport matches for the given parameters.
		dcReport.deleteReport(parameters);
	}

	@Override
	public List<ReportParameters> getReportParametersExcludingDates(ReportParameters parameters) {
		// Returns a List rather than a set, so order and duplicates are as dcReport produces them.
		return dcReport.getReportParametersExcludingDates(parameters);
	}

	@Override
	public boolean taskExists(String taskName, ITaskType taskType) {
		// Existence test by task name and ITaskType.
		return dcTask.taskExists(taskName, taskType);
	}

    @Override
    public void saveCorporateActions(Asset asset, LocalDate date, Set<CorporateAction> corporateActions, boolean encrypted)
    {
        // Takes a plain boolean encrypted flag rather than the EncryptionType used by attribute
        // and model saves.
        dcCorporateAction.saveCorporateActions(asset, date, corporateActions, encrypted);
    }

    @Override
    public void saveCorporateActionsBulk(Map<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsMap, boolean encrypted)
    {
        // Each map key pairs an asset with a date and carries the same data as one single-form
        // call. The one encrypted flag applies to the whole call.
        dcCorporateAction.saveCorporateActionsBulk(corporateActionsMap, encrypted);
    }

    @Override
    public Set<CorporateAction> getCorporateActions(Set<Asset> assets, LocalDate startDate, LocalDate endDate)
    {
        // Reads the actions for a set of assets over a date range into one flat set.
        return dcCorporateAction.getCorporateActions(assets, startDate, endDate);
    }

    @Override
    public void deleteCorporateActions(Asset asset, LocalDate date, Integer sequenceNumber)
    {
        // Deletes by asset, date and a boxed Integer sequence number, which is passed on as given,
        // null included.
        dcCorporateAction.deleteCorporateActions(asset, date, sequenceNumber);
    }
    
    @Override
    public AttributeTimeSeriesMetadata<?> getAttributeTimeSeriesMetadata(String name, String attributeName)
    {
        // Metadata is looked up by a name plus an attribute name and comes back with a wildcard
        // value type.
        return dcAttributeTimeSeriesMetadata.getAttributeTimeSeriesMetadata(name, attributeName);
    }
    
    @Override
    public void saveAttributeTimeSeriesMetadata(AttributeTimeSeriesMetadata<?> entity)
    {
        // Saves the metadata entity that getAttributeTimeSeriesMetadata reads back.
        dcAttributeTimeSeriesMetadata.saveAttributeTimeSeriesMetadata(entity);
    }
    
    @Override
    public Map<LocalDate, Map<String, ?>> getTaskInstanceResultAllAssetsData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String statisticName)
    {
        // Across all assets: a map keyed first by date, then by a String key, for one statistic
        // over the range.
        return dcTask.getTaskInstanceResultAllAssetsData(taskInstanceHeader, startDate, endDate, statisticName);
    }

    @Override
    public boolean classificationSchemeExists(String name)
    {
        // A plain boolean existence test for a scheme by name, answered by dcClassificationScheme.
        return dcClassificationScheme.classificationSchemeExists(name);
    }
   
}
