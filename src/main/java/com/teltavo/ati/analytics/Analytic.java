package com.teltavo.ati.analytics;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.catalog.CatalogItem;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * General interface implemented by all the analytics.
 *
 */
public interface Analytic<V, C> {

    /**
     * Generic evaluation method.
     *
     * @param context the context to be used in evaluating this Analytic.
     * @param helper A helper object used to help calculate the value.
     * @return the result of the evaluation
     */
    public V evaluate( EvaluationContext context, C helper);

    /**
     * Analytic classes should override this to return a properly-defined CatalogItem.
     *
     * @return the CatalogItem for this Analytic class. Should not be null.
     */
    public CatalogItem getCatalogItem();

    /**
     * Returns this Analytic's arguments. As this is designed for persistence, the original order MUST be preserved.
     *
     * @return the arguments of this Analytic. Will not be changed by the Analytic once returned. Should not be null.
     */
    public ImmutableList<Object> getArguments();

    /**
     * @return a list of all dependent Analytics this Analytic requires. Should not be null,
     * if there are no dependencies, an empty list should be returned.
     */
    public List<Analytic<?,?>> getAnalyticDependents();
}
