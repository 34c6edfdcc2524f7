/*
 * Builds a tree table of risk decomposition values with one row per report period and scheme node.
 * It follows the same per-sub-period loop: sampling dates, reset each evaluator, evaluate every
 * column on every date with a shared decomposition holder, then a final reduction into per-node
 * values. The combined decomposition scheme, its precomputation and the final walk into colValues
 * all live in TimeSeriesFactorTableHelper, which receives this table's exceptions list and row
 * map. Precomputing the scheme is skipped when the configuration sets a classification, so the
 * scheme is then merged date by date.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.riskfactor.RiskDecompSchemeAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.ati.table.Table;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class TimeSeriesRiskFactorTable extends AbstractTable<TimeSeriesRowKey<ClassificationNode>, TSRiskFactorColumn> {

    /**
     * Same ordering as the returns table: row keys compare by period start date only.
     */
    public static final Comparator<TimeSeriesRowKey<ClassificationNode>> PERIOD_START_DATE_COMPARATOR =
            new Comparator<TimeSeriesRowKey<ClassificationNode>>() {

                public int compare(TimeSeriesRowKey<ClassificationNode> k1, TimeSeriesRowKey<ClassificationNode> k2) {
                    return k1.getKeyPeriod().getStartOfPeriod().compareTo(k2.getKeyPeriod().getStartOfPeriod());
                }

            };

    private static final Logger LOG = Logger.getLogger(TimeSeriesRiskFactorTable.class);

    private final TSRiskFactorTableConfiguration config;

    /**
     * Filled by tableHelper.traverseFinalScheme, which receives this map directly; it is empty
     * before evaluation.
     */
    private final Map<TimeSeriesRowKey<ClassificationNode>, Map<TSRiskFactorColumn, Double>> colValues =
            Maps.<TimeSeriesRowKey<ClassificationNode>, Map<TSRiskFactorColumn, Double>> newLinkedHashMap();

    private final TimeSeriesFactorTableHelper tableHelper;

    private final TimeSeriesContext context;

    public TimeSeriesRiskFactorTable(TSRiskFactorTableConfiguration config, TimeSeriesContext context,
            ReportTsParameters tsReportParams, PriceChecker priceChecker) throws TimeSeriesException {
        super(config.getColumns());
        this.config = config;
        this.tableHelper = new TimeSeriesFactorTableHelper(context, tsReportParams, priceChecker);
        this.context = context;
    }

    /**
     * Missing keys or columns give null cells, and the label comes from the key node's
     * description.
     */
    @Override
    public Table.Row<TimeSeriesRowKey<ClassificationNode>> getRow(TimeSeriesRowKey<ClassificationNode> key) {
        List<Object> colValues = Lists.newArrayList();
        Map<TSRiskFactorColumn, Double> columnValues = this.colValues.get(key);

        for (TSRiskFactorColumn col : getColumns()) {
            Double val = null;
            if (columnValues != null)
                val = columnValues.get(col);
            colValues.add(val);
        }

        ClassificationNode node = key.getKeyObject();
        return new DefaultRow<TimeSeriesRowKey<ClassificationNode>>(key, node.getDescription(),
                colValues);
    }

    @Override
    public Set<TimeSeriesRowKey<ClassificationNode>> getRowKeys() {
        return colValues.keySet();
    }

    @Override
    public boolean isTreeTable() {
        return true;
    }

	protected TSRiskFactorTableConfiguration getConfig() {
		return config;
	}

	public FactorRiskModelAnalytic getFactorRiskModel() {
		return config.getFactorRiskModel();
    }

    /**
     * The scheme is held by the helper, so its value depends on how far evaluation has run.
     */
    public ClassificationScheme getRiskDecompositionScheme() {
    	return tableHelper.getRiskDecompositionScheme();
    }

    public TimeSeriesPeriodData getTimeSeriesPeriodData() {
        return this.tableHelper.getReportPeriods();
    }

    @Override
    protected void evaluateAll(EvaluationContext ec) {
        // No sub-periods means no rows and no precomputation.
        if (this.tableHelper.getNoOfReportSubPeriods() == 0) {
            return;
        }

        LOG.info("start evaluating table");

        ResultDictionary resultDictionary = buildResultDictionary();
        RiskDecompSchemeAnalytic schemeA = new RiskDecompSchemeAnalytic();

        List<TSRiskFactorColumnEvaluator> columnEvaluators = buildTSRiskFactorColumnEvaluators();
        // Decides once whether the per-day steps must keep merging the scheme.
        boolean hasPrecomputedCombinedScheme = precomputeCombinedScheme(schemeA, resultDictionary);

        // Each sampling call returns the index from which the next sub-period continues.
        int dayIndex = 0;
       /*
        * Column evaluator may need results from preceding periods. That's why we need this period data cache
        * container.
        */
        Map<SinglePeriod, Map<TSRiskFactorColumn, Map<String, Double>>> periodValues = Maps.newHashMap();

        tableHelper.initializeLinkers(resultDictionary, getColumns(), this.exceptions);

        /* Iterate on each of sub report periods */
        for (SinglePeriod period : this.tableHelper.getReportSubPeriods()) {
            List<LocalDate> datesInCurrentPeriod = Lists.newArrayList();
            dayIndex = this.tableHelper.getSamplingPeriodPrevTradingDays(dayIndex, period, datesInCurrentPeriod);

            Map<TSRiskFactorColumn, Map<String, Double>> columnValues = Maps.newHashMap();
            // Stored before filling so the final reduction can write into it and later periods can
            // read earlier ones.
            periodValues.put(period, columnValues);

            for (TSRiskFactorColumnEvaluator col : columnEvaluators) {
                col.resetReducer(datesInCurrentPeriod);
            }

            handleSubPeridDays(datesInCurrentPeriod, period, schemeA, hasPrecomputedCombinedScheme, resultDictionary,
                    columnEvaluators);

            double timeWindowInYears =
                    TimeSeriesPeriodData.getTimeWindowInYears(this.tableHelper.getSampleFrequency(),
                            datesInCurrentPeriod.size());
            for (TSRiskFactorColumnEvaluator col : columnEvaluators) {
                try {
                    // Only EvaluationException is caught here, so any other exception leaves
                    // evaluateAll and skips the remaining columns and periods.
                    col.finalReduceAndAccumlate(period, periodValues, columnValues, timeWindowInYears);
                } catch (EvaluationException e) {
                    e.setColumn(col.getColumn());
                    this.exceptions.add(new TimeSeriesEvaluationException(e, this.context, period, col.getColumn()));
                }
            }

        }

        // Runs after all periods so the walk uses the fully merged scheme; rows are written into
        // this.colValues.
        this.tableHelper.traverseFinalScheme(periodValues, this.colValues);

        LOG.info("done evaluating table");
    }

	/**
	 * Each evaluator runs its own analytic for the date through evaluateOneDay and also receives
	 * the sample frequency. The holder is shared across all dates of the period, and a failure on
	 * one column and date is recorded without stopping the others.
	 */
	private void handleSubPeridDays(List<LocalDate> datesInCurrentPeriod, SinglePeriod period,
			RiskDecompSchemeAnalytic schemeA, boolean hasPrecomputedCombinedScheme,
			ResultDictionary resultDictionary, List<TSRiskFactorColumnEvaluator> columnEvaluators) {
        RiskDecompositionHolder analyticHelper = createRiskDecompHolder();
        for (LocalDate date : datesInCurrentPeriod) {
            EvaluationContext eval =
            		updatePeriodContextSchemeAndDecomp(date, period, schemeA, hasPrecomputedCombinedScheme,
                            resultDictionary);

            for (TSRiskFactorColumnEvaluator col : columnEvaluators) {
            	TSRiskFactorColumn column = col.getColumn();
				try {
					col.evaluateOneDay(date, eval, analyticHelper, this.tableHelper.getSampleFrequency());
                } catch (EvaluationException e) {
                    e.setColumn(col.getColumn());
                    this.exceptions.add(new TimeSeriesEvaluationException(e, this.context, period, col.getColumn()));
                } catch (Exception e) {
                	this.exceptions.add(new TimeSeriesEvaluationException(e, this.context, date, period, column));
				}
            }
        }
    }

	/**
	 * When no scheme was precomputed, the helper merges the date's scheme and records any failure
	 * in the table's exceptions.
	 */
	private EvaluationContext updatePeriodContextSchemeAndDecomp(LocalDate date, SinglePeriod period,
			RiskDecompSchemeAnalytic schemeA, boolean hasPrecomputedCombinedScheme,
			ResultDictionary resultDictionary) {
        EvaluationContext eval =
                new EvaluationContext(this.context.getPointInTimeContext(date), this.tableHelper.getPriceChecker());
        resultDictionary.populateEvaluationContext(eval, date, false);
        RiskDecompositionHolder decomp = createRiskDecompHolder();
        if (!hasPrecomputedCombinedScheme) {
        	this.tableHelper.updateCombinedScheme(period, eval, schemeA, decomp, this.exceptions);
        }
		return eval;
	}

    /**
     * Only the column analytics and the scheme analytic are matched; unlike the returns table, no
     * linker analytics are added.
     */
    protected ResultDictionary buildResultDictionary() {
        Set<Analytic<?, ?>> requestedAnalytics = ResultDictionary.buildSetOfRequestedAnalytics(getColumns());
        ResultDictionary.Builder resultDictBuilder =
                new ResultDictionary.Builder(this.context, this.tableHelper.getTsReportParams(),
                        this.tableHelper.getSamplePeriods());
        resultDictBuilder.findMatches(requestedAnalytics, createRiskDecompHolder());
        return resultDictBuilder.findMatches(new RiskDecompSchemeAnalytic(), createRiskDecompHolder()).build();
    }
    
    /**
     * Each call makes a new holder from the risk model, classification, scheme,
     * default-decomposition flag and focus in the configuration.
     */
    protected RiskDecompositionHolder createRiskDecompHolder() {
        return new RiskDecompositionHolder(this.config.getFactorRiskModel(), this.config.getClassification(),
        		this.config.getClassificationScheme(), this.config.isDefaultDecomposition(),
        		this.config.getFocus());
    }
    
	/**
	 * With a classification set it returns false, so the scheme is merged date by date; otherwise
	 * the helper evaluates the first and last decompositions with two fresh holders.
	 */
	private boolean precomputeCombinedScheme(RiskDecompSchemeAnalytic schemeA, ResultDictionary resultDictionary) {
        if (this.config.getClassification() != null) {
            return false;
        }

        LOG.info("precomputed scheme");
        RiskDecompositionHolder firstDecomp = createRiskDecompHolder();
        RiskDecompositionHolder lastDecomp = createRiskDecompHolder();
        return this.tableHelper.precomputeCombinedScheme(schemeA, resultDictionary, firstDecomp, lastDecomp, this.exceptions);
    }

    /**
     * The protected overload does not read its context argument.
     */
    public void evaluateAll() {
        evaluateAll(null);
    }
	
    /**
     * One evaluator per column, in column order, built through the factory method below.
     */
    private List<TSRiskFactorColumnEvaluator> buildTSRiskFactorColumnEvaluators() {
        List<TSRiskFactorColumnEvaluator> evaluators = Lists.newArrayListWithCapacity(getColumnCount());
        for (TSRiskFactorColumn col : getColumns()) {
            evaluators.add(createTSRiskFactorColumnEvaluator(col));
        }
        return evaluators;
    }
    
    private TSRiskFactorColumnEvaluator createTSRiskFactorColumnEvaluator(TSRiskFactorColumn col) {
        return new TSRiskFactorColumnEvaluator(col);
    }
	
}
