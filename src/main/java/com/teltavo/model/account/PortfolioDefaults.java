/*
 * Holds a portfolio's default settings (benchmark and risk model id lists, the chosen default of
 * each, a frequency and a base currency) as a value with final fields, filled through the nested
 * builder. toStringMultimap flattens the fields into a string multimap keyed by the constants
 * below, with one entry per list element. fromStringMultimap reads such a multimap back through
 * the builder, so the two methods form a round trip as long as both use the same keys.
 */
package com.teltavo.model.account;

import com.teltavo.model.ModelBeanBase;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * POJO encapsulating the default portfolio properties.
 */
public final class PortfolioDefaults extends ModelBeanBase 
{

    private static final long serialVersionUID = 1L;

    /**
     * These keys are shared by toStringMultimap and fromStringMultimap, so renaming one changes
     * the stored format and stops older multimaps from being read back under that field.
     */
    private static final String BENCHMARK_IDS = "benchmarkIds";
    private static final String DEFAULT_BENCHMARK_ID = "defaultBenchmarkId";
    private static final String RISK_MODEL_IDS = "riskModelIds";
    private static final String DEFAULT_RISK_MODEL_ID = "defaultRiskModelId";
    private static final String FREQUENCY = "frequency";
    private static final String BASE_CURRENCY = "baseCurrency";

    private final ImmutableList<String> benchmarks;
    private final String defaultBenchmark;
    private final ImmutableList<String> riskModels;
    private final String defaultRiskModel;
    private final String freq;
    private final String bCurrency;

    public PortfolioDefaults(PortfolioDefaultsBuilder builder)
    {
        // copyOf takes a snapshot, so later calls on the builder do not change this object;
        // ImmutableList rejects null elements, so a null id added to the builder makes
        // construction fail with a NullPointerException.
        benchmarks = ImmutableList.copyOf(builder.benchmarks);
        defaultBenchmark = builder.defaultBenchmark;
        riskModels = ImmutableList.copyOf(builder.riskModels);
        defaultRiskModel = builder.defaultRiskModel;
        freq = builder.freq;
        bCurrency = builder.bCurrency;
    }

    /**
     * @return the benchmarkIds
     */
    public List<String> getBenchmarkIds() 
    {
        // The returned list is immutable, and callers that try to modify it get an
        // UnsupportedOperationException.
        return benchmarks;
    }

    /**
     * @return the defaultBenchmarkId
     */
    public String getDefaultBenchmarkId() 
    {
        return defaultBenchmark;
    }

    /**
     * @return the riskModelIds
     */
    public List<String> getRiskModelIds() 
    {
        return riskModels;
    }

    /**
     * @return the defaultRiskModelId
     */
    public String getDefaultRiskModelId() 
    {
        return defaultRiskModel;
    }

    /**
     * @return the baseCurrency
     */
    public String getBaseCurrency() 
    {
        return bCurrency;
    }

    /**
     * @return the frequency
     */
    public String getFrequency() 
    {
        return freq;
    }

    /**
     * Converts to a multimap of strings, one entry per collection element.
     */
    public Multimap<String, String> toStringMultimap()
    {
        // The parameter map is a HashMap, so the order of keys in the result follows its iteration
        // order rather than field order; values under one key keep list order.
        Map<String, Object> reflectMap = getParameterMap();

        Multimap<String, String> stringMultimap = LinkedListMultimap.create();

        // Null scalar fields are skipped, and empty lists add no entries; for example, benchmarks
        // ["A","B"] with no default benchmark give two "benchmarkIds" entries and no
        // "defaultBenchmarkId" key.
        for (Map.Entry<String, Object> entry : reflectMap.entrySet()) {
            if (entry.getValue() != null) {
                if (entry.getValue() instanceof Collection<?>) {
                    Collection<?> coll = (Collection<?>) entry.getValue();
                    for (Object object : coll) {
                        stringMultimap.put(entry.getKey(), object.toString());
                    }
                } else {
                    stringMultimap.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        return stringMultimap;
    }

    /**
     * Builds string key-value pair data map from internal member variables.
     */
    private Map<String, Object> getParameterMap()
    {
        Map<String, Object> dataMap = Maps.newHashMap();

        dataMap.put(BENCHMARK_IDS, this.benchmarks);
        dataMap.put(DEFAULT_BENCHMARK_ID, this.defaultBenchmark);
        dataMap.put(RISK_MODEL_IDS, this.riskModels);
        dataMap.put(DEFAULT_RISK_MODEL_ID, this.defaultRiskModel);
        dataMap.put(FREQUENCY, this.freq);
        dataMap.put(BASE_CURRENCY, this.bCurrency);

        return dataMap;
    }

    /**
     * Creates portfolio defaults from map.  Returns null if the input map is empty.
     */
    public static PortfolioDefaults fromStringMultimap(Multimap<String, String> map)
    {
        // An empty map yields null rather than an object with empty fields, so defaults whose
        // fields are all null or empty come back as null after a round trip.
        if (map.isEmpty()) {
            return null;
        }

        // Multimap.get returns an empty collection for a missing key, so absent list keys become
        // empty lists rather than null.
        List<String> benchmarks = Lists.newArrayList(map.get(BENCHMARK_IDS));
        String defaultBenchmark = getFirst(map, DEFAULT_BENCHMARK_ID);
        List<String> riskModels = Lists.newArrayList(map.get(RISK_MODEL_IDS));
        String defaultRiskModel = getFirst(map, DEFAULT_RISK_MODEL_ID);
        String baseCurrency = getFirst(map, BASE_CURRENCY);
        String frequency = getFirst(map, FREQUENCY);

        return new PortfolioDefaultsBuilder().benchmarkIds(benchmarks).defaultBenchmarkId(defaultBenchmark)
                .riskModelIds(riskModels).defaultRiskModelId(defaultRiskModel).baseCurrency(baseCurrency)
                .frequency(frequency).build();
    }

    /**
     * Returns the first value for the specified key, or null if there is none.
     */
    private static String getFirst(Multimap<String, String> multiMap, String key)
    {
        Collection<String> values = multiMap.get(key);

        // Only the first value is used, so extra values stored under a single-valued key are
        // dropped.
        return values.isEmpty() ? null : values.iterator().next();
    }

    /**
     * Builder pattern for portfolio defaults.
     */
    public static class PortfolioDefaultsBuilder
    {

        /**
         * The list fields are final but mutable, and each call to the list setters appends to
         * them.
         */
        private final List<String> benchmarks;
        private String defaultBenchmark;
        private final List<String> riskModels;
        private String defaultRiskModel;
        private String freq;
        private String bCurrency;

        public PortfolioDefaultsBuilder()
        {
            benchmarks = Lists.newArrayList();
            riskModels = Lists.newArrayList();
        }

        public PortfolioDefaults build()
        {
            // build may be called more than once, and each call snapshots the lists as they stand
            // at that moment.
            return new PortfolioDefaults(this);
        }

        public PortfolioDefaultsBuilder benchmarkIds(List<String> benchmarkIds)
        {
            Preconditions.checkNotNull(benchmarkIds, "benchmark ids cannot be null");
            // Appends rather than replaces, so benchmarkIds(["A"]) followed by benchmarkIds(["B"])
            // gives ["A","B"]; a null list is rejected here, but a null element only fails at
            // build.
            benchmarks.addAll(benchmarkIds);
            return this;
        }

        public PortfolioDefaultsBuilder defaultBenchmarkId(String defaultBenchmarkId)
        {
            // Null is accepted here and for the other single-valued setters, and it is the value
            // when the setter is never called.
            this.defaultBenchmark = defaultBenchmarkId;
            return this;
        }

        public PortfolioDefaultsBuilder riskModelIds(List<String> riskModelIds)
        {
            Preconditions.checkNotNull(riskModelIds, "risk model ids cannot be null");
            riskModels.addAll(riskModelIds);
            return this;
        }

        public PortfolioDefaultsBuilder defaultRiskModelId(String defaultRiskModelId)
        {
            this.defaultRiskModel = defaultRiskModelId;
            return this;
        }

        public PortfolioDefaultsBuilder baseCurrency(String baseCurrency)
        {
            this.bCurrency = baseCurrency;
            return this;
        }

        public PortfolioDefaultsBuilder frequency(String frequency)
        {
            this.freq = frequency;
            return this;
        }

    }
}
