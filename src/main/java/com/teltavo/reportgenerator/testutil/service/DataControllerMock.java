/*
 * Stands in for the data controller in report-generator tests. It overrides the data-access
 * methods and sends each call to one of fifteen per-domain mock objects, grouped by kind of data
 * such as attributes, portfolios, risk models, tasks or reports. Each mock sits in a private field
 * and is built lazily by its own getter on first use, then reused, so every call for a domain
 * reaches the same mock for the life of this instance. Public set methods seed selected mocks
 * before a test runs. A handful of methods answer directly instead: the context, the primary
 * symbol description, the encryption queries, the data-source check and cache clearing. Saving a
 * risk model together with its attributes writes to two mocks.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.IDataControllerContext;
import com.teltavo.datacontroller.UserCredentials;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.enums.AssetType;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.internal.DataControllerContext;
import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.BucketizedClassificationInput;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.CombinedClassificationInput;
import com.teltavo.model.country.Country;
import com.teltavo.model.country.CountryAttribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceResult;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Extends DataControllerUnsupported, so only the operations overridden below are routed to mocks;
 * any operation not overridden here keeps whatever behaviour the parent class gives it. Besides
 * the mock fields, the class holds no state of its own.
 */
public class DataControllerMock extends DataControllerUnsupported {

	/**
	 * Each mock field starts null and is filled only by its matching getter. Every method in this
	 * class reaches the fields through those getters, never directly, so no field is dereferenced
	 * while it is still null.
	 */
	private AttributeControllerMock attributeControllerMock;
	private PortfolioControllerMock portfolioControllerMock;
	private FactorAttributeDataControllerMock factorAttributeDataControllerMock;
	private ClassificationSchemeDataControllerMock classificationSchemeDataControllerMock;
	private ClassificationDataControllerMock classificationDataControllerMock;
	private BucketizedClassificationInputMock bucketizedClassificationInputMock;	
	private FactorRiskModelControllerMock factorRiskModelControllerMock;
	private AssetControllerMock assetControllerMock;
	private CurrencyAttributeControllerMock currencyAttributeControllerMock;
	/**
	 * One mock serves all task, task-instance and task-result operations, so tasks, instances and
	 * their saved results share a single object.
	 */
	private TaskControllerMock taskControllerMock;
	private CurrencyControllerMock currencyControllerMock;
	private CombinedClassificationInputControllerMock combinedClassificationInputControllerMock;
	private CountryControllerMock countryControllerMock;
	private CountryAttributeControllerMock countryAttributeControllerMock;
	/**
	 * Unlike the other fields, this mock can also be reached from outside through the public
	 * getter further down.
	 */
	private ReportDataControllerMock reportDataControllerMock;

	/**
	 * Every getter here follows the same pattern: create the mock on the first call, then return
	 * that same object on later calls. The seed setters also go through these getters, so calling
	 * a setter before any query is fine. Assigning a field by any other route would detach later
	 * calls from the mock that earlier calls used.
	 */
	private AttributeControllerMock getAttributeControllerMock() {
		if (attributeControllerMock == null) {
			attributeControllerMock = new AttributeControllerMock();
		}
		return attributeControllerMock;
	}
	
	private PortfolioControllerMock getPortfolioControllerMock() {
		if (portfolioControllerMock == null) {
			portfolioControllerMock = new PortfolioControllerMock();
		}
		return portfolioControllerMock;
	}

	private FactorAttributeDataControllerMock getFactorAttributeDataControllerMock() {
		if (factorAttributeDataControllerMock == null) {
			factorAttributeDataControllerMock = new FactorAttributeDataControllerMock();
		}
		return factorAttributeDataControllerMock;
	}
	
	private ClassificationSchemeDataControllerMock getClassificationSchemeDataControllerMock() {
		if (classificationSchemeDataControllerMock == null) {
			classificationSchemeDataControllerMock = new ClassificationSchemeDataControllerMock();
		}
		return classificationSchemeDataControllerMock;
	}
	
	private ClassificationDataControllerMock getClassificationDataControllerMock() {
		if (classificationDataControllerMock == null) {
			classificationDataControllerMock = new ClassificationDataControllerMock();
		}
		return classificationDataControllerMock;
	}
	
	/**
	 * Serves both getBucketizedClassificationInput and saveBucketizedClassificationInput, so the
	 * read and the write for this input type reach the same object.
	 */
	private BucketizedClassificationInputMock getBucketizedClassificationInputMock() {
		if (bucketizedClassificationInputMock == null) {
			bucketizedClassificationInputMock = new BucketizedClassificationInputMock();
		}
		return bucketizedClassificationInputMock;
	}

	/**
	 * Serves both the read and the save of combined classification inputs. This mock is kept apart
	 * from the classification mock, so seeding classifications does not touch it.
	 */
	private CombinedClassificationInputControllerMock getCombinedClassificationInputControllerMock() {
		if (combinedClassificationInputControllerMock == null) {
			combinedClassificationInputControllerMock = new CombinedClassificationInputControllerMock();
		}
		return combinedClassificationInputControllerMock;
	}

	/**
	 * Used by the risk-model reads, saves, renames and deletes, and also by
	 * getAssetSetFromFactorRiskModels and getModelsReferencingAttribute.
	 */
	private FactorRiskModelControllerMock getFactorRiskModelControllerMock() {
		if (factorRiskModelControllerMock == null) {
			factorRiskModelControllerMock = new FactorRiskModelControllerMock();
		}
		return factorRiskModelControllerMock;
	}
	
	private AssetControllerMock getAssetControllerMock() {
		if (assetControllerMock == null) {
			assetControllerMock = new AssetControllerMock();
		}
		return assetControllerMock;
	}
	private CurrencyAttributeControllerMock getCurrencyAttributeControllerMock(){
		if(currencyAttributeControllerMock == null){
			currencyAttributeControllerMock = new CurrencyAttributeControllerMock();
		}
		return currencyAttributeControllerMock;
	}
	
	/**
	 * Public so that a test can fetch the report-data mock directly to prepare or inspect it. It
	 * returns the same lazily created object that saveRAReport, getRAReport and getReportId use,
	 * so changes made through it are seen by those methods.
	 */
	public ReportDataControllerMock getReportDataControllerMock(){
		if(reportDataControllerMock == null){
			reportDataControllerMock = new ReportDataControllerMock();
		}
		return reportDataControllerMock;
	}
	
	/**
	 * Lazily creates the task mock; the many task, instance and result methods all go through this
	 * one getter.
	 */
	private TaskControllerMock getTaskControllerMock(){
		if(taskControllerMock == null){
			taskControllerMock = new TaskControllerMock();
		}
		return taskControllerMock;
	}
	
	private CurrencyControllerMock getCurrencyControllerMock() {
		if(currencyControllerMock == null) {
			currencyControllerMock = new CurrencyControllerMock();
		}
		
		return currencyControllerMock;
	}
	
	private CountryControllerMock getCountryControllerMock() {
		if(countryControllerMock == null) {
			countryControllerMock = new CountryControllerMock();
		}
		
		return countryControllerMock;
	}
	
	private CountryAttributeControllerMock getCountryAttributeControllerMock() {
		if(countryAttributeControllerMock == null) {
			countryAttributeControllerMock = new CountryAttributeControllerMock();
		}
		
		return countryAttributeControllerMock;
	}

	@Override
	public IDataControllerContext getContext() {
		// Builds a new DataControllerContext on every call rather than keeping one, always from
		// the same fixed literal credentials. Two calls therefore return equal-looking but
		// distinct objects, and a caller that compares contexts by identity will see them differ.
		return new DataControllerContext(new UserCredentials("example-user", "example-password"));
	}

	@Override
	public void deleteAttribute(String name, LocalDate date) {
		// The attribute operations from here through saveAttributeSet pass their arguments
		// unchanged to the attribute mock. How null, unknown or duplicate names behave, and what
		// an empty set or a date with no data does, is decided by that mock.
		getAttributeControllerMock().deleteAttribute(name, date);
	}

	@Override
	public void deleteAttribute(String name) {
		getAttributeControllerMock().deleteAttribute(name);
	}

	@Override
	public Attribute<?> getAttribute(Attribute<?> attribute) {
		return getAttributeControllerMock().getAttribute(attribute);
	}

	@Override
	public Attribute<?> getAttribute(String name, LocalDate date) {
		return getAttributeControllerMock().getAttribute(name, date);
	}

	@Override
	public Attribute<?> getAttribute(String name, LocalDate date, Set<Asset> restrictSet) {
		// The restrictSet is passed through as given; any narrowing of the attribute to those
		// assets happens inside the attribute mock.
		return getAttributeControllerMock().getAttribute(name, date, restrictSet);
	}

	@Override
	public SortedSet<LocalDate> getAttributeDates(String name, LocalDate startDate, LocalDate endDate) {
		return getAttributeControllerMock().getAttributeDates(name, startDate, endDate);
	}

	@Override
	public SortedSet<Attribute<?>> getAttributeHeaders(String name, LocalDate startDate, LocalDate endDate) {
		return getAttributeControllerMock().getAttributeHeaders(name, startDate, endDate);
	}

	@Override
	public SortedSet<Attribute<?>> getAttributeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		return getAttributeControllerMock().getAttributeHeadersForTag(tag, startDate, endDate);
	}

	@Override
	public SortedSet<String> getAttributeNames() {
		return getAttributeControllerMock().getAttributeNames();
	}

	@Override
	public SortedSet<String> getAttributeNamesForTag(Tag tag) {
		return getAttributeControllerMock().getAttributeNamesForTag(tag);
	}

	@Override
	public SortedSet<String> getAttributeNamesForUnitType(UnitType unitType) {
		return getAttributeControllerMock().getAttributeNamesForUnitType(unitType);
	}

	@Override
	public Set<Attribute<?>> getAttributes(Set<String> names, LocalDate date) {
		return getAttributeControllerMock().getAttributes(names, date);
	}

	@Override
	public Set<Tag> getTagsForAttributeName(String name) {
		return getAttributeControllerMock().getTagsForAttributeName(name);
	}

	@Override
	public SortedSet<String> getActiveAttributeNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		return getAttributeControllerMock().getActiveAttributeNamesForTag(tag, startDate, endDate);
	}

	@Override
	public void renameAttribute(String name, String newName) {
		getAttributeControllerMock().renameAttribute(name, newName);
	}

	@Override
	public void saveAttribute(Attribute<?> attribute, EncryptionType encryptionType) {
		// The encryptionType is forwarded, but the encryption queries near the end of this class
		// never consult the attribute mock and report NONE for any name, whatever was saved here.
		getAttributeControllerMock().saveAttribute(attribute, encryptionType);
	}

	@Override
	public void saveAttribute(Attribute<?> attribute) {
		getAttributeControllerMock().saveAttribute(attribute);
	}

	@Override
	public void saveAttribute(Attribute<?> attribute, boolean updateOnly, EncryptionType encryptionType) {
		// The three saveAttribute overloads stay separate calls on the mock rather than funnelling
		// into one, so each overload reaches the mock method with the same signature.
		getAttributeControllerMock().saveAttribute(attribute, updateOnly, encryptionType);
	}

	@Override
	public void saveAttributeSet(Set<? extends Attribute<?>> attributes) {
		getAttributeControllerMock().saveAttributeSet(attributes);
	}

	@Override
	public void saveAttributeSet(Set<? extends Attribute<?>> attributes, EncryptionType encryptionType) {
		getAttributeControllerMock().saveAttributeSet(attributes, encryptionType);
	}

	@Override
	public void deletePortfolio(String name, LocalDate date) {
		// Portfolio operations from here through portfolioExists are plain pass-throughs to the
		// portfolio mock. A portfolio seeded with setPortfolios is visible to them because both
		// routes share the lazily created mock.
		getPortfolioControllerMock().deletePortfolio(name, date);
	}

	@Override
	public void deletePortfolios(String name) {
		getPortfolioControllerMock().deletePortfolios(name);
	}

	@Override
	public AbstractPortfolio getPortfolio(AbstractPortfolio portfolio) {
		return getPortfolioControllerMock().getPortfolio(portfolio);
	}

	@Override
	public AbstractPortfolio getPortfolio(String name, LocalDate date) {
		return getPortfolioControllerMock().getPortfolio(name, date);
	}

	@Override
	public SortedSet<LocalDate> getPortfolioDates(String name, LocalDate startDate, LocalDate endDate) {
		return getPortfolioControllerMock().getPortfolioDates(name, startDate, endDate);
	}

	@Override
	public SortedSet<AbstractPortfolio> getPortfolioHeaders(String name, LocalDate startDate, LocalDate endDate) {
		return getPortfolioControllerMock().getPortfolioHeaders(name, startDate, endDate);
	}

	@Override
	public SortedSet<AbstractPortfolio> getPortfolioHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		return getPortfolioControllerMock().getPortfolioHeadersForTag(tag, startDate, endDate);
	}

	@Override
	public SortedSet<String> getPortfolioNames() {
		return getPortfolioControllerMock().getPortfolioNames();
	}

	@Override
	public SortedSet<String> getPortfolioNamesForTag(Tag tag) {
		return getPortfolioControllerMock().getPortfolioNamesForTag(tag);
	}

	@Override
	public void renamePortfolio(String name, String newName) {
		getPortfolioControllerMock().renamePortfolio(name, newName);
	}

	@Override
	public void savePortfolio(AbstractPortfolio portfolio) {
		getPortfolioControllerMock().savePortfolio(portfolio);
	}

	@Override
	public void savePortfolioSet(Set<? extends AbstractPortfolio> portfolios) {
		getPortfolioControllerMock().savePortfolioSet(portfolios);
	}

	@Override
	public boolean portfolioExists(String name) {
		// Answers existence from the portfolio mock alone; a name that appears only in another
		// domain, such as a classification, gives whatever that mock returns for an unknown name.
		return getPortfolioControllerMock().portfolioExists(name);
	}


	@Override
	public Classification getClassification(Classification classification) {
		// The classification reads, saves and deletes below all go to the classification mock, the
		// same object that setClassifications seeds.
		return getClassificationDataControllerMock().getClassification(classification);
	}

	@Override
	public Classification getClassification(String name, LocalDate date) {
		return getClassificationDataControllerMock().getClassification(name, date);
	}

	@Override
	public Classification getClassification(String name, LocalDate date, Set<Asset> restrictSet) {
		return getClassificationDataControllerMock().getClassification(name, date, restrictSet);
	}

	@Override
	public SortedSet<LocalDate> getClassificationDates(String name, LocalDate startDate, LocalDate endDate) {
		return getClassificationDataControllerMock().getClassificationDates(name, startDate, endDate);
	}

	@Override
	public SortedSet<Classification> getClassificationHeaders(String name, LocalDate startDate, LocalDate endDate) {
		return getClassificationDataControllerMock().getClassificationHeaders(name, startDate, endDate);
	}

	@Override
	public SortedSet<Classification> getClassificationHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		return getClassificationDataControllerMock().getClassificationHeadersForTag(tag, startDate, endDate);
	}

	@Override
	public SortedSet<String> getClassificationNames() {
		return getClassificationDataControllerMock().getClassificationNames();
	}

	@Override
	public SortedSet<String> getClassificationNamesForTag(Tag tag) {
		return getClassificationDataControllerMock().getClassificationNamesForTag(tag);
	}

	@Override
	public BucketizedClassificationInput getBucketizedClassificationInput(String name) {
		// Bucketized inputs come from their own mock, not the classification mock, so a name
		// seeded as a classification is not found here unless it was also saved through
		// saveBucketizedClassificationInput.
		return getBucketizedClassificationInputMock().getBucketizedClassificationInput(name);
	}
	
	@Override
	public CombinedClassificationInput getCombinedClassificationInput(String name) {
		// Combined inputs likewise have their own mock and are looked up by name only, with no
		// date.
		return getCombinedClassificationInputControllerMock().getCombinedClassificationInput(name);
	}

	@Override
	public void saveClassificationSet(Set<? extends Classification> classifications) {
		getClassificationDataControllerMock().saveClassificationSet(classifications);
	}
	
	@Override
	public void saveClassification(Classification classification) {
		getClassificationDataControllerMock().saveClassification(classification);
	}

	@Override
	public void deleteClassification(String name, LocalDate date) {
		getClassificationDataControllerMock().deleteClassification(name, date);
	}

	@Override
	public void deleteClassification(String name) {
		getClassificationDataControllerMock().deleteClassification(name);
	}


	@Override
	public ClassificationScheme getClassificationScheme(ClassificationScheme classificationScheme) {
		// The classification-scheme operations from here through saveClassificationSchemeSet go to
		// the scheme mock, which is separate from the classification mock; saving a scheme does
		// not add a classification, and the reverse holds too.
		return getClassificationSchemeDataControllerMock().getClassificationScheme(classificationScheme);
	}

	@Override
	public ClassificationScheme getClassificationScheme(String name, LocalDate date) {
		return getClassificationSchemeDataControllerMock().getClassificationScheme(name, date);
	}

	@Override
	public SortedSet<LocalDate> getClassificationSchemeDates(String name, LocalDate startDate, LocalDate endDate) {
		return getClassificationSchemeDataControllerMock().getClassificationSchemeDates(name, startDate, endDate);
	}

	@Override
	public SortedSet<ClassificationScheme> getClassificationSchemeHeaders(String name, LocalDate startDate, LocalDate endDate) {
		return getClassificationSchemeDataControllerMock().getClassificationSchemeHeaders(name, startDate, endDate);
	}

	@Override
	public SortedSet<ClassificationScheme> getClassificationSchemeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		return getClassificationSchemeDataControllerMock().getClassificationSchemeHeadersForTag(tag, startDate, endDate);
	}

	@Override
	public SortedSet<String> getClassificationSchemeNames() {
		return getClassificationSchemeDataControllerMock().getClassificationSchemeNames();
	}

	@Override
	public SortedSet<String> getClassificationSchemeNamesForTag(Tag tag) {
		return getClassificationSchemeDataControllerMock().getClassificationSchemeNamesForTag(tag);
	}

	@Override
	public boolean classificationSchemeExists(String name) {
		return getClassificationSchemeDataControllerMock().classificationSchemeExists(name);
	}

	@Override
	public void deleteClassificationScheme(String name) {
		getClassificationSchemeDataControllerMock().deleteClassificationScheme(name);
	}

	@Override
	public void deleteClassificationScheme(String name, LocalDate date) {
		getClassificationSchemeDataControllerMock().deleteClassificationScheme(name, date);
	}

	@Override
	public void saveClassificationScheme(ClassificationScheme classificationScheme) {
		getClassificationSchemeDataControllerMock().saveClassificationScheme(classificationScheme);
	}

	@Override
	public void saveClassificationSchemeSet(Set<? extends ClassificationScheme> classificationSchemes) {
		getClassificationSchemeDataControllerMock().saveClassificationSchemeSet(classificationSchemes);
	}
	
	@Override
	public FactorAttribute getFactorAttribute(String name, LocalDate date) {
		// Factor attributes have their own mock, seeded by setFactorAttributes and written by
		// saveFactorAttribute; they are not read from the attribute mock.
		return getFactorAttributeDataControllerMock().getFactorAttribute(name, date);
	}

	@Override
	public void saveBucketizedClassificationInput(BucketizedClassificationInput input) {
		getBucketizedClassificationInputMock().saveBucketizedClassificationInput(input);
	}

	@Override
	public void saveCombinedClassificationInput(CombinedClassificationInput input) {
		getCombinedClassificationInputControllerMock().saveCombinedClassificationInput(input);
	}
	
	@Override
	public FactorRiskModel getFactorRiskModel(FactorRiskModel frm) {
		// The risk-model operations that follow are pass-throughs to the risk-model mock. The
		// lookups by object, by name and date, and by name, date and restrictSet are separate
		// calls on that mock, so each overload keeps its own behaviour there.
		return getFactorRiskModelControllerMock().getFactorRiskModel(frm);
	}

	@Override
	public FactorRiskModel getFactorRiskModel(String name, LocalDate date) {
		return getFactorRiskModelControllerMock().getFactorRiskModel(name, date);
	}

	@Override
	public SortedSet<String> getFactorRiskModelNames() {
		return getFactorRiskModelControllerMock().getFactorRiskModelNames();
	}

	@Override
	public SortedSet<LocalDate> getFactorRiskModelDates(String name, LocalDate startDate, LocalDate endDate) {
		return getFactorRiskModelControllerMock().getFactorRiskModelDates(name, startDate, endDate);
	}

	@Override
	public void deleteFactorRiskModel(String name, LocalDate date) {
		getFactorRiskModelControllerMock().deleteFactorRiskModel(name, date);
	}

	@Override
	public void deleteFactorRiskModel(String name) {
		getFactorRiskModelControllerMock().deleteFactorRiskModel(name);
	}

	@Override
	public SortedSet<FactorRiskModel> getFactorRiskModelHeaders(String name, LocalDate startDate, LocalDate endDate) {
		return getFactorRiskModelControllerMock().getFactorRiskModelHeaders(name, startDate, endDate);
	}

	@Override
	public SortedSet<FactorRiskModel> getFactorRiskModelHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		return getFactorRiskModelControllerMock().getFactorRiskModelHeadersForTag(tag, startDate, endDate);
	}
	
	@Override
	public SortedSet<String> getFactorRiskModelNamesForTag(Tag tag) {
		return getFactorRiskModelControllerMock().getFactorRiskModelNamesForTag(tag);
	}
	
	@Override
	public void renameFactorRiskModel(String name, String newName) {
		getFactorRiskModelControllerMock().renameFactorRiskModel(name, newName);
	}

	@Override
	public void saveFactorRiskModel(FactorRiskModel factorRiskModel, EncryptionType encryptionType) {
		getFactorRiskModelControllerMock().saveFactorRiskModel(factorRiskModel, encryptionType);		
	}

	@Override
	public void saveFactorRiskModel(FactorRiskModel entity, Set<Attribute<?>> frmAttributes, EncryptionType encryption) {
		// The attributes are saved into the attribute mock first, with the same encryption type,
		// so that later getAttribute or getAttributes calls can find them by name; the risk-model
		// mock then receives the model together with the same attribute set. Dropping the first
		// call would leave the attributes held only by the risk-model mock.
		getAttributeControllerMock().saveAttributeSet(frmAttributes, encryption);
		getFactorRiskModelControllerMock().saveFactorRiskModel(entity, frmAttributes, encryption);		
	}

	@Override
	public void saveFactorRiskModelSet(Set<? extends FactorRiskModel> factorRiskModels, EncryptionType encryptionType) {
		// The set is forwarded as a whole; unlike the three-argument saveFactorRiskModel, this
		// path writes no attributes into the attribute mock.
		getFactorRiskModelControllerMock().saveFactorRiskModelSet(factorRiskModels, encryptionType);		
	}
	
	@Override
	public void saveFactorAttribute(FactorAttribute factorAttribute) {
		getFactorAttributeDataControllerMock().saveFactorAttribute(factorAttribute);
	}

	@Override
	public SortedSet<LocalDate> getAssetDatesInFactorRiskModel(String name, Asset asset) {
		// Lists, for one model name, the dates on which the given asset appears, as computed by
		// the risk-model mock.
		return getFactorRiskModelControllerMock().getAssetDatesInFactorRiskModel(name, asset);
	}
	/**
	 * A test helper rather than an override: it exposes the risk-model mock's asset set. It is
	 * distinct from getAssetSet, which reads the asset mock, so the two can disagree when assets
	 * were seeded only one way.
	 */
	public SortedSet<Asset> getAssetSetFromFactorRiskModels(){
		return getFactorRiskModelControllerMock().getAssetSet();
	}

	@Override
	public Set<String> getModelsReferencingAttribute(String attributeName, LocalDate date) {
		// Answers from the risk-model mock, so only models held there count when looking for those
		// that reference the attribute.
		return getFactorRiskModelControllerMock().getModelsReferencingAttribute(attributeName, date);
	}

	@Override
	public FactorRiskModel getFactorRiskModel(String frmID, LocalDate dt, Set<Asset> restrictSet) {
		return getFactorRiskModelControllerMock().getFactorRiskModel(frmID, dt, restrictSet);
	}
	
	@Override
	public Set<Tag> getTagsForFactorRiskModelName(String riskModelId) {
		return getFactorRiskModelControllerMock().getTagsForFactorRiskModelName(riskModelId);
	}

	@Override
	public void deleteAsset(String name) {
		// Asset operations go to the asset mock and are keyed by name. Assets that reach the
		// risk-model mock do not show up here unless they were also saved through these methods.
		getAssetControllerMock().deleteAsset(name);
	}

	@Override
	public Asset getAsset(String name) {
		return getAssetControllerMock().getAsset(name);
	}

	@Override
	public void renameAsset(String name, String newName) {
		getAssetControllerMock().renameAsset(name, newName);
	}

	@Override
	public void saveAsset(Asset asset) {
		getAssetControllerMock().saveAsset(asset);
	}

	@Override
	public void saveAssetSet(Set<? extends Asset> assets) {
		getAssetControllerMock().saveAssetSet(assets);
	}

	@Override
	public SortedSet<Asset> getAssetSet() {
		return getAssetControllerMock().getAssetSet();
	}

	@Override
	public SortedSet<? extends Asset> getAssetSet(AssetType type) {
		// The typed lookup is forwarded with its AssetType, and the mock decides which assets
		// match.
		return getAssetControllerMock().getAssetSet(type);
	}
	
	@Override
	public CurrencyAttribute getCurrencyAttribute(CurrencyAttribute currencyAttribute) {
		// The currency-attribute operations from here through saveCurrencyAttributes go to their
		// own mock, separate from both the general attribute mock and the currency mock.
		return getCurrencyAttributeControllerMock().getCurrencyAttribute(currencyAttribute);
	}

	@Override
	public CurrencyAttribute getCurrencyAttribute(String name, LocalDate date) {		
		return getCurrencyAttributeControllerMock().getCurrencyAttribute(name, date);
	}

	@Override
	public SortedSet<LocalDate> getCurrencyAttributeDates(String name, LocalDate start, LocalDate end) {
		return getCurrencyAttributeControllerMock().getCurrencyAttributeDates(name, start, end);
	}

	@Override
	public SortedSet<CurrencyAttribute> getCurrencyAttributeHeaders(String name, LocalDate start, LocalDate end) {
		return getCurrencyAttributeControllerMock().getCurrencyAttributeHeaders(name, start, end);
	}

	@Override
	public SortedSet<CurrencyAttribute> getCurrencyAttributeHeadersForTag(Tag tag, LocalDate start, LocalDate end) {
		return getCurrencyAttributeControllerMock().getCurrencyAttributeHeadersForTag(tag, start, end);
	}

	@Override
	public SortedSet<String> getCurrencyAttributeNames() {
		return getCurrencyAttributeControllerMock().getCurrencyAttributeNames();
	}

	@Override
	public SortedSet<String> getCurrencyAttributeNamesForTag(Tag tag) {
		return getCurrencyAttributeControllerMock().getCurrencyAttributeNamesForTag(tag);
	}

	@Override
	public void saveCurrencyAttribute(CurrencyAttribute currencyAttribute) {
		getCurrencyAttributeControllerMock().saveCurrencyAttribute(currencyAttribute);
	}

	@Override
	public void saveCurrencyAttributes(Set<CurrencyAttribute> currencyAttributes) {
		getCurrencyAttributeControllerMock().saveCurrencyAttributes(currencyAttributes);
	}

	@Override
	public SortedSet<Country> getCountrySet() {
		// Country operations use the country mock; getCountry takes the code in its countryCode2
		// form as given and forwards it unchanged.
		return getCountryControllerMock().getCountrySet();
	}

	@Override
	public void saveCountry(Country country) {
		getCountryControllerMock().saveCountry(country);
	}

	@Override
	public Country getCountry(String countryCode2) {
		return getCountryControllerMock().getCountry(countryCode2);
	}

	@Override
	public void saveCountryAttribute(CountryAttribute<?> countryAttribute) {
		// Country attributes have a separate mock from countries, so saving a country attribute
		// does not register its country and the reverse holds too.
		getCountryAttributeControllerMock().saveCountryAttribute(countryAttribute);
	}

	@Override
	public void saveCountryAttributes(Set<CountryAttribute<?>> countryAttributes) {
		getCountryAttributeControllerMock().saveCountryAttributes(countryAttributes);
	}

	@Override
	public CountryAttribute<?> getCountryAttribute(CountryAttribute<?> countryAttribute) {
		return getCountryAttributeControllerMock().getCountryAttribute(countryAttribute);
	}

	@Override
	public CountryAttribute<?> getCountryAttribute(String name, LocalDate date) {
		return getCountryAttributeControllerMock().getCountryAttribute(name, date);
	}

	@Override
	public SortedSet<LocalDate> getCountryAttributeDates(String name, LocalDate start, LocalDate end) {
		return getCountryAttributeControllerMock().getCountryAttributeDates(name, start, end);
	}

	@Override
	public SortedSet<CountryAttribute<?>> getCountryAttributeHeaders(String name, LocalDate start, LocalDate end) {
		return getCountryAttributeControllerMock().getCountryAttributeHeaders(name, start, end);
	}

	@Override
	public SortedSet<CountryAttribute<?>> getCountryAttributeHeadersForTag(Tag tag, LocalDate start, LocalDate end) {
		return getCountryAttributeControllerMock().getCountryAttributeHeadersForTag(tag, start, end);
	}

	@Override
	public SortedSet<String> getCountryAttributeNames() {
		return getCountryAttributeControllerMock().getCountryAttributeNames();
	}

	@Override
	public SortedSet<String> getCountryAttributeNamesForTag(Tag tag) {
		return getCountryAttributeControllerMock().getCountryAttributeNamesForTag(tag);
	}
	
	@Override
	public String getPrimarySymbolDesc() {
		// Always returns the same fixed description, whatever data has been saved, so report code
		// that labels assets by primary symbol sees a constant here.
		return "TeltavoId"; // Using TeltavoId
	}

	/**
	 * The seed setters below are not overrides; tests call them to load a whole collection into
	 * one domain mock at once. Each goes through the lazy getter, so a setter can be the first
	 * call made on a new instance.
	 */
	public final void setAttributes(Collection<Attribute> attributes) {
		getAttributeControllerMock().setAttributes(attributes);
	}

	public final void setPortfolios(Collection<AbstractPortfolio> portfolios) {
		getPortfolioControllerMock().setPortfolios(portfolios);
	}

	/**
	 * Unlike its neighbours this setter is not final, so a subclass can override how risk models
	 * are seeded.
	 */
	public void setFactorRiskModels(Collection<FactorRiskModel> factorRiskModels) {
		getFactorRiskModelControllerMock().setFactorRiskModels(factorRiskModels);
	}

	public final void setFactorAttributes(Collection<FactorAttribute> factorAttributes) {
		getFactorAttributeDataControllerMock().setFactorAttributes(factorAttributes);
	}

	/**
	 * The classifications collection goes to the classification mock, not the scheme mock, despite
	 * the parameter name; seed schemes through saveClassificationSchemeSet instead.
	 */
	public final void setClassifications(Collection<Classification> classificationSchemes) {
		getClassificationDataControllerMock().setClassifications(classificationSchemes);
	}

	@Override
	public Task getTask(Task task) {
		// Task, task-instance and task-result operations from here to getTaskHeaders all use the
		// single task mock, so an instance saved with saveTaskInstance and a result saved with
		// saveTaskInstanceResult land in the same object that getLatest and getTaskInstanceResult
		// read.
		return getTaskControllerMock().getTask(task);
	}

	@Override
	public void saveTask(Task task) {
		getTaskControllerMock().saveTask(task);
	}

	@Override
	public void deleteTask(Task task) {
		getTaskControllerMock().deleteTask(task);
	}

	@Override
	public SortedSet<Task> getTasksByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag,
			TaskType taskType) {
		// The Boolean archive flag is passed as an object, so a null flag reaches the mock as null
		// and is handled there.
		return getTaskControllerMock().getTasksByParamNameAndOrValue( paramName,  paramValue,  archiveFlag,
			 taskType);
	}

	@Override
	public SortedSet<Task> getTaskHeadersByParamNameAndOrValue(String paramName, String paramValue, Boolean archiveFlag,
			TaskType taskType) {
		return getTaskControllerMock().getTaskHeadersByParamNameAndOrValue( paramName,  paramValue,  archiveFlag,
				 taskType);
	}

	@Override
	public SortedSet<String> getTaskNames(ITaskType type, Boolean archiveFlag) {
		return getTaskControllerMock().getTaskNames(type, archiveFlag);
	}

	@Override
	public void saveTaskInstance(TaskInstance taskInstance) {
		getTaskControllerMock().saveTaskInstance(taskInstance);
		
	}

	@Override
	public TaskInstance getLatest(Task task) {
		// Two getLatest overloads are kept: one without a status filter and one that passes the
		// TaskInstanceStatus on to the mock.
		return getTaskControllerMock().getLatest(task);
	}

	@Override
	public TaskInstance getLatest(Task task, TaskInstanceStatus status) {
		return getTaskControllerMock().getLatest(task, status);
	}

	@Override
	public TaskInstance getTaskInstance(TaskInstance taskInstance) {
		return getTaskControllerMock().getTaskInstance(taskInstance);
	}

	@Override
	public SortedSet<String> getTaskInstanceNamesForType(ITaskType type, Boolean archiveFlag) {
		return getTaskControllerMock().getTaskInstanceNamesForType(type, archiveFlag);
	}

	@Override
	public void saveTaskInstanceResult(TaskInstance taskInstance, TaskInstanceResult result) {
		getTaskControllerMock().saveTaskInstanceResult(taskInstance, result);
		
	}

	@Override
	public TaskInstanceResult getTaskInstanceResult(TaskInstance taskInstance) {
		return getTaskControllerMock().getTaskInstanceResult(taskInstance);
	}

	@Override
	public SortedSet<TaskInstance> getTaskInstances(String name, ITaskType taskType, Boolean archiveFlag) {
		return getTaskControllerMock().getTaskInstances(name, taskType, archiveFlag);
	}

	@Override
	public int getTaskInstanceCount(Task taskHeader, Boolean archiveFlag) {
		// Returns the mock's count as a primitive int; the archiveFlag passes through unchanged.
		return getTaskControllerMock().getTaskInstanceCount(taskHeader, archiveFlag);
	}

	@Override
	public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result) {
		getTaskControllerMock().saveTaskInstanceResultEntityData(taskInstance, result);
	}

	@Override
	public void saveTaskInstanceResultEntityData(TaskInstance taskInstance, Set<PeriodEntityData> result,
			IDataControllerTask.TypeOfData typeOfData) {
		// This overload adds a TypeOfData argument. The two-argument form goes to the mock's own
		// two-argument method, not to this one with a default type.
		getTaskControllerMock().saveTaskInstanceResultEntityData(taskInstance, result, typeOfData);
	}

	@Override
	public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, Set<PeriodSummaryData> result) {
		getTaskControllerMock().saveTaskInstanceResultSummaryData(taskInstance, result);
	}

	@Override
	public Collection<PeriodSummaryData> getTaskInstanceResultSummaryData(TaskInstance taskInstanceHeader,
			LocalDate startDate, LocalDate endDate, int numberOfRows) {
		// numberOfRows is passed straight to the mock as a row limit; whether zero or a negative
		// value means no rows or no limit depends on that mock.
		return getTaskControllerMock().getTaskInstanceResultSummaryData(taskInstanceHeader, startDate, endDate, numberOfRows);
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(
			TaskInstance taskInstanceHeader, LocalDate startDate,
			LocalDate endDate, String entityName, int numberOfRows) {
		return getTaskControllerMock().getTaskInstanceResultEntityData(taskInstanceHeader,startDate,endDate, entityName, numberOfRows);
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityData(
			TaskInstance taskInstanceHeader, LocalDate startDate,
			LocalDate endDate, String entityName, IDataControllerTask.TypeOfData typeOfData,
			int numberOfRows) {
		return getTaskControllerMock().getTaskInstanceResultEntityData(taskInstanceHeader,startDate,endDate, entityName,typeOfData, numberOfRows);
	}

	@Override
	public Collection<PeriodEntityData> getTaskInstanceResultEntityDataWithDateLimit(TaskInstance taskInstanceHeader,
			LocalDate endDate, String entityName, int dateLimit) {
		// This variant takes only an end date plus a dateLimit, and the mock decides how far back
		// to read from that end date.
		return getTaskControllerMock().getTaskInstanceResultEntityDataWithDateLimit(taskInstanceHeader,endDate, entityName, dateLimit);
	}

	@Override
	public void saveTaskInstanceResultSummaryData(TaskInstance taskInstance, PeriodSummaryData result) {
		// Single-item form of saveTaskInstanceResultSummaryData. It reaches a separate mock method
		// from the set form above, so the two may store results differently.
		getTaskControllerMock().saveTaskInstanceResultSummaryData(taskInstance, result);		
	}

	@Override
	public Map<LocalDate, ?> getTaskInstanceResultSummaryData(TaskInstance taskInstance, LocalDate startDate,
			LocalDate endDate, String statisticName, int numberOfRows) {
		// Returns a map keyed by date for one named statistic, unlike the collection-returning
		// summary overload that takes no statistic name.
		return getTaskControllerMock().getTaskInstanceResultSummaryData(taskInstance, startDate,
				endDate, statisticName, numberOfRows);
	}

	@Override
	public SortedSet<Task> getTaskHeaders(String name, ITaskType taskType, Boolean archiveFlag) {
	
		return getTaskControllerMock().getTaskHeaders(name, taskType, archiveFlag);
	}

	@Override
	public SortedSet<Currency> getCurrencySet() {
		// Currency operations go to the currency mock and are keyed by name in getCurrency.
		return getCurrencyControllerMock().getCurrencySet();
	}

	@Override
	public void saveCurrency(Currency curr) {
		getCurrencyControllerMock().saveCurrency(curr);
	}

	/** {@inheritDoc} */
	@Override
	public Currency getCurrency(String name) {
		return getCurrencyControllerMock().getCurrency(name);
	}
	
	/** This isn't really the intended operation of this method! */
	@Override
	public Map<String, EncryptionType> areAttributesEncrypted(Set<String> names) {
		// Builds a fresh map with one NONE entry for each requested name, without looking at any
		// mock. For example, names {"a", "b"} give {a=NONE, b=NONE}, and an empty set gives an
		// empty map. Because the input is a Set, duplicate names cannot occur, and a null set
		// throws NullPointerException when the loop starts.
		Map<String, EncryptionType> map = Maps.newHashMap();
		for (String name : names) {
			map.put(name, EncryptionType.NONE);
		}
		return map;
	}

	@Override
	public EncryptionType isAttributeEncrypted(String name) {
		// Wraps the single name in a one-element set and reads that name back from the map, so the
		// result is NONE for every name, including names never saved.
		return areAttributesEncrypted(Sets.newHashSet(name)).get(name);
	}

	/** This isn't really the intended operation of this method! */
	@Override
	public Map<String, EncryptionType> areFactorRiskModelsEncrypted(Set<String> names) {
		// Built the same way as areAttributesEncrypted: a new map that marks every requested model
		// name NONE, independent of what was saved through saveFactorRiskModel.
		Map<String, EncryptionType> map = Maps.newHashMap();
		for (String name : names) {
			map.put(name, EncryptionType.NONE);
		}
		return map;
	}

	@Override
	public EncryptionType isFactorRiskModelEncrypted(String name) {
		// Looks the name up through areAttributesEncrypted rather than
		// areFactorRiskModelsEncrypted; both mark every name NONE, so the result is NONE here as
		// well.
		return areAttributesEncrypted(Sets.newHashSet(name)).get(name);
	}

	@Override
	public boolean isDataSourceValid() {
		// Always reports the data source as valid, so any code that checks it before loading never
		// takes its invalid-source path in tests.
		return true;
	}
	
	/**
	 * Intentionally empty: there is no cache here to clear, and the domain mocks keep their
	 * contents across this call.
	 */
	@Override
	public void clearCaches() {
		
	}

	@Override
	public void saveRAReport(RAReportData reportData) {
		// Report data is saved into the report mock, the same object that
		// getReportDataControllerMock hands to tests, so a test can check what was saved.
		getReportDataControllerMock().saveRAReport(reportData);
	}

	@Override
	public RAReportData getRAReport(ReportParameters parameters) {
		// Looks the report up by its parameters in the report mock; what a lookup with unknown
		// parameters returns is decided there.
		return getReportDataControllerMock().getRAReport(parameters);
	}

	@Override
	public Integer getReportId(ReportParameters parameters) {
		// Returns the boxed Integer from the mock unchanged, so a caller that unboxes it must
		// allow for a null result if the mock can give one.
		return getReportDataControllerMock().getReportId(parameters);
	}
}
