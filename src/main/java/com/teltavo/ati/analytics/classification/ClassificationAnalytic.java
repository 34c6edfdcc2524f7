package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;

import java.util.Set;

/**
 * Base Analytic interface for classification.
 */
public interface ClassificationAnalytic extends Analytic<Classification, Set<Asset>> {}
