/*
 * Applies a per-value reducer to each key of keyed maps across dates. In batch form, reduce
 * gathers every key seen on any date and passes the simple reducer a date-ordered series with null
 * wherever that key is missing. In incremental form, one copy of the simple reducer per key lives
 * in simpleReducerByK. Each copy receives null for dates without its key, both before the key
 * first appears and afterwards, so every per-key reducer sees every observed date.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.joda.time.LocalDate;

public class EntityWeightReducer extends TSRiskFactorTablePeriodReducer {

	/**
	 * Keys seen since the last reset; observationDates records each date passed to
	 * addValueAndReduce, in call order.
	 */
	private final Set<String> keys = Sets.newHashSet();
	private final List<LocalDate> observationDates = Lists.newArrayList();

	public EntityWeightReducer(ItfSinglePeriodReducer<Double, Double> simpleReducer) {
		super(simpleReducer);
	}

	@Override
	public Map<String, Double> reduce(Map<LocalDate, Map<String, Double>> entriesByDay, double timeWindowInYears) {
		Set<String> allKeys = Sets.newHashSet();

		for (Map.Entry<LocalDate, Map<String, Double>> entry : entriesByDay.entrySet()) {
			allKeys.addAll(entry.getValue().keySet());
		}

		// A TreeMap keeps the output sorted by key.
		Map<String, Double> result = new TreeMap<String, Double>();

		for (String key : allKeys) {
			Map<LocalDate, Double> reducerInputs = Maps.newTreeMap();

			for (Map.Entry<LocalDate, Map<String, Double>> entry : entriesByDay.entrySet()) {
				Double value = entry.getValue().get(key);
				// A missing key becomes an explicit null entry, so a reducer such as
				// AverageValueReducer with a default still counts that date.
				reducerInputs.put(entry.getKey(), value);
			}

			result.put(key, this.simpleReducer.reduce(reducerInputs, timeWindowInYears));
		}

		return result;
	}

	@Override
	public void addValueAndReduce(LocalDate date, Map<String, Double> value) {
		// Snapshot of the keys known before this date, used to find keys missing from this date's
		// map.
		Set<String> oldSets = Sets.newHashSet(keys);
		for (Map.Entry<String, Double> entry : value.entrySet()) {
			String key = entry.getKey();
			keys.add(key);
			
			Double v = entry.getValue();
			ItfSinglePeriodReducer<Double, Double> simpleReducerForK = simpleReducerByK.get(key);

			if (simpleReducerForK == null) {
				simpleReducerForK = this.simpleReducer.copy();
				this.simpleReducerByK.put(key, simpleReducerForK);
				// back-fill the dates already observed before this key appeared
				for (LocalDate noValueDate : this.observationDates) {
					simpleReducerForK.addValueAndReduce(noValueDate, null);
				}
			}

			simpleReducerForK.addValueAndReduce(date, v);
		}

		// What remains are keys seen earlier but missing now; each one gets a null for this date.
		oldSets.removeAll(value.keySet());

		if (!oldSets.isEmpty()) {
			for (String key : oldSets) {
				ItfSinglePeriodReducer<Double, Double> simpleReducerForK = simpleReducerByK.get(key);
				simpleReducerForK.addValueAndReduce(date, null);
			}
		}

		// The date is recorded only after processing, so back-filling for a newly seen key covers
		// only earlier dates.
		this.observationDates.add(date);
	}

	@Override
	public void reset(Collection<LocalDate> subPeriodDates) {
		super.reset(subPeriodDates);
		// Local key and date tracking is cleared along with the parent's reset.
		observationDates.clear();
		keys.clear();
	}
	
	@Override
	public ItfSinglePeriodReducer<Map<String, Double>, Map<String, Double>> copy() {
		// The copy shares the same template reducer, and per-key reducers are created from it with
		// copy().
		return new EntityWeightReducer(this.simpleReducer);
	}
}
