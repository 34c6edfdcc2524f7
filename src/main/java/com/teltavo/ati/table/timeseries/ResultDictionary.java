/*
 * Finds saved results of earlier risk analysis, performance attribution and risk model machine
 * task runs that can stand in for analytics a time-series request would otherwise compute.
 * Builder's constructor asks the data controller for the latest succeeded instance of each
 * candidate task and filters them. It then registers, per instance, the exact analytic expression
 * strings its result columns correspond to. The findMatches methods look up each requested
 * analytic's string in those tables and record which task column or classification scheme to
 * fetch. build() loads the recorded summary, entity, factor-volatility and scheme data. The
 * resulting dictionary is then asked, date by date, to push cached values into an
 * EvaluationContext, with asset-level data fetched for each date through the builder it keeps.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.classification.CombineClassifications;
import com.teltavo.ati.analytics.classification.SelectClassificationLevel;
import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.analytics.riskfactor.FactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorReturnAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorTstatAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVIFAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVolatilityAnalytic;
import com.teltavo.ati.analytics.summary.FactorGroupReturnAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.SummaryRsquareAnalytic;
import com.teltavo.ati.table.Column;
import com.teltavo.ati.table.RiskDecompositionHolder;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * This keeps track of all of the previous task results that can be matched to a set of requested analytics.
 * It also pre-loads results from the DataController that match those analytics.
 */
final class ResultDictionary {
    private static final Logger LOG = Logger.getLogger(ResultDictionary.class);
    
    /**
     * Debug message used when an analytic is matched to a model name or classification scheme
     * rather than to a task column.
     */
    private static final String FOUND_MATCH_IN_DB = "Found match in DB for %s: %s";
    /**
     * Debug message used when an analytic is matched to a task column; its third argument names
     * the task instance that supplies the column.
     */
    private static final String FOUND_MATCH_IN_TASK = "Found match in DB for %s: %s in task %s";
    
    /**
     * Stores summary results for each analytic, by date.
     */
    private final Map<SummaryDoubleAnalytic, Map<LocalDate, Double>> precomputedSummaryResults;
    
    /**
     * Stores entity results for each analytic, by date.
     */
    private final Map<Analytic<Map<String, Double>, ?>, Map<LocalDate, Map<String, Double>>> precomputedEntityResults;
    
    /**
     * Stores classification scheme results for each classification analytic.
     */
    private final Map<Analytic<ClassificationScheme, ?>, ClassificationScheme> precomputedClassificationSchemes;
    
    /**
     * Kept so populateEvaluationContext can call preloadAssetData for each date: asset-level
     * columns are fetched one date at a time on demand rather than loaded up front in build.
     */
    private final Builder builder;
    
    /**
     * The three maps are stored as passed, without copying; in the shown code only Builder.build
     * creates instances, with maps it has just filled, or left empty when there are no periods.
     */
    protected ResultDictionary(
            Map<SummaryDoubleAnalytic, Map<LocalDate, Double>> precomputedSummaryResults, 
            Map<Analytic<Map<String, Double>, ?>, Map<LocalDate, Map<String, Double>>> precomputedEntityResults, 
            Map<Analytic<ClassificationScheme, ?>, ClassificationScheme> precomputedClassificationSchemes,
            Builder builder) {
        this.precomputedEntityResults = precomputedEntityResults;
        this.precomputedClassificationSchemes = precomputedClassificationSchemes;
        this.precomputedSummaryResults = precomputedSummaryResults;
        this.builder = builder;
    }
    
    /**
     * Collects candidate task results and the requested analytics matched to them, then produces
     * the dictionary. Use it in this order: the constructor does the task search and mapping, the
     * findMatches variants record what is wanted, and build loads the data.
     */
    public static class Builder {
        /**
         * Keys below are task parameter names read from task instances and task definitions; the
         * values must equal the names the tasks were saved with.
         */
        public static final String PORTFOLIO_TRADING_COST = "portfolioTradingCost";

        public static final String BENCHMARK_TRADING_COST = "benchmarkTradingCost";

        public static final String TRADING_DAY_ELEMENT_TYPE = "tradingDayElementType";
        
        public static final String TRADING_DAY_ELEMENT_ID = "tradingDayElementId";

        public static final String BASE_CURRENCY = "baseCurrencyCode";

        public static final String START_DATE = "startDate";
        
        public static final String END_DATE = "endDate";
        
        /**
         * The portfolio key is used both to search task headers for the requested portfolio and to
         * read the portfolio name when building analytic strings.
         */
        public static final String PORTFOLIO_ID = "portfolioName";
        
        public static final String FRM_ID = "riskModelName";
        
        public static final String BENCHMARK_ID = "benchmarkName";
        
        public static final String MARKET_PORTFOLIO_ID = "marketPortfolioName";
        
        public static final String COMPUTE_MARKET_TIMING_ID ="computeMarketTiming";
        
        public static final String PRICE_ID = "priceAttributeName";
        
        public static final String RETURN_ID = "returnsAttributeName" ;

        public static final String FREQUENCY = "samplingFrequency";

        public static final String SPECIFIC_CONTRIBUTION = "stockSelectionContribution";

        public static final String MOST_RECENT_DATE = "mostRecentDate";
        
        public static final String MAIN_FACTOR_CLASSIFICATION_ID = "mainFactorClassificationSchemeName";
        
        public static final String MAIN_ASSET_CLASSIFICATION_ID = "mainAssetClassificationName";
        
        public static final String NESTING_LEVELS ="classificationLevels";
        
        public static final String SEPARATE_LONG_SHORT="separateLongShort";
        
        public static final String WITH_INTERACTION = "includeInteractionEffect";
        
        public static final String MULTICURRENCY = "reportCurrencyEffect";

        public static final String ATTRIBUTION_CLASSIFICATION_ID = "attributionClassificationId";
        
        public static final String FACTOR_CLASSIFICATION_TYPE = "factorClassificationType";
        
        public static final String FACTOR_CLASSIFICATION_LEVEL = "factorClassificationLevel";

        /**
         * When the most-recent-date flag is set, this parameter supplies the effective end date of
         * a risk analysis run; see getRAEndDate.
         */
        public static final String LATESTDAYWITHSAVEDRESULTS = "latestDayWithSavedPeriodResults";
        
        /**
         * The templates from here on build analytic expression strings. Matching is by exact
         * string equality with an analytic's toString, so every character, including quotes,
         * commas and spaces, must agree with how the analytics print themselves.
         */
        public static final String PORTFOLIO_HOLDING = "portfolio-as-currency('%s')";
        
        public static final String PORTFOLIO_REF_VAL = "portfolio-refval('%s')";
        
        /**
         * Positional template: %1$s is the benchmark and %2$s the reference value. With benchmark
         * B and reference portfolio-refval('P') it yields
         * asset-scaling(attribute(B),total-value(attribute(B)) / portfolio-refval('P')).
         */
        public static final String SCALED_BENCHMARK = "asset-scaling(attribute(%1$s),total-value(attribute(%1$s)) / %2$s)";
        
        public static final String FBPA_CONTRIBUTION = "fb-portfolio-contribution(%1$s)";
        
        public static final String FBPA_EXPOSURE = "fb-portfolio-exposure(%1$s)";
        
        public static final String FBPA_VARIANCE = "fbpa-variance(%1$s)";
        
        public static final String ASSET_BASE_CURRENCY_RETURN = "base-currency-return()";
        
        public static final String ASSET_COUNT = "asset-count(%s)";
        
        private static final String DEBUG_RESULTDICTIONARY_ANALYTICMATCH = "debug.resultdictionary.analyticmatch";
        
        /**
         * Read once when the class is loaded. When the system property is set, analytics whose
         * string starts with its value get extra debug logging of the candidate keys and of the
         * task instance chosen.
         */
        private static final String MATCHING_STRING_DEBUG = System.getProperty(DEBUG_RESULTDICTIONARY_ANALYTICMATCH);
                    
        /**
         * Analytic string to (task instance info, summary column name). It is a multimap because
         * several matching task instances may offer the same expression; HashMultimap stores an
         * identical pair only once.
         */
        private final Multimap<String, Pair<TaskInstanceInfo, String>> summaryResults = HashMultimap.create();
        
        /**
         * Analytic string to (task instance info, per-entity column name) for entity-level results
         * from risk analysis, return-based attribution, factor-based attribution and risk model
         * runs.
         */
        private final Multimap<String, Pair<TaskInstanceInfo, String>> entityResults = HashMultimap.create();
        
        /**
         * Asset-level columns registered for factor-based attribution, keyed by decomposition
         * string plus analytic string.
         */
        private final Multimap<String, Pair<TaskInstanceInfo, String>> assetResults = HashMultimap.create();
        
        /**
         * Factor volatility analytic string to risk model name. It is a plain map, so a later
         * model registering the same string replaces the earlier one.
         */
        private final Map<String, String> factorVolResults = Maps.newHashMap();
        
        /**
         * Analytic string to classification scheme name, filled from the merged-scheme and
         * attribution-scheme parameters of matched tasks.
         */
        private final Map<String, String> schemeResults = Maps.newHashMap();
        
        /**
         * Scheme name to every classification analytic that asked for it; build loads each scheme
         * once and caches it under all of them.
         */
        private final Multimap<String, Analytic<ClassificationScheme, ?>> requestedClassificationSchemes = HashMultimap.create();
                
        /**
         * For each chosen task instance, upper-cased summary column to the analytics it satisfies,
         * so each column is fetched once per instance. TaskInstanceInfo defines no equals, so
         * entries are keyed by object identity.
         */
        private final Map<TaskInstanceInfo, Multimap<String, SummaryDoubleAnalytic>> requestedSummaryResults = Maps.newHashMap();
        
        private final Map<TaskInstanceInfo, Multimap<String, Analytic<Map<String, Double>, ?>>> requestedEntityResults = Maps.newHashMap();
        
        /**
         * Same shape as the entity requests, but the column names are kept in their original case
         * and the data is loaded per date in preloadAssetData.
         */
        private final Map<TaskInstanceInfo, Multimap<String, Analytic<Map<String, Double>, ?>>> requestedAssetResults = Maps.newHashMap();
        
        /**
         * Model name to the factor volatility analytics that asked for it; build loads the factor
         * variances for each model once.
         */
        private final Multimap<String, Analytic<Map<String, Double>, ?>> requestedFactorVols = HashMultimap.create();
                        
        private final TimeSeriesContext context;
        
        private final TimeSeriesPeriodData periods;
        
        /**
         * A non-null value selects the risk analysis and performance attribution search; null
         * selects the risk model machine search.
         */
        private final String portfolioId;
        
        /**
         * Matching runs eagerly here and only when at least one period is requested. With zero
         * periods every table stays empty, so findMatches records nothing and build returns an
         * empty dictionary.
         */
        public Builder(TimeSeriesContext context, TSParameters tsParams, TimeSeriesPeriodData periods) {
            this.context = context;
            this.periods = periods;
            this.portfolioId = this.context.getParameter("portfolioId");
            if (this.periods.getNoOfPeriods() > 0) {
                findMatchingTaskResults(tsParams);
            }
        }
        
        /**
         * With no portfolio, the risk model machine search runs; a data controller that throws
         * UnsupportedOperationException for it is only logged, leaving all tables empty.
         */
        private void findMatchingTaskResults(TSParameters tsParams) {
            if (portfolioId == null) {
                try {
                    findMatchingRMMTaskResults(tsParams);
                } catch (UnsupportedOperationException e) {
                    LOG.debug("Data controller does not support: " + e);
                }
            } else {
                findMatchingRAPATaskResults(tsParams);
            }
        }
        
        /**
         * Collects the tasks recorded against the requested portfolio, keeps the risk analysis and
         * attribution types, takes each one's latest succeeded instance, drops instances that fail
         * the calendar, currency or period checks, and registers column mappings for the rest.
         */
        private void findMatchingRAPATaskResults(TSParameters tsParams) {
            IDataController dc = context.getController();
            
            Set<Task> tasks = dc.getTaskHeadersByParamNameAndOrValue(PORTFOLIO_ID, portfolioId, false, null);
            // Sized for the case where every task header yields one instance.
            List<TaskInstance> matches = Lists.newArrayListWithExpectedSize(tasks.size());
            
            for (Task task : tasks) {
                if (isRAPAtask(task)) {
                    LOG.debug("Potential task match: " + task);
                    addMostRecentTask(dc, task, matches);
                }
            }
            
            // Perform fine matching to see if (1) the base currency, (2) trading calendar,
            // and (3) period dates match pretty closely. Otherwise, there's no guarantee this
            // request maps exactly to what was done before.
            for (Iterator<TaskInstance> it = matches.iterator(); it.hasNext();) {
                // An instance is kept only if all three checks pass; Iterator.remove drops
                // failures from the list in place while walking it.
                TaskInstance ti = it.next();
                if (!matchesTradingCalendar(ti, tsParams) || !matchesBaseCurrency(ti, context) 
                        || !overlappingPeriods(ti, periods)) {
                    LOG.debug("checking detailed match, exclude task instance: " + ti + " start on " + ti.getStartDateTime());
                    it.remove();
                } else {
                    LOG.debug("checking detailed match, keep task instance: " + ti + " start on " + ti.getStartDateTime());
                }
            }
            
            // Now map the analytics to columns within the task instances.
            addTaskMappings(matches);
        }

        /**
         * Only these three task types produce results this class can map; risk model machine tasks
         * are found by a separate search.
         */
        private boolean isRAPAtask(Task task) {
            ITaskType taskType = task.getType();
            return TaskType.PERFORMANCE_ATTRIBUTION_FACTOR.equals(taskType) ||
                   TaskType.PERFORMANCE_ATTRIBUTION_RETURNS.equals(taskType) ||
                   TaskType.RISK_ANALYSIS.equals(taskType);
        }
        
        /**
         * Each task type registers its own family of analytic strings; risk analysis instances get
         * summary and entity mappings, return-based attribution entity then summary, factor-based
         * attribution entity then summary.
         */
        private void addTaskMappings(Collection<TaskInstance> matches) {
            LOG.debug(String.format("Found %d matching RA/PA task(s)",  matches.size()));
            for (TaskInstance ti : matches) {
                TaskInstanceInfo tii = buildTaskInstanceInfo(ti);
                if (TaskType.RISK_ANALYSIS == ti.getType()) {
                    addRASummaryMappings(tii);
                    addRAEntityMappings(tii);
                } else if (TaskType.PERFORMANCE_ATTRIBUTION_RETURNS == ti.getType()) {
                    addPAEntityMappings(tii);
                    addPASummaryMappings(tii);
                } else if (TaskType.PERFORMANCE_ATTRIBUTION_FACTOR == ti.getType()) {
                    addFactorBasedPAEntityMappings(tii);
                    addFactorBasedPASummaryMappings(tii);
                }
            }
        }
        
        /**
         * The range stored here is the range whose data is later fetched and the range compared
         * when choosing between matches. Risk analysis instances use their own run range narrowed
         * to the request: on a day axis, a run covering days 1 to 365 against a request of days 90
         * to 180 gives 90 to 180, and a run ending on day 120 gives 90 to 120.
         */
        private TaskInstanceInfo buildTaskInstanceInfo(TaskInstance ti) {
      	  if (TaskType.RISK_ANALYSIS.equals(ti.getType())) {
      		// clamp the task's date range to the requested periods
            	LocalDate tiStart = new LocalDate(ti.get(START_DATE));
            	// The end date may come from the latest saved day instead of the configured end
            	// date; see getRAEndDate.
            	LocalDate tiEnd = getRAEndDate(ti);
            	if (tiStart.isBefore(periods.getPreviousTradingDayOfFirstPeriod())) {
            		tiStart = periods.getPreviousTradingDayOfFirstPeriod();
            	}
            	if (tiEnd.isAfter(periods.getLastTradingDayOfLastPeriod())) {
            		tiEnd = periods.getLastTradingDayOfLastPeriod();
            	}
    		return new TaskInstanceInfo(ti, tiStart, tiEnd);
    	  } else {
    		  // Attribution and risk model instances always load the full requested window,
    		  // whatever dates the run itself covered.
    		  return new TaskInstanceInfo(ti, periods.getPreviousTradingDayOfFirstPeriod(), periods.getLastTradingDayOfLastPeriod());    		  
    	   }
      }
        
        /**
         * Collects risk model machine tasks for the requested trading calendar element and takes
         * each one's latest succeeded instance. Unlike the portfolio search, no calendar, currency
         * or period check is applied before mapping.
         */
        private void findMatchingRMMTaskResults(TSParameters tsParams) {
            IDataController dc = context.getController();
            
            Set<Task> tasks = dc.getTaskHeaders(tsParams.getTradingDayElementId(), TaskType.RISK_MODEL_MACHINE, false);
            List<TaskInstance> matches = Lists.newArrayListWithExpectedSize(tasks.size());
            
            for (Task task : tasks) {
                // The type is checked again on each header before it is used.
                if (TaskType.RISK_MODEL_MACHINE.equals(task.getType())) {
                    LOG.debug("Potential task match: " + task);
                    addMostRecentTask(dc, task, matches);
                }
            }

            // The emptiness check only avoids the log line; mapping an empty list would do
            // nothing.
            if (!matches.isEmpty()) {
                // Now map the analytics to columns within the task instances.
                LOG.debug(String.format("Found %d matching RMM task(s)",  matches.size()));
                for (TaskInstance ti : matches) {
                    TaskInstanceInfo tii = buildTaskInstanceInfo(ti);
                    addRMMEntityMappings(tii);
                    addRMMSummaryMappings(tii);
                }
            }
        }
    
        /**
         * Loads all data the findMatches calls recorded. The load order is summary columns, entity
         * columns, factor volatilities, then classification schemes.
         */
        public ResultDictionary build() {
            Map<SummaryDoubleAnalytic, Map<LocalDate, Double>> precomputedSummaryResults = Maps.newHashMap();
            Map<Analytic<Map<String, Double>, ?>, Map<LocalDate, Map<String, Double>>> precomputedEntityResults = Maps.newHashMap();
            Map<Analytic<ClassificationScheme, ?>, ClassificationScheme> precomputedClassificationSchemes = Maps.newHashMap();
            
            // Without periods there is no date window to load; the empty dictionary still holds
            // this builder.
            if (periods.getNoOfPeriods() == 0) {
                return new ResultDictionary(precomputedSummaryResults, precomputedEntityResults, 
                        precomputedClassificationSchemes, this);
            }
            
            LOG.debug("Load summary data");
            IDataController dc = context.getController();
            preloadSummaryData(precomputedSummaryResults, dc);
            
            // load period entity data
            LOG.debug("Load entity data");
            preloadPeriodEntityData(precomputedEntityResults, dc);
            // load and hold factor volatility data in precomputedEntityResults as Map types, not Doubles
            preloadFactorVolData(precomputedEntityResults, dc);
            
            LOG.debug("Load scheme");
            // For each scheme, the latest date with a saved scheme is used, so every requested
            // date shares that one scheme; a scheme with no dates, or a null lookup, leaves its
            // analytics uncached.
            for (String schemeName : requestedClassificationSchemes.keySet()) {
                SortedSet<LocalDate> dates = dc.getClassificationSchemeDates(schemeName, null, null);
                if (!dates.isEmpty()) {
                    ClassificationScheme scheme = dc.getClassificationScheme(schemeName, dates.last());

                    if (scheme != null) {
                        for (Analytic<ClassificationScheme, ?> analytic : requestedClassificationSchemes.get(schemeName)) {
                            precomputedClassificationSchemes.put(analytic, scheme);
                        }
                    }
                }
            }
             
            LOG.debug("Done loading RA results");
            return new ResultDictionary(precomputedSummaryResults, precomputedEntityResults, precomputedClassificationSchemes, this);
        }
        
        /**
         * Find all matches from {@code requestedAnalytics} that map to a result in the data controller.
         * 
         * @param requestedAnalytics the set of requested analytics to check
         * @return The builder
         */
        public <H> Builder findMatches(Set<? extends Analytic<?,?>> requestedAnalytics, H perfatt) {
            // Summary analytics are matched by their own string; return-based attribution and
            // factor analytics are matched at entity level, first by their own string and then
            // prefixed with the holder's string and a dot. Other analytic types are ignored. The
            // branches are tried in order and the first match wins.
            for (Analytic<?,?> analytic : requestedAnalytics) {
                if (analytic instanceof SummaryDoubleAnalytic) {
                    addSummaryAnalyticMatch((SummaryDoubleAnalytic) analytic);
                } else if (analytic instanceof ReturnBasedPAAnalytic) {
                    addEntityAnalyticMatch(perfatt.toString(), (ReturnBasedPAAnalytic) analytic);
                } else if (analytic instanceof FactorAnalytic) {
                    addEntityAnalyticMatch(perfatt.toString(), (FactorAnalytic) analytic);
                }
            }
            return this;
        }
        
        public <H> Builder findMatchesAtAssetLevel(Set<? extends Analytic<?,?>> requestedAnalytics, H perfatt) {
            // Return-based attribution analytics are looked up among the entity mappings but
            // recorded as asset-level requests; factor analytics are looked up among the asset
            // mappings. Summary analytics are handled exactly as in findMatches.
            for (Analytic<?,?> analytic : requestedAnalytics) {
                if (analytic instanceof ReturnBasedPAAnalytic) {
                    addAssetEntityAnalyticMatch(perfatt.toString(), (ReturnBasedPAAnalytic) analytic);
                } else if (analytic instanceof FactorAnalytic) {
                    addAssetAnalyticMatch(perfatt.toString(), (FactorAnalytic) analytic);
                } else if (analytic instanceof SummaryDoubleAnalytic) {
                	addSummaryAnalyticMatch((SummaryDoubleAnalytic) analytic);
                }
            }
            return this;
        }

        /**
         * Find all {@link SummaryDoubleAnalytic} objects from {@code requestedAnalytics} that map to a
         * result in the data controller.
         * 
         * @param requestedAnalytics the set of requested analytics to check
         * @return The builder
         */
        public Builder findMatches(Set<? extends Analytic<?,?>> requestedAnalytics) {
            // Only summary analytics are considered; all others in the set are ignored.
            for (Analytic<?,?> analytic : requestedAnalytics) {
                if (analytic instanceof SummaryDoubleAnalytic) {
                    addSummaryAnalyticMatch((SummaryDoubleAnalytic) analytic);
                }
            }
            return this;
        }
        
        public Builder findMatches(Set<? extends Analytic<?,?>> requestedAnalytics, RiskDecompositionHolder decomp) {
            // Factor analytics are qualified by the risk decomposition holder's string;
            // return-based attribution analytics are not handled by this variant.
            for (Analytic<?,?> analytic : requestedAnalytics) {
                if (analytic instanceof SummaryDoubleAnalytic) {
                    addSummaryAnalyticMatch((SummaryDoubleAnalytic) analytic);
                } else if (analytic instanceof FactorAnalytic) {
                    addEntityAnalyticMatch(decomp.toString(), (FactorAnalytic) analytic);
                }
            }
            return this;
        }
        
        /*
         * From a group of matches for the same information, pick the most suitable task instance:
         * the most recent one covering all periods, otherwise the one covering the most days.
         */
        private Pair<TaskInstanceInfo, String> pickPreferedTaskInstance(Analytic<?,?> analytic, 
                                                                Collection<Pair<TaskInstanceInfo, String>> matches) {
            // Callers only call this after the multimap has the key, so matches is never empty,
            // which the fallback needs because it starts from the first element. The debug log
            // reads the chosen pair, so a null result is not expected here.
            Pair<TaskInstanceInfo, String> match = pickMostRecentCompleteCoverageTaskInstance(analytic, matches);
            if (match == null) {
                match = pickMostCoverageTaskInstance(analytic, matches);
            }
            if (MATCHING_STRING_DEBUG != null && analytic.toString().startsWith(MATCHING_STRING_DEBUG)) {
            	LOG.debug(String.format("pick task instance %s for %s", match.getFirst().getTaskInstance(), analytic));
            }
            return match;
        }
    
        /**
         * Walks every candidate and keeps the latest-finishing one whose run dates enclose the
         * whole requested window. On a time axis: A finishes at 10 and covers, B at 12 but only
         * partly covers, C at 11 and covers; A is taken, B is checked but rejected, C replaces A,
         * giving C. Once a best exists, candidates with no finish time are skipped. A covering
         * candidate without a finish time can be replaced by any later covering one.
         */
        private Pair<TaskInstanceInfo, String> pickMostRecentCompleteCoverageTaskInstance(
                Analytic<?, ?> analytic, Collection<Pair<TaskInstanceInfo, String>> matches) {
            Pair<TaskInstanceInfo, String> match = null;
            DateTime matchingTaskFinshTime = null;
            for (Pair<TaskInstanceInfo, String> m : matches) {
                TaskInstance ti = m.getFirst().getTaskInstance();
                DateTime t = ti.getFinishDateTime();
                // Skips candidates that cannot finish after the current best; before any best is
                // found, every candidate is checked.
                if ( matchingTaskFinshTime != null && 
                        (t == null || !t.isAfter(matchingTaskFinshTime)) ) {
                    continue;
                }
                // Coverage is tested on the task instance's own run dates, not on the narrowed
                // range stored in TaskInstanceInfo.
                if (overlappingEntirePeriods(ti, periods)) {
                    match = m;
                    matchingTaskFinshTime = t;
                }
            }
            return match;
        }
        
        /**
         * Fallback when no candidate covers the whole window: takes the candidate whose stored
         * range spans the most days, replacing only on a strictly larger count, so ties keep the
         * earlier candidate in the multimap's unspecified order. On a day axis, [10,50] spans 40
         * days and beats [0,30] at 30; the switch is logged because the winner starts later and is
         * not a superset. Non-risk-analysis candidates all store the requested window, so among
         * them the first one stays.
         */
        private Pair<TaskInstanceInfo, String> pickMostCoverageTaskInstance(
                Analytic<?, ?> analytic, Collection<Pair<TaskInstanceInfo, String>> matches) {
            Pair<TaskInstanceInfo, String> match = matches.iterator().next();
            for (Pair<TaskInstanceInfo, String> m : matches) {
                if (Days.daysBetween(m.getFirst().getStartDate(), m.getFirst().getEndDate())
                        .isGreaterThan(Days.daysBetween(match.getFirst().getStartDate(), 
                                match.getFirst().getEndDate()) )) {
                    if (m.getFirst().getStartDate().isAfter(match.getFirst().getStartDate())) {
                        LOG.debug(String.format("Using task instance %s instead of %s for %s because it covers more days but it's not a superset: [%s,%s] vs [%s,%s]",
                                m.getFirst().getTaskInstance().getName(), 
                                match.getFirst().getTaskInstance().getName(), 
                                analytic,
                                m.getFirst().getStartDate(), m.getFirst().getEndDate(),
                                match.getFirst().getStartDate(), match.getFirst().getEndDate()));
                    } else if (m.getFirst().getEndDate().isBefore(match.getFirst().getEndDate())) {
                        LOG.debug(String.format("Using task instance %s instead of %s for %s because it covers more days but it's not a superset: [%s,%s] vs [%s,%s]",
                                m.getFirst().getTaskInstance().getName(), 
                                match.getFirst().getTaskInstance().getName(), 
                                analytic,
                                m.getFirst().getStartDate(), m.getFirst().getEndDate(),
                                match.getFirst().getStartDate(), match.getFirst().getEndDate()));
                    }
                    match = m;
                }
            }
            return match;
        }
        
        /**
         * Active only when the debug property is set and the analytic string starts with its
         * value. It lists the candidate keys up to the first one equal to the plain or
         * qualifier-prefixed analytic string, then logs whether a match was found.
         */
        private void debugAnalyticMatch(String analyticString, String qualifier, Set<String> mappingKeys) {
            if (MATCHING_STRING_DEBUG == null) {
                return;
            }
            
            StringBuilder sb = new StringBuilder();
            String qualifierPrefix = qualifier != null?(qualifier+"."):"";
            if (analyticString.startsWith(MATCHING_STRING_DEBUG)) {
                boolean isFound = false;
                for (String k : mappingKeys) {
                    sb.append("---").append(k).append("\n");
                    if (k.equals(analyticString) || k.equals(qualifierPrefix+analyticString)) {
                        isFound = true;
                        break;
                    }
                }
                if (isFound) {
                    sb.append("---Found Matching Analytics---");
                } else {
                    sb.append("---No Matching for Analytics---");
                }
                sb.append(qualifierPrefix+analyticString).append("\n");
                LOG.debug(sb.toString());
            }
        }
        
        /**
         * Debug output is produced before the factor group name is masked, so it shows the
         * unmasked string.
         */
        private void addSummaryAnalyticMatch(SummaryDoubleAnalytic analytic) {
            String analyticString = analytic.toString();
            if (MATCHING_STRING_DEBUG != null) {
                debugAnalyticMatch(analyticString, null, summaryResults.keySet());
            }
            // A factor group return analytic carries its group name, while the registered key
            // holds '?' in its place; masking makes one key serve every group. For example,
            // factor-group-return('M',portfolio-as-currency('P'),'Energy') becomes
            // factor-group-return('M',portfolio-as-currency('P'),?).
            if (analytic instanceof FactorGroupReturnAnalytic) {
                analyticString = getMaskedFactorGroupReturnAnalyticString((FactorGroupReturnAnalytic) analytic);
            }
            if (summaryResults.containsKey(analyticString)) {
                Pair<TaskInstanceInfo, String> match = pickPreferedTaskInstance(analytic, summaryResults.get(analyticString));
                TaskInstanceInfo taskInfo = match.getFirst();
                // The registered column name contains %s, which receives the group name: "Factor
                // Group Returns(M.%s)" becomes "Factor Group Returns(M.Energy)".
                if (analytic instanceof FactorGroupReturnAnalytic) {
                    String matchColumn = match.getSecond();
                    matchColumn = String.format(matchColumn, ((FactorGroupReturnAnalytic) analytic).getFactorGroupName());
                    match = new Pair<>(taskInfo, matchColumn);
                }
                // A new multimap is created the first time a task instance is chosen, so all
                // columns from that instance are grouped under one entry.
                if (!requestedSummaryResults.containsKey(taskInfo)) {
                    requestedSummaryResults.put(taskInfo, HashMultimap.<String, SummaryDoubleAnalytic>create());
                }
                // Summary columns are stored upper-cased, and that upper-case name is what
                // preloadSummaryData passes to the data controller.
                requestedSummaryResults.get(taskInfo).put(match.getSecond().toUpperCase(), analytic);
                LOG.debug(String.format(FOUND_MATCH_IN_TASK, analytic, match.getSecond(), taskInfo.taskInst.getName()));
            }
        }
        
        /**
         * Replaces every occurrence of the group name wrapped in single quotes with ?, turning the
         * analytic string into the key form registered by addRASummaryMappings.
         */
        private String getMaskedFactorGroupReturnAnalyticString(FactorGroupReturnAnalytic analytic) {
            String indGroupString = "'" + analytic.getFactorGroupName() + "'";
            return analytic.toString().replace(indGroupString, "?");
        }
    
        /**
         * Tries the plain analytic string first, then the qualifier, a dot and the string;
         * mappings built as decomposition.analytic are reached either way. If neither is found,
         * the factor volatility table is checked with the plain string, and a hit there records
         * the model name instead of a task column.
         */
        private void addEntityAnalyticMatch(String qualifier, Analytic<Map<String, Double>, ?> analytic) {
            String key;
            if (MATCHING_STRING_DEBUG != null) {
                debugAnalyticMatch(analytic.toString(), qualifier, entityResults.keySet());
            }
            if (entityResults.containsKey(analytic.toString())) {
                key = analytic.toString();
            } else if (entityResults.containsKey(qualifier + "." + analytic)) {
                key = qualifier + "." + analytic;
            } else {
                if (factorVolResults.containsKey(analytic.toString())) {
                    // look for factor volatilities - these are mapped to a model name
                	// unlike all the other RA analytics
                	String modelName = factorVolResults.get(analytic.toString());
                	LOG.debug(String.format(FOUND_MATCH_IN_DB, analytic, modelName));
                	requestedFactorVols.put(modelName, analytic);
                }
                return;
            }
            
            Pair<TaskInstanceInfo, String> match = pickPreferedTaskInstance(analytic, entityResults.get(key));
            TaskInstanceInfo taskInfo = match.getFirst();
            if (!requestedEntityResults.containsKey(taskInfo)) {
                requestedEntityResults.put(taskInfo, HashMultimap.<String, Analytic<Map<String, Double>, ?>>create());
            }
            // Entity columns are stored upper-cased, like summary columns, before being fetched.
            requestedEntityResults.get(taskInfo).put(match.getSecond().toUpperCase(), analytic);
            LOG.debug(String.format(FOUND_MATCH_IN_TASK, key, match.getSecond(), taskInfo.getTaskInstance().getName()));
        }
        
        /**
         * Same two-step key lookup in the entity mappings, but the match is recorded as an
         * asset-level request with the column name kept in its original case, and there is no
         * factor volatility fallback.
         */
        private void addAssetEntityAnalyticMatch(String qualifier, Analytic<Map<String, Double>, ?> analytic) {
            String key;
            if (MATCHING_STRING_DEBUG != null) {
                debugAnalyticMatch(analytic.toString(), qualifier, entityResults.keySet());
            }
            if (entityResults.containsKey(analytic.toString())) {
                key = analytic.toString();
            } else if (entityResults.containsKey(qualifier + "." + analytic)) {
                key = qualifier + "." + analytic;
            } else {
                return;
            }
            
            // An unmatched analytic returns above, so the collection passed here is never empty.
            Pair<TaskInstanceInfo, String> match = pickPreferedTaskInstance(analytic, entityResults.get(key));
            TaskInstanceInfo taskInfo = match.getFirst();
            
            if (!requestedAssetResults.containsKey(taskInfo)) {
            	requestedAssetResults.put(taskInfo, HashMultimap.<String, Analytic<Map<String, Double>, ?>>create());
            }
            
            requestedAssetResults.get(taskInfo).put(match.getSecond(), analytic);
            LOG.debug(String.format(FOUND_MATCH_IN_TASK, key, match.getSecond(), taskInfo.getTaskInstance().getName()));
        }
        
        /**
         * Looks up factor analytics among the asset mappings registered for factor-based
         * attribution, whose keys are the decomposition string, a dot and the analytic string.
         */
        private void addAssetAnalyticMatch(String qualifier, Analytic<Map<String, Double>, ?> analytic) {
            String key;
            if (MATCHING_STRING_DEBUG != null) {
                debugAnalyticMatch(analytic.toString(), qualifier, assetResults.keySet());
            }
            if (assetResults.containsKey(analytic.toString())) {
                key = analytic.toString();
            } else if (assetResults.containsKey(qualifier + "." + analytic)) {
                key = qualifier + "." + analytic;
            } else {
                return;
            }
            
            Pair<TaskInstanceInfo, String> match = pickPreferedTaskInstance(analytic, assetResults.get(key));
            TaskInstanceInfo taskInfo = match.getFirst();
            
            if (!requestedAssetResults.containsKey(taskInfo)) {
                // match.getFirst() is the same object as taskInfo, so this creates the entry under
                // the key used on the next line.
                requestedAssetResults.put(match.getFirst(), HashMultimap.<String, Analytic<Map<String, Double>, ?>>create());
            }
            
            requestedAssetResults.get(taskInfo).put(match.getSecond(), analytic);
            LOG.debug(String.format(FOUND_MATCH_IN_TASK, key, match.getSecond(), taskInfo.getTaskInstance().getName()));
        }        
        
    
        /**
         * Classification scheme analytics are keyed by the holder's string, a dot and the analytic
         * string when a holder is given, otherwise by the analytic string alone. The debug call
         * always uses the unqualified string. A hit records the scheme name so build can load it.
         */
        public <T> Builder findMatches(Analytic<ClassificationScheme, T> analytic, T holder) {
            String key = holder == null ? analytic.toString() : holder.toString() + "." + analytic.toString();
            if (MATCHING_STRING_DEBUG != null) {
                debugAnalyticMatch(analytic.toString(), null, schemeResults.keySet());
            }            
            if (schemeResults.containsKey(key)) {
                String schemeName = schemeResults.get(key);
                requestedClassificationSchemes.put(schemeName, analytic);
                LOG.debug(String.format(FOUND_MATCH_IN_DB, key, schemeName));
            }
            
            return this;
        }
        
        /**
         * Adds the task's latest instance only if it succeeded and its significant parameters
         * equal those of the task definition, so results produced under other settings are not
         * reused. On a match, parameters present on the task but missing from the instance are
         * copied into the instance, which later get calls rely on. The table of significant
         * parameters is rebuilt on every call.
         */
        private static void addMostRecentTask(IDataController dc, Task task, List<TaskInstance> instances) {
        	Map<TaskType, List<String>> supportedTaskTypes = Maps.newHashMapWithExpectedSize(3);
        	
        	// Parameters that must agree between a risk analysis task and its instance;
        	// factor-based attribution uses this list plus two classification parameters.
        	List<String> raTaskParamList = Lists.newArrayList(new String[]{MAIN_FACTOR_CLASSIFICATION_ID,PORTFOLIO_ID,BASE_CURRENCY,
        			PRICE_ID,FRM_ID,BENCHMARK_ID,RETURN_ID,START_DATE,TRADING_DAY_ELEMENT_TYPE,TRADING_DAY_ELEMENT_ID});
        	
        	supportedTaskTypes.put(TaskType.RISK_ANALYSIS, raTaskParamList);
        	
        	// Risk model machine parameters are listed by literal name; none of them are among the
        	// constants above except riskModelName.
        	supportedTaskTypes.put(
                    TaskType.RISK_MODEL_MACHINE,
                    Lists.newArrayList(new String[] { "factorCorrelationsHalfLifeDays", "riskModelName",
                            "factorVolatilityReturnHistoryMaxDays", "factorVolatilityHalfLifeDays",
                            "factorVolatilityReturnHistoryMinDays", "specificRiskReturnHistoryMinDays",
                            "factorCorrelationsReturnHistoryMinDays", "specificRiskHalfLifeDays",
                            "specificRiskReturnHistoryMaxDays", "factorCorrelationsReturnHistoryMaxDays",
                            "teltavoStyleFactors", "baseRiskModelName", "riskModelType" }));

        	supportedTaskTypes.put(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS,
        			Lists.newArrayList(new String[]{PORTFOLIO_ID,BASE_CURRENCY, PRICE_ID, BENCHMARK_ID,RETURN_ID,START_DATE, TRADING_DAY_ELEMENT_TYPE,
        			TRADING_DAY_ELEMENT_ID, MAIN_ASSET_CLASSIFICATION_ID, NESTING_LEVELS, SEPARATE_LONG_SHORT, MULTICURRENCY}));

        	// A copy, so adding the two factor classification keys leaves the risk analysis list
        	// unchanged.
        	List<String> factorPAParamList = Lists.newArrayList(raTaskParamList);
        	factorPAParamList.add(FACTOR_CLASSIFICATION_TYPE);
        	factorPAParamList.add(FACTOR_CLASSIFICATION_LEVEL);
        	
        	supportedTaskTypes.put(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR, factorPAParamList);
        	
        	// Task types without an entry here are ignored and add nothing.
        	if (supportedTaskTypes.containsKey(task.getType())) {
        		List<String> significantTaskKeys = supportedTaskTypes.get(task.getType());
        		TaskInstance ti = dc.getLatest(task);
        		LOG.debug("latest task instance is: " + ti);
        		// A missing instance, or one in any status other than succeeded, is skipped
        		// without logging a difference.
        		if ((ti != null) && TaskInstanceStatus.SUCCEEDED.equals(ti.getStatus())) {
        			Task fullTask = dc.getTask(task);
        			
        			LOG.debug("Full task info: " + fullTask);
        			
        			// only compare the relevant task parameters
        			Map<String, Collection<String>> restrictedTaskData = Maps.newHashMap(fullTask.getAll().asMap());
        			// retainAll on the key set removes the other entries from the copied map; the
        			// task's own data is not changed.
        			restrictedTaskData.keySet().retainAll(significantTaskKeys);
        			Map<String, Collection<String>> restrictedTaskInstanceData = Maps.newHashMap(ti.getAll().asMap());
        			restrictedTaskInstanceData.keySet().retainAll(significantTaskKeys);	
        			
        			// The restricted maps must be equal, so a significant parameter present on
        			// only one side also excludes the instance. For example, an instance run with
        			// a different benchmarkName is excluded and its differences are logged.
        			if (restrictedTaskInstanceData.equals(restrictedTaskData)) {
            			// Re-add any task key that is missing from the task instance
        				
        				Set<String> newKeys = Sets.newHashSet(fullTask.getKeyNames());
        				// Only keys the instance lacks are copied; values the instance already has
        				// are kept.
        				newKeys.removeAll(ti.getKeyNames());
        				for (String key : newKeys) {
        					ti.putList(key, fullTask.getList(key));
        				}
        				instances.add(ti);
        			} else {
        				reportTaskDifferences(fullTask, restrictedTaskInstanceData,
        						restrictedTaskData);
        			}
        			
        		}
        	}
        }

        /**
         * Logs a warning for the excluded task, then one line for each instance parameter whose
         * value differs from the task's; parameters present only on the task are not listed.
         */
        private static void reportTaskDifferences(Task fullTask, Map<String, Collection<String>> restrictedTaskInstanceData,
        		Map<String, Collection<String>> restrictedTaskData) {
        	LOG.warn("Excluding " + fullTask.getType() + " task instance because of mismatch with its task data: " + fullTask.getName());
        	
        	for (Map.Entry<String, Collection<String>> entry : restrictedTaskInstanceData.entrySet()) {
        		Collection<String> tiVal = entry.getValue();
        		Collection<String> taskVal = restrictedTaskData.get(entry.getKey());
        		if ((tiVal == null && taskVal != null) || !tiVal.equals(taskVal)) {
        			LOG.warn(String.format("Differing parameter: %s; task has '%s'; instance has '%s'", entry.getKey(), taskVal, tiVal));
        		}
        	}
        }
        
        /**
         * True when the run dates and the requested window overlap inclusively and the sampling
         * frequencies match by name, with a missing task frequency read as daily. On a day axis, a
         * run from 1 to 50 overlaps a window from 50 to 90 because the end is not before 50; a run
         * from 1 to 49 does not.
         */
        private static boolean overlappingPeriods(TaskInstance ti, TimeSeriesPeriodData periods) {
            LocalDate tiStart = new LocalDate(ti.get(START_DATE));
            LocalDate tiEnd = getRAEndDate(ti);
            Frequency frequency = periods.getPeriodType();
            String taskFrequency = ti.get(FREQUENCY);
            if (taskFrequency == null) {
                taskFrequency = Frequency.DAILY.toString();
            }
            
            // Without an end date no overlap can be judged, so the instance is rejected.
            if (tiEnd == null) {
                LOG.error("Can't determine end date for task instance: " + ti);
                return false;
            }
            
            boolean  match = (!tiStart.isAfter(periods.getLastTradingDayOfLastPeriod()) &&
                             !tiEnd.isBefore(periods.getPreviousTradingDayOfFirstPeriod()) &&
                            frequency.toString().equals(taskFrequency));
            
            if (!match) {
                LOG.debug(String.format(
                        "Task period [%s], [%s] (%s) does not overlap requested period [%s], [%s] (%s)",
                        tiStart, tiEnd, taskFrequency,
                        periods.getPreviousTradingDayOfFirstPeriod(), periods.getLastTradingDayOfLastPeriod(),
                        frequency.toString()));
            }
            
            return match;
        }
        
        /*
         * This detailed matching checks if the task covered the requested period.
         */
        private static boolean overlappingEntirePeriods(TaskInstance ti, TimeSeriesPeriodData periods) {
            // True only when the run starts on or before the window start and ends on or after the
            // window end. A run from 10 to 100 encloses a window from 20 to 90; a run from 25 to
            // 100 does not.
            LocalDate tiStart = new LocalDate(ti.get(START_DATE));
            LocalDate tiEnd = getRAEndDate(ti);
            
            if (tiStart == null || tiEnd == null) {
                return false;
            }
            
            LocalDate fisrtRequestedDate = periods.getPreviousTradingDayOfFirstPeriod();
            LocalDate lastRequestedDate = periods.getLastTradingDayOfLastPeriod();
            
            boolean startMatch = tiStart.isBefore(fisrtRequestedDate) || tiStart.equals(fisrtRequestedDate);
            boolean endMatch = tiEnd.isAfter(lastRequestedDate) || tiEnd.equals(lastRequestedDate); 
            
            return startMatch && endMatch;
        }
        
        /**
         * When the mostRecentDate parameter reads true (Boolean.valueOf ignores case and treats
         * null as false) and a latest saved day exists, that day is the end; otherwise the endDate
         * parameter is used. If neither gives a date, null is returned.
         */
        private static LocalDate getRAEndDate(TaskInstance ti) {
        	LocalDate tiEnd = null;
            if (Boolean.valueOf(ti.get(MOST_RECENT_DATE)) && ti.get(LATESTDAYWITHSAVEDRESULTS)!=null) {
                tiEnd = new LocalDate(ti.get(LATESTDAYWITHSAVEDRESULTS));
            } else if (ti.get(END_DATE) != null) {
                tiEnd = new LocalDate(ti.get(END_DATE));
            }
            return tiEnd;
        }
        
        /**
         * Compares the request's base currency with the instance's by equals, so an instance with
         * no base currency parameter does not match.
         */
        private static boolean matchesBaseCurrency(TaskInstance ti, TimeSeriesContext context) {
            boolean match = context.getBaseCurrencyName().equals(ti.get(BASE_CURRENCY));
            if (!match) {
                LOG.debug(String.format(
                        "Task base currency [%s] did not match request [%s]",
                        ti.get(Builder.BASE_CURRENCY), context.getBaseCurrencyName()));
            }
            return match;
        }
        
        /**
         * Both the trading day element id and its type, as a string, must equal the request's;
         * either one missing on the instance fails the check.
         */
        private static boolean matchesTradingCalendar(TaskInstance ti, TSParameters tsParams) {
            boolean match = tsParams.getTradingDayElementId().equals(ti.get(TRADING_DAY_ELEMENT_ID)) &&
                            tsParams.getTradingDayElementType().toString().equals(ti.get(TRADING_DAY_ELEMENT_TYPE));
            
            if (!match) {
                LOG.debug(String.format(
                        "Task trading calendar [%s], [%s] doest not match request [%s], [%s]",
                        ti.get(TRADING_DAY_ELEMENT_ID), ti.get(TRADING_DAY_ELEMENT_TYPE),
                        tsParams.getTradingDayElementId(), tsParams.getTradingDayElementType()));
            }
            
            return match;
        }
        
        /**
         * Registers the expression string each risk analysis summary column answers. With
         * portfolio P, model M and benchmark B the active holding is
         * asset-activeholdings(portfolio-as-currency('P'),asset-scaling(attribute(B),total-value(attribute(B))
         * / portfolio-refval('P'))). Each expression must print exactly as the analytic does.
         */
        private void addRASummaryMappings(TaskInstanceInfo tii) {
            TaskInstance ti = tii.getTaskInstance();
            
            String frm = ti.get(FRM_ID);
            String folio = ti.get(PORTFOLIO_ID);
            String benchmark = ti.get(BENCHMARK_ID);
            String portRef = String.format(PORTFOLIO_REF_VAL, folio);
            String scaledBmk = String.format(SCALED_BENCHMARK, benchmark, portRef);
            String folioAnalyticStr = String.format(PORTFOLIO_HOLDING, folio);
            String activeFolio = String.format("asset-activeholdings(portfolio-as-currency('%1$s'),%2$s)", folio, scaledBmk);
            
            // Portfolio Risk Summary Mappings
            addSummaryMapping(String.format("specific-variance('%2$s',portfolio-as-currency('%1$s'))", folio, frm), tii, "Specific Variance");
            // Uses positional arguments: %2$s is the model and %1$s the holding, so the model
            // appears first in the string.
            addSummaryMapping(String.format("specific-variance('%2$s',%1$s)", activeFolio, frm), tii, "Specific Active Variance");
            
            addSummaryMapping(String.format("factor-variance('%2$s',portfolio-as-currency('%1$s'))", folio, frm), tii, "Factor Variance");
            addSummaryMapping(String.format("factor-variance('%2$s',%1$s)", activeFolio, frm), tii, "Factor Active Variance");
            
            addSummaryMapping(String.format("total-variance('%2$s',portfolio-as-currency('%1$s'))", folio, frm), tii, "Total Predicted Variance");
            addSummaryMapping(String.format("total-variance('%2$s',%1$s)", activeFolio, frm), tii, "Active Predicted Variance");
            
            addSummaryMapping(String.format("total-value(portfolio-as-currency('%1$s'))", folio), tii, "Net Value");
            addSummaryMapping(portRef, tii, "Reference Value");

            // Portfolio Performance Summary Mappings
            String pfReturn = String.format("weighted-total-value(portfolio-as-currency('%s'),base-currency-return())", folio);
            addSummaryMapping(pfReturn, tii, "Period Return");

            String activeReturn = String.format("weighted-total-value(%s,base-currency-return())", activeFolio);
            addSummaryMapping(activeReturn, tii, "Active Period Returns");

            addSummaryMapping(String.format("weighted-total-value(%s,base-currency-return())", scaledBmk), tii, "Benchmark Period Returns");

            addSummaryMapping(String.format("weighted-total-value(asset-value-greater-than(portfolio-as-currency('%s'),0.0),base-currency-return())", folio), tii, "Period Long Returns");
            addSummaryMapping(String.format("weighted-total-value(asset-value-less-than(portfolio-as-currency('%s'),0.0),base-currency-return())", folio), tii, "Period Short Returns");
            
            addSummaryMapping(String.format("asset-count(asset-removal(portfolio-as-currency('%s'),base-currency-return()))", folio), tii, "Number of assets without returns");
            
            String factorReturn = String.format("factor-return('%s',portfolio-as-currency('%s'))", frm, folio);
            addSummaryMapping(factorReturn, tii, "Period Factor Returns");
            
            String activeFactorReturn = String.format("factor-return('%s',%s)", frm, activeFolio);
            addSummaryMapping(activeFactorReturn, tii, "Active Period Factor Returns");
            
            // Specific returns are registered as the expression string of total return minus
            // factor return, joined by a minus sign with no spaces.
            addSummaryMapping(String.format("%s-%s",pfReturn, factorReturn), tii, "Period Specific Returns");
            addSummaryMapping(String.format("%s-%s",activeReturn, activeFactorReturn), tii, "Active Period Specific Returns");
            
            addSummaryMapping(String.format("weighted-total-value(asset-value-greater-than(%s,0.0),base-currency-return())", activeFolio), tii, "Period Overweight Returns");
            addSummaryMapping(String.format("weighted-total-value(asset-value-less-than(%s,0.0),base-currency-return())", activeFolio), tii, "Period Underweight Returns");
            
            // Factor Group Summary Mappings            
            // The '?' stands for the factor group name; the actual column name is the summaryName
            // formatted with that name when the analytic is matched
            String factorGroupReturn = String.format("factor-group-return('%s',portfolio-as-currency('%s'),?)", frm, folio);
            addSummaryMapping(factorGroupReturn, tii, "Factor Group Returns(" + frm + ".%s)");

            String activeFactorGroupReturn = String.format("factor-group-return('%s',%s,?)", frm, activeFolio);
            addSummaryMapping(activeFactorGroupReturn, tii, "Active " + "Factor Group Returns(" + frm + ".%s)");
            
            // Beta Summary Mappings
            String market = ti.get(MARKET_PORTFOLIO_ID);
            // Without a market portfolio parameter the benchmark serves as the market for
            // predicted beta.
            if (market == null) {
                market = benchmark;
            }
            // The positional arguments put the portfolio first, then the model and market inside
            // the beta, and the reference value as the divisor.
            String folioPredBeta = String.format("weighted-total-value(composite-asset-resolver(portfolio-as-currency('%1$s')),asset-predictedbeta('%3$s',attribute(%4$s))) / %2$s", folio, portRef, frm, market);
            addSummaryMapping(folioPredBeta, tii, "Predicted Beta"); 
            
            // Argument order differs from the line above: %4$s is the reference value divisor,
            // while %2$s and %3$s are the model and market.
            String folioActivePredBeta = String.format("weighted-total-value(composite-asset-resolver(%1$s),asset-predictedbeta('%2$s',attribute(%3$s))) / %4$s", activeFolio, frm, market, portRef);
            addSummaryMapping(folioActivePredBeta, tii, "Active Predicted Beta");
            
            addSummaryMapping(String.format("total-variance('%s',%s)",frm, scaledBmk), tii, "Benchmark Predicted Variance");

            // Number of assets Summary Mappings
            String longCount = String.format("long-asset-count(portfolio-as-currency('%1$s'))", folio);
            String shortCount = String.format("short-asset-count(portfolio-as-currency('%1$s'))", folio);
            // The total is registered as the sum expression with spaces around the plus sign,
            // matching how such a sum is printed.
            String totalCount = String.format("%s + %s", longCount, shortCount);
            addSummaryMapping(longCount, tii, "Long Names");
            addSummaryMapping(shortCount, tii, "Short Names");
            addSummaryMapping(totalCount, tii, "Total Names");
            
            // Holdings Data Summary Mappings
            String cashString = "total-value(asset-symbol-filter(%s,CSH_[A-Z]+__))";
            // The cash filter keeps assets whose symbols fit the CSH_ pattern; the string is
            // inserted verbatim into the key.
            addSummaryMapping(String.format(cashString, folioAnalyticStr), tii, "Cash Value $");
            addSummaryMapping(String.format("long-value(%s)", folioAnalyticStr), tii, "Long Value");
            addSummaryMapping(String.format("short-value(%s)", folioAnalyticStr), tii, "Short Value");
            
            AnalyticsUtils.getPortfolioTotalAssets(portfolioId);
        }
        
        private void addRMMSummaryMappings(TaskInstanceInfo tii) {            
            // The key is the R-squared catalog name followed by the model's instance name in
            // parentheses, unquoted.
            String rsquaredAnalyticString = SummaryRsquareAnalytic.CATALOG_ITEM.getName()+ '(' + tii.getTaskInstance().getName() + ')';
            addSummaryMapping(rsquaredAnalyticString, tii, "Adj R-squared");
        }
        
        /**
         * Registers risk model entity columns under catalog name(model) keys. Factor volatility is
         * not read from a task column; it is mapped to the model name and later derived from the
         * stored factor variances.
         */
        private void addRMMEntityMappings(TaskInstanceInfo tii) {
            String modelName = tii.getTaskInstance().getName();            
            // mapping Entity Analytics for RMM
            
            String tstatAnalyticStr = RiskFactorTstatAnalytic.CATALOG_ITEM.getName() + '(' + modelName + ')';
            addEntityMapping(tstatAnalyticStr, tii, "t-statistic");
            
            String factAnalyticStr = RiskFactorReturnAnalytic.CATALOG_ITEM.getName() + '(' + modelName + ')';
            addEntityMapping(factAnalyticStr, tii, "Return");
            
            String vifAnalyticStr = RiskFactorVIFAnalytic.CATALOG_ITEM.getName() + '(' + modelName + ')';
            addEntityMapping(vifAnalyticStr, tii, "VIF");
                                    
            // This key quotes the model name, unlike the three keys above, and must match the
            // volatility analytic's printed form.
            String fvarAnalyticStr = RiskFactorVolatilityAnalytic.CATALOG_ITEM.getName() + "('" + modelName + "')";
            addFactorVolatilityMapping(fvarAnalyticStr, modelName);
        }
        
        /**
         * Registers the risk analysis entity columns under decomposition-prefixed keys and, when
         * present, the merged factor scheme. Both the scheme and the risk model must be set,
         * otherwise nothing is registered.
         */
        private void addRAEntityMappings(TaskInstanceInfo tii) {
            TaskInstance ti = tii.getTaskInstance();

            String folioId = ti.get(PORTFOLIO_ID);
            String benchmark = ti.get(BENCHMARK_ID);
            String portRef = String.format(PORTFOLIO_REF_VAL, folioId);
            String activeFolio =  String.format("asset-activeholdings(portfolio-as-currency('%1$s'),asset-scaling(attribute(%2$s),total-value(attribute(%2$s)) / %3$s))", folioId, benchmark, portRef);
            String folio = String.format(PORTFOLIO_HOLDING, folioId);
            
            String frm = ti.get(FRM_ID);

            String scheme = ti.get(MAIN_FACTOR_CLASSIFICATION_ID);

        	if (scheme == null || frm == null) {
        		return;
        	} else if (scheme.equals(frm + ".Common Factors")) {
        		scheme = "default-common-factors-classification-scheme('" + frm + "')";        	
        	} else {
        		scheme = String.format("classificationScheme(%s)", scheme);        		
        	}

        	// The nulls are formatted as the text "null". With model M and scheme S this gives
        	// decomp('M', classificationScheme(S), null, null, false).
        	String decomp = String.format("decomp('%s', %s, %s, %s, %s)", frm, scheme, null, null, Boolean.FALSE.toString());
            
            // Mapping RiskEntity Analytics
            

            /* Risk Entity Risk Summary Mappings */            
            	addEntityMapping(String.format("%2$s.factor-exposure(%1$s)", folio, decomp), tii, "Factor Exposures");
            	addEntityMapping(String.format("%2$s.factor-exposure(%1$s)", activeFolio, decomp), tii, "Active Factor Exposures");

            /*  Risk Entity Risk Decomposition Mappings */
            	addEntityMapping(String.format("%2$s.factor-risk-decomposition(%1$s,false)", folio, decomp), tii, "Factor Variance Decomposition");
            	addEntityMapping(String.format("%2$s.factor-risk-decomposition(%1$s,false)", activeFolio, decomp), tii, "Active Factor Variance Decomposition");
            	addEntityMapping(String.format("%2$s.factor-risk-decomposition(%1$s,true)", folio, decomp), tii, "Cov Distributed Factor Variance Decomposition");
            	addEntityMapping(String.format("%2$s.factor-risk-decomposition(%1$s,true)", activeFolio, decomp), tii, "Cov Distributed Active Factor Variance Decomposition");

            // add scheme mapping, if mergedFactorClassificationSchemeName exist
            	
            	String mergedScheme = ti.get("mergedFactorClassificationSchemeName");
            	// A merged factor scheme is mapped under the decomposition's scheme analytic so
            	// findMatches for classification analytics can load it.
            	if (mergedScheme != null) {
            		addSchemeMapping(String.format("%1$s.risk-decomp-scheme()", decomp), ti, mergedScheme);
            	}
        }

        /**
         * Folds the nesting levels into one classification expression: each level selects from the
         * lookup, and levels are combined from the left, so levels L1, L2 and L3 become
         * Combine(Combine(Select(L1), Select(L2)), Select(L3)). A null name or list, or an empty
         * list, throws through Preconditions; the empty check also ensures combined is set before
         * toString.
         */
        private String buildClassificationAnalyticName(String clsfName, List<String> nestingLevels) {
            Preconditions.checkNotNull(clsfName);
            Preconditions.checkNotNull(nestingLevels);
            Preconditions.checkArgument(!nestingLevels.isEmpty());
            
            ClassificationAnalytic clsfA = new ClassificationLookup(clsfName);
            ClassificationAnalytic combined = null;
            
            // Build a composite classification scheme from multiple nesting levels
            for (String level : nestingLevels) {
                ClassificationAnalytic levelClsf = new SelectClassificationLevel(clsfA, level);
                if (combined == null) {
                    combined = levelClsf;
                } else {
                    combined = new CombineClassifications(combined, levelClsf);
                }
            }
            return combined.toString();
        }
        
        /**
         * Registers return-based attribution entity columns under keys prefixed with a
         * perfatt(...) expression. The classification name, currency-effect flag and at least one
         * nesting level are required; without them nothing is registered.
         */
        private void addPAEntityMappings(TaskInstanceInfo tii) {
            TaskInstance ti = tii.getTaskInstance();
            
            String clsfName = ti.get(MAIN_ASSET_CLASSIFICATION_ID);
            String multiCurrency = ti.get(MULTICURRENCY);
            List<String> nestingLevels = ti.getList(NESTING_LEVELS);
            
            if (clsfName == null || multiCurrency == null || nestingLevels == null || nestingLevels.isEmpty()) {
                return;
            }
            
            // Analytic fields for use in consistent Analytic Strings when mapping entity analytics
            String folioId = ti.get(PORTFOLIO_ID);
            String benchmarkId = ti.get(BENCHMARK_ID);
            String portRef = String.format(PORTFOLIO_REF_VAL, folioId);
            String scaledBmk = String.format(SCALED_BENCHMARK, benchmarkId, portRef);
            String folio = String.format(PORTFOLIO_HOLDING, folioId);
         
            //Insert supplied nesting levels into a classification scheme name, which can be used in perfatt()
            String levelClsfName = buildClassificationAnalyticName(clsfName, nestingLevels);
            // The currency-effect flag is inserted as its raw parameter text, so it must print the
            // same way the attribution analytic prints it.
            String perfatt =  String.format("perfatt(%s, %s)", levelClsfName, multiCurrency);

            //Mapping PerformanceAttributionEntity Analytics

            addEntityMapping(String.format("%1$s.rb-selection-effect(%2$s,%3$s)", perfatt, folio,scaledBmk), tii, "selectionEffect");
            
            
            /* Map each nesting level's allocation effect individually, with the level's label
             * in the column name. */
        
            for (String level : nestingLevels) {
                // Each nesting level gets its own allocation column, named allocationEffect-
                // followed by the level, and its own key ending in that level.
                addEntityMapping(String.format("%1$s.rb-allocation-effect(%2$s,%3$s,%4$s)", perfatt, folio,scaledBmk,level),
                        tii, "allocationEffect-" + level);
            }
            addEntityMapping(String.format("%1$s.rb-interaction-effect(%2$s,%3$s)", perfatt, folio, scaledBmk), tii, "interactionEffect");
            addEntityMapping(String.format("%1$s.rb-portfolio-weight(%2$s)", perfatt, folio), tii, "portfolioWeight");
            addEntityMapping(String.format("%1$s.rb-portfolio-weight(%2$s)", perfatt, scaledBmk), tii, "benchmarkWeight");
            addEntityMapping(String.format("%1$s.rb-portfolio-contribution(%2$s)", perfatt, folio), tii, "portfolioContributions");
            addEntityMapping(String.format("%1$s.rb-portfolio-contribution(%2$s)", perfatt, scaledBmk), tii, "benchmarkContributions");
            addEntityMapping(String.format("%1$s.rb-portfolio-contribution(%2$s)", perfatt, scaledBmk), tii, "benchmarkContributions");
            
            // add mapping to the attribution classification scheme, if present
            String attributionScheme = ti.get(ATTRIBUTION_CLASSIFICATION_ID);
            // The attribution classification scheme is registered only when the instance has one.
            if (attributionScheme != null) {
                addSchemeMapping(String.format("%1$s.attribution-scheme()", perfatt), ti, attributionScheme);
            }
        }
            
        
        /**
         * Registers the expression strings that return-based attribution summary columns answer.
         * The strings are built from smaller pieces so that composite expressions, such as weights
         * of assets beating the benchmark, print exactly as the corresponding analytics do.
         */
        private void addPASummaryMappings(TaskInstanceInfo tii){
            TaskInstance ti = tii.getTaskInstance();
            
            String folioId = ti.get(PORTFOLIO_ID);
            String benchmarkId = ti.get(BENCHMARK_ID);
            
            String portRef = String.format(PORTFOLIO_REF_VAL, folioId);
            String scaledBmk = String.format(SCALED_BENCHMARK, benchmarkId, portRef);

            
            String folio = String.format(PORTFOLIO_HOLDING, folioId);

            // Without a benchmark, the active holding is the portfolio holding itself.
            String activeHolding = (benchmarkId == null) ? folio : String.format("asset-activeholdings(%s,%s)", folio, scaledBmk);

            String folioWeight = String.format("asset-scaling(%s,%s)", folio, portRef);

            String folioNameCount = String.format(ASSET_COUNT, folio);
            String bmNameCount = String.format(ASSET_COUNT, scaledBmk);
            
            String bhCurrencyReturn = String.format("weighted-total-value(%s,%s)", scaledBmk, ASSET_BASE_CURRENCY_RETURN);
            
            // Per-asset return contribution written as the holding times the base currency return,
            // with spaces around the operator.
            String pfAssetReturn = String.format("%s * %s", folio, ASSET_BASE_CURRENCY_RETURN);
            // Assets whose contribution exceeds the benchmark's total return; the negative form
            // below keeps those below it.
            String positiveContribution = String.format("asset-value-greater-than(%s,%s)", pfAssetReturn, bhCurrencyReturn);

            String negativeContribution = String.format("asset-value-less-than(%s,%s)", pfAssetReturn, bhCurrencyReturn);
                        
            String positiveWeight = String.format("total-value(asset-retention(%s,%s))", folioWeight, positiveContribution);

            String negativeWeight = String.format("total-value(asset-retention(%s,%s))", folioWeight, negativeContribution);
            
            String positiveAssetContCount = String.format(ASSET_COUNT, positiveContribution);
            
            String negativeAssetContCount = String.format(ASSET_COUNT, negativeContribution);

            String activeAssetReturn = String.format("%s * %s", activeHolding , ASSET_BASE_CURRENCY_RETURN);
            
            // Active contributions above zero mark out-performers and those below zero mark
            // under-performers; their weights and counts are registered further down.
            String positiveActiveAssetReturns = String.format("asset-value-greater-than(%s,0.0)", activeAssetReturn );

            String negativeActiveAssetReturns = String.format("asset-value-less-than(%s,0.0)", activeAssetReturn );
            
                        
            String outPerformAssetWeight  = String.format("asset-retention(%s,%s)", folioWeight, positiveActiveAssetReturns);
            
            String underPerformAssetWeight  = String.format("asset-retention(%s,%s)", folioWeight, negativeActiveAssetReturns);
            
            String outPerformsAssetWeight  = String.format("total-value(%s)", outPerformAssetWeight);
            
            String underPerformsAssetWeight  = String.format("total-value(%s)", underPerformAssetWeight);
            
            String outPerformsAssetCount  = String.format(ASSET_COUNT, outPerformAssetWeight);
            
            String underPerformsAssetCount  = String.format(ASSET_COUNT, underPerformAssetWeight);
            
            String activeWeight = String.format("asset-scaling(%s,%s)", activeHolding, portRef);
            
            String overWeightContribution  = String.format("weighted-total-value(asset-value-greater-than(%s,0.0),%s)", activeWeight, ASSET_BASE_CURRENCY_RETURN);
            
            String underWeightContribution  = String.format("weighted-total-value(asset-value-less-than(%s,0.0),%s)", activeWeight, ASSET_BASE_CURRENCY_RETURN);
            
            
            // Mapping PerformanceAttributionSummary Analytics
            
            addSummaryMapping(portRef, tii, "Reference Value");
            
            addSummaryMapping(folioNameCount, tii, "portfolioAssetCount");
            
            addSummaryMapping(bmNameCount, tii, "benchmarkAssetCount");
            
            addSummaryMapping(positiveWeight, tii, "posRelContrbWeight");
            
            addSummaryMapping(negativeWeight, tii, "negRelContrbWeight");
            
            addSummaryMapping(positiveAssetContCount, tii, "posRelContrbCount");
            
            addSummaryMapping(negativeAssetContCount, tii, "negRelContrbCount");
            
            addSummaryMapping(outPerformsAssetWeight, tii, "outPerformersWeight");
            
            addSummaryMapping(underPerformsAssetWeight, tii, "underPerformersWeight");
            
            addSummaryMapping(outPerformsAssetCount, tii, "outPerformersCount");
            
            addSummaryMapping(underPerformsAssetCount, tii, "underPerformersCount");
            
            addSummaryMapping(overWeightContribution, tii, "overWeightContribution");
                         
            addSummaryMapping(underWeightContribution, tii, "underWeightContribution");
            
            addSummaryMapping(String.format("weighted-total-value(%s,base-currency-return()) / %s", folio ,portRef), tii, "totalPortfolioReturns");
            
            addSummaryMapping(String.format("%s / %s", bhCurrencyReturn ,portRef), tii, "totalBenchmarkReturns");
            
            // Each trading cost column is registered under two expressions, with and without a
            // null-value default of 0.0, so an analytic written either way finds the same column.
            addSummaryMapping(String.format("trading-effect(%s) / %s", folioId ,portRef), tii, "portfolioTradingCost");
            
            addSummaryMapping(String.format("null-value(trading-effect(%s),0.0) / %s", folioId ,portRef), tii, "portfolioTradingCost");
            
            addSummaryMapping(String.format("trading-effect(%s) / %s", benchmarkId ,portRef), tii, "benchmarkTradingCost");
            
            addSummaryMapping(String.format("null-value(trading-effect(%s),0.0) / %s", benchmarkId ,portRef), tii, "benchmarkTradingCost");
        }
        
        /**
         * Registers factor-based attribution entity and asset columns for the main decomposition
         * and, when a classification type is set, for a second decomposition by that
         * classification. A missing risk model registers nothing; a missing scheme is written into
         * the decomposition string as "null".
         */
        private void addFactorBasedPAEntityMappings(TaskInstanceInfo tii) {
            TaskInstance ti = tii.getTaskInstance();
            
        	String scheme = ti.get(MAIN_FACTOR_CLASSIFICATION_ID); 
        	String frm = ti.get(FRM_ID);
        	
        	if (frm == null) {
        		return;
        	} else if (scheme != null) {
        		if (scheme.equals(frm + ".Common Factors")) {
        			scheme = "default-common-factors-classification-scheme('" + frm + "')";        		
        		} else {
        			// for explicit subindustry holding classification scheme, encode it in the analytic
        			scheme = String.format("classificationScheme(%s)", scheme);        		
        		}
        	}
    
        	// The market portfolio enters the decomposition string only when this parameter is
        	// exactly "true"; otherwise "null" is written in its place.
        	String computeMarketTiming = ti.get(COMPUTE_MARKET_TIMING_ID);
        	String marketPortfolioId = ti.get(MARKET_PORTFOLIO_ID);

        	// currency scheme and interaction effect are passed as null to fbpa-decomp
        	
        	String decomp1 = String.format("fbpa-decomp('%s', %s, %s, %s, %s, %s)", frm, scheme, null, null, 
        			computeMarketTiming, Boolean.TRUE.toString().equals(computeMarketTiming)? marketPortfolioId : null);
    		addFactorBasedPAEntityMappings(decomp1, tii);        		
        	
    		// add mapping of decomposition according to a simple classification type,
    		// eg view PA by sub-industry
    		String classificationName = ti.get(FACTOR_CLASSIFICATION_TYPE);
    		String level =  ti.get(FACTOR_CLASSIFICATION_LEVEL);
        	if (classificationName != null) {
            	// The level is inserted unquoted; when it is missing the string contains "null".
            	String decomp2 = String.format("fbpa-decomp('%s', %s, classification(%s), %s, %s, %s)", 
            			frm, null, classificationName, level , 
            			computeMarketTiming, Boolean.TRUE.toString().equals(computeMarketTiming) ? marketPortfolioId : null);
        		
        		addFactorBasedPAEntityMappings(decomp2, tii);        		
        	}
        }
        
        /**
         * Registers one decomposition's columns with keys formed as the decomposition string, a
         * dot and the analytic string. The entity contribution and exposure columns are registered
         * for both the plain portfolio and the active holding, so either analytic form finds them.
         */
        private void addFactorBasedPAEntityMappings(String decomp2, TaskInstanceInfo tii) {
        	TaskInstance ti = tii.getTaskInstance();
        	
        	String folioId = ti.get(PORTFOLIO_ID);
        	String benchmarkId = ti.get(BENCHMARK_ID);
        	String folio = String.format(PORTFOLIO_HOLDING, folioId);
        	String portRef = String.format(PORTFOLIO_REF_VAL, folioId);
        	String scaledBmk = String.format(SCALED_BENCHMARK, benchmarkId, portRef);

        	String activeHolding = (benchmarkId == null) ? folio : 
        		String.format("asset-activeholdings(%s,%s)", folio, scaledBmk);
            
        	// entity and asset (specific) contribution needed for specific itemisation  
            addEntityMapping(decomp2, String.format("fbpa-contribution(%1$s,%2$s)", folio, scaledBmk), tii, "entityContribution");
            addEntityMapping(decomp2, String.format("fbpa-exposure(%1$s,%2$s)", folio, scaledBmk), tii, "entityExposure");
            addAssetMapping(decomp2, String.format("fbpa-contribution(%1$s,%2$s)", folio, scaledBmk), tii, "specificContributions");
            addAssetMapping(decomp2, String.format("fb-asset-string-double-wrapper(%s)", ASSET_BASE_CURRENCY_RETURN), tii, "assetPeriodReturns");
            
            // mapping for active portfolio: entity contributions, exposures, variance;
            addEntityMapping(decomp2, String.format(FBPA_CONTRIBUTION, activeHolding), tii, "entityContribution");
            addEntityMapping(decomp2, String.format(FBPA_EXPOSURE, activeHolding), tii, "entityExposure");
            addEntityMapping(decomp2, String.format(FBPA_VARIANCE, activeHolding), tii, "entityVariance");

            // export the Portfolio and Benchmark Asset Weight and Contribution
            addAssetMapping(decomp2, String.format("fb-portfolio-contribution(%1$s)", folio), tii, "portfolioContributions");
            addAssetMapping(decomp2, String.format("fb-portfolio-contribution(%1$s)", scaledBmk), tii, "benchmarkContributions");
            addAssetMapping(decomp2, String.format("fb-portfolio-weight(%1$s)", folio), tii, "portfolioWeight");
            addAssetMapping(decomp2, String.format("fb-portfolio-weight(%1$s)", scaledBmk), tii, "benchmarkWeight");

            // add scheme mapping if needed
            String mergedScheme = ti.get("mergedFactorClassificationSchemeName");
            if (mergedScheme != null) {
        		addSchemeMapping(String.format("%1$s.risk-decomp-scheme()", decomp2), ti, mergedScheme);
            }

            String mergedIndustryFactorClassificationSchemeName = ti.get("mergedIndustryFactorClassificationSchemeName");
            String level = ti.get(FACTOR_CLASSIFICATION_LEVEL);
            String classificationName = ti.get(FACTOR_CLASSIFICATION_TYPE);
            // The industry scheme mapping needs all three parameters, because the key names the
            // classification and its level.
            if (mergedIndustryFactorClassificationSchemeName != null && (level != null) && (classificationName != null)) {
            	String selectClassificationLevel = String.format("classification-level(classification(%s),'%s')", classificationName, level);
            	String schemeFromClassification = String.format("scheme-from-classification(%s)", selectClassificationLevel);
        		addSchemeMapping(String.format("%s", schemeFromClassification), ti, mergedIndustryFactorClassificationSchemeName);
            }

        }
        
        /**
         * Registers factor-based attribution summary columns. Total active return is registered in
         * two equivalent forms, portfolio minus benchmark return and return of the active holding,
         * and stock selection is registered once for each form. With market timing, factor
         * contribution is computed on the holding minus its beta-scaled market part, and the
         * market contribution is also subtracted from stock selection.
         */
        private void addFactorBasedPASummaryMappings(TaskInstanceInfo tii) {
        	TaskInstance ti = tii.getTaskInstance();
        	String folioId = ti.get(PORTFOLIO_ID);
        	String folio = String.format(PORTFOLIO_HOLDING, folioId);
        	String benchmarkId = ti.get(BENCHMARK_ID);
        	String factorModelId = ti.get(FRM_ID);
        	String portRef = String.format(PORTFOLIO_REF_VAL, folioId);
        	String scaledBmk = String.format(SCALED_BENCHMARK, benchmarkId, portRef);
        	String marketPortfolioId = ti.get(MARKET_PORTFOLIO_ID);
        	
        	String marketPortfolio = String.format(SCALED_BENCHMARK, marketPortfolioId, portRef);
        	String computeMarketTiming = ti.get(COMPUTE_MARKET_TIMING_ID);
        	boolean isComputeMarketTiming = Boolean.TRUE.toString().equals(computeMarketTiming);
        	
         	String activeHolding = (benchmarkId != null) ? String.format("asset-activeholdings(%s,%s)", folio, scaledBmk) : folio;
        	
         	/* market timing contribution */
        	String beta = String.format("asset-predictedbeta('%s',attribute(%s))",factorModelId, marketPortfolioId);
        	// Scales the active holding by its predicted-beta-weighted value over the reference
        	// value; subtracting this from the active holding gives the residue holding used for
        	// factor contribution under market timing.
        	String scaledMarketPortfolio = String.format("asset-scaling(%s,weighted-total-value(composite-asset-resolver(%s),%s) / %s)", 
        			activeHolding, activeHolding, beta, portRef);
        	String residueHolding = String.format("%s - %s", activeHolding, scaledMarketPortfolio);

           	String marketContributionAnalytic = String.format("fbpa-market-contribution('%s',%s,%s)", factorModelId, activeHolding, marketPortfolio);
        	// The market timing column is registered whether or not market timing was computed for
        	// the run.
        	addSummaryMapping(marketContributionAnalytic, tii, "marketTimingContribution");

        	
        	
        	String pfValueReturn = String.format("weighted-total-value(%1$s,base-currency-return())", folio);
        	String bhValueReturn = String.format("weighted-total-value(%1$s,base-currency-return())", scaledBmk);
            addSummaryMapping(portRef, tii, "Reference Value");
            addSummaryMapping(pfValueReturn, tii, "totalPortfolioReturns");
            addSummaryMapping(bhValueReturn, tii, "totalBenchmarkReturns");
            addSummaryMapping( String.format("trading-effect(%s)", folioId), tii, "portfolioTradingCost");
            // Benchmark trading cost is registered only when the run had a benchmark.
            if (benchmarkId != null) {
            	addSummaryMapping( String.format("trading-effect(%s)", benchmarkId), tii, "benchmarkTradingCost");
            }

            addSummaryMapping(String.format("total-variance('%s',%s)", factorModelId, folio), tii, "totalPortfolioVariance");
            addSummaryMapping(String.format("total-variance('%s',%s)", factorModelId, scaledBmk), tii, "totalBenchmarkVariance");
            // active portfolio PA summary

        	String activePfValueReturn1 = String.format("%1$s - %2$s", pfValueReturn, bhValueReturn);
        	String activePfValueReturn2 = String.format("weighted-total-value(%1$s,base-currency-return())", activeHolding);
            addSummaryMapping(activePfValueReturn1, tii, "totalActiveReturns");
            addSummaryMapping(activePfValueReturn2, tii, "totalActiveReturns");
            
            // with market timing, the factor contribution is computed on the residue holding
           	String factorContributionHolding = isComputeMarketTiming ? residueHolding : activeHolding;
            String factorContribution = String.format("factor-return('%s',%s)", factorModelId, factorContributionHolding);
            addSummaryMapping(factorContribution, tii, "factorsContribution");

            if (isComputeMarketTiming) {
	            	// Stock selection is the active return minus factor and market contributions,
	            	// written with spaces around each minus sign; without market timing the market
	            	// term is dropped.
	            	String stockSelectionContribution1 = String.format("%s - %s - %s", activePfValueReturn1, factorContribution, marketContributionAnalytic);
	            	String stockSelectionContribution2 = String.format("%s - %s - %s", activePfValueReturn2, factorContribution, marketContributionAnalytic);
	            	
	            	addSummaryMapping(stockSelectionContribution1, tii, SPECIFIC_CONTRIBUTION);
	            	addSummaryMapping(stockSelectionContribution2, tii, SPECIFIC_CONTRIBUTION);
            } else {
            	String stockSelectionContribution3 = String.format("%s - %s", activePfValueReturn1, factorContribution);
            	String stockSelectionContribution4 = String.format("%s - %s", activePfValueReturn2, factorContribution);

            	addSummaryMapping(stockSelectionContribution3, tii, SPECIFIC_CONTRIBUTION);
            	addSummaryMapping(stockSelectionContribution4, tii, SPECIFIC_CONTRIBUTION);
            }
        }
        
        private void addEntityMapping(String decomp, String analytic, TaskInstanceInfo taskInstanceInfo, String entityName) {
            // The key joins the decomposition and analytic strings with a dot, the same form
            // addEntityAnalyticMatch builds from a qualifier.
            entityResults.put(decomp + "." + analytic, new Pair<>(taskInstanceInfo, entityName));
        }
        
        // separate method to track asset level requested analytics + decomp string
        private void addAssetMapping(String decomp, String analytic, TaskInstanceInfo taskInstanceInfo, String entityName) {
            // Keys take the same decomposition-dot-analytic form as entity keys, but go to a
            // separate table that only findMatchesAtAssetLevel reads.
            assetResults.put(decomp + "." + analytic, new Pair<>(taskInstanceInfo, entityName));
        }
        
        private void addEntityMapping(String analytic, TaskInstanceInfo taskInstanceInfo, String entityName) {
            // The analytic string is the full key here, so any decomposition prefix must already
            // be in it.
            entityResults.put(analytic, new Pair<>(taskInstanceInfo, entityName));
        }
        
        // factor volatilities are mapped to the model name rather than to a task column
        private void addFactorVolatilityMapping(String analytic, String modelName) {
             factorVolResults.put(analytic, modelName);
        }
        
        private void addSummaryMapping(String analytic, TaskInstanceInfo taskInstanceInfo, String summaryName) {
            // Several instances can register the same key; the choice among them is made later by
            // pickPreferedTaskInstance.
            summaryResults.put(analytic, new Pair<>(taskInstanceInfo, summaryName));
        }
        
        private void addSchemeMapping(String analytic, TaskInstance taskInstance, String schemeName) {
            // Only the scheme name is stored; the task instance does not enter the mapping.
            schemeResults.put(analytic, schemeName);
        }
        
        /**
         * Fetches each requested summary column once per chosen task instance over that instance's
         * stored date range and shares the same date-to-value map among all analytics mapped to
         * that column. An empty result is still stored, so those analytics get no cached value on
         * any date.
         */
        private void preloadSummaryData(Map<SummaryDoubleAnalytic, Map<LocalDate, Double>> precomputedSummaryResults, IDataController dc) {
            for (Entry<TaskInstanceInfo, Multimap<String, SummaryDoubleAnalytic>> entry : requestedSummaryResults.entrySet()) {
                TaskInstanceInfo tii = entry.getKey();
                TaskInstance ti = entry.getKey().getTaskInstance();
                for (String summaryColumn : entry.getValue().keySet()) {
                    @SuppressWarnings("unchecked")
                    Map<LocalDate, Double> summaryData = (Map<LocalDate, Double>) 
                            dc.getTaskInstanceResultSummaryData(ti, tii.getStartDate(), tii.getEndDate(), summaryColumn, -1);
                    if (summaryData.isEmpty()) {
                        dc.getTaskInstanceResultSummaryData(ti, tii.getStartDate(), tii.getEndDate(), summaryColumn, -1);
                        LOG.warn(String.format("%s column data is empty in task %s", summaryColumn, ti));
                    }
                    for (SummaryDoubleAnalytic analytic : entry.getValue().get(summaryColumn)) {
                        precomputedSummaryResults.put(analytic, summaryData);
                    }
                }
            }            
        }
        
        /**
         * Fetches each requested entity column once per chosen task instance over its stored range
         * and shares the resulting date-to-entity-map among all analytics for that column.
         */
        @SuppressWarnings({ "rawtypes", "unchecked" })
        private void preloadPeriodEntityData(Map<Analytic<Map<String, Double>, ?>, Map<LocalDate, Map<String, Double>>> precomputedEntityResults, IDataController dc) {
            for (Entry<TaskInstanceInfo, Multimap<String, Analytic<Map<String, Double>, ?>>> entry : requestedEntityResults.entrySet()) {
                TaskInstanceInfo tii = entry.getKey();
                for (String columnName : entry.getValue().keySet()) {
                    Map<LocalDate, Map<String, Double>> columnValues =
                            (Map<LocalDate, Map<String, Double>>) (Map)
                            dc.getTaskInstanceResultEntityStatisticData(tii.getTaskInstance(), tii.getStartDate(), tii.getEndDate(), columnName);
                    // Rebuild the columnValues with model names as prefix of column names,
                    // for Risk Model Machine task types only
                    if(TaskType.RISK_MODEL_MACHINE == tii.getTaskInstance().getType()){
                        String modelName = tii.getTaskInstance().getName();
                        Map<LocalDate, Map<String, Double>> newColValues = Maps.newHashMap();
                        for(Entry<LocalDate, Map<String, Double>> colEntry: columnValues.entrySet()){
                            newColValues.put(colEntry.getKey(), newColumnEntriesWithModelNamesAsPrefix(colEntry.getValue(), modelName));
                        }
                        columnValues = newColValues;
                    }                    
                    for (Analytic<Map<String, Double>, ?> analytic : entry.getValue().get(columnName)) {
                        precomputedEntityResults.put(analytic, columnValues);
                    }
                }
            }
        }
        
        /**
         * Called for each date of an asset table. Null means nothing was requested, which
         * populateEvaluationContext checks. Every column and analytic pair is visited; each
         * fetched column's map for the date is given to all analytics under that column, and a
         * date with no data adds nothing.
         */
        @SuppressWarnings({ "rawtypes", "unchecked" })
        protected Map<Analytic<Map<String, Double>, ?>, Map<String, Double>> preloadAssetData(LocalDate date) {
        	if (requestedAssetResults.isEmpty()) {
        		return null;
        	}
        	
        	IDataController dc = context.getController();
        	Map<Analytic<Map<String, Double>, ?>, Map<String, Double>> resultsByAnalytics = Maps.newHashMap();
        	
        	for (Entry<TaskInstanceInfo, Multimap<String, Analytic<Map<String, Double>, ?>>> entry : requestedAssetResults.entrySet()) {
        	    TaskInstanceInfo tii = entry.getKey();
        	    Collection<Entry<String, Analytic<Map<String,Double>,?>>> analyticByColumNames = entry.getValue().entries();
        	    for(Entry<String, Analytic<Map<String,Double>,?>> analyticByColumNameEntry: analyticByColumNames){
            	    String columnName = analyticByColumNameEntry.getKey();
	                Map<LocalDate, Map<String, Double>> columnValues =
	                        (Map<LocalDate, Map<String, Double>>) (Map)
	                        dc.getTaskInstanceResultAllAssetsData(tii.getTaskInstance(), date, date, columnName);
	                Map<String, Double> v = columnValues.get(date);
	
	                if (v != null) {
	                	for (Analytic<Map<String, Double>, ?> analytic : entry.getValue().get(columnName)) {
	        				resultsByAnalytics.put(analytic, columnValues.get(date));
	                	}
	                }
        	    }
        	}
        	
        	return resultsByAnalytics;
        }
        
        
        
        /**
         * Fetches each model's factor variances over the requested window and turns them into
         * volatilities in place by taking square roots, so a variance of 0.04 becomes 0.2;
         * Math.sqrt gives NaN for a negative value. All analytics for the model share the
         * converted map.
         */
        private void preloadFactorVolData(Map<Analytic<Map<String, Double>, ?>, Map<LocalDate, Map<String, Double>>> precomputedEntityResults, IDataController dc) {
        	
        	// transform variances to volatilities
            for (String modelName : requestedFactorVols.keySet()) {
	            Map<LocalDate, Map<String, Double>> factorVols =
	                    dc.getFactorVariances(modelName, 
                                              periods.getPreviousTradingDayOfFirstPeriod(), periods.getLastTradingDayOfLastPeriod());
	            
	            for (Map<String, Double> vars : factorVols.values()) {
	            	for (Map.Entry<String, Double> entry : vars.entrySet()) {
	                    entry.setValue(Math.sqrt(entry.getValue()));        	
	            	}
	            }
                for (Analytic<Map<String,Double>,?> analytic : requestedFactorVols.get(modelName)) {
                    precomputedEntityResults.put(analytic, factorVols);
                }
            }
        }
        
        /*
         * This prefixes model names onto the column names returned by DC call 
         */
        private Map<String, Double> newColumnEntriesWithModelNamesAsPrefix(Map<String, Double> dcColumnEntryValue, String modelName){
            // Builds a new map rather than changing the fetched one; each key becomes the model
            // name, a dot and the original key, with values unchanged.
            Map<String, Double> rmmAnalyticsColumnEntry = new HashMap<String, Double>();

            for(Entry<String, Double> entry: dcColumnEntryValue.entrySet()){
                rmmAnalyticsColumnEntry.put(modelName + '.' + entry.getKey(), entry.getValue());                    
            }
            return rmmAnalyticsColumnEntry;
        }
        
        /**
         * A simple class that holds a task instance and the start/end access dates
         * to load
         */
        private class TaskInstanceInfo {
            /**
             * A non-static inner class with no equals or hashCode, so two instances are only equal
             * when they are the same object; it serves as the per-instance grouping key in the
             * request maps.
             */
            private final TaskInstance taskInst;
            /**
             * Start and end of the range whose saved results are fetched for this instance, and of
             * the range compared when choosing among matches.
             */
            private final LocalDate startDate;
            private final LocalDate endDate;
            
            public TaskInstanceInfo(TaskInstance taskInst, LocalDate startDate, 
                    LocalDate endDate) {
                this.taskInst = taskInst;
                this.startDate = startDate;
                this.endDate = endDate;
            }
            
            public TaskInstance getTaskInstance() {
                return taskInst;
            }
            
            public LocalDate getStartDate() {
                return startDate;
            }
            
            public LocalDate getEndDate() {
                return endDate;
            }
        }
    }

    /**
     * Iterate and add all requested analytics from the collection
     * 
     * @param columns
     */
    public static Set<Analytic<?,?>> buildSetOfRequestedAnalytics(List<? extends Column<?>> columns) {
        // Collects every analytic reachable from the columns, so matching can consider
        // intermediate analytics as well as those shown directly.
        Set<Analytic<?,?>> requestedAnalytics = Sets.newHashSet();
        for (Column<?> c : columns) {
            addSetOfRequestedAnalytics(c.getAnalytic(), requestedAnalytics);
        }
        return requestedAnalytics;
    }
    
    /**
     * A utility that traverses an {@link Analytic} graph and builds a set of all analytics being computed
     * @param analytic
     */
    static void addSetOfRequestedAnalytics(Analytic<?,?> analytic, Set<Analytic<?,?>> requestedAnalytics) {
        // Depth-first walk over arguments that are analytics and over analytic dependents;
        // checking the set before adding stops repeats and keeps cyclic or shared graphs from
        // being walked twice.
        if (requestedAnalytics.contains(analytic)) {
            return;
        }
        requestedAnalytics.add(analytic);
        for (Object arg : analytic.getArguments()) {
            if (arg instanceof Analytic<?,?>) {
                addSetOfRequestedAnalytics((Analytic<?,?>) arg, requestedAnalytics);
            }
        }
        for (Analytic<?,?> a : analytic.getAnalyticDependents()) {
            addSetOfRequestedAnalytics(a, requestedAnalytics);
        }
    }
    
    /**
     * Injects summary analytics into the {@link EvaluationContext} with the values
     * from the data controller. This does not load anything from the DC at this point.
     * 
     * @param eval
     * @param date
     */
    public void populateSummaryEvaluationContext(EvaluationContext eval, LocalDate date) {
        // Only analytics whose loaded data has an entry for this date are cached; other dates
        // leave them to be evaluated normally.
        for (Entry<SummaryDoubleAnalytic, Map<LocalDate,Double>> entry : precomputedSummaryResults.entrySet()) { 
           if (entry.getValue().containsKey(date)) {
              eval.addToCache(entry.getKey(), entry.getValue().get(date));
           }
        }
     }
    
    /**
     * Injects all of the analytics that can be cached to the previously fetched data
     * in the data controller. For asset tables, asset level results are loaded for the date.
     * 
     * @param eval
     * @param date
     */
    public void populateEvaluationContext(EvaluationContext eval, LocalDate date, boolean isAssetTable) {
       // Caches summary values, then entity values, then, for asset tables, the asset data fetched
       // for this date, then every loaded classification scheme; schemes are added for every date
       // because one scheme serves the whole request.
       populateSummaryEvaluationContext(eval, date);
       
       for (Entry<Analytic<Map<String, Double>, ?>, Map<LocalDate, Map<String,Double>>> entry : precomputedEntityResults.entrySet()) { 
           if (entry.getValue().containsKey(date)) {
              eval.addToCache(entry.getKey(), entry.getValue().get(date));
           }
        }
       
       // null will never be added
       if (isAssetTable) {
	       Map<Analytic<Map<String, Double>, ?>, Map<String, Double>> valueByAnalytic = builder.preloadAssetData(date);
	        
	       if (valueByAnalytic != null) {
		       for (Entry<Analytic<Map<String, Double>, ?>, Map<String, Double>> entry : valueByAnalytic.entrySet()) { 
		           eval.addToCache(entry.getKey(), entry.getValue());
		       }        	
	        }
       }
       
       for (Entry<Analytic<ClassificationScheme, ?>, ClassificationScheme> entry : precomputedClassificationSchemes.entrySet()) { 
            eval.addToCache(entry.getKey(), entry.getValue());
       }
    }
}
