/*
 * Stands in for the factor risk model parts of the data controller, keeping models in a
 * DataControllerDelegate keyed by name and date. Saves add models to the delegate, deletes remove
 * them from both indexes, and name, date, tag and header queries pass straight through. The asset
 * queries and getModelsReferencingAttribute instead walk the stored models and inspect their
 * contents, so they reflect every model saved so far.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public class FactorRiskModelControllerMock extends
		DataControllerUnsupported {
	private final DataControllerDelegate<FactorRiskModel> delegate = new DataControllerDelegate<>();

	public FactorRiskModelControllerMock() {
	}

	public FactorRiskModelControllerMock(FactorRiskModel... factorRiskModels) {
		this(Arrays.asList(factorRiskModels));
	}

	public FactorRiskModelControllerMock(Collection<FactorRiskModel> factorRiskModels) {
		delegate.setIdentities(factorRiskModels);
	}

	public void setFactorRiskModels(Collection<FactorRiskModel> factorRiskModels) {
		delegate.setIdentities(factorRiskModels);
	}

	@Override
	public FactorRiskModel getFactorRiskModel(FactorRiskModel frm) {
		// Returns the argument itself; nothing is looked up among the stored models.
		return delegate.getIdentity(frm);
	}

	@Override
	public FactorRiskModel getFactorRiskModel(String name, LocalDate date) {
		return delegate.getIdentity(name, date);
	}

	/**
	 * restrictSet is not applied, so the result is the same as the name-and-date lookup.
	 */
	@Override
	public FactorRiskModel getFactorRiskModel(String frmID, LocalDate dt, Set<Asset> restrictSet) {
		return delegate.getIdentity(frmID, dt);
	}

	@Override
	public SortedSet<String> getFactorRiskModelNames() {
		return delegate.getIdentityNames();
	}

	@Override
	public SortedSet<LocalDate> getFactorRiskModelDates(String name, LocalDate start, LocalDate end) {
		return delegate.getIdentityDates(name, start, end);
	}

	/**
	 * Adds to the stored models; a model that compares equal to one already present is kept out
	 * rather than replacing it.
	 */
	@Override
	public void saveFactorRiskModel(FactorRiskModel frm, EncryptionType encryption) {
		Collection<FactorRiskModel> frmIdentities = new ArrayList<>();
		frmIdentities.add(frm);
		delegate.setIdentities(frmIdentities);
	}

	// just adapt remaining save frm interfaces
	@Override
	public void saveFactorRiskModel(FactorRiskModel entity, Set<Attribute<?>> frmAttributes,
			EncryptionType encryption) {
		// frmAttributes plays no part in the save.
		saveFactorRiskModel(entity, encryption);
	}

	@Override
	public void saveFactorRiskModelSet(Set<? extends FactorRiskModel> frms, EncryptionType encryption) {
		delegate.setIdentities(frms);
	}

	@Override
	public void deleteFactorRiskModel(String name) {
		delegate.deleteIdentity(name);
	}

	@Override
	public void deleteFactorRiskModel(String name, LocalDate date) {
		delegate.deleteIdentity(name, date);
	}

	@Override
	public void saveFactorAttribute(FactorAttribute factorAttribute) {
		final DataControllerDelegate<FactorAttribute> delegate = new DataControllerDelegate<>();
		delegate.setIdentities(Collections.singleton(factorAttribute));
	}

	/** Asset lookup mocks start **/
	@Override
	public SortedSet<Asset> getAssetSet() {
		// The result is the union of the assets of every stored model on any date, sorted by
		// Asset's natural order.
		final SortedSet<Asset> assets = new TreeSet<>();
		final Set<FactorRiskModel> frms = delegate.getIdentities();
		for (FactorRiskModel factorRiskModel : frms) {
			assets.addAll(factorRiskModel.getAllAssets());
		}
		return assets;
	}

	@Override
	public SortedSet<LocalDate> getAssetDatesInFactorRiskModel(String name, Asset asset) {
		final SortedSet<LocalDate> assetDates = new TreeSet<>();
		// getIdentitySet creates an empty bucket for an unknown name, so an unknown name returns
		// no dates but leaves an empty name entry in the delegate.
		final Set<FactorRiskModel> frms = delegate.getIdentitySet(name);

		for (FactorRiskModel factorRiskModel : frms) {
			if (assetExists(factorRiskModel, asset)) {
				assetDates.add(factorRiskModel.getDate());
			}
		}

		return assetDates;
	}

	/**
	 * A model holds the asset when any of its factor exposure attributes, or its specific-risk
	 * attribute, lists the asset under that attribute's name; the scan stops at the first hit.
	 */
	private boolean assetExists(FactorRiskModel frm, Asset asset) {
		final List<Attribute<Double>> factors = new ArrayList<>();
		factors.addAll(frm.getFactorExposures());
		factors.add(frm.getSpecificRisks());
		for (Attribute<Double> attribute : factors) {
			if (frm.assetExists(attribute.getName(), asset)) {
				return true;
			}
		}
		return false;
	}

	/** Assets lookup mocks end **/

	@Override
	public String getPrimarySymbolDesc() {
		return "AXIOMAID";
	}
	
	@Override
	public SortedSet<String> getFactorRiskModelNamesForTag(Tag tag){
		return delegate.getIdentityNamesForTag(tag);
	}
	
	@Override
	public SortedSet<FactorRiskModel> getFactorRiskModelHeaders(String name, LocalDate startDate, LocalDate endDate) {
		return delegate.getIdentityHeaders(name, startDate, endDate);
	}

	/**
	 * Collects the tags from every stored model with this id, across all its dates.
	 */
	@Override
	public Set<Tag> getTagsForFactorRiskModelName(String riskModelId){
		return delegate.getTagsForIdentityName(riskModelId);
	
}
	/**
	 * With a date, only models stored on exactly that date are checked, and the date-bucket lookup
	 * creates an empty bucket if none exists; with a null date, every stored model is checked.
	 * Each model whose factor names include attributeName adds its name once.
	 */
	@Override
	public Set<String> getModelsReferencingAttribute(String attributeName, LocalDate date) {
		Set<FactorRiskModel> models;
		
		if (date != null) {
			models = delegate.getIdentitySet(new LocalDate(date));
		} else {
			models = delegate.getIdentities();
		}
		
		Set<String> modelsReferencingAttribute = Sets.<String>newHashSet();
		
		for (FactorRiskModel riskModel : models) {
			if (riskModel.getFactorNames().contains(attributeName)) {
				modelsReferencingAttribute.add(riskModel.getName());
			}
		}
		
		return modelsReferencingAttribute;
	}

}
