/*
 * Contract for linking period values: declare the analytics needed, feed each period with
 * addPeriod, call build, and once isReadyToLink is true, link single values or keyed maps.
 */
package com.teltavo.ati.table.timeseries.linker;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.Analytic;

import java.util.Map;
import java.util.Set;

public interface TSLinker<T, K, V> {

	public Set<? extends Analytic<?, ?>> getRequiredAnalytics();

	public void addPeriod(T enterPeriod, EvaluationContext curEval);

	public void build();

	public boolean isReadyToLink();

	public Map<K, V> link(T outPeriod, Map<K, V> value);

	public V link(T outPeriod, V value);

}
