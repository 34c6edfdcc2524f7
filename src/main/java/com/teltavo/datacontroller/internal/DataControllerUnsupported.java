/*
 * Implements every data-controller operation in the file by throwing UnsupportedOperationException
 * with one shared message, so no call reads, writes, deletes or renames anything. Each method
 * throws before it touches any argument, and no argument is validated, so null, empty or
 * out-of-range inputs give the same exception as well-formed ones. Apart from that message
 * constant the class declares no fields, so its methods share no state and need no call order. Any
 * caller that reaches this controller has to catch the unchecked exception on every path,
 * including transaction, context and cache calls.
 */
package com.teltavo.datacontroller.internal;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.IDataControllerContext;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.datacontroller.enums.EncryptionType;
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

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * DataController implementation for unsupported methods.
 */
public class DataControllerUnsupported extends AbstractDataController implements IDataController 
{
   /**
    * Every throw in this class uses this one text, so editing it changes the message for all
    * operations at once, and a caller matching on the message cannot tell which operation failed.
    */
   private static final String NOT_SUPPORTED = "Method not implemented, unsupported operation";

   /**
    * Throws instead of returning a map, so a caller never learns the encryption type of any
    * attribute name. An empty or null name set fails the same way as a populated one because the
    * set is never read.
    */
   @Override
   public Map<String,EncryptionType> areAttributesEncrypted(Set<String> attributeNames) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Factor risk model names behave the same way: the exception comes before the set is read, so
    * no partial per-model map is ever produced.
    */
   @Override
   public Map<String,EncryptionType> areFactorRiskModelsEncrypted(Set<String> modelNames) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Cache clearing throws too, so a loop that clears caches on several controllers in turn stops
    * at this one unless it catches UnsupportedOperationException.
    */
   @Override
   public void clearCaches()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * commitTransaction, endTransaction and startTransaction all throw. A start, commit, end
    * sequence therefore fails at its first step, and an endTransaction placed in a finally block
    * raises a second exception.
    */
   @Override
   public void commitTransaction() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * No account is removed, and the exception is thrown whether or not the named account exists,
    * so it says nothing about existence.
    */
   @Override
   public void deleteAccount(String name)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * Asset deletion throws for any name, including null, so no asset-level cleanup happens through
    * this controller.
    */
   @Override
   public void deleteAsset(String name)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both this all-dates overload and the single-date overload below throw, so attribute data
    * cannot be removed at any granularity here.
    */
   @Override
   public void deleteAttribute(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The date argument is ignored; a date with no stored data gives the same exception as one with
    * data.
    */
   @Override
   public void deleteAttribute(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both factor attribute deletions, for all dates or for one date, throw the shared exception
    * before reading their arguments.
    */
   @Override
   public void deleteFactorAttribute(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteFactorAttribute(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The classification deletions, by name alone or by name and date, both end in the same throw.
    */
   @Override
   public void deleteClassification(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteClassification(String name, LocalDate date)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Classification scheme deletions mirror the classification pair above: whole-name and
    * single-date forms both throw.
    */
   @Override
   public void deleteClassificationScheme(String name)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteClassificationScheme(String name, LocalDate date)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Currency deletion throws for any name, so no currency or its dependent data is removed.
    */
   @Override
   public void deleteCurrency(String name)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both factor risk model deletions, by name or by name and date, throw; callers cannot drop a
    * single model date either.
    */
   @Override
   public void deleteFactorRiskModel(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteFactorRiskModel(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * deletePortfolio for one date and deletePortfolios for every date under a name both throw, so
    * a portfolio cannot be removed at either scope.
    */
   @Override
   public void deletePortfolio(String portfolioName, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deletePortfolios(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Tag deletion throws, so tags cannot be detached from accounts, attributes or other entities
    * through this controller.
    */
   @Override
   public void deleteTag(String name)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Task and task-instance deletions both throw before the passed object is read, so a null task
    * fails the same way as a real one.
    */
   @Override
   public void deleteTask(Task task) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteTaskInstance(TaskInstance taskInstance) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * This is the first of eight result-data deletions, by date range or by period object, for
    * asset, entity and summary data, with or without a TypeOfData filter. All of them throw before
    * any range check, so a start date after the end date is not reported differently from a valid
    * range.
    */
   @Override
   public void deleteTaskInstanceResultAssetData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteTaskInstanceResultAssetData(TaskInstance taskInstance, PeriodAssetData periodAssetData) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteTaskInstanceResultEntityData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The TypeOfData filter is never read, so every data type leads to the same exception as the
    * unfiltered overload.
    */
   @Override
   public void deleteTaskInstanceResultEntityDataByType(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate,
         IDataControllerTask.TypeOfData typeOfData) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteTaskInstanceResultEntityData(TaskInstance taskInstance, PeriodEntityData periodEntityData) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteTaskInstanceResultEntityDataByType(TaskInstance taskInstance, PeriodEntityData periodEntityData, IDataControllerTask.TypeOfData typeOfData) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Summary-data deletion by range throws like the asset and entity forms, so no kind of result
    * data can be purged.
    */
   @Override
   public void deleteTaskInstanceResultSummaryData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteTaskInstanceResultSummaryData(TaskInstance taskInstance, PeriodSummaryData periodSummaryData) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The end of a transaction also throws, so cleanup code cannot depend on this call to release
    * anything.
    */
   @Override
   public void endTransaction() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Never returns an Account, not even null, so a caller's null check for a missing account is
    * never reached; the exception takes the place of the result for every header passed.
    */
   @Override
   public Account getAccount(Account accountHeader)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Header and name lookups for accounts, with or without a tag filter, all throw; none returns
    * an empty sorted set that could be iterated.
    */
   @Override
   public SortedSet<Account> getAccountHeaders(String accountName) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<Account> getAccountHeadersForTag(Tag tag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getAccountNames()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getAccountNamesForTag(Tag tag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Tag lookup for an account name throws, so a name with no tags cannot be told apart from one
    * with tags.
    */
   @Override
   public Set<Tag> getTagsForAccountName(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Asset lookup by name throws rather than returning null for an unknown name.
    */
   @Override
   public Asset getAsset(String name)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The model name and asset are both ignored, so an asset that is absent from the model gives
    * the same exception as one that is present.
    */
   @Override
   public SortedSet<LocalDate> getAssetDatesInFactorRiskModel(String frmName, Asset asset) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * All three getAssetSet overloads, unfiltered, by asset type and by date range, throw, so no
    * empty set comes back for a caller to loop over.
    */
   @Override
   public SortedSet<Asset> getAssetSet()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<? extends Asset> getAssetSet(AssetType type)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The date range is never compared, so reversed or equal start and end dates fail the same way
    * as a normal range.
    */
   @Override
   public SortedSet<Asset> getAssetSet(LocalDate startDate, LocalDate endDate) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The four getAttribute overloads, by header or by name and date, each with or without an asset
    * restriction set, all throw; an empty or null restriction set changes nothing.
    */
   @Override
   public Attribute<?> getAttribute(Attribute<?> entityHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Attribute<?> getAttribute(Attribute<?> entityHeader, Set<Asset> restrictSet)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Attribute<?> getAttribute(String name, LocalDate date)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Attribute<?> getAttribute(String name, LocalDate date, Set<Asset> restrictSet)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Asset, date and header listings for a named attribute over a date range all throw before the
    * range is examined.
    */
   @Override
   public SortedSet<Asset> getAttributeAssets(String name, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<LocalDate> getAttributeDates(String name, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<Attribute<?>> getAttributeHeaders(String name, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The tag-filtered header lookup throws regardless of the tag or the range passed.
    */
   @Override
   public SortedSet<Attribute<?>> getAttributeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Neither the all-names query nor the active-names query for a date range returns a set, so
    * callers cannot compare the two to find inactive names.
    */
   @Override
   public SortedSet<String> getAttributeNames() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getActiveAttributeNames(LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * Tag-filtered name lookups, plain or limited to active names in a range, both throw.
    */
   @Override
   public SortedSet<String> getAttributeNamesForTag(Tag tag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public SortedSet<String> getActiveAttributeNamesForTag(Tag tag, LocalDate startDate,LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The unit type is never read, so every UnitType value leads to the same exception.
    */
   @Override
   public SortedSet<String> getAttributeNamesForUnitType(UnitType unitType)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both bulk getAttributes overloads throw; a duplicate or unknown name in the set makes no
    * difference because the set is not read.
    */
   @Override
   public Set<Attribute<?>> getAttributes(Set<String> names, LocalDate date)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Set<Attribute<?>> getAttributes(Set<String> names, LocalDate date, Set<Asset> restrictSet)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Tag lookup for an attribute name throws, as the account variant above does.
    */
   @Override
   public Set<Tag> getTagsForAttributeName(String name)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The bucketized classification input for any name is unavailable; the call throws rather than
    * returning null.
    */
   @Override
   public BucketizedClassificationInput getBucketizedClassificationInput(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The four getClassification overloads follow the same header versus name-and-date, with or
    * without restriction set pattern as getAttribute, and all four throw.
    */
   @Override
   public Classification getClassification(Classification entityHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Classification getClassification(Classification entityHeader, Set<Asset> restrictSet) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Classification getClassification(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Classification getClassification(String name, LocalDate date, Set<Asset> restrictSet) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Classification date and header listings over a range throw before the range is used.
    */
   @Override
   public SortedSet<LocalDate> getClassificationDates(String name, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<Classification> getClassificationHeaders(String name, LocalDate startDate,LocalDate endDate) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<Classification> getClassificationHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * All four classification name queries, all names, active names, names for a tag and active
    * names for a tag, throw the shared exception.
    */
   @Override
   public SortedSet<String> getClassificationNames()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public SortedSet<String> getActiveClassificationNames(LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getClassificationNamesForTag(Tag tag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getActiveClassificationNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * Tag lookup for a classification name throws.
    */
   @Override
   public Set<Tag> getTagsForClassificationName(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both classification scheme lookups, by header and by name and date, throw instead of
    * returning a scheme.
    */
   @Override
   public ClassificationScheme getClassificationScheme(ClassificationScheme entityHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public ClassificationScheme getClassificationScheme(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Scheme dates and headers over a range, including the tag-filtered header query, all throw.
    */
   @Override
   public SortedSet<LocalDate> getClassificationSchemeDates(String name, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<ClassificationScheme> getClassificationSchemeHeaders(String name, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<ClassificationScheme> getClassificationSchemeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Scheme name queries, unfiltered and by tag, plus the tag lookup for a scheme name, all throw.
    */
   @Override
   public SortedSet<String> getClassificationSchemeNames()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getClassificationSchemeNamesForTag(Tag tag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Set<Tag> getTagsForClassificationSchemeName(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Combined classification input lookup throws for every name, mirroring the bucketized variant.
    */
   @Override
   public CombinedClassificationInput getCombinedClassificationInput(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * getContext and setContext both throw, so a context can neither be attached nor read back, and
    * code that sets one right after construction fails at that point.
    */
   @Override
   public IDataControllerContext getContext() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Currency lookup by name throws rather than reporting an unknown currency as null.
    */
   @Override
   public Currency getCurrency(String name)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both currency attribute lookups, by header and by name and date, throw.
    */
   @Override
   public CurrencyAttribute getCurrencyAttribute(CurrencyAttribute attributeHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public CurrencyAttribute getCurrencyAttribute(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Currency attribute dates and headers over a range, with or without a tag, all throw before
    * reading the range.
    */
   @Override
   public SortedSet<LocalDate> getCurrencyAttributeDates(String attributeName, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<CurrencyAttribute> getCurrencyAttributeHeaders(String name, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<CurrencyAttribute> getCurrencyAttributeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Currency attribute name queries and the tag lookup for a currency attribute name all throw.
    */
   @Override
   public SortedSet<String> getCurrencyAttributeNames()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getCurrencyAttributeNamesForTag(Tag tag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Set<Tag> getTagsForCurrencyAttributeName(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * getCurrencySet throws rather than returning an empty set, unlike a controller that simply
    * holds no currencies.
    */
   @Override
   public SortedSet<Currency> getCurrencySet()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The four getFactorRiskModel overloads use the same header or name-and-date forms, with
    * optional asset restriction, and each throws.
    */
   @Override
   public FactorRiskModel getFactorRiskModel(FactorRiskModel entityHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public FactorRiskModel getFactorRiskModel(FactorRiskModel entityHeader, Set<Asset> restrictSet) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public FactorRiskModel getFactorRiskModel(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public FactorRiskModel getFactorRiskModel(String name, LocalDate date, Set<Asset> restrictSet)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Model dates and headers over a range, and the tag-filtered header query, throw without
    * reading their arguments.
    */
   @Override
   public SortedSet<LocalDate> getFactorRiskModelDates(String name, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<FactorRiskModel> getFactorRiskModelHeaders(String name, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<FactorRiskModel> getFactorRiskModelHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The model name queries, all, active in a range, by tag and active by tag, all throw.
    */
   @Override
   public SortedSet<String> getFactorRiskModelNames()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   @Override
   public SortedSet<String> getActiveFactorRiskModelNames(LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   @Override
   public SortedSet<String> getFactorRiskModelNamesForTag(Tag tag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   @Override
   public SortedSet<String> getActiveFactorRiskModelNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * Tag lookup for a factor risk model name throws.
    */
   @Override
   public Set<Tag> getTagsForFactorRiskModelName(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both getLatest overloads throw, so neither the latest instance of a task nor the latest with
    * a given status can be read; the status filter is ignored.
    */
   @Override
   public TaskInstance getLatest(Task task) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public TaskInstance getLatest(Task task, TaskInstanceStatus status) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both portfolio lookups, by header and by name and date, throw instead of returning a
    * portfolio or null.
    */
   @Override
   public AbstractPortfolio getPortfolio(AbstractPortfolio portfolioHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public AbstractPortfolio getPortfolio(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Portfolio dates and headers over a range throw before the range is checked.
    */
   @Override
   public SortedSet<LocalDate> getPortfolioDates(String portfolioName, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<AbstractPortfolio> getPortfolioHeaders(String name, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<AbstractPortfolio> getPortfolioHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The portfolio name listing throws, so callers cannot enumerate portfolios to pick one.
    */
   @Override
   public SortedSet<String> getPortfolioNames()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Defaults for any portfolio name are unavailable; savePortfolioDefaults further down throws as
    * well, so defaults can be neither stored nor read.
    */
   @Override
   public PortfolioDefaults getPortfolioDefaults(String portfolioName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Throws rather than returning false, so an existence check cannot guard a later getPortfolio
    * call; both paths raise the same exception.
    */
   @Override
   public boolean portfolioExists(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The tag-filtered portfolio name query and the tag lookup for a portfolio name both throw.
    */
   @Override
   public SortedSet<String> getPortfolioNamesForTag(Tag tag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Set<Tag> getTagsForPortfolioName(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The primary symbol description and name getters both throw, and savePrimarySymbolInfo throws
    * too, so neither value can be set or read here.
    */
   @Override
   public String getPrimarySymbolDesc() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public String getPrimarySymbolName() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Single-tag lookup and the full tag set both throw, so no tag data is reachable from this
    * controller.
    */
   @Override
   public Tag getTag(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<Tag> getTagSet()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * getTask by header throws; the header's fields are never read.
    */
   @Override
   public Task getTask(Task taskHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Header lookups for tasks, by name and type or by parameter name and value, throw. The Boolean
    * archiveFlag is not read, so null, true and false all behave alike.
    */
   @Override
   public SortedSet<Task> getTaskHeaders(String name, ITaskType taskType, Boolean archiveFlag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public SortedSet<Task> getTaskHeadersByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Instance lookup by header throws rather than returning the full instance.
    */
   @Override
   public TaskInstance getTaskInstance(TaskInstance taskInstanceHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Returns no count, not even zero, so a caller summing counts across controllers has to catch
    * the exception.
    */
   @Override
   public int getTaskInstanceCount(Task taskHeader, Boolean archiveFlag)
   { 
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * All three getTaskInstanceHeaders overloads, by name and type, by task, and by parameter name
    * and value, throw.
    */
   @Override
   public SortedSet<TaskInstance> getTaskInstanceHeaders(String name, ITaskType taskType, Boolean archiveFlag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public SortedSet<TaskInstance> getTaskInstanceHeaders(Task task, Boolean archiveFlag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public SortedSet<TaskInstance> getTaskInstanceHeadersByParamNameAndOrValue(String paramName, String paramValue,
         Boolean archiveFlag, TaskType taskType) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Instance name listings, unfiltered and by task type, both throw before reading the archive
    * flag.
    */
   @Override
   public SortedSet<String> getTaskInstanceNames(Boolean archiveFlag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getTaskInstanceNamesForType(ITaskType type, Boolean archiveFlag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   
   /**
    * The whole result of an instance is unavailable; the instance header is not examined.
    */
   @Override
   public TaskInstanceResult getTaskInstanceResult(TaskInstance taskInstanceHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both asset-data reads throw, the collection form and the per-statistic map keyed by date, for
    * any asset or statistic name.
    */
   @Override
   public Collection<PeriodAssetData> getTaskInstanceResultAssetData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, Asset asset) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Map<LocalDate, ?> getTaskInstanceResultAssetData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, Asset asset, String statisticName) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * rowLimit is never read, so zero, negative or very large limits all give the same exception.
    */
   @Override
   public Collection<PeriodEntityData> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate,
         String entityName, int rowLimit)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The map form keyed by column display names throws without looking at the date or column set.
    */
   @Override
   public Map<String, Map<String, ?>> getTaskInstanceResultEntityData(TaskInstance taskInstance, LocalDate date, Set<String> columnDisplayNames, int rowLimit)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * The TypeOfData-filtered entity read and the per-statistic entity read both throw before any
    * filtering.
    */
   @Override
    public Collection<PeriodEntityData> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String entityName,
         IDataControllerTask.TypeOfData typeOfData, int rowLimit) {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Map<LocalDate, ?> getTaskInstanceResultEntityData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String entityName, String statisticName,
         int rowLimit) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Entity statistic data keyed by date and then by entity throws for any statistic name.
    */
   @Override
   public Map<LocalDate, Map<String, ?>> getTaskInstanceResultEntityStatisticData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String statisticName)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * Both summary-data reads, the period collection and the per-statistic map, throw regardless of
    * the row limit.
    */
   @Override
   public Collection<PeriodSummaryData> getTaskInstanceResultSummaryData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, int rowLimit)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Map<LocalDate, ?> getTaskInstanceResultSummaryData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String statisticName, int rowLimit)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * All three getTaskInstances overloads throw, matching the header queries above.
    */
   @Override
   public SortedSet<TaskInstance> getTaskInstances(String name, ITaskType taskType, Boolean archiveFlag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public SortedSet<TaskInstance> getTaskInstances(Task task, Boolean archiveFlag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public SortedSet<TaskInstance> getTaskInstancesByParamNameAndOrValue(String paramName, String paramValue,
         Boolean archiveFlag, TaskType taskType) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both getTaskNames overloads, with or without a task type, throw.
    */
   @Override
   public SortedSet<String> getTaskNames(Boolean archiveFlag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getTaskNames(ITaskType type, Boolean archiveFlag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * getTasks and getTasksByParamNameAndOrValue throw; a null parameter value is treated no
    * differently from a set one.
    */
   @Override
   public SortedSet<Task> getTasks(String name, ITaskType taskType, Boolean archiveFlag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<Task> getTasksByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag, TaskType taskType)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Throws rather than returning an EncryptionType, so callers cannot read the encryption of a
    * single attribute any more than of a set.
    */
   @Override
   public EncryptionType isAttributeEncrypted(String attributeName) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * A caller expecting a boolean gets the exception instead, so data source validity cannot be
    * tested here without catching it.
    */
   @Override
   public boolean isDataSourceValid() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Single-model encryption lookup throws, like the set form at the top of the class.
    */
   @Override
   public EncryptionType isFactorRiskModelEncrypted(String modelName) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Throws for any symbol and date, so liveness cannot be inferred from a return value.
    */
   @Override
   public boolean isMarketAssetLive(String primarySymbol, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Every rename throws for any pair of names, including identical old and new names, so nothing
    * is renamed and no name clash is detected.
    */
   @Override
   public void renameAccount(String oldName, String newName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public void renameAsset(String oldName, String newName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void renameAttribute(String oldName, String newName) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void renameClassification(String oldName, String newName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void renameClassificationScheme(String oldName, String newName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void renameCurrency(String oldName, String newName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void renameFactorRiskModel(String oldName, String newName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void renamePortfolio(String oldName, String newName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void renameTag(String oldName, String newName)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Single and set saves for accounts throw; an empty set fails like a populated one because it
    * is never iterated.
    */
   @Override
   public void saveAccount(Account entity)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveAccountSet(Set<? extends Account> entities)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Asset saves, single and set, throw before any element is read.
    */
   @Override
   public void saveAsset(Asset entity)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveAssetSet(Set<? extends Asset> entities)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * This is the first of seven attribute save overloads, with or without an encryption type, an
    * update-only flag or sparse attribute names, and all seven throw.
    */
   @Override
   public void saveAttribute(Attribute<?> entity) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveAttribute(Attribute<?> entity, EncryptionType encryption) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * updateOnly is never read, so true and false both reach the same throw.
    */
   @Override
   public void saveAttribute(Attribute<?> entity, boolean updateOnly, EncryptionType encryption) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveAttributeSet(Set<? extends Attribute<?>> entities)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The sparse attribute name set is ignored, so marking names as sparse has no effect.
    */
   @Override
   public void saveAttributeSet(Set<? extends Attribute<?>> entities, Set<String> sparseAttributesNames) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);     
   }

   @Override
   public void saveAttributeSet(Set<? extends Attribute<?>> entities, EncryptionType encryption) {
   throw new UnsupportedOperationException(NOT_SUPPORTED); 
   }

   @Override
   public void saveAttributeSet(Set<? extends Attribute<?>> entities, EncryptionType encryption, Set<String> sparseAttributesNames) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);     
   }

   /**
    * Bucketized and combined classification inputs, saved here and below, throw the shared
    * exception.
    */
   @Override
   public void saveBucketizedClassificationInput(BucketizedClassificationInput bucketizedClassificationInput) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Classification and scheme saves, single and set, all throw before reading their entities.
    */
   @Override
   public void saveClassification(Classification entity) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveClassificationScheme(ClassificationScheme entity)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveClassificationSchemeSet(Set<? extends ClassificationScheme> entities)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveClassificationSet(Set<? extends Classification> entities)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveCombinedClassificationInput(CombinedClassificationInput combinedClassificationInput) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Currency and currency attribute saves, single and set, all throw.
    */
   @Override
   public void saveCurrency(Currency entity)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveCurrencyAttribute(CurrencyAttribute attribute) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveCurrencyAttributes(Set<CurrencyAttribute> attributes) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveCurrencySet(Set<? extends Currency> entities)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The four factor risk model saves, with or without attributes, sparse names or as a set, throw
    * regardless of the encryption type passed.
    */
   @Override
   public void saveFactorRiskModel(FactorRiskModel entity, Set<Attribute<?>> frmAttributes, EncryptionType encryption) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public void saveFactorRiskModel(FactorRiskModel entity, Set<Attribute<?>> frmAttributes, EncryptionType encryption, Set<String> sparseAttributesNames) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveFactorRiskModel(FactorRiskModel entity, EncryptionType encryption) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveFactorRiskModelSet(Set<? extends FactorRiskModel> entities, EncryptionType encryption) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Portfolio saves, single and set, throw, so nothing written through this class can later be
    * looked up.
    */
   @Override
   public void savePortfolio(AbstractPortfolio portfolio) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void savePortfolioSet(Set<? extends AbstractPortfolio> portfolios) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void savePortfolioDefaults(String portfolioName, PortfolioDefaults portfolioDefaults) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void savePrimarySymbolInfo(String name, String desc) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Tag saves, single and set, throw.
    */
   @Override
   public void saveTag(Tag entity)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveTagSet(Set<? extends Tag> entities)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Task and task-instance saves, single and set, throw before the objects are read.
    */
   @Override
   public void saveTask(Task task) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveTaskInstance(TaskInstance taskInstance) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Whole-result saves and the per-period asset, entity and summary saves, single or set, with or
    * without a TypeOfData, all throw.
    */
   @Override
   public void saveTaskInstanceResult(TaskInstance taskInstance, TaskInstanceResult result) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveTaskInstanceResultAssetData(TaskInstance taskInstance, PeriodAssetData result) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveTaskInstanceResultAssetData(TaskInstance taskInstance, Set<PeriodAssetData> result) {
     throw new UnsupportedOperationException(NOT_SUPPORTED); 
   }

   @Override
   public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, PeriodEntityData result) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result) {
     throw new UnsupportedOperationException(NOT_SUPPORTED); 
   }

   /**
    * The typeOfData argument is ignored here, as in the entity deletion overloads.
    */
   @Override
   public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result,
       IDataControllerTask.TypeOfData typeOfData) {
     throw new UnsupportedOperationException(NOT_SUPPORTED); 
   }

   @Override
   public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, PeriodSummaryData result) {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, Set<PeriodSummaryData> result) {
     throw new UnsupportedOperationException(NOT_SUPPORTED); 
   }

   @Override
   public void saveTaskInstanceSet(Set<TaskInstance> taskInstances) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveTaskSet(Set<Task> tasks) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Setting a context throws, so no context argument, null included, is ever stored.
    */
   @Override
   public void setContext(IDataControllerContext context) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Starting a transaction throws, which is where a start, commit, end sequence fails.
    */
   @Override
   public void startTransaction() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * No set of referencing models is returned, not even an empty one, for any attribute and date.
    */
   @Override
   public Set<String> getModelsReferencingAttribute(String attributeName, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Factor attribute saves, single and set, throw.
    */
   @Override
   public void saveFactorAttribute(FactorAttribute factorAttribute)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both factor attribute lookups, by name and date or by header, throw.
    */
   @Override
   public FactorAttribute getFactorAttribute(String factorAttributeName, LocalDate factorAttributeDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public FactorAttribute getFactorAttribute(FactorAttribute attributeHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Factor attribute dates, headers, names and tag queries all throw without reading the tag or
    * range.
    */
   @Override
   public SortedSet<LocalDate> getFactorAttributeDates(String attributeName, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getFactorAttributeNamesForTag(Tag tag)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Set<Tag> getTagsForFactorAttributeName(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveFactorAttributes(Set<FactorAttribute> attributes)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<FactorAttribute> getFactorAttributeHeaders(String name, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getFactorAttributeNames()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<FactorAttribute> getFactorAttributeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Country lookup by ISO code throws, so an unknown code cannot be told apart from a known one.
    */
   @Override
   public Country getCountry(String isoCountryCode)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The country set, country saves and country deletions, single or set, all throw.
    */
   @Override
   public SortedSet<Country> getCountrySet()
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveCountry(Country country) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveCountrySet(Set<? extends Country> countries)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteCountry(String isoCountryCode)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void deleteCountrySet(Set<String> isoCountryCodes)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Both country attribute lookups, by header and by name and date, throw.
    */
   @Override
   public CountryAttribute<?> getCountryAttribute(CountryAttribute<?> attributeHeader) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public CountryAttribute<?> getCountryAttribute(String name, LocalDate date) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Country attribute headers, dates and names, with or without a tag, all throw.
    */
   @Override
   public SortedSet<CountryAttribute<?>> getCountryAttributeHeaders(String name, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<LocalDate> getCountryAttributeDates(String attributeName, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getCountryAttributeNames() 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<CountryAttribute<?>> getCountryAttributeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public SortedSet<String> getCountryAttributeNamesForTag(Tag tag) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Set<Tag> getTagsForCountryAttributeName(String name) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Country attribute saves, single and set, throw before any attribute is read.
    */
   @Override
   public void saveCountryAttribute(CountryAttribute<?> attribute)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveCountryAttributes(Set<CountryAttribute<?>> attributes)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Exposure for a model and factor on a date throws rather than returning an empty attribute.
    */
   @Override
   public Attribute<Double> getFactorExposure(String frmName, String factorName, LocalDate date)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Exposure dates and factor variances over a range both throw, for any model or factor name.
    */
   @Override
   public SortedSet<LocalDate> getFactorExposureDates(String frmName, String factorName, LocalDate startDate, LocalDate endDate)
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Map<LocalDate, Map<String, Double>> getFactorVariances(String frmName, LocalDate startDate, LocalDate endDate) 
   {
     throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * The three date-limited entity reads throw; dateLimit is never read, so any limit gives the
    * same result.
    */
   @Override
   public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader,
         LocalDate endDate, String entityName, int dateLimit)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Map<LocalDate, ?> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader,
         LocalDate endDate, String entityName, String statisticName, int dateLimit)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader,
         LocalDate endDate, String entityName, IDataControllerTask.TypeOfData typeOfData, int dateLimit)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Risk and performance report saves and reads, along with report deletion, all throw for any
    * parameters.
    */
   @Override
   public void saveRAReport(RAReportData reportData)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public RAReportData getRAReport(ReportParameters parameters)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Never returns an id, not even null, so a missing report cannot be detected through a null
    * check.
    */
   @Override
   public Integer getReportId(ReportParameters parameters)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public void savePAReport(PAReportData reportData)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public PAReportData getPAReport(ReportParameters parameters)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   @Override
   public void deleteReport(ReportParameters parameters)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Throws rather than returning false, so task existence cannot be probed here.
    */
   @Override
   public boolean taskExists(String taskName, ITaskType taskType)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The encrypted flag is not read, so encrypted and plain corporate actions fail the same way.
    */
   @Override
   public void saveCorporateActions(Asset asset, LocalDate date, Set<CorporateAction> corporateActions, boolean encrypted) {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * The bulk map keyed by asset and date pairs is never iterated, so an empty map still throws.
    */
   @Override
   public void saveCorporateActionsBulk(Map<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsMap, boolean encrypted) {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * No corporate actions are returned for any asset set or range, not even an empty set.
    */
   @Override
   public Set<CorporateAction> getCorporateActions(Set<Asset> assets, LocalDate startDate, LocalDate endDate) {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Deletion by sequence number throws for any number, null included.
    */
   @Override
   public void deleteCorporateActions(Asset asset, LocalDate date, Integer sequenceNumber) {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * Metadata reads and saves both throw, so time-series metadata can be neither stored nor
    * fetched.
    */
   @Override
   public AttributeTimeSeriesMetadata<?> getAttributeTimeSeriesMetadata(String name, String attributeName) {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   @Override
   public void saveAttributeTimeSeriesMetadata(AttributeTimeSeriesMetadata<?> entity) {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
      
   }
   
   /**
    * No holdings attribute name is returned for any portfolio.
    */
   @Override
   public String getHoldingsAttributeNameForPortfolio(String portfolioName)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * All-asset result data keyed by date and then asset throws for any statistic name.
    */
   @Override
   public Map<LocalDate, Map<String, ?>> getTaskInstanceResultAllAssetsData(TaskInstance taskInstanceHeader, LocalDate startDate, LocalDate endDate, String statisticName) {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
   
   /**
    * The parameters are never compared, so no matching report parameter list, empty or otherwise,
    * comes back.
    */
   @Override
   public List<ReportParameters> getReportParametersExcludingDates(ReportParameters parameters)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }

   /**
    * Throws rather than returning false, so scheme existence cannot be checked through this
    * controller.
    */
   @Override
   public boolean classificationSchemeExists(String name)
   {
      throw new UnsupportedOperationException(NOT_SUPPORTED);
   }
}
