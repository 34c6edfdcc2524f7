package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.teltavo.ati.table.TimeSeriesColumn;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.enums.Frequency;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

/**
 * Implements period subperiod evaluation for one column. A column evaluator is created per column.
 */
public class TSEntityColumnEvaluator<H, C extends TimeSeriesColumn<? extends Analytic<Map<String, Double>, H>>> {

	/**
	 * Null when the column has no accumulator. Otherwise each evaluator gets its own evaluation
	 * instance.
	 */
	private final TSAccumulator.TSAccumulatorMap<String, Double> accumulator;
	private final TSRiskFactorTablePeriodReducer periodValueReducer;
	private final TSLinker<LocalDate, String, Double> linker;
	private final C column;
	/**
	 * Carried forward for accumulating columns when a sub-period yields no value.
	 */
	private Map<String, Double> lastPeriodValue;
	/**
	 * Used as the sub-period value when neither the analytic nor the column reduces.
	 */
	private Map<String, Double> lastSubperiodDayValue;

	public TSEntityColumnEvaluator(C column) {
		this.column = column;

		if (column.getAccumulator() != null) {

			this.accumulator = column.getAccumulator().getMapEvaluationInstance();
		} else {

			this.accumulator = null;
		}
		this.periodValueReducer = column.getReducer();
		this.linker = column.getLinker();
	}

	public C getColumn() {
		return column;
	}

	/**
	 * Handle reduced subperiod value: - perform linking if needed - handle accumulation if needed - handle carry last if failed - update period rows with value
	 * if non null
	 * 
	 * @param period
	 *            is the subperiod to which reduced value belongs
	 * @param reducedValue
	 *            is the reduced value to process, if null then last value is carried
	 */
	private void handleReducedSubperiodValue(SinglePeriod period, Map<String, Double> reducedValue, Map<SinglePeriod, Map<C, Map<String, Double>>> rows,
			Map<C, Map<String, Double>> currentRow) {

		SinglePeriod effectivePeriod = period;
		Map<String, Double> value = reducedValue;
		if (value != null) {

			if (accumulator != null) {

				// Linking happens before accumulation, so the accumulator receives linked values.
				value = linkValueBeforeAccumulation(value, effectivePeriod);
				PeriodValue<Map<String, Double>> periodValue = evaluateAccumulation(value, effectivePeriod);
				// With no accumulated result nothing is written for this period, but
				// lastPeriodValue becomes the linked value.
				if (periodValue == null) {
					effectivePeriod = null;
				} else {
					// The accumulator may return a different period; the value is then written
					// into that period's row.
					effectivePeriod = periodValue.getPeriod();
					value = periodValue.getValue();
				}
			} else if (linker != null && !isColumnReducible() && accumulator == null) {
				// special case when we just link period values without reduction and without accumulation
				value = linker.link(effectivePeriod.getPreviousTradingDay(), value);
			}
		}

		// Only accumulating columns carry the previous value. A non-accumulating column with a
		// null value writes nothing, and lastPeriodValue becomes null.
		if (value == null && accumulator != null)
			value = lastPeriodValue; // there was no accumulation, carry value from previous period

		setRow(value, rows, currentRow, period, effectivePeriod);
		lastPeriodValue = value; // update last period value
	}

	protected void setValueToReducer(LocalDate date, Map<String, Double> value) {

		if (periodValueReducer != null)
			periodValueReducer.addValueAndReduce(date, value);
		// Recorded even when a reducer exists, so the fallback in finalReduceAndAccumlate always
		// has the latest day.
		lastSubperiodDayValue = value;
	}

	/**
	 * Reset this column evaluator, and if it uses reducer also reset the reducer of this column evaluator for the current subperiod.
	 * 
	 * @param dates
	 *            is the collection of dates in subperiod, date objects from this collection are usually used in reducers
	 */
	protected void resetReducer(Collection<LocalDate> dates) {

		if (periodValueReducer != null)
			periodValueReducer.reset(dates);

		C column = getColumn();
		Analytic<?, ?> analytic = column.getAnalytic();
		if (analytic instanceof ItfReducibleAnalytic)
			((ItfReducibleAnalytic<?, ?>) analytic).reset(dates);

		// Cleared so a sub-period with no evaluated days yields null rather than the previous
		// sub-period's last day.
		lastSubperiodDayValue = null;
	}

	protected void evaluateOneDay(LocalDate date, EvaluationContext eval, H helper, Frequency samplingFrequency) {
		C column = getColumn();
		// Columns whose linker has failed get no day values.
		if (!TimeSeriesTableHelper.isLinkerFailed(column)) {
			Analytic<Map<String,Double>, H> analytic = column.getAnalytic();
			// A reducible analytic evaluates and reduces itself, so lastSubperiodDayValue is not
			// updated here.
			if (analytic instanceof ItfReducibleAnalytic) {
				(((ItfReducibleAnalytic<Map<String,Double>, H>) analytic)).addValueAndReduce(date, eval, helper, samplingFrequency);
			} else {
				Map<String, Double> dayValue =  eval.evaluate(analytic, helper);
				setValueToReducer(date, dayValue);
			}
		}
	}

	/**
	 * Evaluate one column for the current subperiod based on known period reduced results or by the value reducers in the subperiod. Evaluation flow is: reduce
	 * subperiod, handle reduced value, update period data rows
	 * 
	 * @param period
	 *            for which the reduced value belongs
	 * @param rows
	 *            is a collection of rows to write result to
	 * @param currentRow
	 *            is the current row of rows collection
	 * @param timeWindowInYears
	 *            used for scaling the reduced value
	 */
	protected void finalReduceAndAccumlate(SinglePeriod period, Map<SinglePeriod, Map<C, Map<String, Double>>> rows, Map<C, Map<String, Double>> currentRow,
			double timeWindowInYears) {

		Map<String, Double> value;
		C column = getColumn();
		if (!TimeSeriesTableHelper.isLinkerFailed(column)) {

			Analytic<Map<String, Double>, H> analytic = column.getAnalytic();

			// Precedence is the analytic's own reduction, then the column reducer, then the last
			// day value. Only the first two are scaled.
			value = lastSubperiodDayValue;
			if (analytic instanceof ItfReducibleAnalytic)
				value = ((ItfReducibleAnalytic<Map<String, Double>, H>) analytic).getReducedValueAndScale(timeWindowInYears);
			else if (periodValueReducer != null)
				value = periodValueReducer.getReducedValueAndScale(timeWindowInYears);

			handleReducedSubperiodValue(period, value, rows, currentRow);
		}
	}

	/**
	 * Link value before going into accumulator.
	 * 
	 * @param value
	 *            to link
	 * @param effectivePeriod
	 * @return linked value
	 */
	private Map<String, Double> linkValueBeforeAccumulation(Map<String, Double> value, SinglePeriod effectivePeriod) {
		return linker == null ? value : linker.link(effectivePeriod.getPreviousTradingDay(), value);
	}

	private boolean isColumnReducible() {
		return periodValueReducer != null || column.getAnalytic() instanceof ItfReducibleAnalytic;
	}

	/**
	 * Accumulate the analytic value using the column accumulator. If needed returns updated period.
	 * 
	 * @param analyticValue
	 *            is the value to be accumulated
	 * @param period
	 *            is the period of the analyticValue
	 * @return PeriodValue containing truncated period and accumulated value
	 */
	private PeriodValue<Map<String, Double>> evaluateAccumulation(Map<String, Double> analyticValue, SinglePeriod period) {
		return accumulator.accumulate(period, analyticValue);
	}

	private Map<String, Double> evaluateReducer(ItfReducibleAnalytic<Map<String, Double>, H> reducerAnalytic, SortedMap<LocalDate, EvaluationContext> evals,
			Map<LocalDate, H> factors, Frequency frequency, double timeWindow) {
		return reducerAnalytic.reduce(evals, factors, frequency, timeWindow);
	}

	/**
	 * Update the current row or the row of the effective period with the period value.
	 * 
	 * @param value
	 *            is the value to add to the matrix, if null then rows will not be updated
	 * @param period
	 *            is the period requested
	 * @param effectivePeriod
	 *            is the effective period of the value which may be different from the requested period
	 */
	private void setRow(Map<String, Double> value, Map<SinglePeriod, Map<C, Map<String, Double>>> rows, Map<C, Map<String, Double>> currentRow,
			SinglePeriod period, SinglePeriod effectivePeriod) {

		if (value != null) {

			// An effective period other than the current one must already have a map in rows;
			// otherwise get returns null and put throws.
			if (period.equals(effectivePeriod))
				currentRow.put(column, value);
			else if (effectivePeriod != null)
				rows.get(effectivePeriod).put(column, value);
		}
	}
}
