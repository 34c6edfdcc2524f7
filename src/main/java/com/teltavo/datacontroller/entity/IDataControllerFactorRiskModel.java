package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.riskmodel.FactorRiskModel;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
* Reads and writes FactorRiskModel-related data
*/
public interface IDataControllerFactorRiskModel extends IDataControllerContextPass, IDataControllerCacheAware {

    /**
     * Retrieves the factor risk model corresponding to the given model-name/date combination.
     * The model will be populated with all related information, but no nested objects
     * (except for TimeSeries) will be read from the database.
     * 
     * Returns null if the model could not be found.
     */
    public abstract FactorRiskModel getFactorRiskModel(FactorRiskModel criteria);

    /**
     * Criteria lookup with a set of assets passed as well. This interface does not fix whether the
     * set limits which assets are read, or how an empty or null set is treated. The
     * null-if-not-found rule above is stated for the single-argument form. The write-side
     * counterpart is the saveFactorRiskModel overload that takes assetNames, which must be a
     * subset of the model's own asset names.
     */
    public abstract FactorRiskModel getFactorRiskModel(FactorRiskModel criteria, Set<Asset> assetSetIn);

    /**
     * Name/date form of the criteria lookup. modelName and dt together are the key, the same pair
     * deleteFactorRiskModel(String, LocalDate) removes. A name alone covers many dated models, as
     * getFactorRiskModelDates shows.
     */
    public abstract FactorRiskModel getFactorRiskModel(String modelName, LocalDate dt);

    /**
     * Name/date form of the asset-set lookup above. The same key rules apply, and the same open
     * questions about an empty or null asset set.
     */
    public abstract FactorRiskModel getFactorRiskModel(String modelName, LocalDate dt, Set<Asset> assetSetIn);

    /**
     * Returns the set of all factor risk model headers that exist in the database where:
     * FactorRiskModel.name = modelName AND FactorRiskModel.date between startDate and endDate and ordered by ascending date. Note that the
     * returned collection only includes headers: the full models (with all assets/factors) will not be read from the database. If modelName
     * is null, headers for all models in the date range will be returned.
     */
    public abstract SortedSet<FactorRiskModel> getFactorRiskModelHeaders(String modelName, LocalDate startDate, LocalDate endDate);

    /**
     * Returns the set of all factor risk model headers that exist in the database where:
     * FactorRiskModel.name = ANY (Tag.FactorRiskModel.modelNames) AND FactorRiskModel.date between startDate and endDate and ordered by
     * ascending date.
     */
    public abstract SortedSet<FactorRiskModel> getFactorRiskModelHeadersForTag(Tag forTag, LocalDate startDate, LocalDate endDate);

    /**
     * Returns the set of factor risk model dates that exist in the database for the specified modelName between 'startDate' and 'endDate',
     * sorted by ascending date If modelName is null, returns all dates for all models between 'startDate' and 'endDate'
     */
    public abstract SortedSet<LocalDate> getFactorRiskModelDates(String modelName, LocalDate startDate, LocalDate endDate);

    /**
     * Returns the SortedSet of all factor risk model names in the database, sorted alphabetically
     */
    public abstract SortedSet<String> getFactorRiskModelNames();

    /**
     * Returns the set of factor risk models that are active/enabled during the given date range.
     * 
     * A model is "active" during date range if: 
     * - Its date is in the given range OR 
     * - Its date is before the beginning of the range but doesn't have a subsequent model on/before the end of the range 
     * OR 
     * - Its date is after the end of the range but doesn't have a previous model on/after the beginning of the range
     */
    public abstract Set<String> getActiveFactorRiskModelNames(LocalDate startDate, LocalDate endDate);

    /**
     * Returns the SortedSet of FactorRiskModel names in the database for the specified Tag, sorted alphabetically
     */
    public abstract SortedSet<String> getFactorRiskModelNamesForTag(Tag forTag);

    /**
     * Returns the set of FactorRiskModel names in the database for the specified Tag that are active during the specified date range. See
     * getActiveFactorRiskModelNames for a full description of "active" models.
     */
    public abstract Set<String> getActiveFactorRiskModelNamesForTag(Tag forTag, LocalDate startDate, LocalDate endDate);

    /**
     * Returns the set of Tags in the database that contain the specified name. A Tag contains the specified name if it has a
     * Tag.FactorRiskModel whose name is the same as the passed name.
     */
    public abstract Set<Tag> getTagsForFactorRiskModelName(String modelName);

    /**
     * Retrieves the set of Dates on which the passed asset exists in the given factor risk model.
     */
    public abstract SortedSet<LocalDate> getAssetDatesInFactorRiskModel(String modelName, Asset asset);

    /**
     * Get the encryption state for a set of models.
     */
    public Map<String, EncryptionType> areFactorRiskModelsEncrypted(Set<String> modelNames);

    /**
     * Retrieves the exposure value for the given factor of the given model on the given date.
     */
    public abstract Attribute<Double> getFactorExposure(String modelName, String factorName, LocalDate targetDate);

    /**
     * Retrieves the exposure dates for the given factor of the given model within the date range.
     */
    public abstract SortedSet<LocalDate> getFactorExposureDates(String modelName, String factorName, LocalDate startDate, LocalDate endDate);

    /**
     * Retrieve a map of factors to variances for each date between startDate
     * and endDate inclusive.
     */
    public abstract Map<LocalDate, Map<String, Double>> getFactorVariances(String modelName, LocalDate startDate, LocalDate endDate);

    /**
     * Get the encryption state for the given model name.
     */
    public EncryptionType isFactorRiskModelEncrypted(String modelName);

    /**
     * Creates or updates a FactorRiskModel in the database. Note that the entire model is saved, but related tables are only written *if
     * they have not yet been written*. That makes it possible to have models with the same dates and related objects as long as they have
     * unique names.
     */
    public abstract void saveFactorRiskModel(FactorRiskModel model, EncryptionType se);

    /**
     * Saves a set of FactorRiskModels to the database. Each model is saved the same way as if you called saveFactorRiskModel() on each
     * member of modelSet.
     */
    public abstract void saveFactorRiskModelSet(Set<? extends FactorRiskModel> modelSet, EncryptionType se);

    /**
     * Saves a factor risk model together with the given attributes.
     */
    public abstract void saveFactorRiskModel(FactorRiskModel model, Set<Attribute<?>> attrs, EncryptionType se);

    /**
     * Save a factor risk model to the database that contains the given assets, where 'assetNames' is a subset of 'model.getAssetNames()'
     * and 'model.getTimeSeries().getAssetNames()'.
     */
    public abstract void saveFactorRiskModel(FactorRiskModel model, Set<Attribute<?>> assets, EncryptionType se, Set<String> assetNames);

    /**
     * Takes no date, so it applies to the model name as a whole, not to one dated model. Tags
     * refer to models by name (see getTagsForFactorRiskModelName), and this interface does not say
     * whether those tag entries follow the rename.
     */
    public abstract void renameFactorRiskModel(String oldName, String newName);

    /**
     * Delete the FactorRiskModel object corresponding to the given name/date combination from the database.
     */
    public abstract void deleteFactorRiskModel(String modelName, LocalDate date);

    /**
     * Delete all factor risk model objects corresponding to the given modelName from the database.
     */
    public abstract void deleteFactorRiskModel(String modelName);

    /**
     * Find all risk models that reference a given attribute on a given date.
     */
    public Set<String> getModelsReferencingAttribute(String attributeName, LocalDate date);
}
