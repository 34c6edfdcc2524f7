package com.teltavo.ati.analytics.classification;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.model.classification.ClassificationScheme;

/**
 * Base Analytic interface for getting classification scheme
 */
public interface ClassificationSchemeAnalytic extends Analytic<ClassificationScheme,Void> {}
