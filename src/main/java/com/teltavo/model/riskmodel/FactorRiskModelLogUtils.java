/*
 * Compares two factor risk models aspect by aspect and writes a log4j debug line for each aspect
 * that differs, without throwing or returning a result. logDifferences is the entry point; it
 * reads both models only through their public getters. Set-valued differences such as tags, factor
 * names and specific covariances are handed to LogUtils.logDifferences.
 */
package com.teltavo.model.riskmodel;

import com.teltavo.model.LogUtils;
import com.teltavo.model.Tag;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public final class FactorRiskModelLogUtils {
	private static final Logger LOG = Logger.getLogger(FactorRiskModelLogUtils.class);

	// Messages for logging differences
	private static final String NAME_NOT_EQUAL = 
			"factor risk model names not equal: %s != %s";
	private static final String DESC_NOT_EQUAL = 
			"factor risk model descriptions not equal: %s != %s";
	private static final String DATE_NOT_EQUAL = 
			"factor risk model dates not equal: %s != %s";
	/**
	 * These templates are not formatted here; they go to LogUtils.logDifferences together with the
	 * two sets.
	 */
	private static final String TAG_ONLY_IN_ONE = 
			"tag only exists in %s risk model: %s";
	private static final String FACTORCOUNT_NOT_EQUAL = 
			"factor count not equal: %d != %d";
	private static final String BASECURRENCY_NOT_EQUAL = 
			"base currency not equal: %s != %s";
	private static final String BASECURRENCY_NOT_EQUAL_2 = 
			"base currency not equal";
	private static final String FACTOR_ONLY_IN_ONE_MODEL =
			"factor only exists in %s risk model: %s";
	private static final String COVARIANCES_NOT_EQUAL =
			"factor covariances not equal";
	private static final String EXPOSURES_NOT_EQUAL = 
			"factor exposures not equal";
	private static final String SPECIFIC_RISKS_NOT_EQUAL =
			"specific risks not equal";
	private static final String SPECIFIC_COVARIANCES_COUNT_NOT_EQUAL =
			"specific covariances count not equal: %d != %d";
	private static final String SPECIFIC_COVARIANCE_ONLY_IN_ONE_MODEL =
			"specific covariance only exists in %s risk model: %s";
	

	private FactorRiskModelLogUtils() {
		// prevent instantiating
	}

	/**
	 * Each check runs independently, so one call can log several lines, and nothing appears unless
	 * debug logging is enabled.
	 */
	public static void logDifferences(FactorRiskModel frm1, FactorRiskModel frm2) {		
		// Names are compared ignoring case, so "Risk" and "RISK" log nothing, while the
		// description and date below must match exactly.
		if (!frm1.getName().equalsIgnoreCase(frm2.getName())) {
			String msg = String.format(NAME_NOT_EQUAL, 
					frm1.getName(), frm2.getName());
			LOG.debug(msg);
		}
		
		if (!frm1.getDescription().equals(frm2.getDescription())) {
			String msg = String.format(DESC_NOT_EQUAL, 
					frm1.getDescription(), frm2.getDescription());
			LOG.debug(msg);
		}

		if (!frm1.getDate().equals(frm2.getDate())) {
			String msg = String.format(DATE_NOT_EQUAL, 
					frm1.getDate(), frm2.getDate());
			LOG.debug(msg);
		}

		// Only when the tag sets differ are they reduced to name sets, so unequal tags that share
		// a name give identical name sets.
		if (!frm1.getTags().equals(frm2.getTags())) {
			Set<String> tagNames1 = buildTagNamesSet(frm1.getTags());
			Set<String> tagNames2 = buildTagNamesSet(frm2.getTags());
			LogUtils.logDifferences(TAG_ONLY_IN_ONE, 
					tagNames1, tagNames2);
		}
		
		if (frm1.getBaseCurrency() != null && frm2.getBaseCurrency() != null) {			
			if (!frm1.getBaseCurrency().equals(frm2.getBaseCurrency()))	{
				String msg = String.format(BASECURRENCY_NOT_EQUAL,
						frm1.getBaseCurrency().getID(),
						frm2.getBaseCurrency().getID());
				LOG.debug(msg);
			}
		} else if (frm1.getBaseCurrency() != null || frm2.getBaseCurrency() != null ) {			
			String msg = String.format(BASECURRENCY_NOT_EQUAL_2); 
			LOG.debug(msg);
		}

		if (frm1.getFactorCount() != frm2.getFactorCount()) {
			String msg = String.format(FACTORCOUNT_NOT_EQUAL, 
					frm1.getFactorCount(), 
					frm2.getFactorCount());
			LOG.debug(msg);
		}

		// Names form a set, so two models holding the same factors in a different order pass both
		// this check and the count check, even though their factor indices differ.
		if (!frm1.getFactorNames().equals(frm2.getFactorNames())) {
			LogUtils.logDifferences(FACTOR_ONLY_IN_ONE_MODEL,
				frm1.getFactorNames(), frm2.getFactorNames());
		}

		if (!AttributeUtils.areEqual(frm1.getSpecificRisks(), frm2.getSpecificRisks())) {
			LOG.debug(SPECIFIC_RISKS_NOT_EQUAL);
		}
		
		// Both matrices are fresh copies compared with equals; no tolerance is applied here.
		if (!frm1.getCovarianceMatrix().equals(frm2.getCovarianceMatrix())) {				
			LOG.debug(COVARIANCES_NOT_EQUAL);
		}

		List<Attribute<Double>> exposures1 = frm1.getFactorExposures();
		List<Attribute<Double>> exposures2 = frm2.getFactorExposures();
		boolean exposure1Found = false;
		
		// Order does not matter: frm1 with A and B against frm2 with only B logs the message once,
		// for A. Exposures found only in frm2 are never reported.
		for (Attribute<Double> exposure1 : exposures1) {
			exposure1Found = false;
			for (Attribute<Double> exposure2 : exposures2) {
				if (AttributeUtils.areEqual(exposure1, exposure2)) {
					exposure1Found = true;
				}
			}
			if (!exposure1Found) {
				LOG.debug(EXPOSURES_NOT_EQUAL);
			}			
		}		
		
		// Each call rebuilds the set, holding each asset pair once, so this compares distinct
		// pairs.
		if (frm1.getSpecificCovariances().size() != frm2.getSpecificCovariances().size()) {
			String msg = String.format(SPECIFIC_COVARIANCES_COUNT_NOT_EQUAL, 
					frm1.getSpecificCovariances().size(), 
					frm2.getSpecificCovariances().size());
			LOG.debug(msg);
		}

		if (!frm1.getSpecificCovariances().equals(frm2.getSpecificCovariances())) {
			LogUtils.logDifferences(SPECIFIC_COVARIANCE_ONLY_IN_ONE_MODEL,
				frm1.getSpecificCovariances(), frm2.getSpecificCovariances());
		}
	}

	/**
	 * Duplicate names collapse, so the result can be smaller than the tag set.
	 */
	private static Set<String> buildTagNamesSet(Set<Tag> tags) {
		Set<String> tagNames = new HashSet<String>();
		for (Tag tag : tags) {
			tagNames.add(tag.getName());
		}		
		return tagNames;
	}
}
