/*
 * Fronts factor risk models: each method validates its required arguments with Guava Preconditions
 * and then delegates to the injected FactorRiskModelManager. Lookups come in a header form and a
 * name-plus-date form, and each has an overload taking an optional asset set; the shorter
 * overloads forward null for that set. Header, date, exposure and variance reads pass the current
 * username from the context, and so does every save and delete. Saves and deletes also pass the
 * context's active-transaction flag, and every save passes an EncryptionType. Further queries
 * report encryption state, asset dates, referencing models, factor exposures and factor variances.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerFactorRiskModel;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.FactorRiskModelManager;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * @see IDataControllerFactorRiskModel
 */
public final class DataControllerFactorRiskModel extends AbstractDataController implements IDataControllerFactorRiskModel {

	/**
	 * A shared label, so every name check reports the same parameter name in its
	 * NullPointerException.
	 */
	private static final String NAME_PARAM = "name";
	private static final String NYI = "Not yet implemented";
	
	/**
	 * The only collaborator; it is assigned once by injection and used by every method.
	 */
	private final FactorRiskModelManager factorRiskModelManager;

	@Inject
	private DataControllerFactorRiskModel(FactorRiskModelManager factorRiskModelManager) {
		this.factorRiskModelManager = factorRiskModelManager;
	}

	@Override
	public void clearCaches() {
		factorRiskModelManager.clearCaches();
	}

	@Override
	public FactorRiskModel getFactorRiskModel(FactorRiskModel entityHeader) {
		// Forwards to the asset-restricted overload with null, so the null check on the header
		// happens there.
		return getFactorRiskModel(entityHeader, null);
	}

	@Override
	public FactorRiskModel getFactorRiskModel(FactorRiskModel entityHeader, @Nullable Set<Asset> restrictSet){
		Preconditions.checkNotNull(entityHeader, "factor risk model Header");
		// restrictSet may be null and is passed through unchanged along with the username.
		return factorRiskModelManager.getFromHeader(entityHeader, restrictSet, getContext().getUserCredentials().getUsername());
	}

	@Override
	public FactorRiskModel getFactorRiskModel(String name, LocalDate date){
		// Delegates with a null asset set; name and date are checked in the overload it calls.
		return getFactorRiskModel(name, date, null);
	}

	@Override
	public FactorRiskModel getFactorRiskModel(String name, LocalDate date, @Nullable Set<Asset> restrictSet){
		Preconditions.checkNotNull(name, NAME_PARAM);
		Preconditions.checkNotNull(date, "date");
		// Unlike the header form, this calls the manager's get with a name and date instead of
		// getFromHeader.
		return factorRiskModelManager.get(name, date, restrictSet, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<LocalDate> getFactorRiskModelDates(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		// All filters are optional and are forwarded as given, nulls included.
		return factorRiskModelManager.getDatesPresent(name, startDate, endDate, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<FactorRiskModel> getFactorRiskModelHeaders(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		return factorRiskModelManager.getHeaders(name, startDate, endDate, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<FactorRiskModel> getFactorRiskModelHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		Preconditions.checkNotNull(tag, "tag");
		return factorRiskModelManager.getHeadersForTag(tag, startDate, endDate, getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<String> getFactorRiskModelNames() {
		return factorRiskModelManager.getNames();
	}

	@Override
	public Set<String> getActiveFactorRiskModelNames(LocalDate startDate, LocalDate endDate) {
		// Neither date is checked; both go to the manager as given, and no username is passed.
		return factorRiskModelManager.getActiveNames(startDate, endDate);
	}

	@Override
	public SortedSet<String> getFactorRiskModelNamesForTag(Tag tag) {
		Preconditions.checkNotNull(tag, "tag");
		return factorRiskModelManager.getNamesForTag(tag);
	}

	@Override
	public Set<String> getActiveFactorRiskModelNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
		Preconditions.checkNotNull(tag, "tag");
		return factorRiskModelManager.getActiveNamesForTag(tag, startDate, endDate);
	}

	@Override
	public Set<Tag> getTagsForFactorRiskModelName(String name) {
		Preconditions.checkNotNull(name,NAME_PARAM);
		return factorRiskModelManager.getTagsForName(name);
	}

	@Override
	public Map<String, EncryptionType> areFactorRiskModelsEncrypted(Set<String> modelNames) {
		Preconditions.checkNotNull(modelNames, "modelNames");
		// Returns the manager's map from model name to EncryptionType; only the set reference is
		// checked, not its members.
		return factorRiskModelManager.areEncrypted(modelNames);
	}

	@Override
	public EncryptionType isFactorRiskModelEncrypted(String modelName) {
		Preconditions.checkNotNull(modelName, "modelName");
		return factorRiskModelManager.isEncrypted(modelName);
	}

	@Override
	public SortedSet<LocalDate> getAssetDatesInFactorRiskModel(String frmName, Asset asset) {
		Preconditions.checkNotNull(frmName, "frmName");
		Preconditions.checkNotNull(asset, "asset");
		// Both inputs are required; this query passes no username.
		return factorRiskModelManager.getAssetDates(frmName, asset);
	}

	@Override
	public void saveFactorRiskModel(FactorRiskModel factorRiskModel, EncryptionType encryption) {
		Preconditions.checkNotNull(factorRiskModel,"factorRiskModel");
		// The encryption choice goes to the manager as given.
		factorRiskModelManager.save(factorRiskModel, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction(), encryption);
	}

	@Override
	public void saveFactorRiskModelSet(Set<? extends FactorRiskModel> factorRiskModels, EncryptionType encryption) {
		Preconditions.checkNotNull(factorRiskModels);
		// A new empty set of sparse-attribute names is created on each call, so set saves pass no
		// sparse names.
		factorRiskModelManager.saveSet(factorRiskModels, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction(), encryption, new HashSet<String>());
	}

	@Override
	public void saveFactorRiskModel(FactorRiskModel factorRiskModel, Set<Attribute<?>> frmAttributes, EncryptionType encryption){
		Preconditions.checkNotNull(factorRiskModel, "factorRiskModel");
		// Uses the same manager save as the sparse-name overload, with a new empty set of sparse
		// names; frmAttributes is forwarded as given.
		factorRiskModelManager.save(factorRiskModel, frmAttributes, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction(), encryption, new HashSet<String>());
	}

	@Override
	public void saveFactorRiskModel(FactorRiskModel factorRiskModel, Set<Attribute<?>> frmAttributes, EncryptionType encryption, Set<String> sparseAttributesNames){
		Preconditions.checkNotNull(factorRiskModel, "factorRiskModel");
		// The caller's sparse-attribute names are passed through, which is the only difference
		// from the overload above.
		factorRiskModelManager.save(factorRiskModel, frmAttributes, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction(), encryption, sparseAttributesNames);
	}

	@Override
	public void deleteFactorRiskModel(String name, LocalDate date) {
		Preconditions.checkNotNull(name, NAME_PARAM);
		Preconditions.checkNotNull(date, "date");
		// Both name and date are required, so this form always targets one dated model.
		factorRiskModelManager.delete(name, date, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}

	@Override
	public void deleteFactorRiskModel(String name) {
		Preconditions.checkNotNull(name, NAME_PARAM);
		// Only the name is required here, and null is passed for the date to the same manager
		// delete used by the dated form.
		factorRiskModelManager.delete(name, null, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
	}

	@Override
	public Set<String> getModelsReferencingAttribute(String attributeName, LocalDate date) {
		Preconditions.checkNotNull(attributeName, "attributeName can not be null");
		// Only the attribute name is checked, so a null date is forwarded.
		return factorRiskModelManager.getModelsReferencingAttribute(attributeName, date);
	}

	@Override
	public void renameFactorRiskModel(String oldName, String newName){
		Preconditions.checkNotNull(oldName,"oldName");
		Preconditions.checkNotNull(newName,"newName");
		throw new UnsupportedOperationException(NYI);
	}
	
	@Override
	public Attribute<Double> getFactorExposure(String frmName, String factorName, LocalDate date){
		Preconditions.checkNotNull(frmName, "frmName cannot be null");
		Preconditions.checkNotNull(factorName, "factorName cannot be null");
		// All three inputs are required, so a null date fails here before the manager is reached.
		Preconditions.checkNotNull(date, "date cannot be null");
		
		return factorRiskModelManager.getFactorExposure(frmName, factorName, date,getContext().getUserCredentials().getUsername());
	}

	@Override
	public SortedSet<LocalDate> getFactorExposureDates(String frmName, String factorName, LocalDate startDate, LocalDate endDate){
		Preconditions.checkNotNull(frmName, "frmName cannot be null");
		Preconditions.checkNotNull(factorName, "factorName cannot be null");
		// Either bound may be null, and the ordering check applies only when both are given. For
		// example, a start one day after the end throws IllegalArgumentException, while equal
		// dates pass because isAfter is false for the same day.
		if (startDate != null && endDate != null) {
			Preconditions.checkArgument(!startDate.isAfter(endDate), "startDate cannot be after endDate");
		}
		return factorRiskModelManager.getFactorExposureDates(frmName, factorName, startDate, endDate,getContext().getUserCredentials().getUsername());		
	}

	@Override
	public Map<LocalDate, Map<String, Double>>  getFactorVariances(String frmName, LocalDate startDate, LocalDate endDate){
		Preconditions.checkNotNull(frmName, "frmName cannot be null");
		// Only the model name is required; null start or end dates are forwarded as given.
		return factorRiskModelManager.getFactorVariances(frmName, startDate, endDate, getContext().getUserCredentials().getUsername());		
	}
	
}
